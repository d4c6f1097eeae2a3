/*
 * Drives the created-video preview and the My Creations list through Robolectric. setUp clears the
 * static Play Store flag and points MM_AppHelper at its app and temp directories. record writes a
 * fake recording into the temp directory, lets a Unity activity call Call, and hands the started
 * intent to show. show builds the preview, waits until its VideoView has a URI and then fires the
 * prepared callback. Within one test the rating checks read the same "ratepreffmy" preferences
 * file on every round, so the cancel count they check builds up from one recording to the next.
 */
package com.lorsanix.particlelyvideostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsanix.particlelyvideostatusmaker.utils.MM_AppHelper;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The created-video preview (move, play, share, delete, rate) and the My Creations list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScannerShadow.class)
public class CreatedVideoTest {

    /**
     * Application context, used here for preferences and the package name that the share and store
     * links are built from.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the last preview built by show, kept so a test can run the screen's pause,
     * stop and destroy steps.
     */
    private ActivityController<MM_VideoCreatedPreviewActivity> preview;

    @Before
    public void setUp() {
        // The flag is static and another test may have set it, so it is reset before each test.
        MM_Constant.isFromPlayStore = false;
        // Both directories must be set before write runs, because write and the assertions build
        // paths from APPDIRECTORY and TEMPDIRECTORY.
        MM_AppHelper.setAppDir(app);
        MM_AppHelper.settempAppDir(app);
    }

    /**
     * Creates or overwrites dir/name with the text "video " plus the name, so a later read tells
     * which file ended up where; rec1.mp4 holds "video rec1.mp4".
     */
    private static File write(String dir, String name) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), ("video " + name).getBytes());
        return f;
    }

    /** Unity records into TEMPDIRECTORY and calls Call from its activity. */
    private MM_VideoCreatedPreviewActivity record(String name) throws Exception {
        // The recording has to exist in TEMPDIRECTORY before Call, since the first test checks
        // that it is moved out of there.
        File rec = write(MM_AppHelper.TEMPDIRECTORY, name);
        Activity unity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // Call, not the test, starts the preview; its intent is read back from the Unity
        // activity's shadow.
        MM_VideoCreatedPreviewActivity.Call(unity, rec.getPath());
        return show(shadowOf(unity).getNextStartedActivity());
    }

    private MM_VideoCreatedPreviewActivity show(Intent intent) {
        // setup runs create, start and resume, so the layout exists and video setup has begun
        // before the wait below.
        preview = Robolectric.buildActivity(MM_VideoCreatedPreviewActivity.class, intent).setup();
        MM_VideoCreatedPreviewActivity a = preview.get();
        ShadowVideoView video = video(a);
        // The clock moves in 100 ms steps until the VideoView has been given a URI.
        TestSupport.waitFor("video shown", () -> {
            TestSupport.passTime(100);
            return video.getVideoURIString() != null;
        });
        // The system's player reports the video prepared.
        video.getOnPreparedListener().onPrepared(null);
        return a;
    }

    private static ShadowVideoView video(Activity a) {
        return shadowOf((VideoView) a.findViewById(R.id.videoview));
    }

    private static int icon(Activity a) {
        // The resource id the play button's drawable came from tells the play icon from the pause
        // icon.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    private SharedPreferences ratePrefs() {
        // Same preferences file the preview's rate dialog writes; the rate and delete tests read
        // ratecount and isRatedUs from it.
        return app.getSharedPreferences("ratepreffmy", Context.MODE_PRIVATE);
    }

    private static Dialog dialog() {
        // getLatestDialog gives the most recently created dialog; requiring it to be showing keeps
        // a test from clicking buttons on one already dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private void assertGoesHome(Activity a) {
        // Leaving must both start MainActivity and finish the preview; with no started intent,
        // next is null and the test fails there.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void recordingIsMovedIntoAppDirectoryAndPlayed() throws Exception {
        MM_VideoCreatedPreviewActivity a = record("rec1.mp4");

        // After recording, the file should sit under APPDIRECTORY with the same name and content,
        // and the temp copy should be gone.
        File moved = new File(MM_AppHelper.APPDIRECTORY, "rec1.mp4");
        assertFalse(new File(MM_AppHelper.TEMPDIRECTORY, "rec1.mp4").exists());
        assertEquals("video rec1.mp4", new String(Files.readAllBytes(moved.toPath())));
        ShadowVideoView video = video(a);
        assertEquals(Uri.fromFile(moved).toString(), video.getVideoURIString());
        // Playback starts once the video is prepared, shown by the START state and the pause icon
        // on the button.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.playerpaush, icon(a));

        // Each click toggles the video between pause and play, and the icon follows every time.
        a.findViewById(R.id.iv_play).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.drawable.playerplay, icon(a));
        a.findViewById(R.id.iv_play).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.playerpaush, icon(a));
        // The end of the video resets the button to the play icon without a click.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(R.drawable.playerplay, icon(a));
    }

    @Test
    public void playGoesOnFromWherePausedVideoWasSeekedAndProgressStopsWithTheScreen() throws Exception {
        MM_VideoCreatedPreviewActivity a = record("seek.mp4");
        ShadowVideoView video = video(a);
        // With a 10000 ms duration, progress 40 maps to 40% of it, 4000 ms, which the position
        // check below expects.
        video.setDuration(10000);
        // Pauses first, so the seek happens while the video is stopped.
        a.findViewById(R.id.iv_play).performClick();
        SeekBar bar = a.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop of tracking are called by hand around setProgress, as a user drag would
        // call them.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(40);
        drag.onStopTrackingTouch(bar);
        a.findViewById(R.id.iv_play).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(4000, ((VideoView) a.findViewById(R.id.videoview)).getCurrentPosition());

        // After the screen is torn down, the bar is set to 77 and time is advanced; it still reads
        // 77, so nothing keeps writing the video position into it.
        preview.pause().stop().destroy();
        bar.setProgress(77);
        TestSupport.passTime(100);
        assertEquals(77, bar.getProgress());
    }

    @Test
    public void shareSendsProviderUriAndText() throws Exception {
        MM_VideoCreatedPreviewActivity a = record("rec2.mp4");
        a.findViewById(R.id.iv_share).performClick();

        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI under the authority package name plus ".provider",
        // not a file URI, and it ends with the recording's name.
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/rec2.mp4"));
        // The share text carries the store link built from the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @Test
    public void rateDialogCountsCancelsThenStopsAsking() throws Exception {
        // Two rounds: back shows the rate dialog instead of finishing, cancel raises ratecount (1,
        // then 2), and the screen goes home.
        for (int i = 1; i <= 2; i++) {
            MM_VideoCreatedPreviewActivity a = record("c" + i + ".mp4");
            a.onBackPressed();
            assertFalse(a.isFinishing());
            dialog().findViewById(R.id.btn_cancel).performClick();
            assertEquals(i, ratePrefs().getInt("ratecount", 0));
            assertGoesHome(a);
        }
        // With ratecount at 2, back shows no new dialog; getLatestDialog is then round two's
        // dismissed dialog, so isShowing is false.
        MM_VideoCreatedPreviewActivity a = record("c3.mp4");
        a.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertGoesHome(a);
    }

    @Test
    public void rateStoresItAndOpensStorePage() throws Exception {
        MM_VideoCreatedPreviewActivity a = record("r1.mp4");
        a.onBackPressed();
        // OK stores isRatedUs and opens the market page for this package.
        dialog().findViewById(R.id.btn_ok).performClick();

        assertTrue(ratePrefs().getBoolean("isRatedUs", false));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // Once rated, the next recording's back press skips the dialog and goes straight home.
        MM_VideoCreatedPreviewActivity b = record("r2.mp4");
        b.onBackPressed();
        assertGoesHome(b);
    }

    @Test
    public void myCreationsListsVideosOpensTappedAndDropsDeletedOnResume() throws Exception {
        // A .txt file sits beside the two videos and must not be listed; the list shows names
        // without the .mp4 extension.
        write(MM_AppHelper.APPDIRECTORY, "first.mp4");
        File second = write(MM_AppHelper.APPDIRECTORY, "second.mp4");
        write(MM_AppHelper.APPDIRECTORY, "notes.txt");
        // APPDIRECTORY is cleared, so the list below shows the files only if the app sets the
        // directory again on its way to My Creations.
        MM_AppHelper.APPDIRECTORY = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_creation).performClick();
        ActivityController<MM_MyCreationActivity> c = Robolectric.buildActivity(
                MM_MyCreationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView rv = c.get().findViewById(R.id.rv_creations);
        assertEquals(List.of("first", "second"), names(rv));

        // Tapping the second row opens the preview with that file's absolute path and isCreation
        // set to true.
        rv.getChildAt(1).findViewById(R.id.relMain).performClick();
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MM_VideoCreatedPreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), open.getStringExtra("path"));
        assertTrue(open.getBooleanExtra("isCreation", false));

        assertTrue(second.delete());
        // Pause then resume reloads the list, so the deleted file drops out.
        c.pause().resume();
        assertEquals(List.of("first"), names(rv));
    }

    private static List<String> names(RecyclerView rv) {
        // Waits until the RecyclerView has no layout pending, so its child views match the
        // adapter.
        TestSupport.waitFor("list laid out", () -> !rv.isLayoutRequested());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.txt_file)).getText().toString());
        }
        return names;
    }

    @Test
    public void creationIsShownInPlaceDeletedAfterConfirmAndBackJustCloses() throws Exception {
        File saved = write(MM_AppHelper.APPDIRECTORY, "saved.mp4");
        // Built as My Creations builds it, with isCreation true, so the file is shown where it is
        // instead of being moved.
        Intent intent = new Intent(app, MM_VideoCreatedPreviewActivity.class)
                .putExtra("path", saved.getAbsolutePath()).putExtra("isCreation", true);
        MM_VideoCreatedPreviewActivity a = show(intent);
        assertEquals(Uri.fromFile(saved).toString(), video(a).getVideoURIString());

        // Cancel keeps both the file and the screen open; OK below deletes the file and finishes
        // without starting home.
        a.findViewById(R.id.iv_delete).performClick();
        dialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(saved.exists());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.iv_delete).performClick();
        dialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(saved.exists());
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Deleting a creation leaves the rate counter at zero.
        assertEquals(0, ratePrefs().getInt("ratecount", 0));
    }
}
