/*
 * Shows audio category thumbnails, loading each image with Glide from the path of an
 * MM_MagicalVideo and marking one position as selected. A click on an item passes its adapter
 * position to the RVClickListener. setSelected stores a new position and redraws every item, so
 * the selected one loads its image from a "press" subfolder and the others load their plain path.
 */
package com.lorsanix.particlelyvideostatusmaker.selectaudio;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorsanix.particlelyvideostatusmaker.R;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;
import com.lorsanix.particlelyvideostatusmaker.utils.RVClickListener;

import java.util.ArrayList;

public class MM_MagicaAudioCategotyAdapter extends RecyclerView.Adapter<MM_MagicaAudioCategotyAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<MM_MagicalVideo> videoList;
    private RVClickListener clickListener;
    /**
     * Starts at 0, so the first item is drawn as selected until setSelected is called.
     */
    private int selected = 0;

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            // Thumbnail height scales with screen height against a 1920-pixel reference: 1920 px
            // gives 90, and 1080 px gives 50 after integer division (97200 / 1920 = 50.6).
            int height = mContext.getResources().getDisplayMetrics().heightPixels;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, height * 90 / 1920);
            thumbnail.setLayoutParams(params);
            MM__UI.setMargins(mContext, thumbnail, 30, 0, 5, 0);
        }
    }

    public MM_MagicaAudioCategotyAdapter(Context mContext, ArrayList<MM_MagicalVideo> videoList, RVClickListener clickListener) {
        this.mContext = mContext;
        this.videoList = videoList;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mm_card_cat, parent, false);
        final MyViewHolder myViewHolder = new MyViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at click time instead of capturing an index, so the
                // reported position follows rebinding.
                clickListener.onItemClick(myViewHolder.getPosition());
            }
        });
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String url = videoList.get(position).getPath();
        if (position == selected) {
            // The selected item loads its image from the "press" subfolder
            int i = url.lastIndexOf('/');
            url = TextUtils.concat(url.substring(0, i), "/press/", url.substring(i + 1)).toString();
            Glide.with(mContext).load(url)
                    .into(holder.thumbnail);
            Log.e("PATHHHH", url);
        } else {
            Glide.with(mContext).load(url)
                    .into(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * notifyDataSetChanged rebinds every item, so both the old and the new selection redraw.
     */
    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
