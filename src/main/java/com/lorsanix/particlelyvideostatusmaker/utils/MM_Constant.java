package com.lorsanix.particlelyvideostatusmaker.utils;

import com.lorsanix.particlelyvideostatusmaker.models.MM_MagicalDownload;

import java.util.ArrayList;

/**
 * Process-wide state shared by the screens and set by Unity before it calls into Java.
 */
public class MM_Constant {
    /**
     * True when the Play Store installed the app; MM_Application sets it, and only then are ads
     * loaded.
     */
    public static boolean isFromPlayStore = false;
    public static boolean isFromTheme = false;
    public static int imgcount;
    public static int cwidth;
    public static int cheight;
    public static int current_pos;
    public static int position;
    public static String song;
    /**
     * One shared instance for the whole process.
     */
    public static MM_MagicalDownload download = new MM_MagicalDownload();
    public static ArrayList<String> selectedList = new ArrayList<>();
    public static ArrayList<String> selectedList_process = new ArrayList<>();
    /**
     * MM_GenerateImages appends to this list and never clears it.
     */
    public static ArrayList<String> selectedList_process2 = new ArrayList<>();
}
