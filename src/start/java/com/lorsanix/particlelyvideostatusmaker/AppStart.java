/*
 * A Robolectric test that resolves the LAUNCHER activity through the package manager, builds it
 * with setup, and waits for the theme list to fill from files written to a temporary folder. It
 * then prints the visible texts and hints of the window's view tree and renders the decor view to
 * target/home.png. Glide is set up before the activity starts. The server is stopped in finally
 * even if a step throws.
 */
package com.lorsanix.particlelyvideostatusmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.example.appserver.AppServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as Android would: the manifest's MM_Application, then its
 * LAUNCHER activity. It plays the system's part only: the themes it puts in a folder are served
 * by the server stand-in. It prints what the home screen shows and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Native graphics aborts the JVM when Glide decodes on its own threads, so images come
        // from Glide's cache only here; the theme files below are no real videos anyway.
        Glide.init(app, new GlideBuilder().setDefaultRequestOptions(new RequestOptions().onlyRetrieveFromCache(true)));
        File root = Files.createTempDirectory("app-start").toFile();
        // The server is started on the songs folder, with this app's theme files one level down,
        // under the package name.
        File themes = new File(root, "songs/" + app.getPackageName());
        themes.mkdirs();
        for (String name : new String[]{"snow_fall.mp4", "happy_birthday.mp4", "love_story.mp4"}) {
            Files.write(new File(themes, name).toPath(), name.getBytes());
        }
        AppServerStandIn server = AppServerStandIn.start(new File(root, "songs"), new File(root, "ads"));
        try {
            // Resolved as the system would at launch, so the test follows whichever activity the
            // manifest marks LAUNCHER.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
            launch.setClassName(info.packageName, info.name);
            // setup drives create, start, postCreate, resume and visible, so the window is laid
            // out before the wait.
            Activity home = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();

            RecyclerView themeList = home.findViewById(R.id.rv_songs);
            // Polls up to 200 times, idling the main looper and sleeping 25 ms each time, about 5
            // s at most, until rv_songs has an adapter and a child. It goes on either way.
            for (int i = 0; i < 200 && (themeList.getAdapter() == null || themeList.getChildCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            View screen = home.getWindow().getDecorView();
            System.out.println("Home screen (" + info.name + "):");
            print(screen);

            // Sized to the laid-out decor view. The qualifiers give 360 x 640 dp at xhdpi, which
            // is 720 x 1280 pixels.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + new File("target/home.png").getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text if there is any. An empty EditText shows its hint in brackets, and
            // other empty views print nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : view instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
