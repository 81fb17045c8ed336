/*
 * Player screen that takes the track's links, title and user from the intent extras and shows the
 * text. It fetches the artwork on one background task and streams the song through a MediaPlayer
 * that starts itself once asynchronous preparation ends. The play button toggles pause and resume
 * on that same player. The download button copies the download link's bytes into
 * MainActivity.DOWNLOAD_PATH as title.mp3 and reports the outcome in a toast. The player is
 * released in onDestroy.
 */
package com.zenvoro.juicebaru.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvoro.juicebaru.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PlayMusicActivity extends AppCompatActivity {

    /**
     * Read later by the Download task on a background thread, so they are fields rather than
     * locals of onCreate.
     */
    String dnlink, title;
    MediaPlayer mediaPlayer;
    ImageView artwork;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_play);

        // Every value on this screen comes from this bundle, so the activity must be started with
        // extras.
        Bundle b = getIntent().getExtras();
        dnlink = b.getString("dnlink");
        String imglink = b.getString("imglink");
        title = b.getString("title");
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.user)).setText(b.getString("user"));
        artwork = findViewById(R.id.artwork);
        // Offline launches pass no image link, so no fetch starts and the artwork keeps its layout
        // image.
        if (imglink != null) {
            new LoadImage().execute(imglink);
        }

        final Button play = findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play.setText("Play");
                } else {
                    mediaPlayer.start();
                    play.setText("Pause");
                }
            }
        });

        Button download = findViewById(R.id.download);
        // An offline song is already a local file, so the download button is hidden for mode
        // "offline".
        if ("offline".equals(b.getString("mode"))) {
            download.setVisibility(View.GONE);
        }
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Download().execute();
            }
        });

        // Created after the click listeners are set, yet before any click can run, since clicks
        // only arrive after onCreate returns.
        mediaPlayer = new MediaPlayer();
        try {
            // Either a remote stream URL or, for offline mode, a local file path such as <download
            // folder>/a.mp3.
            mediaPlayer.setDataSource(b.getString("songlink"));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback begins without a tap, which AppTest checks with isPlaying right
                    // after launch.
                    mp.start();
                }
            });
            // Returns at once, and onPrepared runs later on the main thread.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A source that cannot be opened gives only this toast, and the player stays
            // unprepared.
            Toast.makeText(this, "Can't play " + title, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the native player; after this the field must not be used.
        mediaPlayer.release();
        super.onDestroy();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            // A failed connection and undecodable data (decodeStream gives null) both end in null.
            try (InputStream in = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On null the artwork view keeps whatever image it already shows.
            if (bitmap != null) {
                artwork.setImageBitmap(bitmap);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class Download extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // mkdirs gives false when the folder already exists, which is harmless, so its result
            // is not checked.
            File dir = new File(MainActivity.DOWNLOAD_PATH);
            dir.mkdirs();
            // The file is named from the title, so downloading the same title again overwrites the
            // earlier file.
            try (InputStream in = new URL(dnlink).openStream();
                 OutputStream out = new FileOutputStream(new File(dir, title + ".mp3"))) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Runs on the main thread, so it may show the toast.
            Toast.makeText(PlayMusicActivity.this, done ? title + ".mp3 downloaded." : "Download of " + title + " failed.", Toast.LENGTH_LONG).show();
        }
    }
}
