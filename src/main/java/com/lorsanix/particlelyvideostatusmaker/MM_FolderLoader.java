/*
 * Builds file listings from device storage for a folder browser. getMediaFiles returns a parent
 * entry followed by the entries of a folder, or of the primary and secondary storage roots, that
 * pass a filter. Files pass when checkFileExt accepts their name, which needs a dot and an mp3
 * ending. When folders are wanted, a folder passes if search finds an mp3 at any depth, or if
 * checkDir finds a readable subfolder or such a file one level down. getFirstFile and
 * getSpecificFile instead match the png, jpg and jpeg endings in SUPPORTED_EXT, and every method
 * is static and reads the file system directly with no shared state.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MM_FolderLoader {

    /**
     * Matched as bare suffixes with no leading dot, so a name like "photopng" also matches;
     * getFirstFile and getSpecificFile lowercase the path first, while getDirectories does not.
     */
    private static final String[] SUPPORTED_EXT = {"png", "jpg", "jpeg"};

    /**
     * The result always starts with a File for dir/".." so the caller can offer a way up; the rest
     * are the accepted entries in the order listFiles returns them, unsorted.
     */
    public static List<File> getMediaFiles(File dir, final boolean withDirectories, boolean includeSubfolders, Context context) {
        final List<File> filesList = new ArrayList<>();
        filesList.add(new File(dir, ".."));
        List<File> files = new ArrayList<>();
        File sdCard = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Index 0 is primary storage, so a length of 1 or less means there is no secondary
            // volume and sdCard stays null; so does an unmounted volume, whose entry is null.
            File[] externalDirs = context.getExternalFilesDirs(null);
            if (!(externalDirs == null || externalDirs.length <= 1 || externalDirs[1] == null)) {
                // Keeps the part before "/Android", so an app folder such as
                // /storage/ABCD-1234/Android/data/pkg/files becomes the volume root
                // /storage/ABCD-1234.
                sdCard = new File(externalDirs[1].getPath().split("/Android")[0]);
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            // Before KitKat the secondary volume path comes only from this environment variable.
            sdCard = new File(System.getenv("SECONDARY_STORAGE"));
        }
        boolean isSdRoot = false;
        if (!(sdCard == null || !sdCard.exists())) {
            isSdRoot = dir.getAbsolutePath().equals(sdCard.getAbsolutePath());
        }
        if (includeSubfolders) {
            // At either storage root the primary root is listed, and the secondary root's entries
            // are appended after it, so even when dir is the SD root both volumes appear.
            if (dir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()) || isSdRoot) {
                Log.d("FirstCondition", "True");
                File[] mainFiles = Environment.getExternalStorageDirectory().listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if (file.isFile()) {
                            String name = file.getName();
                            return !".nomedia".equals(name) && MM_FolderLoader.checkFileExt(name);
                        }
                        if (file.isDirectory()) {
                            // Here a folder is kept only if search finds an mp3 somewhere below
                            // it, which is a full recursive walk for each folder.
                            return withDirectories && MM_FolderLoader.search(file);
                        }
                        return false;
                    }
                });
                if (mainFiles != null) {
                    files.addAll(Arrays.asList(mainFiles));
                }
                if (sdCard != null && sdCard.exists()) {
                    File[] sdFiles = sdCard.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            if (file.isFile()) {
                                String name = file.getName();
                                return !".nomedia".equals(name) && MM_FolderLoader.checkFileExt(name);
                            }
                            if (file.isDirectory()) {
                                return withDirectories && MM_FolderLoader.search(file);
                            }
                            return false;
                        }
                    });
                    if (sdFiles != null) {
                        files.addAll(Arrays.asList(sdFiles));
                    }
                }
            } else {
                File[] otherFiles = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if (file.isFile()) {
                            String name = file.getName();
                            return !".nomedia".equals(name) && MM_FolderLoader.checkFileExt(name);
                        }
                        if (file.isDirectory()) {
                            // Away from the roots a folder needs only one readable subfolder or
                            // mp3 file directly inside it.
                            return withDirectories && MM_FolderLoader.checkDir(file);
                        }
                        return false;
                    }
                });
                // Arrays.asList returns a fixed-size list, so files is replaced here rather than
                // added to. A folder that cannot be listed leaves files empty.
                if (otherFiles != null) {
                    files = Arrays.asList(otherFiles);
                }
            }
        } else if (!includeSubfolders) {
            // Reached whenever includeSubfolders is false; the listing is then the same as in the
            // non-root branch above.
            Log.d("ThirdCondition", "true");
            File[] localFiles = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isFile()) {
                        String name = file.getName();
                        return !".nomedia".equals(name) && MM_FolderLoader.checkFileExt(name);
                    }
                    if (file.isDirectory()) {
                        return withDirectories && MM_FolderLoader.checkDir(file);
                    }
                    return false;
                }
            });
            if (localFiles != null) {
                files = Arrays.asList(localFiles);
            }
        }
        // files is either the growable list or the fixed-size Arrays.asList view; either way its
        // elements are added to filesList after the ".." entry.
        filesList.addAll(files);
        return filesList;
    }
    /**
     * True only for an existing, readable path whose name passes checkFileExt, that is, one with a
     * dot that ends in mp3.
     */
    public static boolean isMediaFile(File file) {

        boolean result = false;

        if (file.exists() && file.canRead() &&
                checkFileExt(file.getName())) {
            result = true;
        }

        return result;
    }
    /**
     * Returns the absolute path of the first entry, in listing order, whose lowercased path ends
     * in png, jpg or jpeg. It returns null when nothing matches or the folder cannot be listed,
     * and folders with such endings match too.
     */
    public static String getFirstFile(File imageFilePath) {

        String MyName = null;

        if (imageFilePath.listFiles() != null) {

            for (File f : imageFilePath.listFiles()) {

                // Checking for supported image extensions only
                for (String ext : SUPPORTED_EXT) {
                    if (f.getAbsolutePath().toLowerCase().endsWith(ext)) {
                        MyName =  f.getAbsolutePath();
                        // Leaves the extension loop; the null check below then leaves the outer
                        // loop.
                        break;
                    }
                }
                if(MyName != null){
                    break;
                }
            }

            return  MyName;
        }

        return MyName;
    }
    /**
     * Same match as getFirstFile but collects every matching entry in listing order; an unlistable
     * folder gives an empty list.
     */
    public static ArrayList<File> getSpecificFile(File imageFilePath) {
        ArrayList<File> list = new ArrayList<File>();

        if (imageFilePath.listFiles() != null) {

            for (File f : imageFilePath.listFiles()) {
                // Checking for supported image extensions only
                for (String ext : SUPPORTED_EXT) {
                    if (f.getAbsolutePath().toLowerCase().endsWith(ext)){
                        if(!list.contains(f)){
                            list.add(f);
                            break;
                        }
                    }
                }

            }

            return  list;
        }

        return list;
    }
    /**
     * Used by getMediaFiles outside the storage roots, and it looks one level deep only.
     */
    private static boolean checkDir(File file) {

        boolean result = false;

        if (file.exists() && file.canRead() && !".".equals(file.getName())) {

            // Check if the directory contains at least one readable subfolder or supported file
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File subFile) {
                    String subFileName = subFile.getName();

                    return (!".".equals(subFileName) && !"..".equals(subFileName) && subFile.canRead() &&
                            (subFile.isDirectory() || (subFile.isFile() && checkFileExt(subFileName))));
                }

            };
            File[] filesInDir = file.listFiles(fileFilter);

            // True when the folder holds at least one readable subfolder or readable mp3 file; a
            // folder that cannot be listed holds none.
            result = filesInDir != null && filesInDir.length != 0;
        }

        return result;
    }

    private static boolean checkFileExt(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        // One past the last dot: for "song.mp3" it is 5, and with no dot lastIndexOf gives -1, so
        // extPoint is 0.
        int extPoint = fileName.lastIndexOf(".") + 1;

        // No dot in the name
        if (extPoint < 1) {
            return false;
        }
        // The match is case-sensitive, so "SONG.MP3" is rejected, unlike search, which lowercases
        // the name.
        return fileName.endsWith("mp3");
    }

    /**
     * Returns true on the first mp3 found at any depth, and false for anything that is not a
     * directory or cannot be listed.
     */
    private static boolean search(File folder) {

        // Walks depth-first in listing order, so it stops at the first mp3 without visiting the
        // remaining entries.
        File[] children = folder.listFiles();
        if (folder.isDirectory() && children != null) {
            for (File currentFile : children) {
                if (currentFile.isDirectory()) {
                    if (search(currentFile)) {
                        return true;
                    }
                } else {
                    if (currentFile.getName().toLowerCase().endsWith("mp3")) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Get files and subfolders of a dir
     *
     * @param dir        Target dir
     * @param withFolder Whether include folder
     * @return sorted list of the matching files and folders
     */
    private static List<File> getDirectories(File dir, final boolean withFolder) {
        List<File> list = new ArrayList<>();
        try {
            // If listFiles returns null, iterating it throws, and the empty catch keeps the list
            // as built so far, which is still sorted below.
            if (dir.exists() && dir.isDirectory()) {
                File[] tmpArr = dir.listFiles();
                for (File f : tmpArr) {
                    if (withFolder) {
                        if (!f.isDirectory()) {
                            int i = 0;
                            while (true) {
                                if (i < SUPPORTED_EXT.length) {
                                    if (f.getName().endsWith(SUPPORTED_EXT[i]) && !list.contains(f)) {
                                        list.add(f);
                                        break;
                                    }
                                    i++;
                                } else {
                                    break;
                                }
                            }
                        } else {
                            // Inside a subfolder f, each non-directory child ff is tested against
                            // f's own name, and each directory child adds f when search finds an
                            // mp3 under f; the contains check keeps f from being added twice.
                            File files[] = new File(f.getAbsolutePath()).listFiles();
                            for (File ff : files) {
                                if (!ff.isDirectory()) {
                                    int i = 0;
                                    while (true) {
                                        if (i >= SUPPORTED_EXT.length) {
                                            break;
                                        } else if (f.getName().endsWith(SUPPORTED_EXT[i]) && !list.contains(f)) {
                                            list.add(f);
                                            break;
                                        } else {
                                            i++;
                                        }
                                    }
                                } else if (search(f) && !list.contains(f)) {
                                    list.add(f);
                                }
                            }
                        }
                    } else if (!f.isDirectory()) {
                        int i = 0;
                        while (true) {
                            if (i < SUPPORTED_EXT.length) {
                                if (f.getName().endsWith(SUPPORTED_EXT[i]) && !list.contains(f)) {
                                    list.add(f);
                                    break;
                                }
                                i++;
                            } else {
                                break;
                            }
                        }
                    } else if (!list.contains(f)) {
                        list.add(f);
                    }
                }
            }
        } catch (Exception e) {
        }

        // File.compareTo orders by abstract pathname, so entries sort by full path; neither
        // comparator class below takes part in this sort.
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.compareTo(o2);
            }
        });

        return list;
    }


    /**
     * Puts directories before files and treats two entries of the same kind as equal, so the
     * stable Collections.sort keeps their earlier relative order.
     */
    private static class DirFirstComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            if (lhs.isDirectory() == rhs.isDirectory()) {
                return 0;
            } else if (lhs.isDirectory() && !rhs.isDirectory()) {
                return -1;
            }

            return 1;
        }

    }

    /**
     * Orders by name alone with String.compareTo, which compares character codes, so for ASCII
     * names uppercase letters sort before lowercase ones.
     */
    private static class FilenameComparator implements Comparator<File> {

        @Override
        public int compare(File lhs, File rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }

    }

}
