/*
 * Runs the home screen, the exit screen and the privacy policy against a local server that serves
 * theme files and promoted-app icons from temporary folders. setUp writes two themes and two icon
 * files into folders named after the package, marks one promoted package as installed and starts
 * the server with both folders; tearDown stops it. launchHome resolves the launcher activity and
 * waits for either the theme list's adapter or the error text. exitFromHome presses back on home
 * and builds the exit screen it starts. The offline tests clear the active network through the
 * ConnectivityManager shadow.
 */
package com.lorsanix.particlelyvideostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.appserver.AppServerStandIn;
import com.lorsanix.particlelyvideostatusmaker.iconads.MM_CrossGrid_Utils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowToast;

/** The home screen: theme list and search, the exit screen with its promoted apps, the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Holds the song and ad folders for one test; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServerStandIn server;

    @Before
    public void setUp() throws IOException {
        // The field is static, so it is reset to null before each test.
        MM_CrossGrid_Utils.packArr2 = null;
        File songs = tmp.newFolder("songs", app.getPackageName());
        File ads = tmp.newFolder("ads", app.getPackageName());
        // Theme file names use underscores; the list shows them as capitalised words, as
        // snow_fall.mp4 becomes "Snow Fall".
        for (String name : new String[]{"snow_fall.mp4", "happy_birthday.mp4"}) {
            Files.write(new File(songs, name).toPath(), name.getBytes());
        }
        // Each icon name is a package, an underscore and an app title; com.installed.app is
        // installed below, so only "Other App" is promoted.
        for (String name : new String[]{"com.other.app_Other App.png", "com.installed.app_Installed App.png"}) {
            Files.write(new File(ads, name).toPath(), name.getBytes());
        }
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The server gets the parents of the two folders, so each package-named subfolder is part
        // of the paths it serves.
        server = AppServerStandIn.start(songs.getParentFile(), ads.getParentFile());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void themesAreListedByNameAndSearchNarrowsThem() {
        Activity home = launchHome();
        RecyclerView list = home.findViewById(R.id.rv_songs);
        waitFor(list, 2);
        // Listed in name order: Happy Birthday before Snow Fall.
        assertEquals(List.of("Happy Birthday", "Snow Fall"), texts(list, R.id.txt_file));
        assertEquals(View.GONE, home.findViewById(R.id.tv_error).getVisibility());

        ((EditText) home.findViewById(R.id.et_search)).setText("snow");
        // "snow" keeps only Snow Fall; clearing the text brings both themes back.
        waitFor(list, 1);
        assertEquals(List.of("Snow Fall"), texts(list, R.id.txt_file));

        ((EditText) home.findViewById(R.id.et_search)).setText("");
        waitFor(list, 2);
    }

    @Test
    public void themeFileWithoutExtensionIsListedByItsName() throws IOException {
        // A file with no extension still counts as a theme: rose_day shows as "Rose Day" and sorts
        // between the other two.
        Files.write(new File(tmp.getRoot(), "songs/" + app.getPackageName() + "/rose_day").toPath(), new byte[1]);
        RecyclerView list = launchHome().findViewById(R.id.rv_songs);
        waitFor(list, 3);
        assertEquals(List.of("Happy Birthday", "Rose Day", "Snow Fall"), texts(list, R.id.txt_file));
    }

    @Test
    public void offlineThemeListShowsTheErrorAndSendsNothing() throws Exception {
        goOffline();
        // A socket in the proxy's place: any request the app made would connect to it.
        try (ServerSocket probe = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(probe.getLocalPort()));
            Activity home = launchHome();
            TextView error = home.findViewById(R.id.tv_error);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals("No Internet Connection. Please try again..", error.getText().toString());
            // Offline, the list gets no adapter and no dialog opens.
            assertNull(((RecyclerView) home.findViewById(R.id.rv_songs)).getAdapter());
            assertNull(ShadowDialog.getLatestDialog());
            // AsyncTask runs its tasks in order: once this marker ran, a request queued before it was made.
            CountDownLatch drained = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            assertTrue(drained.await(30, TimeUnit.SECONDS));
            // With the queue drained, a 1 ms accept timeout shows that no connection ever reached
            // the probe.
            probe.setSoTimeout(1);
            assertThrows(SocketTimeoutException.class, probe::accept);
        }
    }

    @Test
    public void exitScreenPromotesAppsNotInstalledAndOpensTheStore() {
        Activity exit = exitFromHome(launchHome());
        GridView grid = exit.findViewById(R.id.gridView);
        TestSupport.waitFor("grid cells", () -> grid.getChildCount() > 0);
        // Three columns, with the installed package left out of the cells.
        assertEquals(3, grid.getNumColumns());
        assertEquals(View.VISIBLE, exit.findViewById(R.id.rrad).getVisibility());
        assertEquals(List.of("Other App"), texts(grid, R.id.title));

        // Tapping a cell opens that package's market page.
        grid.getChildAt(0).performClick();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.other.app", store.getDataString());
    }

    @Test
    public void yesLeavesTheAppAndNoGoesBack() {
        Activity home = launchHome();
        Activity yesExit = exitFromHome(home);
        // Both buttons finish the exit screen, and No starts no other screen.
        yesExit.findViewById(R.id.btn_ok).performClick();
        assertTrue(yesExit.isFinishing());

        Activity noExit = exitFromHome(home);
        noExit.findViewById(R.id.btn_cancel).performClick();
        assertTrue(noExit.isFinishing());
        assertNull(shadowOf(noExit).getNextStartedActivity());
    }

    @Test
    public void offlineExitScreenHidesTheGridAndAsksForInternet() {
        goOffline();
        Activity exit = exitFromHome(launchHome());
        // Offline, the icon area and the grid are hidden, the grid gets no adapter and a toast
        // asks for a connection.
        assertEquals(View.GONE, exit.findViewById(R.id.adIconView).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.rrad).getVisibility());
        assertNull(((GridView) exit.findViewById(R.id.gridView)).getAdapter());
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyButtonOpensTheBundledPolicy() {
        Activity home = launchHome();
        home.findViewById(R.id.btn_privacy).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MM_PrivacyPolicy.class.getName(), intent.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(MM_PrivacyPolicy.class, intent).setup().get();
        WebView web = policy.findViewById(R.id.web);
        // The policy page loads from the app's bundled assets.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
    }

    private Activity launchHome() {
        // Resolving the launcher intent confirms that MainActivity is the activity declared as
        // launcher.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launch.setClassName(app, app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        RecyclerView list = home.findViewById(R.id.rv_songs);
        // Home counts as ready once the list has an adapter or the error text shows, so the helper
        // works both online and offline.
        TestSupport.waitFor("theme list", () -> list.getAdapter() != null || home.findViewById(R.id.tv_error).isShown());
        return home;
    }

    private static Activity exitFromHome(Activity home) {
        home.onBackPressed();
        // Back on home starts the exit screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MM_ExitActivity.class.getName(), intent.getComponent().getClassName());
        Activity exit = Robolectric.buildActivity(MM_ExitActivity.class, intent).setup().get();
        GridView grid = exit.findViewById(R.id.gridView);
        // The wait ends once the grid has an adapter or is hidden, as it is offline.
        TestSupport.waitFor("promoted apps", () -> grid.getAdapter() != null || !grid.isShown());
        return exit;
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void waitFor(RecyclerView list, int count) {
        // Both the adapter's count and the laid-out child count must match, so texts then reads
        // every row.
        TestSupport.waitFor(count + " themes", () -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
    }

    private static List<String> texts(ViewGroup parent, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Reads the TextView with the given id in each child, in child order.
            texts.add(((TextView) parent.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
