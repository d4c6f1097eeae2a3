/*
 * Draws the image through a rounded-rectangle clip the size of the view. setCornerRadius stores
 * the radius and invalidates, so the next onDraw uses it.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to rounded corners.
 */
public class MM_RoundedImageView extends ImageView {
    /**
     * Zero until set, which clips to a plain rectangle.
     */
    private float cornerRadius;
    private final Path clipPath = new Path();

    public MM_RoundedImageView(Context context) {
        super(context);
    }

    public MM_RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw from the current width and height, so a resized view clips
        // correctly. The clip must come before super.onDraw to confine the image.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
