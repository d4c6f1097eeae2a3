/*
 * Exit confirmation screen. Yes closes every activity in the task, and No goes back. It also shows
 * a grid of promoted apps fetched from a server. getAppIcons checks connectivity and runs
 * GetImagebennerIcon, which downloads package entries and keeps those not installed, per
 * getAppPackageList, in the shared static MM_CrossGrid_Utils.packArr2. onPostExecute then shuffles
 * that list and attaches the adapter. onResume filters out newly installed packages and
 * reshuffles. A banner ad loads only for a Play Store install.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.lorsanix.particlelyvideostatusmaker.iconads.MM_CrossGrid_Utils;
import com.lorsanix.particlelyvideostatusmaker.iconads.MM_Cross_AdsAdapter2;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MM_ExitActivity extends Activity {

    ImageView yes, no;
    TextView text;
    RelativeLayout rrad;
    private GridView gridViewapps;



    private AdView adView;

    private MM_Cross_AdsAdapter2 adapter;


    private LinearLayout add_scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_exit_screen);

        // Any exception during ad setup is swallowed so the exit screen still opens.
        try {
            if (MM_Constant.isFromPlayStore){
                initBannerAd();
            }
        } catch (Exception e){ }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getAppIcons();
        yes = findViewById(R.id.btn_ok);
        no = findViewById(R.id.btn_cancel);
        text = findViewById(R.id.tvtext);

        // Sizes are scaled from a 1080×1920 design; multiplying before dividing keeps integer
        // precision. On a 720 px wide screen, 300*720/1080 = 200 px.
        LinearLayout.LayoutParams layYes = new LinearLayout.LayoutParams(
                300 * getResources().getDisplayMetrics().widthPixels / 1080,
                120 * getResources().getDisplayMetrics().heightPixels / 1920);
        layYes.setMargins(170 * getResources().getDisplayMetrics().widthPixels / 1080, 70 * getResources().getDisplayMetrics().widthPixels / 1080, 0, 0);

        LinearLayout linear_bottom = findViewById(R.id.linear_bottom);


        LinearLayout.LayoutParams layNo = new LinearLayout.LayoutParams(
                300 * getResources().getDisplayMetrics().widthPixels / 1080,
                120 * getResources().getDisplayMetrics().heightPixels / 1920);

        MM__UI.setMargins(this, text, 0, 40, 0, 40);

        MM__UI.setHeightWidthAsWidth(this, no, 200, 90);
        MM__UI.setHeightWidthAsWidth(this, yes, 200, 90);
        MM__UI.setMarginRight(this, no, 70);

        // finishAffinity finishes this activity and every activity below it in the same task.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MM_ExitActivity.this.onBackPressed();
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        // drop promoted apps that have been installed meanwhile
        ArrayList<String> installedPack = new ArrayList<String>();
        try {
            // Entries look like "package_suffix"; only the part before the first "_" is checked
            // against installed apps.
            for (int i = 0; i < MM_CrossGrid_Utils.packArr2.size(); i++) {

                try {
                    if (checkPackageExist(MM_CrossGrid_Utils.packArr2.get(i).split("_")[0])) {
                        installedPack.add(MM_CrossGrid_Utils.packArr2.get(i));
                    }
                } catch (Exception e) { }
            }
            // Removal happens after the loop so the indexed iteration never sees the list shrink.
            // If the fetch has not finished, adapter is still null and the outer catch ends the
            // method without a refresh.
            MM_CrossGrid_Utils.packArr2.removeAll(installedPack);
            Collections.shuffle(MM_CrossGrid_Utils.packArr2);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {}
    }

    /**
     * Width is the first item's measured width times the item count: 3 items of 240 px give 720
     * px.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }
        int totalWidth = 0;
        int len = gridViewAdapter.getCount();
        View listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth();
        totalWidth *= len;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
    }

    /**
     * getPackageInfo throws when the package is not installed, and any exception here counts as
     * not installed.
     */
    private boolean checkPackageExist(String target) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(target, PackageManager.GET_META_DATA);
            app_installed = true;
        } catch (Exception e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Expects {"data":{"posts":[…]}}. Entries whose package part is installed, or that throw while
     * checked, are skipped. Malformed JSON yields an empty list.
     */
    private ArrayList<String> getAppPackageList(String response) {
        ArrayList<String> appPackageList = new ArrayList<>();
        try {
            JSONObject jObj = new JSONObject(response).getJSONObject("data");
            if (jObj != null) {
                appPackageList.clear();
                JSONArray jArray = jObj.getJSONArray("posts");
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        if (!checkPackageExist(jArray.getString(i).split("_")[0])) {
                            appPackageList.add(jArray.getString(i));
                        }
                    } catch (Exception e) { }
                }
            }
        } catch (JSONException e) { }
        return appPackageList;
    }


    /**
     * The icon strip is hidden until connectivity is confirmed. Offline, both the strip and the ad
     * area are hidden and a toast is shown.
     */
    private void getAppIcons() {
        add_scroll = findViewById(R.id.adIconView);
        add_scroll.setVisibility(View.GONE);
        gridViewapps = findViewById(R.id.gridView);
        rrad = findViewById(R.id.rrad);
        if (isNetworkAvailable()) {
            add_scroll.setVisibility(View.VISIBLE);
            try {
                new GetImagebennerIcon().execute(getResources().getString(R.string.app_icon_packagename_exitscreen));
            } catch (Exception ex) { }
        } else {
            add_scroll.setVisibility(View.GONE);
            rrad.setVisibility(View.GONE);
            Toast.makeText(this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * doInBackground runs the network call off the UI thread, and onPostExecute applies the result
     * on the UI thread.
     */
    public class GetImagebennerIcon extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // A null or blank package parameter skips the request and leaves an empty list,
                // returning false.
                if (params[0] != null && !params[0].equalsIgnoreCase("")) {


                    OkHttpClient client = new OkHttpClient();

                    Request request = new Request.Builder()
                            .url("http://adserver.example/getappads.php?package=" + params[0])
                            .get()
                            .addHeader("Content-Type", "application/json")
                            .addHeader("cache-control", "no-cache")
                            .build();

                    // Resetting before the request means a failed call leaves an empty list, not
                    // entries from an earlier fetch.
                    MM_CrossGrid_Utils.packArr2 = new ArrayList<String>();

                    // try-with-resources closes the response. A non-2xx status is thrown and
                    // caught here, leaving packArr2 empty.
                    try (Response response = client.newCall(request).execute()) {
                        if (!response.isSuccessful())
                            throw new Exception("Unexpected code " + response);
                        MM_CrossGrid_Utils.packArr2 = getAppPackageList(response.body().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    MM_CrossGrid_Utils.packArr2 = new ArrayList<String>();
                }
                // True only if at least one not-installed app remains.
                if (MM_CrossGrid_Utils.packArr2.size() > 0) return true;
                else return false;
            } catch (Exception e) { }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            MM_CrossGrid_Utils.packageisLoad2 = result;
            try {
                // INVISIBLE keeps the ad area's space when no apps are left, rather than
                // collapsing it.
                if (MM_CrossGrid_Utils.packArr2.size() == 0) {
                    rrad.setVisibility(View.INVISIBLE);
                } else {
                    rrad.setVisibility(View.VISIBLE);
                }
                gridViewapps.setNumColumns(3);
                adapter = new MM_Cross_AdsAdapter2(MM_ExitActivity.this);
                // The shared list is shuffled before the adapter is attached, so the first draw
                // already uses the random order.
                Collections.shuffle(MM_CrossGrid_Utils.packArr2);
                gridViewapps.setAdapter(adapter);
            } catch (Exception e) {}
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null)
            connectivityManager.getActiveNetworkInfo().isConnected();
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Adds a 250-high rectangle banner into banner_container and starts loading it.
     */
    private void initBannerAd() {
        adView = new AdView(this, getResources().getString(R.string.fb_big_banner), AdSize.RECTANGLE_HEIGHT_250);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }
}
