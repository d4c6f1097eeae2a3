/*
 * Supplies an AdapterView with rows built from a list of file paths, each showing a centre-cropped
 * Glide thumbnail of the file and its name. getView inflates a row only when no recycled view is
 * offered. It caches the found children in a ViewHolder stored as the view's tag, then fills them
 * through setData. setView runs once per newly inflated row to find and size the children, while
 * setData runs on every getView call.
 */
package com.lorsanix.particlelyvideostatusmaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorsanix.particlelyvideostatusmaker.R;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;

import java.io.File;
import java.util.ArrayList;

public class MM_DataAdapter extends BaseAdapter {



    /**
     * File paths shown by the rows. getCount, getItem and setData all read this one list, which is
     * kept by reference rather than copied.
     */
    private ArrayList<String> list;
    private Context context;

    public MM_DataAdapter(ArrayList<String> filemList, Context context) {
        this.list = filemList;
        this.context = context;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout root's layout attributes are not resolved
            // against the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.mm_item_mycreation, null);
            setView(convertView, holder);
            convertView.setTag(holder);
        } else {
            // Recycled rows already carry their ViewHolder as the tag, so no child lookups are
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        setData(holder, position);


        return convertView;
    }


    class ViewHolder {

        public View relMain;
        public ImageView iv_thumb;
        public View iv_down;
        private LinearLayout linear_bottom;
        private LinearLayout linear_bottominside;
        public TextView txt_file;
    }

    private void setView(View convertView, final ViewHolder holder) {

        holder.relMain = convertView.findViewById(R.id.relMain);
        holder.iv_thumb = convertView.findViewById(R.id.iv_thumb);
        holder.iv_down = convertView.findViewById(R.id.iv_down);
        holder.linear_bottom = convertView.findViewById(R.id.linear_bottom);
        holder.linear_bottominside = convertView.findViewById(R.id.linear_bottom_inside);

        MM__UI.setHeightWidth(context,holder.relMain,500,720);
        MM__UI.setHeight(context,holder.linear_bottom,103);
        MM__UI.setHeight(context,holder.linear_bottominside,82);
        MM__UI.setHeightWidth(context,holder.iv_down,100,100);
        MM__UI.setMargins(context,holder.iv_thumb,3,1,3,22);


        holder.iv_thumb = convertView.findViewById(R.id.iv_thumb);
        holder.txt_file = convertView.findViewById(R.id.txt_file);
        // The typeface is created from assets for each newly inflated row and is not shared across
        // rows.
        holder.txt_file.setTypeface(Typeface.createFromAsset(context.getAssets(), "Montserrat-Regular.ttf"));

    }
    private void setData(final ViewHolder holder, final int position) {

        Glide.with(context).load(new File(list.get(position))).apply(new RequestOptions().centerCrop()).into(holder.iv_thumb);
        // Shows the file name with every ".mkv" removed, so "/x/clip.mkv" shows as "clip". Names
        // with other extensions keep them.
        holder.txt_file.setText(new File(list.get(position)).getName().replace(".mkv",""));
        Log.d("musicPath",list.get(position));
    }

}
