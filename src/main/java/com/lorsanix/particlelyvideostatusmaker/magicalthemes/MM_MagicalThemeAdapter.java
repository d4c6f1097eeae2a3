/*
 * Shows theme cards, each with a Glide-loaded thumbnail and a name, and filters them by a
 * case-insensitive substring of the name. themeList holds the full set and themeFilterList the
 * shown subset. Binding and item counts read only the subset. The filter searches the full list on
 * a worker thread and publishes the new subset on the main thread, so a later query never narrows
 * an earlier result.
 */
package com.lorsanix.particlelyvideostatusmaker.magicalthemes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorsanix.particlelyvideostatusmaker.R;
import com.lorsanix.particlelyvideostatusmaker.models.MM_MagicalData;

import java.util.ArrayList;

/**
 * Theme cards, a thumbnail and the name each, filterable by name.
 */
public class MM_MagicalThemeAdapter extends RecyclerView.Adapter<MM_MagicalThemeAdapter.MyViewHolder> implements Filterable {
    private Context mContext;
    private ArrayList<MM_MagicalData> themeList;
    /**
     * Starts as the same list object as themeList, so the full list shows until a filter runs.
     */
    private ArrayList<MM_MagicalData> themeFilterList;

    public MM_MagicalThemeAdapter(Context mContext, ArrayList<MM_MagicalData> themeList) {
        this.mContext = mContext;
        this.themeList = themeList;
        this.themeFilterList = themeList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mm_item_mycreation, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MM_MagicalData theme = themeFilterList.get(position);
        holder.txtName.setText(theme.getName());
        Glide.with(mContext).load(theme.getPath()).apply(new RequestOptions().centerCrop()).into(holder.ivThumb);
    }

    @Override
    public int getItemCount() {
        return themeFilterList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Query and names are both lower-cased, so e.g. "Snow" matches "snow fall". A null
                // constraint would throw here.
                String query = constraint.toString().toLowerCase();
                ArrayList<MM_MagicalData> filtered = new ArrayList<>();
                for (MM_MagicalData theme : themeList) {
                    if (theme.getName().toLowerCase().contains(query)) {
                        filtered.add(theme);
                    }
                }
                FilterResults results = new FilterResults();
                // An empty query publishes themeList itself rather than the empty-query copy, so
                // the shown list points back to the original.
                results.values = query.isEmpty() ? themeList : filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown subset wholesale, then redraws every card, because positions
                // may all have shifted.
                themeFilterList = (ArrayList<MM_MagicalData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the thumbnail and name views, found once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivThumb;
        private TextView txtName;

        MyViewHolder(View view) {
            super(view);
            ivThumb = view.findViewById(R.id.iv_thumb);
            txtName = view.findViewById(R.id.txt_file);
        }
    }
}
