/*
 * Shows the chosen image paths in a draggable grid so the user can reorder them, then hands the
 * new order to the Unity player. The static launchers start the screen with a "selectedImages"
 * list and an "isFromEdit" flag. onCreate builds the grid adapter from that list: a long press
 * starts drag mode and a drop ends it. On Done, the adapter's order is copied into
 * MM_Constant.selectedList and selectedList_process, joined with "?", and sent as a
 * backtick-separated message whose Unity method depends on isFromEdit. The class also keeps one
 * static interstitial ad shared by callers, and loads a native banner only when
 * MM_Constant.isFromPlayStore is true.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.lorsanix.particlelyvideostatusmaker.adapter.MM_ReArengeAdapter;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_AppHelper;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;
import com.unity3d.player.UnityPlayer;
import com.yusufolokoba.FFmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class MM_PhotoReArrangeActivity extends Activity {
    /**
     * File names resolved inside the app's private files directory by getFFmpeg and getFFprobe
     * below.
     */
    private static final String FFMPEG_FILE_NAME = "NatCamFastRead.so";
    private static final String FFPROBE_FILE_NAME = "NatCamRenderDispatch.so";
    /**
     * Absolute paths set in onCreate from getFFmpeg and getFFprobe; they stay empty until the
     * first onCreate runs.
     */
    public static String camfastPath = "", camranderPath = "";
    /**
     * Static, so a single interstitial is shared by every caller: initFulScreenAd creates it and
     * CallFBFullscreenAds shows it.
     */
    public static InterstitialAd interstitialAd;
    /**
     * When this is true, the next onResume clears it and closes this screen.
     */
    public static boolean top;
    private DynamicGridView dragGridView;

    private ImageView iv_back, iv_done;
    private View relativeTop, frameBack, frameDone,tvTitle ;

    private MM_ReArengeAdapter adapter;
    private ArrayList<String> selectedImageList = new ArrayList<>();
    private String songPath;
    private Context mContext;
    /**
     * Read from the intent in onCreate: 0 for a new selection, 1 for a reorder started from
     * editing, and 0 when the extra is absent.
     */
    private int isFromEdit;
    /**
     * Counts Done taps since the last onResume. Only the tap that makes it 1 starts the handoff,
     * so further taps during the 200 ms delay do nothing.
     */
    int count = 0;
    /**
     * Shared by the Back and Done buttons, so a tap on either within 1000 ms of the last accepted
     * tap is ignored.
     */
    private long mLastClickTime = 0;

    @Override
    public void onBackPressed() {
        // In the new-selection flow the user goes back to photo selection. In the edit flow Unity
        // is told to resume the theme. Both paths finish this screen.
        if (isFromEdit == 0) {
            MM_PhotoSelectionActivity.Call(this);
            finish();
        } else {
            UnityPlayer.UnitySendMessage("UserData", "ResumeTheme", "");
            finish();
        }
    }

    /**
     * The list comes from MM_Constant.selectedList_process when MM_Constant.isFromTheme is set,
     * otherwise from the photo selection screen. isFromEdit is always 0 here.
     */
    public static void Call(Activity activity) {
        Intent intent = new Intent(activity, MM_PhotoReArrangeActivity.class);
        if (MM_Constant.isFromTheme) {
            intent.putExtra("selectedImages", MM_Constant.selectedList_process);
        } else {
            intent.putExtra("selectedImages", MM_PhotoSelectionActivity.selectedImages);
        }
        intent.putExtra("isFromEdit", 0);
        activity.startActivity(intent);
    }

    /**
     * Does nothing when no interstitial was ever made. If one exists, SaveVideo is sent when the
     * ad is dismissed or fails to show, or right away when the ad isn't loaded.
     */
    public static void CallFBFullscreenAds(final Activity activity) {
        if (interstitialAd != null) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // SaveVideo is sent only once the ad has closed, so Unity's save starts
                        // after the ad is gone.
                        UnityPlayer.UnitySendMessage("UserData", "SaveVideo", "");
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        UnityPlayer.UnitySendMessage("UserData", "SaveVideo", "");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                interstitialAd.show();
            } else {
                UnityPlayer.UnitySendMessage("UserData", "SaveVideo", "");
            }
        }
    }

    /**
     * A new interstitial is built when none exists or the existing one is not loaded, while a
     * loaded ad is kept for showing. The load is requested only when isFromPlayStore is set.
     * Otherwise the ad stays unloaded, and CallFBFullscreenAds then sends SaveVideo at once.
     */
    public static void initFulScreenAd(final Activity activity) {
        if (interstitialAd != null) {
            if (!interstitialAd.isAdLoaded()) {
                interstitialAd = new InterstitialAd(activity.getApplicationContext(), activity.getResources().getString(R.string.fb_fullscreen_edit_video_screen));

                if (MM_Constant.isFromPlayStore)
                    interstitialAd.loadAd();

            }
        } else {
            interstitialAd = new InterstitialAd(activity.getApplicationContext(), activity.getResources().getString(R.string.fb_fullscreen_edit_video_screen));

            if (MM_Constant.isFromPlayStore)
                interstitialAd.loadAd();
        }

    }

    /**
     * Always reopens with MM_Constant.selectedList_process and isFromEdit 1. Done then sends
     * AfterReArrangeImagesDone and Back sends ResumeTheme.
     */
    public static void CallForReArrange(Activity activity) {
        Intent intent = new Intent(activity, MM_PhotoReArrangeActivity.class);
        intent.putExtra("selectedImages", MM_Constant.selectedList_process);
        intent.putExtra("isFromEdit", 1);
        activity.startActivity(intent);
    }

    /**
     * Passes no extras, so isFromEdit reads as the default 0. It also finishes the calling
     * activity.
     */
    public static void Call2(Activity activity) {
        activity.startActivity(new Intent(activity, MM_PhotoReArrangeActivity.class));
        activity.finish();
    }

    /**
     * Sizes the header views through MM__UI with fixed numbers and attaches the button listeners.
     * It runs after setContentView and after the adapter is created, because the Done handler
     * reads the adapter.
     */
    private void xml() {
        iv_done = findViewById(R.id.iv_done);
        iv_back = findViewById(R.id.iv_back);
       tvTitle = findViewById(R.id.tv_title);
        relativeTop = findViewById(R.id.relative_top);
        frameBack = findViewById(R.id.frame_back);
        frameDone = findViewById(R.id.frame_done);

        MM__UI.setHeight(mContext, relativeTop, 140);
        MM__UI.setHeightWidth(mContext, frameBack, 150, 140);
        MM__UI.setHeightWidth(mContext, frameDone, 150, 140);
        MM__UI.setHeightWidth(mContext, iv_back, 90, 90);
        MM__UI.setHeightWidth(mContext, iv_done, 90, 90);
      MM__UI.setHeightWidth(mContext,findViewById(R.id.instrucation),725,40);


        frameBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a tap less than 1000 ms after the previous accepted tap returns
                // without acting.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });

        frameDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                count++;
                if (count == 1) {
                    // A non-cancelable dialog blocks further input until the handoff below
                    // finishes and dismisses it.
                    pd = new ProgressDialog(mContext);
                    pd.setCancelable(false);
                    pd.setMessage("Please Wait");
                    pd.show();

                    // The work is posted 200 ms later on the main thread, which gives the progress
                    // dialog a chance to draw first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The order comes from the adapter's current items, each converted
                            // with toString, and replaces the previous global list.
                            MM_Constant.selectedList.clear();
                            List<Object> items = adapter.getItems();
                            for (int i = 0; i < items.size(); i++) {
                                MM_Constant.selectedList.add(items.get(i).toString());

                            }

                            // Mirrors the new order into selectedList_process, so a later
                            // CallForReArrange reopens the grid in this order.
                            MM_Constant.selectedList_process.clear();
                            MM_Constant.selectedList_process.addAll(MM_Constant.selectedList);

                            String pathSplit = "";

                            // Joins the paths with "?" between them, for example [a.jpg, b.jpg,
                            // c.jpg] becomes "a.jpg?b.jpg?c.jpg". An empty list leaves the result
                            // as "".
                            for (int index = 0; index < MM_Constant.selectedList.size(); index++) {
                                if (index == 0) {
                                    pathSplit = MM_Constant.selectedList.get(index);
                                } else {
                                    pathSplit += "?" + MM_Constant.selectedList.get(index);
                                }
                            }

                            // Captures the current offline video path before the new-selection
                            // branch below overwrites it.
                            MM_Constant.song = MM_Constant.download.getVideoOffline();

                            if (isFromEdit == 0) {

                                // Builds the offline path from the online file name. For
                                // ".../clip.mp4", output becomes "clip.mp4" and key becomes
                                // "clip", giving hideOutputPath/clip/clip.mp4. The name must
                                // contain a dot for the key to be cut out.
                                String output = MM_Constant.download.getVideoOnline();
                                output = output.substring(output.lastIndexOf('/') + 1);

                                String key = output.substring(0, output.lastIndexOf("."));

                                output =   MM_AppHelper.getHideOutputPath(mContext) + File.separator + key + File.separator + output;
                                MM_Constant.download.setVideoOffline(
                                        output
                                );
                                UnityPlayer.UnitySendMessage("UserData", "FromArrangeImages", pathSplit + "`" + "file:///" + MM_Constant.download.getVideoOffline() + "`" + "file:///" + MM_Constant.download.getMaskOffline() + "`" + MM_Constant.download.getName() + "`" + "file:///" + MM_Constant.download.getMuteVideoOffline());
                            } else {
                                UnityPlayer.UnitySendMessage("UserData", "AfterReArrangeImagesDone", pathSplit + "`" + "file:///" + MM_Constant.download.getVideoOffline() + "`" + "file:///" + MM_Constant.download.getMaskOffline() + "`" + MM_Constant.download.getName() + "`" + "file:///" + MM_Constant.download.getMuteVideoOffline());
                            }

                            // Dismissed before finish, so the dialog is not left attached to a
                            // closing window.
                            pd.dismiss();

                            finish();
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Only builds the path in the files directory; it neither checks for nor creates the file.
     */
    static File getFFmpeg(Context context) {
        File filesDir = context.getFilesDir();
        return new File(filesDir, FFMPEG_FILE_NAME);
    }

    static File getFFprobe(Context context) {
        File filesDir = context.getFilesDir();
        return new File(filesDir, FFPROBE_FILE_NAME);
    }

    private NativeAdLayout nativeAdLayout;
    private NativeBannerAd nativeBannerAd;
    private LinearLayout adView;
    ProgressDialog pd;

    /**
     * Unregisters any views from an earlier registration, then inflates the banner layout into the
     * container and adds the ad options view. It fills the text from the ad's metadata and
     * registers the title and call-to-action as the clickable views, with the icon view as the ad
     * icon.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();

        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        adView = (LinearLayout) inflater.inflate(R.layout.mm_native_banner_type, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);

        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);


        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);


        nativeBannerAd.registerViewForInteraction(
                adView,
                nativeAdIconView,
                clickableViews);
    }

    private void loadNativeBanner() {
        // Replaces the field with a new request. The listener's identity check then ignores load
        // callbacks from any other instance.
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.fb_native_banner_all));

        // set a listener for loading events
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            // Load errors are ignored, so the banner container simply stays empty.
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only show the ad that belongs to the current request
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate NativeBannerAd into container
                inflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeBannerAd.loadAd();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_photo_re_order);
        mContext = this;

        // App directories are set up before any path from MM_AppHelper is used in the Done
        // handler.
        MM_AppHelper.setAppDir(this);
        MM_AppHelper.settempAppDir(this);

        FFmpeg.getInstance(this).isSupported();
        // The static paths are refreshed on every creation from the current context's files
        // directory.
        camfastPath = getFFmpeg(this).getAbsolutePath();
        camranderPath = getFFprobe(this).getAbsolutePath();

        if (MM_Constant.isFromPlayStore)
            loadNativeBanner();
        isFromEdit = getIntent().getIntExtra("isFromEdit", 0);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);

        dragGridView = findViewById(R.id.drv);


        // The list arrives as an intent extra, so the adapter works on this activity's copy, not
        // on the caller's static list.
        selectedImageList = getIntent().getStringArrayListExtra("selectedImages");

        adapter = new MM_ReArengeAdapter(this, selectedImageList, 2);
        dragGridView.setAdapter(adapter);

        dragGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press puts the grid into edit mode at the pressed cell, which lets that
                // cell be dragged.
                dragGridView.startEditMode(position);
                return true;
            }
        });

        dragGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {

            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Log.e("Old pos : ", oldPosition + "");
                Log.e("New pos : ", newPosition + "");
            }
        });

        dragGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // Edit mode stops after every drop, so each further move needs a new long press.
                dragGridView.stopEditMode();
            }
        });


        // Runs after the adapter is set, because the Done listener it attaches reads
        // adapter.getItems().
        xml();

        songPath = MM_Constant.song;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the counter lets Done work again when the user comes back to this screen.
        count = 0;
        if (top) {
            top = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the native banner when the screen is destroyed; nothing is done if the banner was
        // never requested.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any OK result replaces the path at the returned
        // "position" (default 0) with "imagePath" and refreshes the grid.
        if (resultCode == RESULT_OK) {

            MM_ReArengeAdapter adapter = (MM_ReArengeAdapter) dragGridView.getAdapter();

            adapter.getItems().set(data.getIntExtra("position", 0), data.getStringExtra("imagePath"));

            adapter.notifyDataSetChanged();
        }
    }
}
