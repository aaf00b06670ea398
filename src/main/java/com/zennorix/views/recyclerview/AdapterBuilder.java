/*
 * Collects adapter configuration through chained setters, each storing one option on a
 * package-private field and returning the same builder. Every stored value is then passed, in a
 * fixed argument order, to an ARVAdapter constructor. Flags left untouched stay false, the count
 * stays 0, and unset views, listeners, comparators and state stay null. Only the item-creation
 * callback is fixed at construction; the other options may be set in any order, and the last call
 * for an option wins. The three build methods differ only in whether a list, an array or no
 * initial data comes before the shared arguments.
 */
package com.zennorix.views.recyclerview;

import android.view.View;

import com.zennorix.operations.NullEmptyOpKt;

import java.util.Comparator;
import java.util.List;

public class AdapterBuilder<T, V extends ViewGroupForAdapter<T, S>, S> {
    /**
     * Only field set by the constructor and the only final one; every build call passes it first,
     * after any initial data.
     */
    final ARVAdapter.ItemCreation<V> mOnCreateItemViewListener;
    ARVAdapter.DataLoader<T,V,S> mDataLoader;

    /**
     * Holds the exact varargs array given to filter, so a later filter call replaces the whole set
     * rather than adding to it; it is null until filter is called.
     */
    AdapterFilter<T, ?>[] mAdapterFilters;
    boolean mIsHidingHeaderOnEmptyData;
    boolean mIsHidingFooterOnEmptyData;
    boolean mIsHidingHeaderOnLoadingData;
    boolean mIsHidingFooterOnLoadingData;
    boolean mIsHidingProgressWheel;
    boolean mIsNotLoadingDataAfterAdapterCreation;
    boolean mIsHavingDetails;
    boolean mIsHavingGroupHeader;
    boolean mIsGroupCollapsible;

    View mViewHeader, mViewFooter, mViewError, mViewEmpty, mViewInitial;
    ARVAdapter.OnItemClickListener<T, V> mOnItemClickListener;
    /**
     * Used together with mIsHavingDetails; isHavingCollapsibleDetails is the only method that sets
     * either of them.
     */
    int mCountDefaultExpandedDetails;
    ARVAdapter.Grouper<T> mGrouper;
    /**
     * Stays null when only the one-argument group overload is used.
     */
    Comparator<ARVAdapter<T, V, S>.Group> mComparatorGroup;
    Comparator<T> mComparatorData;
    S mState;

    public AdapterBuilder(ARVAdapter.ItemCreation<V> onItemCreation) {
        this.mOnCreateItemViewListener = onItemCreation;
    }

    public AdapterBuilder<T, V, S> hideProgressWheel() {
        this.mIsHidingProgressWheel = true;
        return this;
    }

    public AdapterBuilder<T, V, S> setDataLoader(ARVAdapter.DataLoader<T, V, S> dataLoader) {
        this.mDataLoader = dataLoader;
        return this;
    }

    public AdapterBuilder<T, V, S> setState(S state) {
        this.mState = state;
        return this;
    }

    public AdapterBuilder<T, V, S> setInitialView(View viewInitial) {
        this.mViewInitial = viewInitial;
        return this;
    }

    public AdapterBuilder<T, V, S> doNotLoadDataAfterCreation() {
        this.mIsNotLoadingDataAfterAdapterCreation = true;
        return this;
    }

    public AdapterBuilder<T, V, S> hideHeaderOnLoadingData() {
        this.mIsHidingHeaderOnLoadingData = true;
        return this;
    }

    public AdapterBuilder<T, V, S> hideFooterOnLoadingData() {
        this.mIsHidingFooterOnLoadingData = true;
        return this;
    }

    public AdapterBuilder<T, V, S> hideHeaderOnEmptyData() {
        this.mIsHidingHeaderOnEmptyData = true;
        return this;
    }

    public AdapterBuilder<T, V, S>  hideFooterOnEmptyData() {
        this.mIsHidingFooterOnEmptyData = true;
        return this;
    }

    /**
     * Turns details on and records the count in one step, so the count cannot be set without
     * enabling details; the count is not range-checked, and a negative value such as -1 is stored
     * unchanged.
     */
    public AdapterBuilder<T, V, S>  isHavingCollapsibleDetails(int countDetailsShownByDefault) {
        this.mIsHavingDetails = true;
        this.mCountDefaultExpandedDetails = countDetailsShownByDefault;
        return this;
    }

    /**
     * Always enables the group header; the argument only chooses whether groups can collapse.
     */
    public AdapterBuilder<T, V, S>  containGroupHeader(boolean isCollapsible) {
        this.mIsHavingGroupHeader = true;
        this.mIsGroupCollapsible = isCollapsible;
        return this;
    }

    @SafeVarargs
    public final AdapterBuilder<T, V, S> filter(AdapterFilter<T, ?>... adapterFilters) {
        this.mAdapterFilters = adapterFilters;
        return this;
    }

    public AdapterBuilder<T, V, S>  setEmptyView(View viewOnEmpty) {
        this.mViewEmpty = viewOnEmpty;
        return this;
    }

    public AdapterBuilder<T, V, S>  setHeader(View viewHeader) {
        this.mViewHeader = viewHeader;
        return this;
    }

    public AdapterBuilder<T, V, S>  setFooter(View viewFooter) {
        this.mViewFooter = viewFooter;
        return this;
    }

    public AdapterBuilder<T, V, S>  setErrorView(View viewError) {
        this.mViewError = viewError;
        return this;
    }

    public AdapterBuilder<T, V, S>  setOnItemClickListener(ARVAdapter.OnItemClickListener<T, V> onItemClickListener) {
        // When NullEmptyOpKt.ifNullLog reports true, the builder is returned unchanged, so a
        // listener set by an earlier call stays in place.
        if (NullEmptyOpKt.ifNullLog(onItemClickListener)) return this;

        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    public AdapterBuilder<T, V, S>  group(ARVAdapter.Grouper<T> grouper, Comparator<ARVAdapter<T, V, S>.Group> groupComparator) {
        this.mGrouper = grouper;
        this.mComparatorGroup = groupComparator;
        return this;
    }

    /**
     * Replaces only the grouper; a group comparator stored by an earlier two-argument call is
     * kept, not cleared.
     */
    public AdapterBuilder<T, V, S>  group(ARVAdapter.Grouper<T> grouper) {
        this.mGrouper = grouper;
        return this;
    }

    public AdapterBuilder<T, V, S>  sortItem(Comparator<T> comparator) {
        this.mComparatorData = comparator;
        return this;
    }

    /**
     * Creates a new adapter on each call from the fields' current values, so one builder can build
     * several adapters, and later setter calls do not reassign what was already passed.
     */
    public ARVAdapter<T, V,S> build() {
        return new ARVAdapter<>(
                mOnCreateItemViewListener,
                mViewHeader, mViewFooter, mViewError, mViewEmpty, mViewInitial,
                mOnItemClickListener,
                mGrouper, mComparatorGroup,
                mComparatorData,
                mAdapterFilters,
                mIsHavingGroupHeader, mIsGroupCollapsible, mIsHavingDetails,
                mIsHidingHeaderOnEmptyData, mIsHidingFooterOnEmptyData,
                mIsHidingHeaderOnLoadingData, mIsHidingFooterOnLoadingData,
                mIsHidingProgressWheel,
                mIsNotLoadingDataAfterAdapterCreation,
                mCountDefaultExpandedDetails,
                mDataLoader,
                mState
        );
    }

    /**
     * Same arguments as build(), with the list passed first as initial data; this method makes no
     * copy or null check.
     */
    public ARVAdapter<T, V,S> build(List<T> list) {
        return new ARVAdapter<>(
                list,
                mOnCreateItemViewListener,
                mViewHeader, mViewFooter, mViewError, mViewEmpty, mViewInitial,
                mOnItemClickListener,
                mGrouper, mComparatorGroup,
                mComparatorData,
                mAdapterFilters,
                mIsHavingGroupHeader, mIsGroupCollapsible, mIsHavingDetails,
                mIsHidingHeaderOnEmptyData, mIsHidingFooterOnEmptyData,
                mIsHidingHeaderOnLoadingData, mIsHidingFooterOnLoadingData,
                mIsHidingProgressWheel,
                mIsNotLoadingDataAfterAdapterCreation,
                mCountDefaultExpandedDetails,
                mDataLoader,
                mState
        );
    }

    /**
     * Array counterpart of build(List); the array reference goes to the adapter as given.
     */
    public ARVAdapter<T, V,S> build(T[] array) {
        return new ARVAdapter<>(
                array,
                mOnCreateItemViewListener,
                mViewHeader, mViewFooter, mViewError, mViewEmpty, mViewInitial,
                mOnItemClickListener,
                mGrouper, mComparatorGroup,
                mComparatorData,
                mAdapterFilters,
                mIsHavingGroupHeader, mIsGroupCollapsible, mIsHavingDetails,
                mIsHidingHeaderOnEmptyData, mIsHidingFooterOnEmptyData,
                mIsHidingHeaderOnLoadingData, mIsHidingFooterOnLoadingData,
                mIsHidingProgressWheel,
                mIsNotLoadingDataAfterAdapterCreation,
                mCountDefaultExpandedDetails,
                mDataLoader,
                mState
        );
    }
}
