/*
 * Crops a batch of chosen images one at a time to a fixed aspect ratio and saves each crop as a
 * JPEG in an output folder. When the last image is done, it opens the rearrange screen with the
 * list of saved paths. On start it deletes that folder and copies the intent's paths into the
 * shared static list MM_Constant.selectedList. Pressing crop saves the current image and moves to
 * the next one once the media scan reports back; done and autocrop start a chain in which each
 * scan callback loads the next image, waits for it to settle and crops it again. All paths share
 * the 1-based currentIndex and a 2-second click gate, and isCropRunning keeps back from leaving
 * while a crop is in progress.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanix.particlelyvideostatusmaker.utils.MM_AppHelper;
import com.lorsanix.particlelyvideostatusmaker.utils.MM_Constant;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

public class MM_ImageCropActivity extends Activity {

    public static final String TAG = "MM_ImageCropActivity";
    private Context mContext;
    /**
     * Number of paths copied from the intent; once currentIndex reaches it, the next saved crop
     * opens the rearrange screen instead of loading another image.
     */
    private int totalImages = 0;
    /**
     * Together with hight, the aspect ratio for the crop frame, read from MM_Constant.cwidth and
     * cheight in onCreate.
     */
    private int width = 0;
    private int hight = 0;
    /**
     * Position of the image on screen, counted from 1, so the list is read at currentIndex - 1;
     * with 3 images it runs 1, 2, 3.
     */
    private int currentIndex = 1;
    private ImageCropView imageCropView;

    private LinearLayout llManual, llAll;
    private TextView txtProgress, txtProgress2;
    /**
     * Set by every crop click and cleared by stopCropping or the manual scan callback; while true,
     * onBackPressed does nothing.
     */
    private boolean isCropRunning;
    /**
     * Shared by the crop, done, autocrop and restore handlers, so a tap on any of them within 2000
     * ms of the last accepted tap is dropped, e.g. done at 10000 ms and restore at 11500 ms.
     */
    private long mLastClickTime = 0;
    private RelativeLayout relativeTop;
    private FrameLayout frameBack;
    private View frameDone;
    private ImageView ivBack, iv_done;
    private TextView tvTitle;

    /**
     * Binds and sizes the views through MM__UI, which takes mContext, so onCreate must set
     * mContext before calling this; the progress row llAll starts invisible.
     */
    private void xml() {
        imageCropView = findViewById(R.id.image);
        llManual = findViewById(R.id.llManual);
        llAll = findViewById(R.id.llAll);
        txtProgress = findViewById(R.id.progressText);
        txtProgress2 = findViewById(R.id.progressText2);
        llAll.setVisibility(View.INVISIBLE);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        relativeTop = findViewById(R.id.relative_top);
        frameBack = findViewById(R.id.frame_back);
        frameDone = findViewById(R.id.frame_done);
        iv_done = findViewById(R.id.iv_done);

        MM__UI.setHeight(mContext, relativeTop, 140);
        MM__UI.setHeightWidth(mContext,frameBack,150,140);
        MM__UI.setHeightWidth(mContext,ivBack,90,90);
        MM__UI.setHeightWidth(mContext,frameDone,150,140);
        MM__UI.setHeightWidth(mContext,iv_done,90,90);
        MM__UI.setHeightWidth(mContext,findViewById(R.id.crop_btn),175,150);
        MM__UI.setHeightWidth(mContext,findViewById(R.id.autocrop),175,150);
        MM__UI.setHeightWidth(mContext,findViewById(R.id.restore_btn),175,150);
        MM__UI.setHeightWidth(mContext,llAll,954,150);
        MM__UI.setHeightWidth(mContext,llManual,954,150);
        MM__UI.setMargins(mContext,llAll,0,0,0,35);
        MM__UI.setMargins(mContext,llManual,0,0,0,35);


        frameBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        frameDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 2-second gate as the other buttons, so a quick double tap cannot start two
                // chains.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                // Switches to progress mode: the touch-swallowing crop layer covers the screen,
                // the manual row hides and the progress row shows the current 1-based index.
                isCropRunning = true;
                findViewById(R.id.crop_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.cropLayer).setVisibility(View.VISIBLE);
                llManual.setVisibility(View.INVISIBLE);
                llAll.setVisibility(View.VISIBLE);
                txtProgress.setText(currentIndex+"");
                // No crop is taken while the view is still animating its zoom. In that case, as
                // when the crop fails, the screen goes back to manual cropping.
                if (!imageCropView.isChangingScale()) {
                    // Buttons stay disabled for the whole automatic chain, because
                    // bitmapConvertToFileAuto does not re-enable them; only stopCropping does.
                    findViewById(R.id.crop_btn).setEnabled(false);
                    findViewById(R.id.autocrop).setEnabled(false);
                    findViewById(R.id.restore_btn).setEnabled(false);
                    Bitmap b = imageCropView.getCroppedImage();

                    if (b != null) {
                        // Starts the chain at the image on screen; each saved file schedules the
                        // crop of the next image from its scan callback.
                        bitmapConvertToFileAuto(b, MM_Constant.selectedList.get(currentIndex - 1));
                    } else {
                        Toast.makeText(MM_ImageCropActivity.this, R.string.fail_to_crop, Toast.LENGTH_SHORT).show();
                        stopCropping();
                    }
                } else {
                    stopCropping();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_crop_images);
        mContext = MM_ImageCropActivity.this;
        xml();
        isCropRunning = false;

        try {
            // Removes crops from an earlier run; an IOException is only logged and startup goes
            // on.
            FileUtils.deleteDirectory(new File(MM_AppHelper.getHideOutputPath2(this)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        width = MM_Constant.cwidth;
        hight = MM_Constant.cheight;
        // The static list is replaced by the intent's "selectedImages" extra. The extra must be
        // present, since addAll throws on a null list, and it must be non-empty for the get(0)
        // below.
        MM_Constant.selectedList.clear();
        MM_Constant.selectedList.addAll(getIntent().getStringArrayListExtra("selectedImages"));
        // From here on, this list collects only this run's output paths, in the order the crops
        // are saved.
        MM_Constant.selectedList_process.clear();
        totalImages = MM_Constant.selectedList.size();
        txtProgress2.setText(totalImages+"");

        // swallow all touches while the crop layer is shown
        findViewById(R.id.cropLayer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The first image is loaded, and the crop frame is locked to width:hight, e.g. 9:16 when
        // cwidth is 9 and cheight is 16.
        imageCropView.setImageFilePath(MM_Constant.selectedList.get(0));
        imageCropView.setAspectRatio(width, hight);

        findViewById(R.id.crop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual crop: saves only the image on screen; moving on to the next one happens
                // in the scan callback of bitmapConvertToFile.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                isCropRunning = true;
                if (!imageCropView.isChangingScale()) {
                    findViewById(R.id.crop_btn).setEnabled(false);
                    findViewById(R.id.restore_btn).setEnabled(false);
                    findViewById(R.id.autocrop).setEnabled(false);
                    Bitmap b = imageCropView.getCroppedImage();

                    if (b != null) {
                        bitmapConvertToFile(b, MM_Constant.selectedList.get(currentIndex - 1));
                    } else {
                        Toast.makeText(MM_ImageCropActivity.this, R.string.fail_to_crop, Toast.LENGTH_SHORT).show();
                        stopCropping();
                    }
                } else {
                    stopCropping();
                }
            }
        });

        // Does the same as the done button, starting the automatic chain at the current image.
        findViewById(R.id.autocrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                isCropRunning = true;
                findViewById(R.id.crop_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.cropLayer).setVisibility(View.VISIBLE);
                llManual.setVisibility(View.INVISIBLE);
                llAll.setVisibility(View.VISIBLE);
                txtProgress.setText(currentIndex+"");
                if (!imageCropView.isChangingScale()) {
                    findViewById(R.id.crop_btn).setEnabled(false);
                    findViewById(R.id.autocrop).setEnabled(false);
                    findViewById(R.id.restore_btn).setEnabled(false);
                    Bitmap b = imageCropView.getCroppedImage();

                    if (b != null) {
                        bitmapConvertToFileAuto(b, MM_Constant.selectedList.get(currentIndex - 1));
                    } else {
                        Toast.makeText(MM_ImageCropActivity.this, R.string.fail_to_crop, Toast.LENGTH_SHORT).show();
                        stopCropping();
                    }
                } else {
                    stopCropping();
                }
            }
        });
    }

    /**
     * Ends a crop that was not taken: back, the buttons and the manual row work again.
     */
    private void stopCropping() {
        isCropRunning = false;
        findViewById(R.id.cropLayer).setVisibility(View.GONE);
        llManual.setVisibility(View.VISIBLE);
        llAll.setVisibility(View.INVISIBLE);
        findViewById(R.id.crop_btn).setEnabled(true);
        findViewById(R.id.restore_btn).setEnabled(true);
        findViewById(R.id.autocrop).setEnabled(true);
    }

    /**
     * True when the view's bitmap is at least w wide or at least h tall, so one side is enough:
     * with an 800x600 bitmap, w=1080 and h=500 give true because 600 >= 500. A null bitmap gives
     * false.
     */
    private boolean isPossibleCrop(int w, int h) {
        Bitmap b = imageCropView.getViewBitmap();

        if (b == null) {
            return false;
        }
        int bW = b.getWidth();
        int bH = b.getHeight();

        if (bW >= w || bH >= h) {
            return true;
        }
        return false;
    }

    /**
     * Writes bmp as a quality-100 JPEG named "image" plus the current milliseconds into the output
     * folder, then asks the media scanner to scan it. The scan callback moves to the next image
     * or, after the last, hands off to the rearrange screen. Returns the File, or null if the
     * failure came before the File was created.
     */
    public File bitmapConvertToFile(final Bitmap bmp, final String path) {
        File file = null;
        FileOutputStream out = null;
        try {
            String sd = MM_AppHelper.getHideOutputPath2(this);
            String fileName = "image" + System.currentTimeMillis() + ".jpg";

            // The path is recorded before the file is opened, so it stays in the list even if the
            // write below throws.
            MM_Constant.selectedList_process.add(sd + File.separator + fileName);
            file = new File(sd + File.separator + fileName);
            out = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            MediaScannerConnection.scanFile(this,
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        public void onScanCompleted(String path, Uri uri) {
                            // The scan callback is posted to the UI thread before it touches views
                            // or currentIndex.
                            MM_ImageCropActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // With 3 images, the crop saved at index 2 loads image 3; the
                                    // crop saved at index 3 takes the else branch.
                                    if (currentIndex < totalImages) {
                                        currentIndex++;
                                        imageCropView.setImageFilePath(MM_Constant.selectedList.get(currentIndex - 1));
                                        imageCropView.resetDisplay();
                                        findViewById(R.id.crop_btn).setEnabled(true);
                                        findViewById(R.id.restore_btn).setEnabled(true);
                                        findViewById(R.id.autocrop).setEnabled(true);
                                    } else {
                                        Intent i = new Intent(MM_ImageCropActivity.this, MM_PhotoReArrangeActivity.class);
                                        // The rearrange screen gets the saved crop paths in crop
                                        // order, not the original picks.
                                        i.putExtra("selectedImages", MM_Constant.selectedList_process);
                                        startActivity(i);
                                        finish();
                                    }
                                    isCropRunning = false;
                                }
                            });
                        }
                        public void onMediaScannerConnected() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
            }
            // Runs whether the write succeeded or threw, so the manual buttons come back as soon
            // as the write ends, before the scan callback.
            findViewById(R.id.crop_btn).setEnabled(true);
            findViewById(R.id.restore_btn).setEnabled(true);
            findViewById(R.id.autocrop).setEnabled(true);
        }
        return file;
    }

    /**
     * Same write-and-scan step as bitmapConvertToFile, but the scan callback updates the progress
     * text and crops the next image by itself, which continues the chain. It does not re-enable
     * the buttons.
     */
    public File bitmapConvertToFileAuto(final Bitmap bmp, final String path) {
        File file = null;
        FileOutputStream out = null;
        try {
            String sd = MM_AppHelper.getHideOutputPath2(this);
            // The name comes from the text form of the current Date, not from milliseconds.
            String fileName = "image" + Calendar.getInstance().getTime() + ".jpg";

            MM_Constant.selectedList_process.add(sd + File.separator + fileName);
            file = new File(sd + File.separator + fileName);
            out = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            MediaScannerConnection.scanFile(this,
                    new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        public void onScanCompleted(String path, Uri uri) {
                            MM_ImageCropActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Advances to the next image and shows its 1-based number in
                                    // the progress row.
                                    if (currentIndex < totalImages) {
                                        currentIndex++;
                                        txtProgress.setText(currentIndex+"");
                                        imageCropView.setImageFilePath(MM_Constant.selectedList.get(currentIndex - 1));
                                        imageCropView.resetDisplay();
                                        // Gives resetDisplay about one second to settle before the
                                        // next crop is taken, and checks again every 100 ms while
                                        // the view is still rescaling.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                if (imageCropView.isChangingScale()) {
                                                    // The runnable re-posts itself, so it keeps polling
                                                    // every 100 ms until the rescale ends.
                                                    new Handler().postDelayed(this, 100);
                                                    return;
                                                }
                                                // The Handler was created on the UI thread, so this
                                                // already runs there, and runOnUiThread runs the
                                                // block at once.
                                                MM_ImageCropActivity.this.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        // If the crop fails, the chain stops at the
                                                        // current image and manual cropping takes over.
                                                        if (!imageCropView.isChangingScale()) {
                                                            Bitmap b = imageCropView.getCroppedImage();

                                                            if (b != null) {
                                                                // Each call returns before the next scan callback
                                                                // fires, so the chain grows through callbacks, not
                                                                // through the call stack.
                                                                bitmapConvertToFileAuto(b, MM_Constant.selectedList.get(currentIndex - 1));
                                                            } else {
                                                                Toast.makeText(MM_ImageCropActivity.this, R.string.fail_to_crop, Toast.LENGTH_SHORT).show();
                                                                stopCropping();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }, 1000);
                                    } else {
                                        // After the last image, the whole processed list is handed
                                        // over and this screen closes.
                                        Intent i = new Intent(MM_ImageCropActivity.this, MM_PhotoReArrangeActivity.class);
                                        i.putExtra("selectedImages", MM_Constant.selectedList_process);
                                        startActivity(i);
                                        finish();
                                    }
                                }
                            });
                        }
                        public void onMediaScannerConnected() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
            }
        }
        return file;
    }

    /**
     * Has the View-argument signature of an android:onClick handler. It stores the crop view's
     * state and makes sure restore can be pressed.
     */
    public void onClickSaveButton(View view) {
        imageCropView.saveState();

        View button = findViewById(R.id.restore_btn);
        if (!button.isEnabled()) {
            button.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a crop is running. Otherwise it goes back to photo selection and
        // closes this screen.
        if (!isCropRunning) {
            MM_PhotoSelectionActivity.Call(MM_ImageCropActivity.this);
            finish();
        }

    }

    public void onClickRestoreButton(View view) {
        // Shares the 2-second gate, so restore is ignored right after a crop tap, and a restore
        // tap likewise holds off the crop buttons.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();
        imageCropView.resetDisplay();
    }
}
