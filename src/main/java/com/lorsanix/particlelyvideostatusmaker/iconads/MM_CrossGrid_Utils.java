/*
 * App-wide static holders for two ad entry lists and their flags; MM_Cross_AdsAdapter2 reads
 * packArr2 from here.
 */
package com.lorsanix.particlelyvideostatusmaker.iconads;

import java.util.ArrayList;

public class MM_CrossGrid_Utils {

    public static boolean packageisLoad = false;
    public static ArrayList<String> packArr;

    public static boolean packageisLoad2 = false;
    public static ArrayList<String> packArr2;

    public static boolean load =false;


}
