/*
 * Robolectric tests that drive the app's screens against a local HTTP server started from
 * stubs/MusicApi.java in a separate JVM. setUp makes AsyncTasks run inline and points external
 * storage at target/storage so downloads land in the songs folder. It empties that folder before
 * every test. Only on first use does it write a three-track catalogue and poll until the server
 * answers. The helpers launch activities and advance the paused main looper so posted results,
 * dialogs and long presses run before the assertions.
 */
package com.zenvoro.juicebaru.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowView.innerText;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.zenvoro.juicebaru.R;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Static so one server serves all tests in the class; it is started once in setUp and stopped
     * in stopApi.
     */
    static Process api;
    /**
     * Downloads are expected here, so MainActivity.DOWNLOAD_PATH must resolve to Mp3Downloader
     * under the external storage set in setUp.
     */
    static File songs = new File("target/storage/Mp3Downloader").getAbsoluteFile();
    /**
     * The expected links join this string with paths the server builds from its own BASE, so the
     * resource must equal that base.
     */
    String url = RuntimeEnvironment.getApplication().getString(R.string.ms_ch_url);

    @Before
    public void setUp() throws Exception {
        // doInBackground now runs synchronously inside execute(), but onPostExecute is still
        // posted to the paused main looper, so results appear only after an idle call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageDirectory(songs.getParentFile().toPath());
        // A test sets this to "fb", and static state outlives a test, so it is reset each time.
        FirstActivity.active_ads = "admob";
        songs.mkdirs();
        for (File f : songs.listFiles()) f.delete();
        // Only the server start is skipped after the first test; the folder reset above runs every
        // time.
        if (api != null) return;
        new File("target/api").mkdirs();
        Files.write(new File("target/api/a").toPath(), "audio".getBytes());
        // Each row's last two columns name the stream file and the artwork file, both resolved
        // against the catalogue's folder target/api.
        String files = "\ta\t../../src/main/res/drawable/icon.png\n";
        // Columns are title, user, play count and date. The top chart sorts by count descending:
        // Beta 900, Alpha 500, Gamma 100. Trending sorts by date descending: Gamma 2025, Alpha
        // 2024, Beta 2023.
        Files.write(new File("target/api/tracks.tsv").toPath(), ("Alpha Song\tann\t500\t2024-01-05" + files
                + "Beta Tune\tbob\t900\t2023-06-01" + files + "Gamma Beat\tAnna\t100\t2025-03-09" + files).getBytes());
        // Runs MusicApi as a single-file source program, and inheritIO puts its output in the test
        // log.
        api = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MusicApi.java", "target/api/tracks.tsv").inheritIO().start();
        // Polls up to 200 times at 100 ms, about 20 s, until the chart endpoint answers.
        for (int i = 0; i < 200; i++) {
            try {
                new URL(url + "/charts?kind=top").openStream().close();
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopApi() {
        api.destroy();
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() carries the activity through create, start, resume and visible; idle(1000) then
        // delivers the posted task results.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(1000);
        return activity;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs everything due; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Yields the target class and the six extras in order, with "null" for any that is absent.
     */
    static String extras(Intent intent) {
        String text = intent.getComponent().getShortClassName();
        for (String key : new String[] {"songlink", "dnlink", "imglink", "title", "user", "mode"}) text += " " + intent.getStringExtra(key);
        return text;
    }

    /**
     * The position is a child index among the laid-out rows, which matches the adapter position
     * while the list is unscrolled.
     */
    static Intent click(Activity activity, RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void touch(View view, int action) {
        // Touches at (10, 10), inside the first row.
        view.dispatchTouchEvent(MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    static MainActivity main(String chart) {
        // A null chart gives a launch with no extras, which opens the offline list.
        return launch(MainActivity.class, chart == null ? null : new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("chart", chart));
    }

    @Test
    public void launcherOpensEachList() {
        FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
        String titles = "";
        for (int id : new int[] {R.id.top, R.id.trending, R.id.offline}) {
            first.findViewById(id).performClick();
            MainActivity main = launch(MainActivity.class, shadowOf(first).getNextStartedActivity());
            titles += main.getTitle() + "/" + main.getSupportActionBar().getSubtitle() + " ";
        }
        assertEquals("Top Music Chart/Review 50 of Top Music Popular Music Chart/Review 50 of New and Popular Music "
                + "Offline Music/Play your downloaded music ", titles);
    }

    @Test
    public void bannerHoldsTheAdThatActiveAdsPicks() {
        assertTrue(main("top").banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        FirstActivity.active_ads = "fb";
        assertTrue(main("top").banner.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void chartsListTracksAndOpenThePlayer() {
        MainActivity main = main("top");
        // Shows the top chart in count order.
        assertEquals("Beta Tune bob Alpha Song ann Gamma Beat Anna", innerText(main.recView));
        String stream = url + "/tracks/1/stream?client_id=client-id";
        // Row 0 is Beta Tune, catalogue index 1, so its links use /tracks/1; mode is absent.
        assertEquals(".activity.PlayMusicActivity " + stream + " " + stream + " " + url + "/tracks/1/artwork Beta Tune bob null",
                extras(click(main, main.recView, 0)));
        var tasks = new java.util.ArrayList<Runnable>();
        // Tasks are queued instead of run, so the list can be seen empty before the background
        // work and still empty after it, until idle(0) delivers onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        main = main("trending");
        tasks.remove(0).run();
        assertEquals(0, main.recView.getAdapter().getItemCount());
        idle(0);
        assertEquals("Gamma Beat Anna Alpha Song ann Beta Tune bob", innerText(main.recView));
    }

    @Test
    public void playerPlaysAndDownloadsIntoTheOfflineList() throws Exception {
        MainActivity main = main("top");
        Intent intent = click(main, main.recView, 0);
        // Lets ShadowMediaPlayer accept this source, with a 60000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("songlink")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlayMusicActivity player = launch(PlayMusicActivity.class, intent);
        // True without a tap because onPrepared started playback during launch's idle.
        assertTrue(player.mediaPlayer.isPlaying());
        player.findViewById(R.id.play).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertTrue(innerText(player.getWindow().getDecorView()).contains("Beta Tune bob"));
        assertTrue(player.artwork.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        player.findViewById(R.id.download).performClick();
        idle(0);
        // The server streams file "a", which setUp filled with "audio".
        assertEquals("audio", new String(Files.readAllBytes(new File(songs, "Beta Tune.mp3").toPath())));
        assertEquals("Beta Tune.mp3", innerText(main(null).recView));
        // Index 9 is past the three tracks, so the server answers 404 and openStream fails.
        player.dnlink = url + "/tracks/9/stream";
        player.findViewById(R.id.download).performClick();
        idle(0);
        assertEquals("Download of Beta Tune failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineListShowsOnlyMp3Files() throws Exception {
        main(null);
        assertEquals("No Files here", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"a.mp3", "B.MP3", "c.txt"}) new File(songs, name).createNewFile();
        // Either case of the .mp3 extension is listed while c.txt is not; both orders are accepted
        // because the file order can vary.
        assertTrue(innerText(main(null).recView).matches("a.mp3 B.MP3|B.MP3 a.mp3"));
    }

    @Test
    public void tapPlaysAnOfflineFile() throws Exception {
        new File(songs, "a.mp3").createNewFile();
        MainActivity main = main(null);
        touch(main.recView, MotionEvent.ACTION_DOWN);
        touch(main.recView, MotionEvent.ACTION_UP);
        // A down-up at the first row plays the file directly: the songlink is the file path, mode
        // is "offline", and the other links are absent.
        assertEquals(".activity.PlayMusicActivity " + songs + "/a.mp3 null null a.mp3 null offline", extras(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void longPressAsksThenDeletes() throws Exception {
        new File(songs, "a.mp3").createNewFile();
        new File(songs, "b.mp3").createNewFile();
        MainActivity main = main(null);
        // Both names are five characters long, so this is exactly the first row's file name.
        String top = innerText(main.recView).substring(0, 5);
        // Cancels first, leaving the file, then confirms and deletes it.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            touch(main.recView, MotionEvent.ACTION_DOWN);
            // Waits past the long-press timeout so the detector's onLongPress opens the
            // confirmation dialog.
            idle(1000);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(innerText(dialog.getWindow().getDecorView()).contains("Are you sure to delete " + top + "?"));
            dialog.getButton(button).performClick();
            idle(0);
            // This finger-up ends a long press, not a tap, so nothing starts; the null check at
            // the end proves no extra launch.
            touch(main.recView, MotionEvent.ACTION_UP);
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE, new File(songs, top).exists());
        }
        assertEquals(top.equals("a.mp3") ? "b.mp3" : "a.mp3", innerText(main.recView));
        assertTrue(ShadowToast.showedToast("Files " + top + " deleted.\nPlease refresh the playlist."));
        touch(main.recView, MotionEvent.ACTION_DOWN);
        touch(main.recView, MotionEvent.ACTION_UP);
        assertNotNull(shadowOf(main).getNextStartedActivity());
        // Only the final tap started an activity, none of the long presses.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchListsMatchingTracks() {
        MainActivity main = main("top");
        // Submitting a search in MainActivity starts SearchActivity with type "music".
        main.searchView.setQuery("ANN", true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("music", intent.getStringExtra("type"));
        // "zzz" matches no title or user, so the list stays empty.
        assertEquals("", innerText(launch(SearchActivity.class, new Intent(intent).putExtra("query", "zzz")).recView));
        var tasks = new java.util.ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        SearchActivity search = launch(SearchActivity.class, intent);
        tasks.remove(0).run();
        assertEquals(0, search.recView.getAdapter().getItemCount());
        idle(0);
        assertEquals("ANN", search.getTitle());
        // Matching ignores case, so "ANN" finds users ann and Anna but not bob, in catalogue
        // order.
        assertEquals("Alpha Song ann Gamma Beat Anna", innerText(search.recView));
        // Row 1 is Gamma Beat, catalogue index 2.
        assertEquals(url + "/tracks/2/stream?client_id=client-id", click(search, search.recView, 1).getStringExtra("songlink"));
    }

    @Test
    public void menuSharesRatesAndShowsThePolicy() {
        MainActivity main = main(null);
        String store = "play.google.com/store/apps/details?id=com.zenvoro.juicebaru";
        shadowOf(main).clickMenuItem(R.id.share);
        // The share goes out wrapped in a chooser, so the text sits in the inner intent.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://" + store, share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=com.zenvoro.juicebaru", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + store)), new ResolveInfo());
        // With this on, only intents that something resolves can start; here that is the
        // registered web link, so rate must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals("http://" + store, shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.privacy);
        PolicyActivity policy = launch(PolicyActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Privacy Policy", policy.getTitle());
        assertTrue(innerText(policy.getWindow().getDecorView()).contains(policy.getString(R.string.policy)));
    }
}
