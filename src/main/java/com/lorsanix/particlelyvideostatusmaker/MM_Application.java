package com.lorsanix.particlelyvideostatusmaker;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;

public final class MM_Application extends MultiDexApplication {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialises the Audience Network SDK once per process, before any activity builds
        // banners.
        AudienceNetworkAds.initialize(this);
    }

}
