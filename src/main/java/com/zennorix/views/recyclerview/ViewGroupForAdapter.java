/*
 * Row views implement this to fill themselves from a holder's data and state.
 */
package com.zennorix.views.recyclerview;

public interface ViewGroupForAdapter<T, S> {
    void onBindViewHolder(AdvancedViewHolder<T, ? extends ViewGroupForAdapter<T, S>, S> viewHolder);
}
