/*
 * Binds a list of MM_MagicalData items to thumbnail tiles loaded with Glide from each item's path,
 * and sends the tapped adapter position to the RVClickListener given to the constructor. The
 * selected index picks one tile whose image is read from a "press" folder alongside its normal
 * file. setSelected updates that index and rebinds all rows, so only the new tile shows its press
 * image.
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
import com.lorsanix.particlelyvideostatusmaker.models.MM_MagicalData;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;
import com.lorsanix.particlelyvideostatusmaker.utils.RVClickListener;

import java.util.ArrayList;

public class MM_ThemeSubCategoryAdapter extends RecyclerView.Adapter<MM_ThemeSubCategoryAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<MM_MagicalData> videoList;
    /**
     * Index of the tile drawn with its press image. It starts at 0, so the first item is marked
     * until setSelected changes it.
     */
    private int selected=0;
    private RVClickListener clickListener;

        public MM_ThemeSubCategoryAdapter(Context mContext, ArrayList<MM_MagicalData> videoList, RVClickListener clickListener) {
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

                // Position is read at click time rather than creation time, so recycled holders
                // report the row they currently display.
                clickListener.onItemClick(myViewHolder.getPosition());
            }
        });
        return myViewHolder;

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MM_MagicalData album = videoList.get(position);
        String path = album.getPath();
        if (position==selected){

            // the selected item shows the image from the "press" subfolder
            int i = path.lastIndexOf('/');
            // Splits at the last '/' and inserts "press" as a folder. "p/q/r.png" becomes
            // "p/q/press/r.png". A path without '/' gives i = -1, and substring(0, -1) throws.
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
        // Both the old and the new selected tiles change image, so all rows are rebound rather
        // than just one.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type keeps holders from being reused across different
        // positions.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
       ImageView thumbnail;

        MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            // Tile height is 90 px per 1080 px of screen width. On a 1440 px wide screen that is
            // 1440*90/1080 = 120 px.
            int height = (mContext.getResources().getDisplayMetrics().widthPixels) * 90 / 1080;
            thumbnail.getLayoutParams().height = height;
            MM__UI.setMargins(mContext, thumbnail, 10, 0, 10, 0);

        }
    }
}
