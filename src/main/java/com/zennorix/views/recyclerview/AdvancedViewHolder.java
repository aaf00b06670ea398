/*
 * Holds one row view that implements ViewGroupForAdapter, together with its adapter, bound item,
 * expanded flag and state object. This class never assigns the bound item, flag or state; it only
 * exposes them through getters.
 */
package com.zennorix.views.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AdvancedViewHolder<T, V extends ViewGroupForAdapter<T, S>, S> extends RecyclerView.ViewHolder {
    final ARVAdapter<T, V, S> mAdapter;

    T mData;

    boolean mIsExpanded;

    S mState;

    final V mViewGroupForAdapter;


    public AdvancedViewHolder(V viewGroupForAdapter, ARVAdapter<T, V, S> adapter) {
        // The cast requires the passed object to also be a View; otherwise construction throws
        // ClassCastException.
        super((View) viewGroupForAdapter);
        mAdapter = adapter;
        mViewGroupForAdapter = viewGroupForAdapter;
    }

    public T getData() {
        return mData;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public S getState() {
        return mState;
    }

    public ARVAdapter<T, V, S> getAdapter() {
        return mAdapter;
    }
}
