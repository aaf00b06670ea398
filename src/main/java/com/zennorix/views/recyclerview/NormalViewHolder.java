/*
 * A plain view holder that only wraps an item view and adds no state.
 */
package com.zennorix.views.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NormalViewHolder extends RecyclerView.ViewHolder {
    public NormalViewHolder(View itemView) {
        super(itemView);
    }
}
