/*
 * bind does nothing unless a holder overrides it; every holder must write onViewRecycled, but
 * nothing in this class calls it.
 */
package com.dalvanix.weather.forecast.realtime.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A holder that binds itself to the item at a position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position) {
    }

    protected abstract void onViewRecycled();
}
