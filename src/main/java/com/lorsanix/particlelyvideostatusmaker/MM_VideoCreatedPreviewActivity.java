/*
 * Plays back a finished video and lets the user share or delete it, then routes the back action
 * through an interstitial ad or a rate prompt before going on to MainActivity. When the intent's
 * "from" extra is "edit", LoadVideoTask copies the file on a background thread and passes the new
 * path to doNext; otherwise doNext gets the intent's path directly. doNext scans the file into the
 * media store, loads the returned URI into the video view and wires the play, share, delete and
 * seek controls. The playback position lives in the static MM_Constant.current_pos, which the play
 * button, onPause, onResume, the seek bar and the completion listener read or write, while
 * UpdateSongTime polls the player to move the seek bar.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_AppHelper;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

public class MM_VideoCreatedPreviewActivity extends Activity {
    /**
     * Starts this screen for a newly made video. The "from" extra sends onCreate to LoadVideoTask.
     * No "isCreation" extra is added, so isCreation stays false and back goes through the
     * rate-prompt branch.
     */
    public static void Call(Activity activity, String videoFile) {
        Intent intent = new Intent(activity, MM_VideoCreatedPreviewActivity.class);
        intent.putExtra("path", videoFile);
        intent.putExtra("from", "edit");
        activity.startActivity(intent);
    }

    private TextView tvTitle;
    private View relativeTop, frameBack;
    private View frameDone;
    private ImageView iv_back;
    private ImageView iv_done;

    /**
     * Binds the top bar views and sizes the bar, the seek row and the share and delete icons
     * through MM__UI helpers. It uses mContext, which is set when the object is built, so it can
     * run in onCreate straight after setContentView.
     */
    private void xml() {
        tvTitle = findViewById(R.id.tv_title);
        relativeTop = findViewById(R.id.relative_top);
        frameBack = findViewById(R.id.frame_back);
        iv_back = findViewById(R.id.iv_back);

        MM__UI.setHeightWidth(mContext, frameBack, 150, 140);
        MM__UI.setHeightWidth(mContext, iv_back, 90, 90);

        MM__UI.setHeight(mContext, relativeTop, 140);
        MM__UI.setHeight(mContext, findViewById(R.id.relative_seek), 140);
        MM__UI.setHeightWidth(mContext, findViewById(R.id.iv_share), 90, 90);
        MM__UI.setHeightWidth(mContext, findViewById(R.id.iv_delete), 90, 90);

        MM__UI.setMarginRight(mContext, findViewById(R.id.iv_share), 30);
        MM__UI.setMarginRight(mContext, findViewById(R.id.iv_delete), 30);
        MM__UI.setPadding(mContext, findViewById(R.id.relative_seek), 50, 0, 20, 0);

        frameBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that comes within 1000 ms of the last accepted one, so a double
                // tap cannot run onBackPressed twice and open two dialogs or two MainActivity
                // instances.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });
    }

    private SeekBar seekBar;
    private ImageView iv_thumb, iv_play;
    private ImageView iv_share, iv_delete;
    private String videoPath;
    private UniversalVideoView videoview;
    /**
     * The activity itself, set at construction; every dialog, the ad-less exits and the MM__UI
     * sizing calls go through it.
     */
    Context mContext = this;
    private ProgressDialog progressDialog;
    /**
     * Created on the main thread during construction, so UpdateSongTime posted here runs on the UI
     * thread and may touch the seek bar.
     */
    private Handler myHandler = new Handler();
    private long mLastClickTime = 0;
    /**
     * Starts from the "isCreation" extra. True selects the interstitial branch of onBackPressed
     * and false the rate-prompt branch. The rate dialog's OK button also sets it to true.
     */
    boolean isCreation = false;
    /**
     * Builds the interstitial with the placement id from resources but requests an ad only when
     * MM_Constant.isFromPlayStore is set. Without a request, nothing is fetched and onBackPressed
     * takes its plain finish branch.
     */
    private void initFulScreenAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.fb_fullscreen_video_view));
        if (MM_Constant.isFromPlayStore) {
            interstitialAd.loadAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_view_video);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // Resets the shared position because it is static and can still hold where an earlier
        // video was paused.
        MM_Constant.current_pos = 0;
        xml();

        seekBar = findViewById(R.id.seekBar);

        iv_thumb = findViewById(R.id.iv_thumb);
        iv_share = findViewById(R.id.iv_share);
        iv_delete = findViewById(R.id.iv_delete);
        isCreation = getIntent().getBooleanExtra("isCreation", false);
        if (isCreation) {
            initFulScreenAd();
        }


        videoview = findViewById(R.id.videoview);

        // A fresh recording ("from" edit) is first moved from TEMPDIRECTORY into APPDIRECTORY.
        if ("edit".equals(getIntent().getStringExtra("from"))) {
            new LoadVideoTask().execute();
        } else {
            doNext(getIntent().getStringExtra("path"));
        }

        // Empties the static photo selection from the selection screen so it does not carry over
        // into the next project.
        if (MM_PhotoSelectionActivity.selectedImages != null)
            MM_PhotoSelectionActivity.selectedImages.clear();
        try {
            // Removes the directory returned by getHideOutputPath4 together with its contents. A
            // failure is only printed and does not stop the screen.
            FileUtils.deleteDirectory(new File(MM_AppHelper.getHideOutputPath4(this)));

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Second main-thread handler, used for the one-second wait after the media scan and for
     * updateTimeTask.
     */
    private Handler handler = new Handler();
    private TextView txt_header;
    private RelativeLayout relative_header;
    private LinearLayout linear_bottom;


    private Runnable updateTimeTask = new Runnable() {
        public void run() {

        }
    };

    /**
     * Stores path as videoPath, which the share and delete buttons read. A non-cancelable dialog
     * blocks the UI until the scan callback fires. Every control listener is installed at once,
     * but the video itself is loaded only after the scan completes.
     */
    private void doNext(String path) {

        videoPath = path;
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait.");
        dialog.setCancelable(false);
        dialog.show();
        MM__UI.setHeightWidthAsWidth(this, findViewById(R.id.iv_play), 87, 87);
        // The scan registers the file with the media store and hands a content URI to
        // onScanCompleted, and that URI, not the raw path, is what the player is given.
        MediaScannerConnection.scanFile(this.getApplicationContext(),
                new String[]{new File(path).getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        // The scan callback does not arrive on the main thread. Posting to handler
                        // moves the work there after a 1000 ms wait, so runOnUiThread inside it
                        // runs the block immediately.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            dialog.dismiss();
                                            videoview.setBackgroundColor(Color.TRANSPARENT);
                                            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                                @Override
                                                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                                    return false;
                                                }
                                            });
                                            videoview.setVideoURI(uri);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        iv_play = findViewById(R.id.iv_play);
                                        isCreation = getIntent().getBooleanExtra("isCreation", false);
                                        try {
                                            // Every time the player is prepared the seek-bar
                                            // poller starts again. Only the first preparation
                                            // starts playback, guarded by firstTime, so a later
                                            // prepare does not auto-play.
                                            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mediaPlayer) {
                                                    myHandler.postDelayed(UpdateSongTime, 0);
                                                    if (firstTime) {
                                                        videoview.start();
                                                        firstTime = false;
                                                    }
                                                    handler.postDelayed(updateTimeTask, 0);
                                                }
                                            });

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mediaPlayer) {
                                                // At the end of the clip the saved position goes
                                                // back to 0, so the next play tap starts from the
                                                // beginning and the icon shows play again.
                                                MM_Constant.current_pos = 0;
                                                videoview.seekTo(0);
                                                iv_play.setImageResource(R.drawable.playerplay);
                                            }
                                        });

                                    }
                                });
                            }
                        }, 1000);
                    }
                });
        // Toggles playback. Pausing saves the position into current_pos, and playing seeks to
        // current_pos first, so a pause from onPause or a seek-bar drag resumes at the right spot.
        findViewById(R.id.iv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (videoview.isPlaying()) {
                        MM_Constant.current_pos = videoview.getCurrentPosition();
                        videoview.pause();
                        iv_play.setImageResource(R.drawable.playerplay);
                    } else {
                        videoview.seekTo(MM_Constant.current_pos);
                        videoview.start();
                        iv_play.setImageResource(R.drawable.playerpaush);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        iv_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                iv_play.setImageResource(R.drawable.playerplay);
                // Plain file URI, used only below Android N.
                Uri uri = Uri.fromFile(new File(videoPath));

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider",
                            new File(videoPath)));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // Adds a promotional line with the app's store link to the shared video.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "MM_MagicalDownload app to get more Videos" + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(shareIntent);
            }
        });

        // Pauses playback and opens a confirmation dialog. Only its OK button deletes the file;
        // cancel just closes the dialog.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                videoview.pause();
                iv_play.setImageResource(R.drawable.playerplay);
                final Dialog dialog = new Dialog(MM_VideoCreatedPreviewActivity.this);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.mm_popup_delete);
                LinearLayout linear_edittext = dialog.findViewById(R.id.linear_edittext);
                LinearLayout linear_bottom = dialog.findViewById(R.id.linear_bottom);
                TextView edt_text = dialog.findViewById(R.id.edt_text);

                ImageView btn_ok = dialog.findViewById(R.id.btn_ok);
                LinearLayout ll_container = dialog.findViewById(R.id.ll_container);

                DisplayMetrics displayMetrics = (mContext).getResources().getDisplayMetrics();
                // Dialog spacing is scaled from a 1080-pixel-wide design. On a 720-pixel screen,
                // 50 * 720 / 1080 gives 33 after integer division.
                int marginLeftandRight = 50 * displayMetrics.widthPixels / 1080;
                if (linear_bottom.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) linear_bottom.getLayoutParams()).setMargins(0, 0, 0, marginLeftandRight);
                    linear_bottom.requestLayout();
                }
                MM__UI.setHeightWidthAsWidth(mContext, ll_container, 900, 480);
                int topMargin = 50 * displayMetrics.widthPixels / 1080;
                if (dialog.findViewById(R.id.iv_rate).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) dialog.findViewById(R.id.iv_rate).getLayoutParams()).setMargins(0, topMargin, 0, 0);
                    dialog.findViewById(R.id.iv_rate).requestLayout();
                }
                MM__UI.setHeightWidthAsWidth(mContext, dialog.findViewById(R.id.iv_rate), 90, 90);
                // Same scaling with other factors: on a 720-pixel screen, 30 gives 20 and 100
                // gives 66.
                int marginLeftAndRight = 30 * displayMetrics.widthPixels / 1080;
                int marginBottom = 100 * displayMetrics.widthPixels / 1080;

                if (dialog.findViewById(R.id.linear_edittext).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) dialog.findViewById(R.id.linear_edittext).getLayoutParams()).setMargins(marginBottom, marginLeftAndRight, marginBottom, 0);
                    dialog.findViewById(R.id.linear_edittext).requestLayout();
                }
                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            // The file is removed before onBackPressed runs, so whichever exit
                            // back takes (ad, rate prompt or MainActivity), the video is already
                            // gone from disk.
                            new File(videoPath).delete();
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Dismiss still runs after onBackPressed may have called finish, so the
                        // dialog window is not left attached to a finishing activity.
                        dialog.dismiss();
                    }
                });

                ImageView btn_cancel = dialog.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                    }
                });

                // The buttons are sized after show, once the dialog's content view exists.
                MM__UI.setHeightWidthAsWidth(mContext, btn_cancel, 200, 90);
                MM__UI.setHeightWidthAsWidth(mContext, btn_ok, 200, 90);

                MM__UI.setMarginRight(mContext, btn_cancel, 70);

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // remove message Handler from updating progress bar
                myHandler.removeCallbacks(UpdateSongTime);
                // Progress returns to milliseconds through whole seconds in progressToTimer, so
                // the seek target is always a multiple of 1000 ms.
                long totalDuration = videoview.getDuration();
                int currentPosition = progressToTimer(
                        seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds; a paused video plays on from here
                videoview.seekTo(currentPosition);
                // Keeping current_pos in step means the play button and onResume both seek to the
                // dragged position, not an older one.
                MM_Constant.current_pos = currentPosition;

                // update timer progress again
                updateProgressBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // remove message Handler from updating progress bar
                myHandler.removeCallbacks(UpdateSongTime);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
    }


    /**
     * Treats progress as a percentage of the duration measured in whole seconds. Example: progress
     * 50 and 65400 ms give 65 s, 0.5 * 65 = 32.5, cut to 32, and 32000 ms is returned. A duration
     * under 1000 ms always yields 0.
     */
    public int progressToTimer(int progress, long totalDuration) {
        long currentDuration;
        totalDuration = (int) (totalDuration / 1000);

        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        currentDuration = currentDuration * 1000;

        // return current duration in milliseconds
        return (int) currentDuration;
    }

    /**
     * Restarts the poller after 20 ms. Its one caller removes UpdateSongTime first, so only one
     * chain of the runnable keeps going.
     */
    public void updateProgressBar() {
        myHandler.postDelayed(UpdateSongTime, 20);
    }

    /**
     * This runnable reschedules itself every 5 ms for as long as it is not removed. The seek bar
     * listener removes it while the user drags, so the thumb is not pulled back mid-drag, and
     * onDestroy removes it for good.
     */
    Runnable UpdateSongTime = new Runnable() {
        public void run() {
            long totalDuration = videoview.getDuration();

            long currentDuration = videoview.getCurrentPosition();

            // Updating progress bar
            int progress = getProgressPercentage(currentDuration, totalDuration);
            // Progress is a whole percent computed from whole seconds, so the thumb moves in steps
            // of one second, not smoothly.
            seekBar.setProgress(progress);

            // Running this thread again after 5 milliseconds
            myHandler.postDelayed(this, 5);
        }
    };

    /**
     * Both times are cut to whole seconds before dividing. Example: 32700 ms of 65400 ms gives 32
     * / 65 * 100 = 49.2, returned as 49. For a clip under one second both values are 0, 0.0 / 0 is
     * NaN, and intValue turns NaN into 0.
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
     * Lets onPrepared auto-start playback only once per activity instance.
     */
    boolean firstTime = true;

    /**
     * Saves the position only while the video is playing; when it is already paused, the play
     * button or the seek bar has stored it. Exceptions are swallowed, for example when iv_play is
     * still null because the scan callback has not run yet.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if ((videoview != null) && (videoview.isPlaying())) {

                videoview.pause();
                iv_play.setImageResource(R.drawable.playerplay);
                MM_Constant.current_pos = videoview.getCurrentPosition();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Stops the self-rescheduling poller so it no longer reads the player or the seek bar
        // after the activity is gone.
        myHandler.removeCallbacks(UpdateSongTime);
        super.onDestroy();
    }

    /**
     * Created only when isCreation was true in onCreate.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        try {
            videoview.pause();
        } catch (Exception e) {

        }
        if (isCreation) {
            if (interstitialAd.isAdLoaded()) {
                // Only dismissal finishes the screen, so leaving waits until the user closes the
                // ad. The other callbacks do nothing.
                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        finish();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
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
                };
                interstitialAd.setAdListener(interstitialAdListener);
                interstitialAd.show();
            } else {
                finish();
            }
        } else {
            // Gate for the rate prompt. Example: on the first back ratecount is 0, so the dialog
            // shows; a cancel raises it to 1, and the dialog shows again next time; a second
            // cancel makes it 2, and from then on back goes straight to MainActivity.
            SharedPreferences preferences1 = getSharedPreferences("ratepreffmy", Context.MODE_PRIVATE);
            boolean isRate = preferences1.getBoolean("isRatedUs", false);
            if (isRate || (preferences1.getInt("ratecount", 0) == 2)) {
                Intent intent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);
                finish();
            } else {
                showRateUsDialog();
            }
        }

    }

    /**
     * Builds and shows the rate dialog after pausing playback. Cancel counts a refusal and leaves
     * for MainActivity; OK marks the app as rated and opens the store page.
     */
    public void showRateUsDialog() {
        if ((videoview != null) && (videoview.isPlaying())) {

            videoview.pause();
            iv_play.setImageResource(R.drawable.playerplay);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.mm_popup_rateus);

        LinearLayout ll_container = dialog.findViewById(R.id.ll_container);

        ImageView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        ImageView btn_ok = dialog.findViewById(R.id.btn_ok);

        TextView edt_text = dialog.findViewById(R.id.edt_text);
        LinearLayout linear_bottom = dialog.findViewById(R.id.linear_bottom);

        DisplayMetrics displayMetrics1 = (mContext).getResources().getDisplayMetrics();
        // Same 1080-based scaling as the delete dialog: 50 on a 720-pixel screen gives 33, and the
        // factor 80 used below gives 53.
        int marginLeftandRight = 50 * displayMetrics1.widthPixels / 1080;
        if (linear_bottom.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) linear_bottom.getLayoutParams()).setMargins(0, 0, 0, marginLeftandRight);
            linear_bottom.requestLayout();
        }
        MM__UI.setHeightWidthAsWidth(mContext, ll_container, 900, 480);
        MM__UI.setHeightWidthAsWidth(mContext, btn_cancel, 300, 90);
        MM__UI.setHeightWidthAsWidth(mContext, btn_ok, 300, 90);

        int topMargin = 50 * displayMetrics1.widthPixels / 1080;
        if (dialog.findViewById(R.id.iv_rate).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) dialog.findViewById(R.id.iv_rate).getLayoutParams()).setMargins(0, topMargin, 0, 0);
            dialog.findViewById(R.id.iv_rate).requestLayout();
        }
        MM__UI.setHeightWidthAsWidth(mContext, dialog.findViewById(R.id.iv_rate), 120, 120);

        int marginBottom = 80 * displayMetrics1.widthPixels / 1080;
        if (dialog.findViewById(R.id.linear_edittext).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) dialog.findViewById(R.id.linear_edittext).getLayoutParams()).setMargins(marginBottom, 0, marginBottom, 0);
            dialog.findViewById(R.id.linear_edittext).requestLayout();
        }
        MM__UI.setMarginRight(mContext, btn_cancel, 70);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Raises the refusal count read by onBackPressed. Both apply and commit write the
                // same edit, so the new value is stored at once.
                SharedPreferences prefs = getSharedPreferences("ratepreffmy", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ratecount", getSharedPreferences("ratepreffmy", Context.MODE_PRIVATE).getInt("ratecount", 0) + 1);
                editor.apply();
                editor.commit();

                Intent intent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);
                finish();

            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // return_flag makes onResume send the user to MainActivity when they come back
                // from the store page, unless onActivityResult with request 4565 already did.
                isCreation = true;
                return_flag = 1;
                dialog.dismiss();
                // Setting isRatedUs makes every later onBackPressed skip the prompt and go
                // directly to MainActivity.
                SharedPreferences prefs = getSharedPreferences("ratepreffmy", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isRatedUs", true);
                editor.apply();
                editor.commit();


                try {
                    // Tries the store app's own scheme first. If no activity handles it, the
                    // ActivityNotFoundException branch opens the same page by web address.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // Request code 4565 is the one onActivityResult checks to move on to
                    // MainActivity.
                    startActivityForResult(myAppLinkToMarket, 4565);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivityForResult(myAppLinkToMarket, 4565);

                }
            }
        });

        dialog.show();

    }

    /**
     * 0 until the rate dialog's OK button sets it to 1, after which onResume leaves for
     * MainActivity.
     */
    int return_flag = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the store request is handled. Because finish runs here, the later onResume sees
        // isFinishing and does not start MainActivity a second time.
        if (requestCode == 4565) {
            Intent intent = new Intent(mContext, MainActivity.class);
            mContext.startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Restores the position saved by onPause or the play button. It is wrapped in try
            // because the view may have no video loaded yet on the first resume.
            videoview.seekTo(MM_Constant.current_pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (return_flag == 1 && !isFinishing()) {
            Intent intent = new Intent(mContext, MainActivity.class);
            mContext.startActivity(intent);
            finish();
        }

    }


    /**
     * Moves the newly made video on a background thread while a non-cancelable dialog blocks the
     * UI, then hands the resulting path to doNext on the main thread.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in a field so onPostExecute can dismiss the same instance.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Object... arg0) {
            try {
                // Only the file name is taken from the path extra; the source is looked up by that
                // name inside TEMPDIRECTORY, whatever folder the extra names.
                String outputTempVideoPath = moveFile(MM_AppHelper.TEMPDIRECTORY + File.separator, new File(getIntent().getStringExtra("path")).getName(), MM_AppHelper.APPDIRECTORY + File.separator);
                return outputTempVideoPath;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when an exception escapes before moveFile returns, in which case the
            // expected destination path is returned anyway.
            return MM_AppHelper.APPDIRECTORY + File.separator + new File(getIntent().getStringExtra("path")).getName();

        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            try {
                progressDialog.dismiss();
                // moveFile returns null on any failure; then doNext is skipped, and the dialog is
                // closed with no video loaded.
                if (str != null)
                    doNext(str);
            } catch (Exception e) {
            }


        }

    }

    /**
     * Copies inputPath + inputFile to outputPath + inputFile and then deletes the source,
     * returning the new path. Both paths are joined by plain concatenation, so each folder
     * argument must end with a separator, as the caller's File.separator does. Any exception is
     * logged and null is returned.
     */
    private String moveFile(String inputPath, String inputFile, String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            // Creates the destination folder and any missing parents before the output stream
            // opens it.
            if (!dir.exists()) {
                dir.mkdirs();

            }


            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);

            // Copies in 1 KB chunks. read returns -1 at the end, and only the count actually read
            // is written, since the last chunk is usually partial.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);

            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            // delete the original file
            new File(inputPath + inputFile).delete();
            return outputPath + inputFile;
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
            return null;
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            return null;
        }


    }


}
