/*
 * Loads a list of themes from a server and shows them in a two-column grid that can be
 * text-filtered. Callers build the fragment through newInstance, whose "packageName" argument
 * onCreate reads and the request later sends. Once the view exists, onViewCreated sets up the grid
 * and error text, then initData checks connectivity, fetches a Firebase instance ID token and
 * starts LoadVideoTask with it. The task posts the package, token and password off the main
 * thread. onPostExecute then parses the JSON reply into MM_MagicalData items, builds the adapter
 * and switches between the grid and the error text.
 */
package com.lorsanix.particlelyvideostatusmaker.magicalthemes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lorsanix.particlelyvideostatusmaker.R;
import com.lorsanix.particlelyvideostatusmaker.models.MM_MagicalData;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_AppHelper;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Utils;
import com.lorsanix.particlelyvideostatusmaker.utils.RVGridSpacing;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MM_MagicalThemeFragment extends Fragment {
    private RecyclerView rvSongs;
    /**
     * Parsed theme list, replaced on every non-null response and handed to a new adapter.
     */
    private ArrayList<MM_MagicalData> videos;
    /**
     * Stays null until the first response is handled; search checks for that.
     */
    MM_MagicalThemeAdapter adapter;
    /**
     * Modal dialog shown while the token lookup and request are in flight; the Firebase failure
     * listener and both branches of onPostExecute dismiss it.
     */
    private ProgressDialog progressDialog;
    private TextView tv_error;
    Context mContext;
    private String packageName;

    public MM_MagicalThemeFragment() {

    }


    /**
     * The title argument is stored under "packageName", which onCreate reads and the request
     * sends; "someInt" is stored but not read anywhere in this class.
     */
    public static MM_MagicalThemeFragment newInstance(int someInt, String someTitle) {
        MM_MagicalThemeFragment fragmentFirst = new MM_MagicalThemeFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("packageName", someTitle);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance or given an equivalent Bundle.
        packageName = getArguments().getString("packageName");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mm_fragment_theme_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext must be set before xml and initData, which pass it to the layout manager and
        // the dialog.
        mContext = getActivity();
        xml(view);
        initData();
    }

    private void xml(View v) {
        rvSongs = v.findViewById(R.id.rv_songs);
        // Two columns; the spacing decoration below is given the same span count.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        rvSongs.setLayoutManager(layoutManager);
        rvSongs.addItemDecoration(new RVGridSpacing(2, 0, true));
        tv_error = v.findViewById(R.id.tv_error);
    }

    private void initData() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // When offline, no dialog is shown and no request is made; only the error text appears.
        if (MM_AppHelper.isOnline(mContext)) {
            tv_error.setVisibility(View.GONE);
            progressDialog.show();
            // Firebase is initialised before the instance ID lookup that depends on it.
            FirebaseApp.initializeApp(mContext);
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // The token is the task's only parameter; a null or empty token makes
                    // doInBackground return null, which ends as "Network Error".
                    new LoadVideoTask().execute(instanceIdResult.getToken());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed token lookup shows the same message as the offline branch.
                    error("No Internet Connection. Please try again..");
                    progressDialog.dismiss();
                }
            });

        } else {
            tv_error.setVisibility(View.VISIBLE);
            error("No Internet Connection. Please try again..");
        }
    }

    /**
     * Passes the query to the adapter's filter; calls made before the first response has been
     * handled do nothing.
     */
    public void search(String newText) {
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
    }


    /**
     * Also makes the text visible, so callers need not set visibility themselves.
     */
    private void error(String error) {
        tv_error.setText(error);
        tv_error.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the blocking HTTP call off the main thread and returns the raw body, or null for a
     * missing token, a non-2xx status or an IO failure. onPostExecute runs on the main thread and
     * turns null into "Network Error".
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {

        protected String doInBackground(Object... p) {
            if (p[0] != null && !p[0].toString().equalsIgnoreCase("")) {
                OkHttpClient client = new OkHttpClient();
                FormBody body = new FormBody.Builder()
                        .add("package", packageName)
                        .add("token", p[0].toString())
                        .add("password", "YOUR_SERVER_PASSWORD")
                        .build();
                Request request = new Request.Builder()
                        .url(MM_Utils.song_url)
                        .post(body)
                        .build();
                // execute() blocks, which is why this runs on the AsyncTask background thread.
                // The response is closed on every path, including a non-2xx status.
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);
                    return response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        /**
         * Both branches dismiss the dialog before updating the views.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                progressDialog.dismiss();
                Log.d("RESPONE_RESPONE", result);
                videos = getVideoList(result);
                // An empty list hides the grid and shows "No themes found", but the adapter is
                // still attached, so search has an adapter to filter.
                if (videos.size() <= 0) {
                    tv_error.setVisibility(View.VISIBLE);
                    rvSongs.setVisibility(View.GONE);
                    error("No themes found");
                } else {
                    tv_error.setVisibility(View.GONE);
                    rvSongs.setVisibility(View.VISIBLE);
                }
                adapter = new MM_MagicalThemeAdapter(mContext, videos);
                rvSongs.setAdapter(adapter);
            } else {
                progressDialog.dismiss();
                error("Network Error");
                tv_error.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Expects {"data": {"posts": [{"file_name": ..., "filesize": ...}, ...]}}. On a JSON error
         * it shows "Network Error" and returns the items parsed so far. If none were parsed,
         * onPostExecute then overwrites that text with "No themes found".
         */
        private ArrayList<MM_MagicalData> getVideoList(String result) {
            MM_MagicalData sData;
            ArrayList<MM_MagicalData> videos = new ArrayList<>();
            try {
                JSONObject j = new JSONObject(result);
                JSONObject object = j.getJSONObject("data");
                if (object != null) {
                    videos.clear();
                    JSONArray jArray = object.getJSONArray("posts");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject js = jArray.getJSONObject(i);
                        String url = js.getString("file_name");
                        String size = js.getString("filesize");
                        // Display name comes from the last path segment without extension,
                        // underscores as spaces: ".../snow_fall.mp4" becomes "snow fall" before
                        // capitalizing, and ".../snow_fall" does too.
                        String name = url.substring(url.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "").replace("_", " ");
                        name = MM_Utils.capitalizeString(name);
                        // Each item keeps the full file_name as its URL and the filesize string
                        // unchanged; the last argument is always true here.
                        sData = new MM_MagicalData(name, url, size, true);
                        videos.add(sData);
                    }
                } else {
                    error("Network Error");
                }
            } catch (JSONException e) {
                error("Network Error");

            }
            return videos;
        }
    }

}
