// Stand-in for DynamicGrid's BaseDynamicGridAdapter (the library is not served by a registry): a
// BaseAdapter over its own copy of the items, which DynamicGridView reorders in place.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Object> items = new ArrayList<>();

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        // A null list gives an empty grid.
        if (items != null) {
            this.items.addAll(items);
        }
    }

    // The live list: changes show after notifyDataSetChanged().
    public List<Object> getItems() {
        return items;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
