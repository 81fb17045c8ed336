/*
 * RecyclerView adapter that shows each TrackChart's title and user name in an item_track row and
 * reports row taps through an AdapterView.OnItemClickListener. It keeps the caller's list object,
 * so callers change that list and then call notifyDataSetChanged. On a tap the listener gets a
 * null parent, the row view, the holder's current adapter position and its item id.
 */
package com.zenvoro.juicebaru.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.juicebaru.R;
import com.zenvoro.juicebaru.item.TrackChart;

import java.util.List;

public class TrackAdapterChart extends RecyclerView.Adapter<TrackAdapterChart.Holder> {

    private Context mContext;
    private List<TrackChart> mTracks;
    private AdapterView.OnItemClickListener mListener;

    public TrackAdapterChart(Context context, List<TrackChart> tracks) {
        mContext = context;
        mTracks = tracks;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // May be left unset; taps are then ignored.
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        TrackChart track = mTracks.get(position);
        holder.title.setText(track.getSongtitle());
        holder.user.setText(track.getUsername());
        // A new listener is attached on each bind and captures the holder, so a recycled row
        // reports its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The position is read at tap time, so inserts or removals since binding don't
                    // make it stale; it is NO_POSITION (-1) for a row being removed. Without
                    // stable ids, getItemId is NO_ID.
                    mListener.onItemClick(null, view, holder.getAdapterPosition(), holder.getItemId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTracks.size();
    }

    /**
     * Also used by TrackAdapterOffline, which is why it is public and static.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        TextView title, user;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            user = view.findViewById(R.id.user);
        }
    }
}
