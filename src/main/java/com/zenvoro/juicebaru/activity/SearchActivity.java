/*
 * Search results screen that uses the "query" extra as its title and lists matches in a
 * RecyclerView through TrackAdapterChart. LoadSearch requests the search from the base URL in
 * R.string.ms_ch_url and parses the reply into its own list off the main thread. Only
 * onPostExecute copies that list into mTracks and notifies the adapter, so the adapter's list
 * changes on the main thread alone. Tapping a row builds a stream link from the track's uri and
 * opens PlayMusicActivity with it.
 */
package com.zenvoro.juicebaru.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvoro.juicebaru.R;
import com.zenvoro.juicebaru.adapter.TrackAdapterChart;
import com.zenvoro.juicebaru.item.TrackChart;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    String query;
    RecyclerView recView;
    /**
     * The adapter holds this same list object, so rows appear only by adding here and then
     * notifying the adapter.
     */
    private List<TrackChart> mTracks = new ArrayList<TrackChart>();
    private TrackAdapterChart mAdapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        query = getIntent().getStringExtra("query");
        setTitle(query);

        recView = new RecyclerView(this);
        recView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TrackAdapterChart(this, mTracks);
        recView.setAdapter(mAdapter);
        setContentView(recView);

        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the adapter position, which equals the mTracks index because the
                // adapter shows the list in order.
                TrackChart clickedItem = mTracks.get(position);
                // For a uri ending in /tracks/2 this gives /tracks/2/stream?client_id=client-id,
                // as AppTest expects.
                String link = clickedItem.getSonguri() + "/stream?client_id=" + FirstActivity.sc;
                Intent intent = new Intent(getApplicationContext(), PlayMusicActivity.class);
                intent.putExtra("songlink", link);
                // The same link serves both streaming and download.
                intent.putExtra("dnlink", link);
                intent.putExtra("imglink", clickedItem.getArtworkurl());
                intent.putExtra("title", clickedItem.getSongtitle());
                intent.putExtra("user", clickedItem.getUsername());
                startActivity(intent);
            }
        });
        new LoadSearch().execute(getResources().getString(R.string.ms_ch_url));
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadSearch extends AsyncTask<String, Void, Void> {
        /**
         * Filled on the background thread and read in onPostExecute; AsyncTask runs these in that
         * order.
         */
        List<TrackChart> found = new ArrayList<TrackChart>();

        @Override
        protected Void doInBackground(String... urls) {
            try {
                // The query is URL-encoded, so "a b" is sent as "a+b", and at most 50 results are
                // asked for.
                URL url = new URL(urls[0] + "/search/tracks?q=" + URLEncoder.encode(query, "UTF-8") + "&client_id=" + FirstActivity.sc + "&limit=50");
                Scanner in = new Scanner(url.openStream(), "UTF-8");
                // The "\\A" delimiter makes next() return the whole reply as one string. Each
                // collection entry is read as the track object itself, with no wrapper.
                JSONArray collection = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("collection");
                in.close();
                for (int i = 0; i < collection.length(); i++) {
                    JSONObject track = collection.getJSONObject(i);
                    // A track missing any of these keys throws JSONException, which ends the loop,
                    // but tracks parsed before it are kept.
                    found.add(new TrackChart(track.getString("title"), track.getString("uri"),
                            track.getString("artwork_url"), track.getJSONObject("user").getString("username")));
                }
            } catch (IOException | JSONException e) {
                // After any failure the task still returns, so onPostExecute shows whatever was
                // gathered, possibly nothing.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mTracks.addAll(found);
            mAdapter.notifyDataSetChanged();
        }
    }
}
