/*
 * Drives the music-selection screen under Robolectric against a local HTTP server that serves
 * category icons and songs from a temporary folder. Each test opens MM_SelectMusicActivity from a
 * UnityPlayerActivity through start(), which waits until the sub-category fragment holds the
 * expected number of pages and the first two pages have song adapters. The helpers sub(), songs()
 * and loaded() reach into those pages. Tests then tap rows, the preview dialog and the search
 * field, and check the downloaded file, the shadow media player's state, toasts and the messages
 * TestSupport.unityMessages() records. Some tests redirect song requests by changing the
 * http.proxyPort system property.
 */
package com.lorsanix.particlelyvideostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.appserver.AppServerStandIn;
import com.lorsanix.particlelyvideostatusmaker.models.MM_MagicalDownload;
import com.lorsanix.particlelyvideostatusmaker.selectaudio.MM_MagicalAudioThemeFragment;
import com.lorsanix.particlelyvideostatusmaker.selectaudio.MM_MagicalSubCatThemeFragment;
import com.lorsanix.particlelyvideostatusmaker.selectaudio.MM_SelectMusicActivity;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_AppHelper;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The music screen: categories, songs, download, preview and the hand-over to Unity. */
@RunWith(RobolectricTestRunner.class)
public class MusicSelectionTest {
    /**
     * Gives each test fresh folders for the served files and the ads, removed after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Supplies the package name that names the icon folder, and the context for the music output
     * path.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every ShadowMediaPlayer created during a test, in creation order, so players.get(0) is the
     * first player the screen made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private AppServerStandIn server;
    private File root;
    /**
     * The file a song download is written to: temp.mp3 in the hidden music output folder.
     */
    private File song;

    @Before
    public void setUp() throws Exception {
        // The screens read and write these statics, so a fresh download model and a cleared song
        // keep one test's choice out of the next.
        MM_Constant.download = new MM_MagicalDownload();
        MM_Constant.song = null;
        // Files under the package folder are the category icons, plain and press/ variants; the
        // Love folder holds three songs and Sad holds one. The screen therefore shows two
        // categories, and the search test counts three Love songs.
        root = temp.newFolder("songs");
        String pkg = app.getPackageName();
        for (String f : new String[] {pkg + "/Love.png", pkg + "/Sad.png", pkg + "/press/Love.png",
                pkg + "/press/Sad.png", "Love/first_song.mp3", "Love/second_song.mp3",
                "Love/rain_dance.mp3", "Sad/blue_night.mp3"}) {
            File file = new File(root, f);
            file.getParentFile().mkdirs();
            // Each file's content is "bytes of " plus its relative path, so a downloaded file can
            // be matched to its exact source, as the first test does with Love/first_song.mp3.
            Files.write(file.toPath(), ("bytes of " + f).getBytes());
        }
        // Serves root; the second folder is given to the server for ads.
        server = AppServerStandIn.start(root, temp.newFolder("ads"));
        song = new File(MM_AppHelper.getHideOutputMusicPath2(app), "temp.mp3");
        // The media player is the system's part: the downloaded file is made playable.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(song)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Records each player as it is created so tests can read its state after the screen has
        // made it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // Stops the server so its port is released before the next test starts a new one.
        server.stop();
    }

    @Test
    public void chosenSongIsPreviewedAndHandedToUnity() throws Exception {
        MM_SelectMusicActivity screen = start();
        Dialog preview = openPreview(screen);
        assertEquals("first_song", ((TextView) preview.findViewById(R.id.txt_song_name)).getText().toString());
        // The preview plays the downloaded copy: temp.mp3 now holds exactly the served bytes of
        // the first Love song.
        assertEquals("bytes of Love/first_song.mp3", new String(Files.readAllBytes(song.toPath())));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        TestSupport.passTime(1000);
        // OK right after a pause tap: the hand-over waits out that tap's debounce.
        preview.findViewById(R.id.btn_play_pause).performClick();
        preview.findViewById(R.id.btn_ok).performClick();
        // The second second lets the delayed hand-over run; Unity messages and the finish are
        // checked only after it.
        TestSupport.passTime(1000);

        assertEquals(List.of("UserData.FromMusicReplaced(file:///" + song.getAbsolutePath() + ")"),
                TestSupport.unityMessages());
        // Choosing music also stores the song's path as the download model's offline video path.
        assertEquals(song.getAbsolutePath(), MM_Constant.download.getVideoOffline());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelClosesPreviewAndStopsPlayer() throws Exception {
        MM_SelectMusicActivity screen = start();
        Dialog preview = openPreview(screen);
        TestSupport.passTime(1000);
        preview.findViewById(R.id.btn_cancel).performClick();

        // Lets already-due work, such as the dismissal, run without moving the clock.
        TestSupport.passTime(0);
        assertFalse(preview.isShowing());
        // END means the preview's player was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertTrue(TestSupport.unityMessages().isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void shortDownloadGivesInternetErrorAndNoPreview() throws Exception {
        MM_SelectMusicActivity screen = start();
        HttpServer shortServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        shortServer.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 1000);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[10]);
            out.flush();
            ex.close();
        });
        shortServer.start();
        String port = System.getProperty("http.proxyPort");
        // Repointing http.proxyPort sends the song request to shortServer; the finally block
        // restores the old value so later tests reach the normal server again.
        System.setProperty("http.proxyPort", String.valueOf(shortServer.getAddress().getPort()));
        try {
            TestSupport.passTime(2500);
            songs(screen, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
            TestSupport.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty("http.proxyPort", port);
            shortServer.stop(0);
        }
        assertEquals("Internet Error", ShadowToast.getTextOfLatestToast());
        // The 10 bytes that did arrive stay in temp.mp3; the failure does not remove the partial
        // file.
        assertEquals(10, song.length());
        // No dialog shown during the test has an OK button, so the preview never opened.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.btn_ok));
        }
    }

    @Test
    public void failedSongListShowsAnErrorText() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            // Status 500 with length -1 sends no body at all.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            // The song-list fragment is hosted in a bare FragmentActivity for page 0 of "Love", so
            // its list request runs without the music screen.
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MM_MagicalAudioThemeFragment.newInstance(0, "Love")).commitNow();
            TextView error = host.findViewById(R.id.tv_error);
            TestSupport.waitFor("the error text", error::isShown);
            // Only a non-empty message is required, not particular wording.
            assertFalse(error.getText().toString().isEmpty());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void categoryTapMovesPagerAndSelectionMark() {
        MM_SelectMusicActivity screen = start();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.topMain).getVisibility());
        // The selection mark is read from the last log line under the "PATHHHH" tag; the first
        // category, Love, starts out with its press/ image.
        assertTrue(lastMarked().endsWith("/press/Love.png"));

        RecyclerView strip = screen.findViewById(R.id.recycler_view);
        TestSupport.passTime(2500);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.passTime(100);

        // Tapping the second category moves the pager to page 1 and logs Sad's press/ image.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(lastMarked().endsWith("/press/Sad.png"));
    }

    @Test
    public void categoryAndSongWithoutExtensionAreListed() throws Exception {
        // An icon named just "Zen" and a song named just "lullaby", neither with an extension, add
        // a third category with one song.
        new File(root, "Zen").mkdir();
        for (String f : new String[] {app.getPackageName() + "/Zen", "Zen/lullaby"}) {
            Files.write(new File(root, f).toPath(), new byte[1]);
        }
        MM_SelectMusicActivity screen = start(3);
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
        TestSupport.waitFor("the Zen songs", () -> loaded(screen, 2));
        TestSupport.passTime(100);
        // The shown name is the file name as it is, with nothing cut off.
        assertEquals("lullaby", ((TextView) songs(screen, 2).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txt_song_name)).getText().toString());
    }

    @Test
    public void searchNarrowsTheShownSongs() {
        MM_SelectMusicActivity screen = start();
        EditText search = screen.findViewById(R.id.et_search);
        RecyclerView songs = songs(screen, 0);

        search.setText("song");
        // "song" matches first_song and second_song but not rain_dance.
        TestSupport.waitFor("two songs", () -> songs.getAdapter().getItemCount() == 2);
        // On a device performFiltering runs on a worker thread: it leaves the shown list alone.
        ReflectionHelpers.callInstanceMethod(((Filterable) songs.getAdapter()).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "RAIN"));
        assertEquals(2, songs.getAdapter().getItemCount());
        // Upper-case "RAIN" still finds rain_dance, so matching ignores case.
        search.setText("RAIN");
        TestSupport.waitFor("one song", () -> songs.getAdapter().getItemCount() == 1);
        TestSupport.passTime(100);
        assertEquals("rain_dance", ((TextView) songs.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.txt_song_name)).getText().toString());
        search.setText("");
        // An empty query brings back all three Love songs.
        TestSupport.waitFor("all songs", () -> songs.getAdapter().getItemCount() == 3);
    }

    private MM_SelectMusicActivity start() {
        return start(2);
    }

    /**
     * The screen is built from the intent Call() made the Unity activity start, so it gets
     * whatever extras Call puts in. categories is the page count to wait for; pages 0 and 1 must
     * also have song adapters before any test taps.
     */
    private MM_SelectMusicActivity start(int categories) {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MM_SelectMusicActivity.Call(unity);
        MM_SelectMusicActivity screen = Robolectric.buildActivity(MM_SelectMusicActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("the songs", () -> sub(screen).mFragmentList.size() == categories
                && loaded(screen, 0) && loaded(screen, 1));
        // Gives the rows time to be laid out, so findViewHolderForAdapterPosition finds a holder.
        TestSupport.passTime(100);
        return screen;
    }

    private Dialog openPreview(MM_SelectMusicActivity screen) {
        TestSupport.passTime(2500);
        songs(screen, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Other dialogs, such as those shown while a download runs, have no btn_ok, so waiting for
        // one picks out the preview.
        TestSupport.waitFor("the preview", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static MM_MagicalSubCatThemeFragment sub(MM_SelectMusicActivity screen) {
        return (MM_MagicalSubCatThemeFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns null while the page's view is not yet created; loaded() relies on that.
     */
    private static RecyclerView songs(MM_SelectMusicActivity screen, int page) {
        View view = sub(screen).mFragmentList.get(page).getView();
        return view == null ? null : view.findViewById(R.id.rv_songs);
    }

    private static boolean loaded(MM_SelectMusicActivity screen, int page) {
        RecyclerView songs = songs(screen, page);
        return songs != null && songs.getAdapter() != null;
    }

    /**
     * Throws when nothing has been logged under the tag, since index -1 is then read.
     */
    private static String lastMarked() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PATHHHH");
        return logs.get(logs.size() - 1).msg;
    }
}
