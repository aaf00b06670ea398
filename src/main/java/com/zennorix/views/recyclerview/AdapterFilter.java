/*
 * Decides per item whether it passes, with subclasses supplying the test against the currently
 * stored filter value. filter stores a new value and, once an adapter is attached through
 * setAdapter, asks that adapter to reprocess its data; setFilter only stores the value.
 */
package com.zennorix.views.recyclerview;

import com.zennorix.operations.NullEmptyOpKt;

public abstract class AdapterFilter<Obj, Filter> {
    protected Filter mFilter;
    protected ARVAdapter<Obj, ?, ?> mAdapter;

    public AdapterFilter() {
    }

    public AdapterFilter(Filter initialFilter) {
        this.mFilter = initialFilter;
    }

    public AdapterFilter<Obj, Filter> setAdapter(ARVAdapter<Obj, ?, ?> adapter) {
        this.mAdapter = adapter;
        return this;
    }

    public boolean isCorrectData(Obj obj) {
        // When NullEmptyOpKt.ifNullLog reports true, the item fails without calling the subclass
        // test.
        return !NullEmptyOpKt.ifNullLog(obj) && isCorrectDataInternal(obj, this.mFilter);
    }

    protected abstract boolean isCorrectDataInternal(Obj obj, Filter filter);


    public AdapterFilter<Obj, Filter> setFilter(Filter filter) {
        this.mFilter = filter;

        return this;
    }

    public AdapterFilter<Obj, Filter> filter(Filter filter) {
        this.mFilter = filter;
        if (mAdapter != null) mAdapter.processData();
        return this;
    }
}
