// Stand-in for helloyako's ImageCropView (the library is not served by a registry): an ImageView
// showing a file; the crop is the largest region of the bitmap with the set aspect ratio around a
// centre that a touch drag moves. No zoom.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageCropView extends ImageView {
    private Bitmap bitmap;
    private int aspectW, aspectH;
    // Crop centre in bitmap pixels.
    private float centerX, centerY;
    private float lastX, lastY;

    public ImageCropView(Context context) {
        super(context);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageFilePath(String path) {
        bitmap = BitmapFactory.decodeFile(path);
        setImageBitmap(bitmap);
        resetDisplay();
    }

    public void setAspectRatio(int w, int h) {
        aspectW = w;
        aspectH = h;
    }

    public Bitmap getViewBitmap() {
        return bitmap;
    }

    public void resetDisplay() {
        if (bitmap != null) {
            centerX = bitmap.getWidth() / 2f;
            centerY = bitmap.getHeight() / 2f;
        }
    }

    // Nothing to keep: the app's restore re-centres through resetDisplay.
    public void saveState() {
    }

    // The zoom is never animated here.
    public boolean isChangingScale() {
        return false;
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int[] r = cropRect();
        return Bitmap.createBitmap(bitmap, r[0], r[1], r[2], r[3]);
    }

    // {left, top, width, height} of the crop, kept inside the bitmap.
    private int[] cropRect() {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int w = bw;
        int h = bh;
        if (aspectW > 0 && aspectH > 0) {
            if ((long) bw * aspectH >= (long) bh * aspectW) {
                w = Math.max(1, Math.min(bw, Math.round((float) bh * aspectW / aspectH)));
            } else {
                h = Math.max(1, Math.min(bh, Math.round((float) bw * aspectH / aspectW)));
            }
        }
        int left = Math.max(0, Math.min(bw - w, Math.round(centerX - w / 2f)));
        int top = Math.max(0, Math.min(bh - h, Math.round(centerY - h / 2f)));
        return new int[]{left, top, w, h};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The bitmap is fitted into the view, so one view pixel is this many bitmap pixels.
                float scale = 1f;
                if (getWidth() > 0 && getHeight() > 0) {
                    scale = Math.max((float) bitmap.getWidth() / getWidth(), (float) bitmap.getHeight() / getHeight());
                }
                centerX += (event.getX() - lastX) * scale;
                centerY += (event.getY() - lastY) * scale;
                lastX = event.getX();
                lastY = event.getY();
                // Clamp so the region stays inside the bitmap.
                int[] r = cropRect();
                centerX = r[0] + r[2] / 2f;
                centerY = r[1] + r[3] / 2f;
                break;
        }
        return true;
    }
}
