package com.lorsanix.particlelyvideostatusmaker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.lorsanix.particlelyvideostatusmaker.R;

import java.io.File;

/**
 * Network check and the app's folders. Saved videos go to APPDIRECTORY on external storage; the
 * work folders are hidden ones under the app's external files folder, made when asked for.
 */
public class MM_AppHelper {
    /**
     * Null until setAppDir runs.
     */
    public static String APPDIRECTORY;
    public static String TEMPDIRECTORY;

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active.
        return info != null && info.isConnected();
    }

    public static void setAppDir(Context context) {
        // The folder is named after the app_name string, at the root of external storage.
        APPDIRECTORY = make(new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)));
    }

    public static void settempAppDir(Context context) {
        TEMPDIRECTORY = hidden(context, ".temp");
    }

    /**
     * Theme files, as "<this>/<key>/<file>".
     */
    public static String getHideOutputPath(Context context) {
        return hidden(context, ".themes");
    }

    /**
     * Cropped images.
     */
    public static String getHideOutputPath2(Context context) {
        return hidden(context, ".crop");
    }

    /**
     * Images generated from the user's picks.
     */
    public static String getHideOutputPath4(Context context) {
        return hidden(context, ".images");
    }

    /**
     * Downloaded songs.
     */
    public static String getHideOutputMusicPath2(Context context) {
        return hidden(context, ".music");
    }

    private static String hidden(Context context, String name) {
        // getExternalFilesDir is app-specific storage, removed when the app is uninstalled.
        return make(new File(context.getExternalFilesDir(null), name));
    }

    private static String make(File dir) {
        // The result is not checked. It is also false when the folder already exists, and the path
        // is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
