package com.lorsanix.particlelyvideostatusmaker.utils;

/**
 * The theme and song server, and text helpers.
 */
public class MM_Utils {
    public static final String song_url = "http://themes.example/getsongs.php";

    /**
     * Upper-cases the first letter of each word: "snow fall" gives "Snow Fall".
     */
    public static String capitalizeString(String text) {
        char[] chars = text.toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            // Any whitespace, tabs included, starts a new word. Only the first letter changes:
            // "mcDONALD" gives "McDONALD".
            if (Character.isWhitespace(chars[i])) {
                wordStart = true;
            } else if (wordStart) {
                chars[i] = Character.toUpperCase(chars[i]);
                wordStart = false;
            }
        }
        return new String(chars);
    }
}
