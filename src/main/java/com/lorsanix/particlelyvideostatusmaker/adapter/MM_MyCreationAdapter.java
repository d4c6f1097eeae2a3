/*
 * Lists saved video files in a RecyclerView, one card per path, with a Glide thumbnail and the
 * file name minus ".mp4". Tapping a card's main layout calls itemClick on the hosting
 * MM_MyCreationActivity with the position bound at that time. The adapter therefore works only
 * when its context is that activity. The item count adds the size of a native-ad list to the
 * number of videos. That list is private, the constructor creates it empty, and nothing in this
 * class adds to it.
 */
package com.lorsanix.particlelyvideostatusmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.NativeAd;
import com.lorsanix.particlelyvideostatusmaker.MM_MyCreationActivity;
import com.lorsanix.particlelyvideostatusmaker.R;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MM_MyCreationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<NativeAd> mAdItems;
    private ArrayList<String> videoFilterList;

    public MM_MyCreationAdapter(Context context, ArrayList<String> videoList) {
        this.mContext = context;
        this.videoList = videoList;
        // Both fields refer to the same list object, so the count taken from videoFilterList and
        // the paths read from videoList stay in step.
        videoFilterList = videoList;

        mAdItems = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mm_item_mycreation, parent, false);


        final MyViewHolder myViewHolder = new MyViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return myViewHolder;

    }

    private ArrayList<String> videoList;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        // Every ".mp4" in the file name is removed, so "/m/trip.mp4" gives "trip".
        final String VideoName = new File(videoList.get(position)).getName().replace(".mp4","");
        ((MyViewHolder) holder).tvName.setText(VideoName);

        // Holders are cast to MyViewHolder because onCreateViewHolder creates only that type,
        // whatever the view type.
        Glide.with(mContext).load(new File(videoList.get(position))).apply(new RequestOptions().centerCrop()).into(((MyViewHolder) holder).ivThumb);
        ((MyViewHolder) holder).relMain.setOnClickListener(new View.OnClickListener() {
            // The position captured here is the one bound at this time, and itemClick receives it
            // on tap. If mContext is not an MM_MyCreationActivity, the cast throws
            // ClassCastException.
            @Override
            public void onClick(View v) {
                ((MM_MyCreationActivity)mContext).itemClick(position);
            }
        });



    }



    @Override
    public int getItemCount() {
        // While mAdItems is empty, this equals the number of video paths.
        return videoFilterList.size() + mAdItems.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relMain;
        private ImageView ivThumb;
        private TextView tvName;

        private ImageView iv_down;
        private LinearLayout linear_bottom,linear_bottominside;

        MyViewHolder(View view) {
            super(view);
            relMain = view.findViewById(R.id.relMain);
            ivThumb = view.findViewById(R.id.iv_thumb);
            tvName = view.findViewById(R.id.txt_file);
            iv_down = view.findViewById(R.id.iv_down);
            linear_bottom = view.findViewById(R.id.linear_bottom);
            linear_bottominside = view.findViewById(R.id.linear_bottom_inside);

            // Sizes the card, both bottom bars and the iv_down view through MM__UI with fixed
            // numbers. relMain also gets a margin of 20 on every side.
            MM__UI.setHeightWidth(mContext,relMain,484,700);
            MM__UI.setMargins(mContext,relMain,20,20,20,20);

            MM__UI.setHeight(mContext,linear_bottom,80);
            MM__UI.setHeight(mContext,linear_bottominside,80);
            MM__UI.setHeightWidth(mContext,iv_down,120,120);


        }
    }
}
