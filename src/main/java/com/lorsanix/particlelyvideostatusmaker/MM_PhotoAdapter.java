/*
 * Binds image files to a grid. Each cell is a third of the screen width and shows its file
 * center-cropped through Glide, plus a mark view that is visible only while the file's path is in
 * MM_PhotoSelectionActivity.selectedImages. The selection is read at bind time, so marks change
 * only when the grid rebinds after the selection changes.
 */
package com.lorsanix.particlelyvideostatusmaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo grid of one folder: a square thumbnail per image, marked while it is picked.
 */
public class MM_PhotoAdapter extends BaseAdapter {
    private ArrayList<File> files;
    private Context context;

    public MM_PhotoAdapter(ArrayList<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mm_item_photo, parent, false);
            // Square cells of width/3, e.g. 1080 px wide gives 360 x 360. They are set only on a
            // fresh view, because a recycled view keeps its params.
            int size = context.getResources().getDisplayMetrics().widthPixels / 3;
            convertView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        }
        File file = files.get(position);
        Glide.with(context).load(file).apply(new RequestOptions().centerCrop()).into((ImageView) convertView.findViewById(R.id.iv_photo));
        // The mark is set on every bind, both ways, because a recycled view still carries the
        // previous file's state.
        convertView.findViewById(R.id.iv_mark).setVisibility(
                MM_PhotoSelectionActivity.selectedImages.contains(file.toString()) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
