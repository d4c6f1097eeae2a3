/*
 * Binds a list of MM_MagicalVideo items to a row of thumbnails loaded with Glide, and passes the
 * tapped adapter position to the RVClickListener supplied at construction. The index in selected
 * picks one tile to show the image from a "press" folder beside its normal file. Calling
 * setSelected stores a new index and rebinds all rows, so the highlight moves in one step.
 */
package com.lorsanix.particlelyvideostatusmaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorsanix.particlelyvideostatusmaker.R;
import com.lorsanix.particlelyvideostatusmaker.selectaudio.MM_MagicalVideo;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;
import com.lorsanix.particlelyvideostatusmaker.utils.RVClickListener;

import java.util.ArrayList;

public class MM_SubCategoryAdapter extends RecyclerView.Adapter<MM_SubCategoryAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<MM_MagicalVideo> videoList;
    /**
     * Highlighted index. It starts at 0, so the first tile is highlighted before any setSelected
     * call.
     */
    private int selected=0;
    private RVClickListener clickListener;

        public MM_SubCategoryAdapter(Context mContext, ArrayList<MM_MagicalVideo> videoList, RVClickListener clickListener) {
            this.mContext = mContext;
            this.videoList = videoList;
            this.clickListener = clickListener;
        }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mm_card_subcategory, parent, false);


        final MyViewHolder myViewHolder=new MyViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is looked up at tap time, so a holder that has been rebound to
                // another row reports that row.
                clickListener.onItemClick(myViewHolder.getPosition());
            }
        });
        return myViewHolder;

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MM_MagicalVideo album = videoList.get(position);
        String path = album.getPath();
        if (position==selected){

            // the selected item shows the image from the "press" subfolder
            int i = path.lastIndexOf('/');
            // The press image path is built by inserting "/press/" before the file name. "d/e.png"
            // becomes "d/press/e.png". If the path has no '/', i is -1 and substring(0, -1)
            // throws.
            String path2 =path.substring(0, i );
            String fileName = path.substring(i+1);
            String finalPath = TextUtils.concat(path2, "/press/", fileName).toString();
            Glide.with(mContext).load(finalPath).into(holder.thumbnail);
            Log.e("PATHHHH",finalPath);



        }else{



            Glide.with(mContext).load(path).into(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }


    public void setSelected(int pos){
        selected=pos;
        // Rebinding every row lets the old selection return to its normal image and the new one
        // switch to its press image.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row gets its own view type, so RecyclerView never hands a holder from one position
        // to another.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
       ImageView thumbnail;

        MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            // Height is 90 px per 1080 px of screen width. A 720 px screen gives 720*90/1080 = 60
            // px, and integer division drops any fraction.
            int height = (mContext.getResources().getDisplayMetrics().widthPixels) * 90 / 1080;
            thumbnail.getLayoutParams().height = height;
            MM__UI.setMargins(mContext, thumbnail, 13, 0, 13, 0);

        }
    }
}
