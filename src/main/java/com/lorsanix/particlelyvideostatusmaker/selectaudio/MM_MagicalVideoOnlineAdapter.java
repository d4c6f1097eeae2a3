/*
 * Adapter that lists MM_MagicalVideo rows by title and supports a case-insensitive title filter.
 * It holds the full list and the currently shown list. Rows are bound from the shown list, while a
 * tap reports the entry's index in the full list through RVClickListener.
 */
package com.lorsanix.particlelyvideostatusmaker.selectaudio;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsanix.particlelyvideostatusmaker.R;
import com.lorsanix.particlelyvideostatusmaker.utils.MM__UI;
import com.lorsanix.particlelyvideostatusmaker.utils.RVClickListener;

import java.util.ArrayList;

public class MM_MagicalVideoOnlineAdapter extends RecyclerView.Adapter<MM_MagicalVideoOnlineAdapter.MyViewHolder> implements Filterable {
    private Context mContext;
    private ArrayList<MM_MagicalVideo> videoList;
    /**
     * The list actually displayed; it is swapped for the filter's result on each publishResults.
     */
    private ArrayList<MM_MagicalVideo> videoFilterList;
    private RVClickListener clickListener;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivPlay;

        private LinearLayout linearMain;
        private View divider;
        private ImageView ivThumb;

        MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.txt_song_name);
            ivPlay = view.findViewById(R.id.iv_play);
            ivThumb = view.findViewById(R.id.iv_music);
            linearMain = view.findViewById(R.id.rrText);
            divider = view.findViewById(R.id.divider);

        }
    }


    /**
     * Both fields start as the caller's own list object, so until a filter runs, changes to that
     * list show here directly.
     */
    public MM_MagicalVideoOnlineAdapter(Context mContext, ArrayList<MM_MagicalVideo> videoRVList, RVClickListener clickListener) {
        this.mContext = mContext;
        this.videoList = videoRVList;
        this.videoFilterList = videoRVList;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mm_item_list_music, viewGroup, false);
        final MyViewHolder myViewHolder = new MyViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = myViewHolder.getPosition();
                // A row whose layout is still pending has no position yet.
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // Converts a shown position back to the full-list index. For example, with full
                // list [A, B, C] and only C shown, tapping row 0 reports 2.
                clickListener.onItemClick(videoList.indexOf(videoFilterList.get(index)));
            }
        });
        return myViewHolder;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // The filter's worker thread builds a list of its own; videoFilterList changes only
                // in publishResults, on the main thread.
                ArrayList<MM_MagicalVideo> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    filteredList = videoList;
                } else {
                    for (MM_MagicalVideo row : videoList) {
                        String name = row.getTitle();
                        if (name.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                videoFilterList = (ArrayList<MM_MagicalVideo>) filterResults.values;
                // Redraws every row, since the whole shown list may have changed.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Positions here index the filtered list, not the full one.
        String path = videoFilterList.get(position).getPath();
        String name = videoFilterList.get(position).getTitle();
        boolean isOnline = videoFilterList.get(position).isOnline();

        holder.tvName.setText(name);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int sH = mContext.getResources().getDisplayMetrics().heightPixels;
        // Row, divider and icon sizes and margins are set through MM__UI on every bind, using the
        // numbers given here.
        MM__UI.setHeightWidthAsWidth(mContext, holder.linearMain, 1020, 165);
        MM__UI.setHeightWidthAsWidth(mContext, holder.divider, 1020, 2);
        MM__UI.setHeightWidthAsWidth(mContext, holder.ivPlay,90, 90);
        MM__UI.setHeightWidthAsWidth(mContext, holder.ivThumb,106, 106);
        MM__UI.setMargins(mContext,holder.ivThumb,0,0,30,0);
        MM__UI.setMargins(mContext,holder.ivPlay,30,0,0,0);


    }


    @Override
    public int getItemCount() {
        // Counts only the rows currently shown after filtering.
        return videoFilterList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


}
