/*
 * Supplies square, rounded image cells to a draggable grid from the dynamicgrid library. The base
 * class holds the items and the column count, and getView turns each item's toString() into a
 * Glide load source. Cell size is fixed from the screen width read once in the constructor.
 */
package com.lorsanix.particlelyvideostatusmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsanix.particlelyvideostatusmaker.MM_RoundedImageView;
import com.lorsanix.particlelyvideostatusmaker.R;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class MM_ReArengeAdapter extends BaseDynamicGridAdapter {
    Context mContext;
    public static String st = "r";
    int h,w;

    public MM_ReArengeAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        mContext = context;
        // Screen width in pixels, read only here. Every holder created later sizes its cell from
        // this stored value.
        w = mContext.getResources().getDisplayMetrics().widthPixels;
        h = mContext.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheeseViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.mm_row_rearranged_images, null);
            holder = new CheeseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CheeseViewHolder) convertView.getTag();
        }
        // Any item type works, provided its toString() is a path or URI that Glide can load.
        holder.build(getItem(position).toString());
        return convertView;
    }

    private class CheeseViewHolder {
        MM_RoundedImageView img_images;
        FrameLayout fmMain;
        View view;
        TextView textView;

        CheeseViewHolder(View view) {
            img_images = view.findViewById(R.id.im_images);
            fmMain = view.findViewById(R.id.item_frame);
            // Rounds the image's corners with a radius of 20 before any image is loaded into it.
            img_images.setCornerRadius(20);
            this.view = view;
            // Cell side is 490 px per 1080 px of width. A 1080 px screen gives 490, and a 720 px
            // screen gives 490*720/1080 = 326 after integer division. LinearLayout params are read
            // correctly only if fmMain's parent is a LinearLayout.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(490 * w / 1080, 490 * w / 1080);
            fmMain.setLayoutParams(param);
        }

        void build(String images) {
            Glide.with(mContext).load(images).into(img_images);
        }

        void setText(String text) {
        }
    }
}
