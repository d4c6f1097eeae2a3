/*
 * Loads a server-provided list of audio entries and shows them as swipeable pages with a
 * horizontal tab strip above. When the device is online, a Firebase instance-ID token is fetched
 * first. LoadVideoTask then posts the token, the package name and a password to MM_Utils.song_url
 * off the main thread. The JSON reply becomes MM_MagicalVideo entries in the static video list.
 * One MM_MagicalAudioThemeFragment page is built per entry, and the ViewPager and the tab strip
 * are kept on the same index in both directions. The strip is hidden when fewer than two entries
 * arrive.
 */
package com.lorsanix.particlelyvideostatusmaker.selectaudio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lorsanix.particlelyvideostatusmaker.R;
import com.lorsanix.particlelyvideostatusmaker.adapter.MM_SubCategoryAdapter;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_AppHelper;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Utils;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;
import com.lorsanix.particlelyvideostatusmaker.utils.RVClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MM_MagicalSubCatThemeFragment extends Fragment {
    private int page;
    private String packageName;
    public ViewPager viewPager;
    View refView;
    MediaPlayer mp;
    SeekBar playerSeek;
    private double startTime = 0.0;
    private double finalTime = 0.0;
    private Handler myHandler = new Handler();
    ImageView ivPlayPause;
    private RecyclerView recycler_view;
    private MM_SubCategoryAdapter cat_adapter;
    /**
     * Static, so every instance of this fragment shares it and it outlives any one of them; each
     * successful load replaces it with a freshly parsed list.
     */
    public static ArrayList<MM_MagicalVideo> video = new ArrayList<>();
    Context mContext;
    Dialog dialog;
    private ProgressDialog progressDialog;
    boolean isCompleted = false;
    private String pass = "YOUR_SERVER_PASSWORD";
    public MM_MagicalSubCatThemeFragment() {
    }

    /**
     * Values travel in the arguments bundle under "someInt" and "packageName" rather than through
     * the constructor, so onCreate can read them back when the framework recreates the fragment.
     */
    public static MM_MagicalSubCatThemeFragment newInstance(int page, String packageName) {
        MM_MagicalSubCatThemeFragment fragment = new MM_MagicalSubCatThemeFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("packageName", packageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance;
        // packageName is later sent as the "package" form field.
        page = getArguments().getInt("someInt", 0);
        packageName = getArguments().getString("packageName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mm_fragment_subcategory_theme_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext must be set before xml and initData run, since both build views, the layout
        // manager and the ProgressDialog from it.
        mContext = getActivity();
        refView = view;
        xml(view);
        try {
            initData();
            // The page listener is attached only if initData returns without throwing; an
            // exception there is swallowed and leaves paging unlinked from the strip.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // cat_adapter stays null until loadCategory runs, so early page changes
                        // fail inside setselction and are ignored.
                        setselction(position);
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception ignored){

        }

    }

    private void xml(View view) {

        viewPager = view.findViewById(R.id.viewpager);
        recycler_view = view.findViewById(R.id.recycler_view);
        LinearLayoutManager mng = new LinearLayoutManager(
                mContext, LinearLayoutManager.HORIZONTAL, false);
        recycler_view.setLayoutManager(mng);
        // Keeps up to three pages on each side of the current one alive, so nearby audio pages are
        // not destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        MM__UI.setHeight(mContext, view.findViewById(R.id.topMain),90);
    }

    /**
     * Called for each page change: it highlights the matching tab and scrolls the strip so the tab
     * is visible.
     */
    private void setselction(int position) {

        try {
            cat_adapter.setSelected(position);
            recycler_view.smoothScrollToPosition(position);
            recycler_view.setScrollY(position);
        } catch (Exception ignored) {
        }

    }


    /**
     * Both durations are cut to whole seconds before dividing. For example, 45,900 ms of 180,000
     * ms gives 45 / 180 * 100 = 25. With a total under 1000 ms the divisor is 0, and the double
     * result becomes NaN or Infinity, which intValue turns into 0 or Integer.MAX_VALUE.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The progress dialog is shown only on the online path. It is dismissed either by the token
     * failure listener or by LoadVideoTask.onPostExecute.
     */
    private void initData() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        if (MM_AppHelper.isOnline(mContext)) {
            progressDialog.show();
            // FirebaseApp must be initialised before FirebaseInstanceId.getInstance() is called on
            // the next line.
            FirebaseApp.initializeApp(mContext);
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // The token is handed to the task so that the network request runs on
                            // a background thread.
                            new LoadVideoTask().execute(instanceIdResult.getToken());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            error("No Internet Connection. Please try again..");
                            progressDialog.dismiss();

                        }
                    });
        } else {
            error("No Internet Connection. Please try again..");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void error(String msg) {
    }






    /**
     * Pages and titles live in the outer fragment's mFragmentList and mFragmentTitleList, not in
     * the adapter. Every adapter created here reads and appends to those same two lists.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Index i in both lists describes the same page; addFragment appends to each in one step to
     * keep them aligned.
     */
    public final List<Fragment> mFragmentList = new ArrayList<>();
    public final List<String> mFragmentTitleList = new ArrayList<>();

    /**
     * Takes the token as its single parameter and yields the raw response body, or null on any
     * failure.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {
        /**
         * Time of the last tap the strip accepted, used to drop taps that follow it within 600 ms.
         */
        private long mLastClickTime = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            String token = "";
            // A null or empty token skips the request entirely, so onPostExecute receives null.
            if (params[0] != null && !params[0].toString().equalsIgnoreCase("")) {
                token = params[0].toString();
                // Create a new HttpClient
                OkHttpClient client = new OkHttpClient();
                //data sent to server here
                FormBody formBody = new FormBody.Builder()
                        .add("package", packageName)
                        .add("token", token)
                        .add("password", pass)
                        .build();

                //post method
                Request request = new Request.Builder()
                        .url(MM_Utils.song_url)
                        .post(formBody)
                        .build();
                try (Response response = client.newCall(request).execute()) {
                    // A non-2xx reply is turned into an IOException so that it ends in the same
                    // null result as a transport failure; the response is closed either way.
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                    return response.body().string();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reached when the token is missing, the transport fails or the reply is non-2xx.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissing first closes the dialog on both the success and the error path.
                progressDialog.dismiss();

                if (result != null) {
                    Log.d("RESPONE_CATEGORY", result);
                    // The static list is replaced before the pages and tabs are built from it.
                    video = getVideoList(result);
                    loadCategory(video);
                } else {
                    error("Network Error");
                }

            } catch (Exception ignored) {

            }
        }

        private void loadCategory(ArrayList<MM_MagicalVideo> video) {
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
            int size = video.size();

            // With zero or one entry the tab strip is hidden; refView is checked because the
            // fragment's view may no longer exist.
            if (size < 2) {
                if (refView != null)
                    refView.findViewById(R.id.topMain).setVisibility(View.GONE);
            } else {
                if (refView != null)
                    refView.findViewById(R.id.topMain).setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < size; i++) {
                MM_MagicalVideo obj = video.get(i);
                String path = obj.getPath();
                // Each page gets its list index and the entry's title; the page title is just
                // "Page " plus the index.
                adapter.addFragment(MM_MagicalAudioThemeFragment.newInstance(i, obj.getTitle()), "Page " + i);
            }


            viewPager.setAdapter(adapter);

            // The strip adapter gets the same list that built the pages, so tab position and page
            // index match.
            cat_adapter = new MM_SubCategoryAdapter(mContext, video, new RVClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Taps arriving within 600 ms of the last accepted one are ignored. For
                    // example, with taps at 1000, 1400 and 1700 ms, the tap at 1400 is dropped and
                    // the one at 1700 is accepted.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 600) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    viewPager.setCurrentItem(position);
                }
            });
            recycler_view.setAdapter(cat_adapter);


        }

            /**
             * Expects a reply shaped like {"data":{"posts":[{"file_name":...}]}}. Each post
             * becomes an entry built from its derived name, the path, an empty string and true.
             */
            private ArrayList<MM_MagicalVideo> getVideoList(String result) {
                ArrayList<MM_MagicalVideo> list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject = jsonObject.getJSONObject("data");
                    if (jsonObject != null) {
                        list.clear();
                        JSONArray mArray = jsonObject.getJSONArray("posts");
                        for (int i = 0; i < mArray.length(); i++) {
                            String name, path;
                            jsonObject = mArray.getJSONObject(i);
                            path = jsonObject.getString("file_name");
                            // The title is the file name without its folder or extension, so
                            // "a/b/song.mp3" and "a/b/song" give "song".
                            name = path.substring(path.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "");

                            list.add(new MM_MagicalVideo(name, path, "", true));
                        }
                    } else {
                        error("Network Error");
                    }

                } catch (JSONException e) {
                    // A failure part-way through still returns the entries parsed before the bad
                    // post, because the list is returned after the catch.
                    error("Network Error");
                }

                return list;
            }

        }
    }
