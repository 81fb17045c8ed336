/*
 * Adapter for the offline list that reuses TrackAdapterChart's Holder and item_track layout but
 * fills only the title, from each TrackOffline's song title. It keeps the caller's list and has no
 * click handling. Every entry must be a TrackOffline despite the Object element type, or binding
 * throws ClassCastException.
 */
package com.zenvoro.juicebaru.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.juicebaru.R;
import com.zenvoro.juicebaru.item.TrackOffline;

import java.util.List;

public class TrackAdapterOffline extends RecyclerView.Adapter<TrackAdapterChart.Holder> {

    private Context mContext;
    private List<Object> mTracks;

    public TrackAdapterOffline(Context context, List<Object> tracks) {
        mContext = context;
        mTracks = tracks;
    }

    @Override
    public TrackAdapterChart.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackAdapterChart.Holder(LayoutInflater.from(mContext).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackAdapterChart.Holder holder, int position) {
        holder.title.setText(((TrackOffline) mTracks.get(position)).getSongtitle());
    }

    @Override
    public int getItemCount() {
        return mTracks.size();
    }
}
