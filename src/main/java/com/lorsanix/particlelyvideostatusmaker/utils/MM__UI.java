/*
 * Converts design pixels to screen pixels, scaling x values by widthPixels/1080 and y values by
 * heightPixels/1920, then writes them into a view's layout params, margins or padding. The size
 * setters get params through params(), which supplies wrap-content params when a view has none.
 * The margin setters act only when the view already has margin params, and otherwise do nothing.
 */
package com.lorsanix.particlelyvideostatusmaker.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views from a 1080 x 1920 design: widths scale with the screen width, heights with the
 * screen height.
 */
public class MM__UI {

    public static void setHeightWidth(Context context, View view, int width, int height) {
        ViewGroup.LayoutParams params = params(view);
        params.width = scaleWidth(context, width);
        params.height = scaleHeight(context, height);
        view.setLayoutParams(params);
    }

    public static void setHeight(Context context, View view, int height) {
        ViewGroup.LayoutParams params = params(view);
        params.height = scaleHeight(context, height);
        view.setLayoutParams(params);
    }

    public static void setWidth(Context context, View view, int width) {
        ViewGroup.LayoutParams params = params(view);
        params.width = scaleWidth(context, width);
        view.setLayoutParams(params);
    }

    /**
     * Both sides follow the screen width, so the view keeps its design proportions.
     */
    public static void setHeightWidthAsWidth(Context context, View view, int width, int height) {
        ViewGroup.LayoutParams params = params(view);
        params.width = scaleWidth(context, width);
        // The height uses the width scale too. A 1080 x 540 design on a 720 px wide screen becomes
        // 720 x 360, whatever the screen height.
        params.height = scaleWidth(context, height);
        view.setLayoutParams(params);
    }

    public static void setMargins(Context context, View view, int left, int top, int right, int bottom) {
        // Margins are changed in place rather than through setLayoutParams, so requestLayout is
        // needed for them to take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(scaleWidth(context, left),
                    scaleHeight(context, top), scaleWidth(context, right), scaleHeight(context, bottom));
            view.requestLayout();
        }
    }

    public static void setMarginRight(Context context, View view, int right) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin = scaleWidth(context, right);
            view.requestLayout();
        }
    }

    public static void setPadding(Context context, View view, int left, int top, int right, int bottom) {
        view.setPadding(scaleWidth(context, left), scaleHeight(context, top),
                scaleWidth(context, right), scaleHeight(context, bottom));
    }

    private static int scaleWidth(Context context, int value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Multiplies before dividing to keep integer precision. For example, 540 on a 720 px wide
        // screen gives 540*720/1080 = 360. Results are truncated toward zero.
        return value * metrics.widthPixels / 1080;
    }

    private static int scaleHeight(Context context, int value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Same rule against 1920. For example, 100 on a 1280 px tall screen gives 100*1280/1920 =
        // 66, truncated from 66.67.
        return value * metrics.heightPixels / 1920;
    }

    // A view inflated without a parent has no params yet; it gets wrap-content ones to size.
    private static ViewGroup.LayoutParams params(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view.getLayoutParams();
    }
}
