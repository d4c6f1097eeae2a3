package com.lorsanix.particlelyvideostatusmaker.utils;

/**
 * Row click callback of the app's RecyclerView adapters.
 */
public interface RVClickListener {
    /**
     * Gets the position of the tapped row.
     */
    void onItemClick(int position);
}
