/*
 * Covers entry points not reached from the home screen: push messages handled by
 * MyFirebaseMessagingService, a Unity test activity, the exit screen's banner as set by the
 * installer, and the static methods Unity calls on MM_PhotoReArrangeActivity. setUp resets the
 * static state these share, namely the interstitial ad, the top flag, the Play Store and theme
 * flags and three image lists. It then builds a UnityPlayerActivity that each test passes to the
 * static calls. Replies to Unity are read through TestSupport.unityMessages, and the activities
 * these calls start are read from the Unity activity's shadow.
 */
package com.lorsanix.particlelyvideostatusmaker;

import static com.lorsanix.particlelyvideostatusmaker.TestSupport.passTime;
import static com.lorsanix.particlelyvideostatusmaker.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.messaging.RemoteMessage;
import com.lorsanix.particlelyvideostatusmaker.firebase.MyFirebaseMessagingService;
import com.lorsanix.particlelyvideostatusmaker.models.MM_MagicalDownload;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push notifications, Unity's test activity, the ads gate and rearrange's Unity entry points. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    private Application app;
    private UnityPlayerActivity unity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These fields are static and outlive a test, so each one is reset before every test.
        MM_PhotoReArrangeActivity.interstitialAd = null;
        MM_PhotoReArrangeActivity.top = false;
        MM_Constant.isFromPlayStore = false;
        MM_Constant.isFromTheme = false;
        MM_Constant.selectedList.clear();
        MM_Constant.selectedList_process.clear();
        MM_PhotoSelectionActivity.selectedImages.clear();
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private List<Notification> push(Bundle bundle) {
        // Each push uses a newly set up service; the list returned holds every notification posted
        // so far in the test.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(bundle));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Bundle notificationPayload(String title) {
        // Payload with the given title and the body "New themes", which the first test expects
        // back as the notification's title and text.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", "New themes");
        return bundle;
    }

    @Test
    public void pushPostsNotificationThatOpensUnity() {
        List<Notification> posted = push(notificationPayload("Offer"));

        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Offer", shadowOf(n).getContentTitle());
        assertEquals("New themes", shadowOf(n).getContentText());
        // The notification cancels itself when tapped, and its intent opens UnityPlayerActivity.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void fromServerAndDataOnlyMessagesPostNothing() {
        // A title of "From_Server" posts nothing, and a bundle that only holds data keys posts
        // nothing either.
        assertTrue(push(notificationPayload("From_Server")).isEmpty());
        Bundle data = new Bundle();
        data.putString("theme", "new");
        assertTrue(push(data).isEmpty());
    }

    @Test
    public void unityTestActivityAnswersJavaTestFunc() {
        com.solmetro.great.test01.MainActivity activity =
                Robolectric.buildActivity(com.solmetro.great.test01.MainActivity.class).setup().get();
        activity.javaTestFunc("Hi ");
        // javaTestFunc appends "HelloWorld" to its argument and sends the result to
        // AndroidManager.SetJavaLog.
        assertEquals(Arrays.asList("AndroidManager.SetJavaLog(Hi HelloWorld)"), unityMessages());
    }

    private int exitScreenBannersWithInstaller(String installer) {
        // The installer is set before app.onCreate runs again; the asserts that follow show
        // isFromPlayStore follows the installer after that call.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
        app.onCreate();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network while the exit screen is built, so a banner that shows does
        // not depend on being online.
        shadowOf(cm).setActiveNetworkInfo(null);
        MM_ExitActivity exit = Robolectric.buildActivity(MM_ExitActivity.class).setup().get();
        LinearLayout banner = exit.findViewById(R.id.banner_container);
        // Every child of the banner container must be an AdView; the count returned is the number
        // of banners.
        for (int i = 0; i < banner.getChildCount(); i++) {
            assertTrue(banner.getChildAt(i) instanceof AdView);
        }
        return banner.getChildCount();
    }

    @Test
    public void exitScreenShowsBannerOnlyForPlayStoreInstall() {
        // Installer com.android.vending gives one banner and sets isFromPlayStore; another
        // installer gives none and clears the flag.
        assertEquals(1, exitScreenBannersWithInstaller("com.android.vending"));
        assertTrue(MM_Constant.isFromPlayStore);
        assertEquals(0, exitScreenBannersWithInstaller("com.example.sideload"));
        assertFalse(MM_Constant.isFromPlayStore);
    }

    @Test
    public void fullscreenAdEntryPoints() {
        // With no interstitial created, CallFBFullscreenAds sends nothing to Unity.
        MM_PhotoReArrangeActivity.CallFBFullscreenAds(unity);
        assertTrue(unityMessages().isEmpty());

        // Each initFulScreenAd call creates a new ad object in place of the last.
        MM_PhotoReArrangeActivity.initFulScreenAd(unity);
        assertNotNull(MM_PhotoReArrangeActivity.interstitialAd);
        Object first = MM_PhotoReArrangeActivity.interstitialAd;
        MM_PhotoReArrangeActivity.initFulScreenAd(unity);
        assertNotSame(first, MM_PhotoReArrangeActivity.interstitialAd);

        // With the ad newly created, the call sends UserData.SaveVideo to Unity.
        MM_PhotoReArrangeActivity.CallFBFullscreenAds(unity);
        assertEquals(Arrays.asList("UserData.SaveVideo()"), unityMessages());

        // A loaded ad that fails while it is shown (the ad service's part).
        MM_PhotoReArrangeActivity.interstitialAd = new InterstitialAd(app, "placement") {
            private InterstitialAdListener listener;

            @Override
            public boolean isAdLoaded() {
                return true;
            }

            @Override
            public void setAdListener(InterstitialAdListener l) {
                listener = l;
            }

            @Override
            public boolean show() {
                listener.onError(this, AdError.INTERNAL_ERROR);
                return false;
            }
        };
        // An error during show still ends in SaveVideo, so the list gains a second entry.
        MM_PhotoReArrangeActivity.CallFBFullscreenAds(unity);
        assertEquals(Arrays.asList("UserData.SaveVideo()", "UserData.SaveVideo()"), unityMessages());
    }

    private ActivityController<MM_PhotoReArrangeActivity> openRearrange() {
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(MM_PhotoReArrangeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MM_PhotoReArrangeActivity.class, intent).setup();
    }

    @Test
    public void callForReArrangeDoneAndBackAnswerUnity() {
        MM_Constant.selectedList_process.addAll(Arrays.asList("/p/a.jpg", "/p/b.jpg"));
        MM_Constant.download = new MM_MagicalDownload(0, "Rose", "http://h.example/v/rose.mp4",
                "/t/rose.mp4", "http://h.example/m/rose.mp4", "/t/mask.mp4", null, null);
        MM_Constant.download.setMuteVideoOffline("/t/mute.mp4");

        MM_PhotoReArrangeActivity.CallForReArrange(unity);
        MM_PhotoReArrangeActivity done = openRearrange().get();
        // CallForReArrange opens the screen with isFromEdit 1, where Call (tested below) passes 0.
        assertEquals(1, done.getIntent().getIntExtra("isFromEdit", 0));
        // Time is advanced before tapping Done and again after, so work the screen posts with a
        // delay runs before the checks.
        passTime(2500);
        done.findViewById(R.id.frame_done).performClick();
        passTime(300);
        assertEquals(Arrays.asList("UserData.AfterReArrangeImagesDone(/p/a.jpg?/p/b.jpg`file:////t/rose.mp4"
                + "`file:////t/mask.mp4`Rose`file:////t/mute.mp4)"), unityMessages());
        assertTrue(done.isFinishing());
        // Done leaves the process list holding the same two paths.
        assertEquals(Arrays.asList("/p/a.jpg", "/p/b.jpg"), MM_Constant.selectedList_process);

        MM_PhotoReArrangeActivity.CallForReArrange(unity);
        MM_PhotoReArrangeActivity back = openRearrange().get();
        passTime(2500);
        back.findViewById(R.id.frame_back).performClick();
        // Back's ResumeTheme is the second message, after the one sent by the first round's Done.
        assertEquals("UserData.ResumeTheme()", unityMessages().get(1));
        assertTrue(back.isFinishing());
    }

    @Test
    public void callPicksThemeOrPhotoScreenList() {
        // Each list gets a different path, so the intent shows which list Call read.
        MM_Constant.selectedList_process.add("/theme/a.jpg");
        MM_PhotoSelectionActivity.selectedImages.add("/photos/b.jpg");

        // With isFromTheme true, Call sends selectedList_process and isFromEdit 0; with false it
        // sends the photo screen's selectedImages.
        MM_Constant.isFromTheme = true;
        MM_PhotoReArrangeActivity.Call(unity);
        Intent theme = shadowOf(unity).getNextStartedActivity();
        assertEquals(Arrays.asList("/theme/a.jpg"), theme.getStringArrayListExtra("selectedImages"));
        assertEquals(0, theme.getIntExtra("isFromEdit", -1));

        MM_Constant.isFromTheme = false;
        MM_PhotoReArrangeActivity.Call(unity);
        Intent photos = shadowOf(unity).getNextStartedActivity();
        assertEquals(Arrays.asList("/photos/b.jpg"), photos.getStringArrayListExtra("selectedImages"));
    }

    @Test
    public void topFlagClosesScreenOnNextResume() {
        MM_PhotoReArrangeActivity.Call(unity);
        ActivityController<MM_PhotoReArrangeActivity> screen = openRearrange();
        assertFalse(screen.get().isFinishing());

        // Setting top while the screen is open makes the next resume finish the screen and reset
        // top to false.
        MM_PhotoReArrangeActivity.top = true;
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
        assertFalse(MM_PhotoReArrangeActivity.top);
    }
}
