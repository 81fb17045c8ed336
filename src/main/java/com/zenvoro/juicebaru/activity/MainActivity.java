/*
 * Shows one list of tracks in a single RecyclerView, in one of two modes chosen by whether the
 * launching intent carries extras. With extras it fetches a chart of up to 50 tracks over HTTP and
 * parses the JSON. Without extras it lists the mp3 files in the download folder. In both modes a
 * loader method creates a list and an adapter around it, then starts an AsyncTask. The task clears
 * the list on the main thread, builds a separate list in the background, and appends it before
 * notifying the adapter. Tapping an item opens PlayMusicActivity. Long-pressing an offline item
 * deletes the file after confirmation and rescans the folder. Submitted searches go to
 * SearchActivity.
 */
package com.zenvoro.juicebaru.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zenvoro.juicebaru.R;
import com.zenvoro.juicebaru.RecyclerTouchListener;
import com.zenvoro.juicebaru.adapter.TrackAdapterChart;
import com.zenvoro.juicebaru.adapter.TrackAdapterOffline;
import com.zenvoro.juicebaru.item.TrackChart;
import com.zenvoro.juicebaru.item.TrackOffline;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Hold the values of the most recently clicked track and are overwritten on every click. chart
     * comes from the intent extra, and msch is the base URL that loadChart puts in front of the
     * chart path.
     */
    String songlink,dnlink,imglink,title,username,chart,msch;

    SearchView searchView;
    RecyclerView recView;
    /**
     * The same list instance the chart adapter holds; it is changed only on the main thread, in
     * LoadData's onPreExecute and onPostExecute.
     */
    private List<TrackChart> mTracks;
    private TrackAdapterChart mAdapter;
    /**
     * Shared by both loader tasks: each task creates a new dialog in onPreExecute and dismisses
     * whatever this field references in onPostExecute.
     */
    ProgressDialog mProgressDialog;
    /**
     * Evaluated once, when the class is initialised, as the external storage root followed by the
     * separator and "Mp3Downloader". GetFiles, LoadOffline and DialogDelete all build paths from
     * it.
     */
    static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + File.separator + "Mp3Downloader";
    private TrackAdapterOffline mAdapterOffline;
    /**
     * Typed as Object, but LoadOffline only ever adds TrackOffline entries, which is why the click
     * handlers can cast each element back.
     */
    private List<Object> mTrackOffline;
    AdView adView;RelativeLayout banner;
    com.facebook.ads.AdView fbView;

    /**
     * Reads static configuration from FirstActivity (admob_id, active_ads, id_banner), so those
     * fields must already be set when this activity starts. active_ads must be non-null because
     * equals is called on it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, FirstActivity.admob_id);

        // Must be read before loadChartData runs below, because the background request builds its
        // URL from msch.
        msch= getResources().getString(R.string.ms_ch_url);
        searchView = findViewById(R.id.searchView);
        recView = findViewById(R.id.recViewMain);
        banner = findViewById(R.id.bannerContainer);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // open search results when query submitted
                Intent i = new Intent(MainActivity.this, SearchActivity.class);
                i.putExtra("type", "music");
                i.putExtra("query", query);
                startActivity(i);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Returning false leaves the default behaviour in place; nothing is filtered while
                // the user types, only on submit.
                return false;
            }
        });

        recView.setLayoutManager(new LinearLayoutManager(this));
        recView.setItemAnimator(new DefaultItemAnimator());
        recView.setHasFixedSize(true);

        // Only the exact string "fb" selects the com.facebook.ads banner at 90 dp height. Any
        // other value, including a different case, falls through to a Google Mobile Ads smart
        // banner. Both use FirstActivity.id_banner as the unit id.
        if (FirstActivity.active_ads.equals("fb")){
            com.facebook.ads.AdSize adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
            fbView = new com.facebook.ads.AdView(this, FirstActivity.id_banner, adSize);
            banner.addView(fbView);
            fbView.loadAd();
        }else{
            adView = new AdView(this);
            adView.setAdUnitId(FirstActivity.id_banner);
            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            AdRequest adRequest = new AdRequest.Builder().build();
            banner.addView(adView);
            adView.loadAd(adRequest);
        }

        Bundle b = getIntent().getExtras();
        // Any extras bundle selects chart mode. chart is sent as the kind query parameter and also
        // picks the title. Only "top" gives the top-chart title; every other value gives the
        // popular title.
        if (b != null) {
            chart = b.getString("chart");
            // Starts the asynchronous load before the title is set; the task's results arrive
            // later on the main thread, so this order has no effect on what is shown.
            loadChartData();

            if (chart.equals("top")){
                setTitle("Top Music Chart");
                getSupportActionBar().setSubtitle("Review 50 of Top Music");
            }else {
                setTitle("Popular Music Chart");
                getSupportActionBar().setSubtitle("Review 50 of New and Popular Music");
            }
        } else {
            Toast.makeText(this, "Please press music list a few second to delete it.", Toast.LENGTH_LONG).show();
            LoadOfflineData();
            setTitle("Offline Music");
            getSupportActionBar().setSubtitle("Play your downloaded music");
        }
    }

    /**
     * Replaces the list and adapter on each call. The click listener is attached after the task
     * starts, but before any results can appear, because onPostExecute also runs on the main
     * thread.
     */
    public void loadChartData(){
        mTracks = new ArrayList<TrackChart>();
        mAdapter = new TrackAdapterChart(MainActivity.this, mTracks);
        recView.setAdapter(mAdapter);
        new LoadData().execute();

        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mTracks directly, which works because the adapter displays that
                // same list instance.
                TrackChart clickedItem = mTracks.get(position);
                // Both links are the track's uri with "/stream?client_id=" and FirstActivity.sc
                // appended. For example, uri U and key K give "U/stream?client_id=K".
                songlink = clickedItem.getSonguri() + "/stream?client_id=" + FirstActivity.sc;
                dnlink = clickedItem.getSonguri() + "/stream?client_id=" + FirstActivity.sc;
                imglink = clickedItem.getArtworkurl();
                title = clickedItem.getSongtitle();
                username = clickedItem.getUsername();

                Intent intent = new Intent(getApplicationContext(), PlayMusicActivity.class);
                intent.putExtra("songlink", songlink);
                intent.putExtra("dnlink", dnlink);
                intent.putExtra("imglink", imglink);
                intent.putExtra("title", title);
                intent.putExtra("user", username);
                startActivity(intent);
            }
        });
    }

    /**
     * The touch listener is added every time this runs. onCreate calls it once, and the reload
     * after a deletion starts LoadOffline directly rather than calling this method, so only one
     * listener is attached.
     */
    public void LoadOfflineData() {
        mTrackOffline = new ArrayList<Object>();
        mAdapterOffline = new TrackAdapterOffline(this, mTrackOffline);
        recView.setAdapter(mAdapterOffline);
        new LoadOffline().execute();

        recView.addOnItemTouchListener(new RecyclerTouchListener(this,
                recView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, int position) {
                TrackOffline clickedItem  = (TrackOffline) mTrackOffline.get(position);
                songlink = clickedItem.getSongurl();
                title = clickedItem.getSongtitle();

                Intent intent = new Intent(MainActivity.this, PlayMusicActivity.class);
                intent.putExtra("songlink", songlink);
                intent.putExtra("title", title);
                // Unlike a chart click, this intent carries only songlink, title and mode, with no
                // dnlink, imglink or user extras.
                intent.putExtra("mode", "offline");
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
                TrackOffline clickedItem  = (TrackOffline) mTrackOffline.get(position);
                songlink = clickedItem.getSongurl();
                // Passes the full file path, which DialogDelete uses both to delete the file and
                // to derive the name it shows.
                DialogDelete(songlink);
            }
        }));
    }

    /**
     * Runs on the LoadData background thread and appends to the list it is given. It reads the
     * whole response and takes the "collection" array. From each element's "track" object it reads
     * title, artwork_url, uri and user.username. Exceptions are printed and swallowed. An I/O
     * failure adds nothing, while a JSON error keeps the tracks added before it, so callers detect
     * failure only by an empty list.
     */
    private void loadChart(String chart, List<TrackChart> tracks)  {
        try {
            URL url = new URL(msch + "/charts?kind="+ chart +"&genre=soundcloud:genres:all-music&high_tier_only=false&client_id="+ FirstActivity.sc +"&limit=50&offset=0&linked_partitioning=1&app_locale=en");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = urlConnection.getInputStream();
            BufferedReader bureader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            String response = "";
            // Lines are joined with no separator, which leaves the JSON text itself intact.
            while (line != null) {
                line = bureader.readLine();
                response += line;
            }
            bureader.close();
            urlConnection.disconnect();
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray Jarray = obj.getJSONArray("collection");
                // The request asks for limit=50, so at most 50 entries are expected here.
                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject tracksObj = Jarray.getJSONObject(i);
                    JSONObject tracksObject = tracksObj.getJSONObject("track");

                    String songtitle = tracksObject.getString("title");
                    String artworkurl = tracksObject.getString("artwork_url");
                    String songuri = tracksObject.getString("uri");

                    JSONObject usertracksobj = tracksObject.getJSONObject("user");
                    String username = usertracksobj.getString("username");

                    TrackChart track = new TrackChart(songtitle, songuri, artworkurl, username);
                    tracks.add(track);
                    Log.d("Song Title",songtitle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns bare file names, not paths. The extension is the text after the last dot, and only
     * "mp3" or "MP3" match, so "a.Mp3" is skipped. A name with no dot is compared whole, so "song"
     * is skipped. A missing or unreadable folder makes listFiles return null, which yields an
     * empty list.
     */
    public ArrayList<String> GetFiles(String DirectoryPath) {
        ArrayList<String> MyFiles = new ArrayList<String>();
        File f = new File(DirectoryPath);
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String filename = files[i].getName();
                String ext = filename.substring(filename.lastIndexOf(".") + 1,filename.length());
                if (ext.equals("MP3") || ext.equals("mp3")) {
                    MyFiles.add(files[i].getName());
                }
            }
        }
        return MyFiles;
    }

    public void DialogDelete(final String files){
        // Strips the download folder prefix for display only. For example,
        // ROOT/Mp3Downloader/a.mp3 becomes a.mp3. replaceAll treats the prefix as a regular
        // expression. The full path in files is still what gets deleted.
        final String fileName=files.replaceAll(Environment.getExternalStorageDirectory() + File.separator + "Mp3Downloader/","");
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("Confirmation")
                .setIcon(R.drawable.icon)
                .setMessage("Are you sure to delete "+fileName+"?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                File deletefiles = new File(files);
                                // If the file no longer exists, nothing is deleted or reloaded and
                                // the dialog simply closes.
                                if (deletefiles.exists()) {
                                    if (deletefiles.delete()) {
                                        // Rebinds the adapter and rebuilds the list from a fresh
                                        // directory scan, so the deleted file drops out.
                                        recView.setAdapter(mAdapterOffline);
                                        new LoadOffline().execute();
                                        Toast.makeText(MainActivity.this,"Files "+fileName+" deleted.\nPlease refresh the playlist.", Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(MainActivity.this, "It's error while deleting "+fileName, Toast.LENGTH_LONG).show();
                                    }
                                }
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int id = menuitem.getItemId();

        // Handles share, rate and privacy. Every branch still falls through to the superclass
        // call, whose result is returned.
        if (id == R.id.share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Download and enjoy this good application");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(sendIntent, "Share and invite your friends to View this Apps !!"));
        } else if (id == R.id.rate) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + getPackageName()));

            // Opening the market: URI throws ActivityNotFoundException when no installed app
            // handles that scheme. The catch then opens the same listing as a web URL instead.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException exp) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://play.google.com/store/apps/details?id="
                                + getPackageName()));
                startActivity(browse);
            }
        } else if (id == R.id.privacy) {
            startActivity(new Intent(this, PolicyActivity.class));
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadData extends AsyncTask<Void, Void, Void> {
        /**
         * Each task instance gets its own result list, filled off the main thread and copied into
         * mTracks only in onPostExecute.
         */
        List<TrackChart> loaded = new ArrayList<TrackChart>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // mTracks is the same list instance handed to the adapter, so it is cleared here and
            // refilled from loaded in onPostExecute, just before notifyDataSetChanged.
            mTracks.clear();
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMessage("Loading music list ...");
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread, so loadChart fills loaded and not the adapter's mTracks.
            loadChart(chart, loaded);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mTracks.addAll(loaded);
            mAdapter.notifyDataSetChanged();
            // An empty result covers both a failed request and a chart with no entries; the user
            // sees the same message for either.
            if (loaded.isEmpty()) {
                Toast.makeText(MainActivity.this, "Can't load the music list", Toast.LENGTH_SHORT).show();
            }
            mProgressDialog.dismiss();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadOffline extends AsyncTask<Void, Void, Void> {
        /**
         * GetFiles runs when the task object is constructed, so the directory is listed on the
         * calling thread, not in doInBackground. The list is fixed from that moment.
         */
        ArrayList<String> files = GetFiles(DOWNLOAD_PATH);
        /**
         * Filled in doInBackground and appended to mTrackOffline on the main thread, mirroring
         * LoadData.
         */
        ArrayList<Object> loaded = new ArrayList<Object>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTrackOffline.clear();
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMessage("Loading music list ...");
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (files.size() > 0){
                for (int i = 0; i < files.size(); i++) {
                    String songtitle = files.get(i);
                    // Rebuilds the full path from the folder and the bare name. For example,
                    // "a.mp3" becomes DOWNLOAD_PATH + "/a.mp3", the same form DialogDelete strips
                    // back down for display.
                    String songlink = DOWNLOAD_PATH + "/" + files.get(i);
                    loaded.add(new TrackOffline(songtitle,songlink));
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no files, the list cleared in onPreExecute stays empty and only a message is
            // shown.
            if (files.size() > 0) {
                mTrackOffline.addAll(loaded);
                mAdapterOffline.notifyDataSetChanged();
            }else{
                Toast.makeText(MainActivity.this, "No Files here", Toast.LENGTH_SHORT).show();
            }
            mProgressDialog.dismiss();
        }
    }
}
