/*
 * Fetches a list of online songs for the package name given in the fragment arguments, shows them
 * in a filterable list, and lets the user download and preview one before handing it to the Unity
 * player. When the view is created, initData gets a Firebase instance ID token. LoadVideoTask then
 * posts that token, the package name and a password to MM_Utils.song_url, parses the JSON into
 * MM_MagicalVideo items and builds the adapter. Tapping an item runs VideoDownloader, which saves
 * the file to the path held in MM_Constant.song; on success popupSongConfirmation plays it with a
 * seek bar kept current by UpdateSongTime. A shared mLastClickTime applies a 500 ms debounce
 * across the taps, and count allows one confirmation per resume.
 */
package com.lorsanix.particlelyvideostatusmaker.selectaudio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lorsanix.particlelyvideostatusmaker.R;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_AppHelper;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Utils;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;
import com.lorsanix.particlelyvideostatusmaker.utils.RVClickListener;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list, preview-dialog and player state shared by the click listeners and both
 * background tasks. Only the doInBackground bodies run off the thread whose looper backs myHandler
 * and the task callbacks.
 */
public class MM_MagicalAudioThemeFragment extends Fragment {
    /**
     * Preview player: popupSongConfirmation replaces it with a new instance each time, and that
     * dialog's dismiss listener stops and releases it.
     */
    MediaPlayer mp;
    MM_MagicalVideoOnlineAdapter adapter;
    ImageView seardbutton, ivPlayPause;
    SeekBar playerSeek;
    ArrayList<String> songs = new ArrayList<>();
    ArrayList<String> lyrics = new ArrayList<>();
    ProgressDialog pd;
    Context mContext;
    /**
     * Time of the last accepted tap in elapsed-realtime milliseconds. The cancel, play/pause and
     * list-item taps and the delayed OK work all compare against it and ignore anything within 500
     * ms.
     */
    private long mLastClickTime = 0;
    Dialog dialog;
    /**
     * Counts OK taps in the preview dialog; only the tap that makes it 1 starts the hand-off, and
     * onResume sets it back to 0.
     */
    int count = 0;
    /**
     * Task for the most recent download; download replaces it on each call.
     */
    private VideoDownloader videoDownloader;
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Schedules UpdateSongTime; calling removeCallbacks on this handler is the only way the seek
     * bar updates stop.
     */
    private Handler myHandler = new Handler();
    boolean isCompleted = false;
    /**
     * Re-posts itself every 20 ms and reads mp on each run, so it keeps going until it is removed
     * from myHandler. It is removed when a drag starts or stops and before the dismiss listener
     * releases the player.
     */
    Runnable UpdateSongTime = new Runnable() {
        public void run() {
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();

            // Updating progress bar
            int progress = (int) (getProgressPercentage(currentDuration, totalDuration));
            playerSeek.setProgress(progress);

            // Running this again after 20 milliseconds
            myHandler.postDelayed(this, 20);
        }
    };
    private RecyclerView rvSongs;
    private TextView tv_error;
    private ProgressDialog progressDialog;
    /**
     * Items from the last successful list response; the item click and popupSongConfirmation index
     * into it by position.
     */
    private ArrayList<MM_MagicalVideo> videos;

    /**
     * Stores page under someInt and the title under packageName. onCreate reads both back;
     * packageName is sent to the server and used to build txturl.
     */
    public static MM_MagicalAudioThemeFragment newInstance(int page, String title) {
        MM_MagicalAudioThemeFragment fragmentFirst = new MM_MagicalAudioThemeFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("packageName", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    private int page;
    private String packageName;
    private EditText search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys come from newInstance; page falls back to 0 if the key is absent.
        page = getArguments().getInt("someInt", 0);
        packageName = getArguments().getString("packageName");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mm_fragment_theme_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext must be set before xml and initData, because the layout manager and the
        // progress dialog are built from it.
        mContext = getActivity();
        xml(view);
        // Any exception from initData is swallowed, so the screen stays in whatever state initData
        // had reached.
        try {
            initData();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing until LoadVideoTask succeeds, because adapter stays null until then.
     */
    public void searchText(Editable charSequence) {
        if (adapter != null) {
            adapter.getFilter().filter(charSequence.toString());
        }
    }

    /**
     * Clears the query by filtering on an empty string.
     */
    public void searchTextFroClose() {
        if (adapter != null) {
            adapter.getFilter().filter("");
        }
    }

    /**
     * Finds the list and the error view; a failure here is swallowed, so rvSongs or tv_error can
     * stay null for later calls.
     */
    private void xml(View view) {
        try {
            rvSongs = view.findViewById(R.id.rv_songs);
            LinearLayoutManager linearLayoutManager =
                    new LinearLayoutManager(mContext);
            rvSongs.setLayoutManager(linearLayoutManager);
            tv_error = view.findViewById(R.id.tv_error);
        } catch (Exception e) {

        }
    }


    /**
     * Builds the preview dialog for the file at MM_Constant.song, starts playback at once, and
     * wires the cancel, play/pause, OK and seek controls. position picks the title from videos and
     * is stored in MM_Constant.position after OK.
     */
    public void popupSongConfirmation(int position, String lyricsd) {
        dialog = new Dialog(mContext);
        // requestFeature has to run before setContentView; the window throws if content was
        // already added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.mm_popup_music_preview);
        // get real metrics
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        ivPlayPause = dialog.findViewById(R.id.btn_play_pause);
        playerSeek = dialog.findViewById(R.id.seek_music);
        TextView txtSongName = dialog.findViewById(R.id.txt_song_name);
        LinearLayout linear_bottom = dialog.findViewById(R.id.linear_bottom);
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();


        // Sizes scale with screen width against a 1080-pixel reference: on a 720-pixel-wide screen
        // the bottom margin is 75 * 720 / 1080 = 50 px.
        int seekTOP = (75 * displayMetrics.widthPixels) / 1080;
        if (linear_bottom.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) linear_bottom.getLayoutParams()).setMargins(0, 0, 0, seekTOP);
            linear_bottom.requestLayout();
        }

        MM__UI.setHeightWidthAsWidth(mContext, dialog.findViewById(R.id.ll_main), 900, 700);
        MM__UI.setHeightWidthAsWidth(mContext, dialog.findViewById(R.id.iv_icon), 225, 225);

        // Same scaling: at a width of 1440 px the icon's top margin is 60 * 1440 / 1080 = 80 px.
        int playbtnTOP = (60 * displayMetrics.widthPixels) / 1080;
        if (dialog.findViewById(R.id.iv_icon).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) dialog.findViewById(R.id.iv_icon).getLayoutParams()).setMargins(0, playbtnTOP, 0, 0);
            dialog.findViewById(R.id.iv_icon).requestLayout();
        }
        txtSongName.setText(videos.get(position).getTitle());
        ImageView btnOk = dialog.findViewById(R.id.btn_ok);
        ImageView btnCancel = dialog.findViewById(R.id.btn_cancel);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Shared debounce: a tap within 500 ms of any accepted tap on this screen is
                // ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                try {
                    // Pauses first; dismissing then triggers the dismiss listener, which stops and
                    // releases the player.
                    if (mp != null && mp.isPlaying()) {
                        mp.pause();
                    }
                } catch (Exception e) {

                }
                dialog.dismiss();
            }
        });

        // Each dialog gets its own player, which the dismiss listener set below releases.
        mp = new MediaPlayer();
        // Starts with the pause icon because playback begins right after prepare below.
        ivPlayPause.setImageResource(R.drawable.mpaush);
        MM__UI.setHeightWidthAsWidth(mContext, ivPlayPause, 87, 87);
        MM__UI.setHeightWidthAsWidth(mContext, btnCancel, 90, 90);
        MM__UI.setHeightWidthAsWidth(mContext, btnOk, 200, 90);

        // At a width of 1080 px this gives a 13 px top and right margin for the cancel button.
        int margina = (13 * displayMetrics.widthPixels) / 1080;
        if (btnCancel.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) btnCancel.getLayoutParams()).setMargins(0, margina, margina, 0);
            btnCancel.requestLayout();
        }
        ivPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                try {


                    // The selected state follows the icon: selected means paused or finished, the
                    // same state the completion listener sets.
                    if (mp.isPlaying()) {
                        mp.pause();
                        ivPlayPause.setSelected(true);
                        ivPlayPause.setImageResource(R.drawable.mplay);
                    } else {
                        mp.start();
                        ivPlayPause.setSelected(false);
                        ivPlayPause.setImageResource(R.drawable.mpaush);
                    }
                } catch (Exception e) {

                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // count is reset only in onResume, so after the first OK later taps do nothing
                // until the fragment resumes again.
                count++;

                if (count == 1) {
                    pd = new ProgressDialog(mContext);
                    pd.setCancelable(false);
                    pd.setMessage("Please Wait");
                    pd.show();

                    // hand the chosen song over to the Unity player and close the screen
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed work still honours the 500 ms debounce. If another tap
                            // was accepted less than 500 ms before it runs, it tries again 100 ms
                            // later.
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                                new Handler().postDelayed(this, 100);
                            } else {
                                // Claims the debounce slot so that other taps in the next 500 ms
                                // are ignored.
                                mLastClickTime = SystemClock.elapsedRealtime();
                                try {
                                    if (mp != null && mp.isPlaying()) {
                                        mp.pause();
                                    }
                                    dialog.dismiss();
                                    pd.dismiss();

                                    // Records the downloaded path on the shared download object
                                    // and sends it as a file URI to the Unity object UserData
                                    // through FromMusicReplaced.
                                    MM_Constant.download.setVideoOffline(MM_Constant.song);
                                    UnityPlayer.UnitySendMessage("UserData", "FromMusicReplaced", "file:///" + MM_Constant.song);
                                    getActivity().finish();
                                    // finish only asks for the activity to close, so this
                                    // assignment still runs.
                                    MM_Constant.position = position;
                                } catch (Exception e) {

                                }
                            }
                        }
                    }, 100);
                }

            }
        });

        // The seek bar works in percent (0 to 100); getProgressPercentage and progressToTimer
        // convert between percent and milliseconds.
        playerSeek.setProgress(0);
        playerSeek.setMax(100);

        int maxvls1 = 0;
        // maxvls1 is 0, so the thumb offset is 0 at any screen width.
        int seekOFFSETY = (maxvls1 * displayMetrics.widthPixels) / 1080;
        playerSeek.setThumbOffset(seekOFFSETY);
        playerSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the 20 ms updates during a drag so they don't overwrite the position the
                // user is dragging to.
                myHandler.removeCallbacks(UpdateSongTime);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                myHandler.removeCallbacks(UpdateSongTime);
                int totalDuration = mp.getDuration();
                // Example: progress 50 on a 215000 ms track gives 50 / 100 * 215 = 107.5,
                // truncated to 107 s, so the seek goes to 107000 ms.
                int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                mp.seekTo(currentPosition);

                // update timer progress again
                updateProgressBar();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });

        try {

            // mp was just created and is idle, so the else branch runs; reset leaves it in the
            // idle state that setDataSource requires.
            if (mp.isPlaying()) {
                mp.stop();
                mp.reset();
            } else {
                mp.reset();
            }
            mp.setDataSource(mContext, Uri.fromFile(new File(MM_Constant.song)));
            // prepare blocks until the file is ready. If any step fails, the catch only logs: the
            // dialog still shows, but nothing plays and no progress updates are posted.
            mp.prepare();
            mp.start();
            // On completion only the icon changes; UpdateSongTime keeps running, so the bar stays
            // where playback ended.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ivPlayPause.setSelected(true);
                    ivPlayPause.setImageResource(R.drawable.mplay);
                }
            });

            // The first update runs immediately and then repeats every 20 ms.
            myHandler.postDelayed(UpdateSongTime, 0);


        } catch (Exception b) {

            Log.d("MPPPPPP", "popupSongConfirmation: " + b.toString());
        }

        // Runs for every way the dialog closes (cancel, OK or onPause). The callbacks are removed
        // before stop and release so that UpdateSongTime never reads a released player.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (mp != null) {
                        myHandler.removeCallbacks(UpdateSongTime);
                        mp.stop();
                        mp.release();
                    }
                } catch (Exception e) {

                }
            }
        });
        dialog.show();

    }

    /**
     * Restarts the update loop after 20 ms; the caller removes pending callbacks first so that
     * only one loop runs.
     */
    public void updateProgressBar() {
        myHandler.postDelayed(UpdateSongTime, 20);
    }

    /**
     * Truncates to whole seconds before dividing: 107500 of 215000 ms gives 107 / 215 * 100 =
     * 49.77, returned as 49. Under one second both values are 0, and 0 / 0 is NaN, which intValue
     * turns into 0.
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

    /**
     * Inverse of getProgressPercentage, also in whole seconds; the seek bar listener above has a
     * worked value.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Dismissing here fires the dismiss listener, so leaving the screen stops and releases any
     * preview player.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Shows the blocking progress dialog only when online. The token request finishes
     * asynchronously: on success LoadVideoTask dismisses the dialog after its request, and on
     * failure the failure listener dismisses it.
     */
    private void initData() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        if (MM_AppHelper.isOnline(mContext)) {
            tv_error.setVisibility(View.GONE);
            progressDialog.show();
            // initializeApp runs before getInstance so that a default Firebase app exists for the
            // token request.
            FirebaseApp.initializeApp(mContext);
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            //Token for  the Application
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
            tv_error.setVisibility(View.VISIBLE);
            error("No Internet Connection. Please try again..");
        }
    }

    /**
     * Only shows tv_error; the message s is not passed to any view, so every caller sees the same
     * result.
     */
    private void error(String s) {
        tv_error.setVisibility(View.VISIBLE);
    }

    /**
     * Posts package, token and password as a form to MM_Utils.song_url off the main thread and
     * returns the body text. It returns null for a blank token or any failure, and onPostExecute
     * then shows the error view.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... objects) {
            if (objects[0] != null && !objects[0].toString().equalsIgnoreCase("")) {// Firebase instance ID token
                OkHttpClient client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("package", packageName)
                        .add("token", objects[0].toString())
                        .add("password", pass)
                        .build();
                Request request = new Request.Builder()
                        .url(MM_Utils.song_url)
                        .post(formBody)
                        .build();
                try (Response response = client.newCall(request).execute()) {
                    // Any non-2xx response is turned into an IOException, so every failure returns
                    // null; the response is closed either way.
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory before the try-with-resources
                        // closes the response.
                        return response.body().string();
                    } else {
                        throw new IOException("Unexpected code " + response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            } else return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Dismissed before the branch, so the dialog closes on success and on error alike.
                progressDialog.dismiss();
                if (s != null) {
                    Log.d("RESPONE_RESPONE", s);
                    // Replaces videos, which the item click and popupSongConfirmation read later.
                    videos = getVideoList(s);
                    tv_error.setVisibility(View.GONE);
                    rvSongs.setVisibility(View.VISIBLE);
                    adapter = new MM_MagicalVideoOnlineAdapter(mContext, videos, new RVClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                                return;
                            } else {
                                mLastClickTime = SystemClock.elapsedRealtime();
                                // Every download goes to the same temp.mp3 in the hidden music
                                // folder, overwriting the previous one.
                                String finalSong = MM_AppHelper.getHideOutputMusicPath2(mContext) + File.separator + "temp.mp3";
                                download(finalSong, videos.get(position).getPath(), position);
                            }

                        }
                    });
                    rvSongs.setAdapter(adapter);
                } else {
                    error("Network Error");
                    tv_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                error("Network Error");
                tv_error.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Expects an object whose data field holds a posts array of objects with file_name. If
         * parsing fails part way, the items added before the failure are still returned.
         */
        private ArrayList<MM_MagicalVideo> getVideoList(String s) {
            ArrayList<MM_MagicalVideo> arr = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(s);
                jsonObject = jsonObject.getJSONObject("data");
                if (jsonObject != null) {
                    arr.clear();
                    JSONArray postJsonArray = jsonObject.getJSONArray("posts");
                    for (int i = 0; i < postJsonArray.length(); i++) {
                        JSONObject obj = postJsonArray.getJSONObject(i);
                        String path = obj.getString("file_name");
                        // title is the file name without folder and extension
                        String substr = path.substring(path.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "");
                        // Example: a file_name of a/b/rain.mp3 gives the title rain, and a.b.mp3
                        // gives a.b; the full path is kept for the download.
                        arr.add(new MM_MagicalVideo(substr, path, "", true));
                    }
                } else {
                    error("Network Error");
                }
            } catch (JSONException e) {
                error("Network Error");
            }

            return arr;
        }
    }

    /**
     * Sent as the password form field with every list request.
     */
    private String pass = "YOUR_SERVER_PASSWORD";

    /**
     * Records the target path in MM_Constant.song before starting; popupSongConfirmation and the
     * OK handler read it later. When offline it only shows a toast.
     */
    void download(String finalSong, String url, int position) {
        videoDownloader = new VideoDownloader(position);
        MM_Constant.song = finalSong;
        if (MM_AppHelper.isOnline(mContext)) {
            if (videoDownloader.getStatus() != AsyncTask.Status.RUNNING) {

                videoDownloader.execute(url, finalSong);
            }
        } else {
            Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting count lets the OK button work again after the user returns to this screen.
        count = 0;
    }

    /**
     * Streams the URL in params[0] into the file at params[1] behind a non-cancelable dialog. It
     * returns true only when the bytes copied equal the reported content length, and onPostExecute
     * then opens the preview for pos.
     */
    class VideoDownloader extends AsyncTask<String, Long, Boolean> {
        private final OkHttpClient client = new OkHttpClient();
        private File mediaFile;
        ProgressDialog pd;
        int pos = 0;
        String lyrics = "";
        String txturl;

        public VideoDownloader(int pos) {
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mContext);
            pd.setMessage("Downloading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Request request = new Request.Builder()
                    .url(params[0])
                    .get()
                    .build();
            OkHttpClient c1 = new OkHttpClient();
            Call call = c1.newCall(request);

            try (Response res = call.execute()) {

                // Only 200 and 201 are accepted; any other code returns false without creating the
                // file.
                if (res.code() == 200 || res.code() == 201) {
                    Headers responseHeaders = res.headers();
                    for (int i = 0; i < responseHeaders.size(); i++) {
                    }
                    InputStream is = null;
                    OutputStream fos = null;
                    try {
                        is = res.body().byteStream();
                        byte[] buff = new byte[4096];
                        long total = 0;
                        // contentLength returns -1 when the length is unknown, in which case the
                        // comparison at the end yields false.
                        long lenghtOfFile = res.body().contentLength();


                        mediaFile = new File(params[1]);
                        fos = new FileOutputStream(mediaFile);
                        publishProgress(0L, lenghtOfFile);
                        while (true) {

                            // Copies in 4096-byte chunks; read returns -1 at the end of the
                            // stream.
                            int nRead = is.read(buff);
                            if (nRead == -1) {
                                break;
                            }
                            fos.write(buff, 0, nRead);
                            total += nRead;
                            // Cancelling stops the copy and returns false, leaving a partial file
                            // behind; the finally block closes it.
                            if (isCancelled()) {
                                return false;
                            }
                        }

                        fos.flush();
                        fos.close();
                        // Inserts /lyrics8 after the package name and swaps the extension:
                        // .../pkg/x.mp3 becomes .../pkg/lyrics8/x.txt.
                        txturl = params[0].replace("" + packageName, packageName + "/lyrics8").replace(".mp3", ".txt");
                        // Example: a body of 3000000 bytes with a content length of 3000000
                        // returns true.
                        return total == lenghtOfFile;

                    } catch (IOException e) {
                        return false;
                    } finally {

                        // Closing a stream that is already closed has no effect under Closeable's
                        // contract; an IOException thrown here reaches the outer catch and returns
                        // false.
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    }

                } else {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            pd.dismiss();
            // No file means the request failed before the file was created. An existing file with
            // a false result is a failed or partial copy and gets the toast below.
            if (!(mediaFile != null && mediaFile.exists())) {
                pd.dismiss();
                Toast.makeText(mContext, "Internet Error", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                String filePath = mediaFile.getAbsolutePath();

                if (aBoolean) {
                    // lyrics is still the empty field value; the preview plays the file from
                    // MM_Constant.song, which is the same path as mediaFile.
                    popupSongConfirmation(pos, lyrics);
                } else {
                    Toast.makeText(mContext, "Internet Error", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                try {
                    pd.dismiss();
                } catch (Exception e1) {

                }
                Toast.makeText(mContext, "Internet Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns immersive-sticky fullscreen flags that hide the status and navigation bars; callers
     * apply them to a view, and this method changes nothing itself.
     */
    public static int setSystemUiVisibility() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return flags;
    }
}
