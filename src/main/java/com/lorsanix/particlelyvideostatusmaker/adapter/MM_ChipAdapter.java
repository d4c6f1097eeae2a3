/*
 * Binds a list of MM_MagicalVideo items to image tiles. Each tile's path is loaded with Glide, and
 * taps are reported by adapter position to the RVClickListener given at construction. One index,
 * selected, marks the highlighted tile, whose image comes from a "press" folder next to the normal
 * file. setSelected moves the highlight and rebinds every row, so the old tile goes back to its
 * normal image and the new one switches.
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

public class MM_ChipAdapter extends RecyclerView.Adapter<MM_ChipAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<MM_MagicalVideo> videoList;
    /**
     * Index of the highlighted tile. It starts at 0, so the first item is highlighted until
     * setSelected is called.
     */
    private int selected=0;
    private RVClickListener clickListener;

        public MM_ChipAdapter(Context mContext, ArrayList<MM_MagicalVideo> videoList, RVClickListener clickListener) {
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

                // The position is read when the tap happens, not when the holder was created, so a
                // recycled holder reports the row it shows now.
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
            // Splits the path at the last '/'. For "a/b/c.png", path2 is "a/b" and fileName is
            // "c.png", which gives "a/b/press/c.png". A path with no '/' makes i equal -1, and
            // substring(0, -1) then throws.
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
        // A full rebind is needed because both the previous and the new selection change image.
        // Without a notify, the list keeps showing the old highlight.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView reuses a holder
        // only for the same position.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
       ImageView thumbnail;

        MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            // Tile height scales with screen width at 120 px per 1080 px. A 720 px wide screen
            // gives 720*120/1080 = 80 px, with integer division rounding down.
            int height = (mContext.getResources().getDisplayMetrics().widthPixels) * 120 / 1080;
            thumbnail.getLayoutParams().height = height;
            MM__UI.setMargins(mContext, thumbnail, 15, 15, 15, 15);

        }
    }
}
