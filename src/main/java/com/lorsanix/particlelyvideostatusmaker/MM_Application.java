package com.lorsanix.particlelyvideostatusmaker;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;

public final class MM_Application extends MultiDexApplication {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Ads are loaded only for an install that came from the Play Store.
        MM_Constant.isFromPlayStore = "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()));
        // Initialises the Audience Network SDK once per process, before any activity builds
        // banners.
        AudienceNetworkAds.initialize(this);
    }

}
