/*
 * Turns a list of data into the flat row list a RecyclerView shows, adding header, footer,
 * progress, error, empty and initial rows around it. Data goes through filter into mDataFiltered,
 * then buildGroups sorts and groups it, and buildDataItems flattens the groups into mItems as
 * group header, item and detail rows. Every rebuild goes through buildItemsList, which clears
 * mItems and runs a notify callback on the main thread, so mItems alone drives getItemCount,
 * getItemViewType and binding. Clicks on bound rows collapse or expand groups and detail rows by
 * editing mItems in place with range notifications. Rows exist only after buildDataForFirstTime,
 * setData, loadData or setError has run.
 */
package com.zennorix.views.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennorix.CommonKt;
import com.zennorix.IsSame;
import com.zennorix.Kotlin;
import com.zennorix.Logcat;
import com.zennorix.R;
import com.zennorix.operations.CharSequenceOp;
import com.zennorix.operations.NullEmptyOpKt;
import com.zennorix.operations.ThreadOpKt;
import com.zennorix.operations.VariableOpKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * T is the data type, V is the item view, which must also be a View because it is cast to one, and
 * S is a state object handed to each bound data row.
 */
@SuppressWarnings("Convert2Diamond")
public class ARVAdapter<T, V extends ViewGroupForAdapter<T, S>, S> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types, also used as RecyclerView view types: getItemViewType returns a row's mType and
     * onCreateViewHolder switches on it, so each value must stay distinct.
     */
    static final int TYPE_EMPTY_VIEW = 5;
    static final int TYPE_ERROR_VIEW = 6;
    static final int TYPE_INITIAL_VIEW = 8;
    static final int TYPE_PROGRESS_WHEEL = 4;
    /**
     * Header, footer, item, detail and group header types are public because callers read them
     * from BaseItem.mType and from each view's arva_item_type tag.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_COLLAPSIBLE_ITEM = 3;
    public static final int TYPE_GROUP_HEADER = 7;
    public static final int TYPE_ITEM = 0;
    /**
     * Set by setData and never cleared; buildItemsList uses it to show the initial view before any
     * data arrives and the empty view afterwards.
     */
    protected boolean mIsDataSetAtLeastOnce;
    protected final boolean mIsHavingDetails;
    protected final boolean mIsGroupCollapsible;
    protected final boolean mIsHidingHeaderOnEmptyData;
    protected final boolean mIsHidingFooterOnEmptyData;
    protected final boolean mIsHidingProgressWheel;
    protected final boolean mIsHidingHeaderOnLoadingData;
    protected final boolean mIsHidingFooterOnLoadingData;
    protected final DataLoader<T, V, S> mDataLoader;
    /**
     * Read only by buildDataForFirstTime; when true, that method does not start the loader even if
     * one is given.
     */
    protected boolean mIsNotLoadingDataAfterAdapterCreation;
    /**
     * Rebuilt by filter on every processData and sorted in place by buildGroups; it is null
     * whenever mData is null.
     */
    protected List<T> mDataFiltered = new ArrayList<>();
    protected Grouper<T> mGrouper;
    /**
     * True from the list and array constructors, false from the constructor without data, and it
     * picks the branch taken in buildDataForFirstTime.
     */
    protected boolean mIsDataSetDuringAdapterCreation;
    /**
     * Lets the view setters skip rebuilding rows until the first build has happened.
     */
    protected boolean mIsItemsListBuiltAtLeastOnce;
    /**
     * Set by loadData and cleared only by processData or setError, so a second loadData in between
     * is ignored.
     */
    protected boolean mIsLoadingData;
    protected boolean mIsError;
    /**
     * Kept by reference, so removeItem removes from the caller's own list when setData(List) was
     * used.
     */
    protected List<T> mData;
    /**
     * Only read by buildDataForFirstTime, which hands it to setData.
     */
    protected final List<T> mFirstData;
    protected final boolean mIsHavingGroupHeader;
    protected AdapterFilter<T, ?>[] mAdapterFilters;
    /**
     * Copied into each data row's holder on bind; setState alone does not rebind any row.
     */
    protected S mState;
    protected final ItemCreation<V> mOnCreateItemViewListener;
    protected final Comparator<T> mComparatorData;
    protected Comparator<ARVAdapter<T, V, S>.Group> mComparatorGroup;
    /**
     * Flat row list; an index here is the adapter position RecyclerView uses.
     */
    protected final List<ARVAdapter<T, V, S>.BaseItem> mItems = new ArrayList<>();
    /**
     * Holds indexes into mGroups, not Group objects, and survives rebuilds, so after regrouping an
     * index collapses whatever group now sits at that position.
     */
    protected final List<Integer> mIndexCollapsedGroups = new ArrayList<>();
    protected final List<ARVAdapter<T, V, S>.Group> mGroups = new ArrayList<>();
    /**
     * Item ids of AdapterItem data whose detail row is open; once non-empty, buildDataItems uses
     * it instead of mCountDefaultExpandedDetails, and it lasts until clearExpandedItems.
     */
    protected final List<Long> mAdapterItemsExpanded = new ArrayList<>();

    protected View mViewEmpty;
    protected View mViewError;
    protected View mViewInitial;
    protected View mViewHeader;
    protected View mViewFooter;
    protected OnItemClickListener<T, V> mOnItemClickListener;
    protected ItemExpandListener mItemExpandListener;
    /**
     * Shown as the loading row; without it loading rows are not added at all.
     */
    protected View progress_wheel;
    /**
     * When no expanded ids are recorded, the first this-many items of each group get a detail row
     * on every build; zero or less opens none.
     */
    protected final int mCountDefaultExpandedDetails;

    /**
     * Builds an adapter with no initial data; buildDataForFirstTime then starts the loader or
     * shows the initial view.
     */
    public ARVAdapter(ItemCreation<V> onCreateItemViewListener, // @NonNull
                      View viewHeader, View viewFooter,
                      View viewError, View viewEmpty, View viewInitial,
                      OnItemClickListener<T, V> onItemClickListener,
                      Grouper<T> grouper,
                      Comparator<ARVAdapter<T, V, S>.Group> comparatorGroup,
                      Comparator<T> comparatorData,
                      AdapterFilter<T, ?>[] adapterFilters,
                      boolean isHavingGroupHeader,
                      boolean isGroupCollapsible,
                      boolean isHavingDetails,
                      boolean isHidingHeaderOnEmptyData,
                      boolean isHidingFooterOnEmptyData,
                      boolean isHidingHeaderOnLoadingData,
                      boolean isHidingFooterOnLoadingData,
                      boolean isHidingProgressWheel,
                      boolean isNotLoadingDataAfterAdapterCreation,
                      int countDefaultExpandedDetails,
                      DataLoader<T, V, S> dataLoader, S state) {
        // The cast to List picks the list constructor over the array one, since a bare null would
        // fit both.
        this((List<T>) null, onCreateItemViewListener,
                viewHeader, viewFooter,
                viewError, viewEmpty, viewInitial,
                onItemClickListener,
                grouper,
                comparatorGroup,
                comparatorData,
                adapterFilters,
                isHavingGroupHeader,
                isGroupCollapsible,
                isHavingDetails,
                isHidingHeaderOnEmptyData,
                isHidingFooterOnEmptyData,
                isHidingHeaderOnLoadingData,
                isHidingFooterOnLoadingData,
                isHidingProgressWheel,
                isNotLoadingDataAfterAdapterCreation,
                countDefaultExpandedDetails,
                dataLoader, state);
        // Overrides the true set by the list constructor so buildDataForFirstTime does not call
        // setData with the null list.
        mIsDataSetDuringAdapterCreation = false;
    }

    /**
     * Copies the array into an ArrayList so removeItem can remove from it; a null array stays null
     * but still counts as data given at creation.
     */
    public ARVAdapter(T[] firstData, ItemCreation<V> onCreateItemViewListener, // @NonNull
                      View viewHeader, View viewFooter,
                      View viewError, View viewEmpty, View viewInitial,
                      OnItemClickListener<T, V> onItemClickListener,
                      Grouper<T> grouper,
                      Comparator<ARVAdapter<T, V, S>.Group> comparatorGroup,
                      Comparator<T> comparatorData,
                      AdapterFilter<T, ?>[] adapterFilters,
                      boolean isHavingGroupHeader,
                      boolean isGroupCollapsible,
                      boolean isHavingDetails,
                      boolean isHidingHeaderOnEmptyData,
                      boolean isHidingFooterOnEmptyData,
                      boolean isHidingHeaderOnLoadingData,
                      boolean isHidingFooterOnLoadingData,
                      boolean isHidingProgressWheel,
                      boolean isNotLoadingDataAfterAdapterCreation,
                      int countDefaultExpandedDetails,
                      DataLoader<T, V, S> dataLoader, S state) {
        this(firstData == null ? null : new ArrayList<>(Arrays.asList(firstData)), onCreateItemViewListener,
                viewHeader, viewFooter,
                viewError, viewEmpty, viewInitial,
                onItemClickListener,
                grouper,
                comparatorGroup,
                comparatorData,
                adapterFilters,
                isHavingGroupHeader,
                isGroupCollapsible,
                isHavingDetails,
                isHidingHeaderOnEmptyData,
                isHidingFooterOnEmptyData,
                isHidingHeaderOnLoadingData,
                isHidingFooterOnLoadingData,
                isHidingProgressWheel,
                isNotLoadingDataAfterAdapterCreation,
                countDefaultExpandedDetails,
                dataLoader, state);
    }

    /**
     * Only stores settings and builds no rows; one of buildDataForFirstTime, setData or loadData
     * must run before anything shows.
     */
    public ARVAdapter(List<T> firstData,
                      ItemCreation<V> onCreateItemViewListener,
                      View viewHeader, View viewFooter, View viewError, View viewEmpty, View viewInitial,
                      OnItemClickListener<T, V> onItemClickListener,
                      Grouper<T> grouper,
                      Comparator<ARVAdapter<T, V, S>.Group> comparatorGroup,
                      Comparator<T> comparatorData,
                      AdapterFilter<T, ?>[] adapterFilters,
                      boolean isHavingGroupHeader, boolean isGroupCollapsible, boolean isHavingDetails,
                      boolean isHidingHeaderOnEmptyData, boolean isHidingFooterOnEmptyData,
                      boolean isHidingHeaderOnLoadingData, boolean isHidingFooterOnLoadingData,
                      boolean isHidingProgressWheel,
                      boolean isNotLoadingDataAfterAdapterCreation,
                      int countDefaultExpandedDetails,
                      DataLoader<T, V, S> dataLoader,
                      S state) {
        // The item view factory is the only required argument, since every data row is created
        // through it.
        if (onCreateItemViewListener == null) { throw new NullPointerException( "onCreateItemViewListener" ); }

        mViewHeader = viewHeader;
        mViewFooter = viewFooter;
        mViewError = viewError;
        mViewEmpty = viewEmpty;
        mViewInitial = viewInitial;
        mOnItemClickListener = onItemClickListener;
        mGrouper = grouper;
        mComparatorGroup = comparatorGroup;
        mComparatorData = comparatorData;
        mOnCreateItemViewListener = onCreateItemViewListener;
        mState = state;
        mIsHavingGroupHeader = isHavingGroupHeader;
        mIsHavingDetails = isHavingDetails;
        mIsGroupCollapsible = isGroupCollapsible;
        mCountDefaultExpandedDetails = countDefaultExpandedDetails;
        // Each filter receives this adapter here, before any data is set.
        setAdapterFilters(adapterFilters);

        mIsDataSetDuringAdapterCreation = true;
        mIsHidingHeaderOnEmptyData = isHidingHeaderOnEmptyData;
        mIsHidingFooterOnEmptyData = isHidingFooterOnEmptyData;
        mIsHidingProgressWheel = isHidingProgressWheel;
        mIsHidingHeaderOnLoadingData = isHidingHeaderOnLoadingData;
        mIsHidingFooterOnLoadingData = isHidingFooterOnLoadingData;
        mDataLoader = dataLoader;
        mIsNotLoadingDataAfterAdapterCreation = isNotLoadingDataAfterAdapterCreation;
        mFirstData = firstData;
    }

    public List<T> getData() {
        return mData;
    }

    // DataSetChanged and Data Item Filtering
    public void setData(T[] data) {
        // A copy that can grow and shrink, so removeItem can remove from it.
        setData(data == null ? null : new ArrayList<>(Arrays.asList(data)));
    }

    /**
     * Holds the list by reference, marks data as set, then refilters, regroups and rebuilds all
     * rows with notifyDataSetChanged; it also clears the loading and error flags.
     */
    public void setData(List<T> data) {
        mData = data;
        if (!mIsDataSetAtLeastOnce) { mIsDataSetAtLeastOnce = true; }
        processData();
    }

    /**
     * With IsSame data, the first item row whose data is the same under isSame is matched.
     * Otherwise the item is looked up with indexOf, which uses equals.
     */
    public ARVAdapter<T, V, S> removeItem(T item) {
        // itemPos is the row index in mItems and dataPos the index in mData; for example rows
        // [header, A, B] and data [A, B] give itemPos 2 and dataPos 1 when removing B.
        int itemPos = -1;
        int dataPos;
        if (item instanceof IsSame) {
            IsSame curEq = (IsSame) item;
            dataPos = -1;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem instanceof ARVAdapter.DataItem) {
                    DataItem<?> dataItem = (DataItem<?>) baseItem;
                    // Only TYPE_ITEM rows are matched, so the detail row and group header row
                    // showing the same data are never taken as the item's position; dataPos then
                    // uses indexOf on the matched instance.
                    if (dataItem.mType == TYPE_ITEM && curEq.isSame((IsSame) dataItem.mData)) {
                        dataPos = mData.indexOf(dataItem.mData);
                        itemPos = i;
                        break;
                    }
                }
            }
        } else {
            // The data index uses equals, as does the row search through Objects.equals.
            dataPos = mData.indexOf(item);
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem instanceof ARVAdapter.DataItem) {
                    DataItem<?> dataItem = (DataItem<?>) baseItem;
                    if (dataItem.mType == TYPE_ITEM && Objects.equals(dataItem.mData, item)) {
                        itemPos = i;
                        break;
                    }
                }
            }
        }
        // An item filtered out, or sitting in a collapsed group, has no TYPE_ITEM row, so the call
        // only logs and changes nothing, even though the item is in mData.
        if (CommonKt.ifTrueLog(itemPos < 0 || dataPos < 0, "itemPos < 0 || dataPos < 0")) { return this; }
        // The row is removed before the snapshot so rowsLeft is what the rebuilt list should look
        // like if only that row went away.
        mItems.remove(itemPos);
        mData.remove(dataPos);
        final int removedPos = itemPos;
        final List<BaseItem> rowsLeft = new ArrayList<>(mItems);
        // processData rebuilds mItems from scratch. The callback then sends a single removal at
        // the old row position when only that row went, else notifyDataSetChanged (a detail row,
        // a group header or the empty view changed too).
        processData(() -> {
            // For rows [header, A, B, footer], removing A leaves [header, B, footer]; the rebuild
            // gives the same, so only position 1 is removed. If A was the last item the rebuild
            // adds an empty row, the sizes differ and the whole list is refreshed.
            if (isShowingSameRows(rowsLeft, mItems)) { notifyItemRemoved(removedPos); }
            else { notifyDataSetChanged(); }
        });
        return this;
    }

    /** True when both lists hold rows of the same types showing the same data, in the same order. */
    private boolean isShowingSameRows(List<BaseItem> rows, List<BaseItem> otherRows) {
        // Lists of different sizes differ at once; rows without data are compared by type only.
        if (rows.size() != otherRows.size()) { return false; }
        for (int i = 0; i < rows.size(); i++) {
            BaseItem row = rows.get(i);
            BaseItem otherRow = otherRows.get(i);
            if (row.mType != otherRow.mType) { return false; }
            // Data is compared by identity, and rows of equal type are both DataItem here because
            // only data row types are built as DataItem.
            if (row instanceof ARVAdapter.DataItem && ((DataItem<?>) row).mData != ((DataItem<?>) otherRow).mData) { return false; }
        }
        return true;
    }

    /**
     * True when item rows open detail rows, or when groups can be collapsed and their header rows
     * are shown.
     */
    public boolean isItemCollapsible() { return mIsHavingDetails || mIsGroupCollapsible && mIsHavingGroupHeader; }

    public void buildDataForFirstTime() {
        // Data given at creation together with an enabled loader is refused: the call only logs
        // and no rows are built.
        if (CommonKt.ifTrueLog(mIsDataSetDuringAdapterCreation && !mIsNotLoadingDataAfterAdapterCreation && mDataLoader != null,
                "mIsDataSetDuringAdapterCreation && !mIsNotLoadingDataAfterAdapterCreation && mDataLoader != null")) { return; }
        // Data given at creation goes through setData; otherwise the loader is started, and with
        // neither, rows are built from no data, which shows the initial view.
        if (mIsDataSetDuringAdapterCreation) { setData(mFirstData); }
        else if (!mIsNotLoadingDataAfterAdapterCreation && mDataLoader != null) { loadData(); }
        else { buildItemsList(); }
    }

    public void loadData() {
        // Ignored without a loader or while a load is running.
        if (NullEmptyOpKt.ifNullLog(mDataLoader) || mIsLoadingData) { return; }
        mIsLoadingData = true;
        mIsError = false;
        // Rows are rebuilt before the loader runs so the progress row shows; the loader is handed
        // this adapter, and setData or setError later clears the loading state.
        buildItemsList();
        mDataLoader.loadData(this);
    }

    /**
     * Matches by identity and refreshes every row showing this instance, including its detail row
     * and a group header row.
     */
    public void notifyItemChanged(T item) {
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem instanceof ARVAdapter.DataItem) {
                ARVAdapter<T, V, S>.DataItem<?> dataItem = (ARVAdapter<T, V, S>.DataItem<?>) baseItem;
                if (dataItem.mData == item) { notifyItemChanged(i); }
            }
        }
    }

    /**
     * With IsSame on both sides, the new instance takes the old one's place in the rows and in the
     * data. Otherwise rows are only refreshed when equals matches.
     */
    public void changeItem(T item) {
        // Walks every data row, so an item row, its detail row and a group header row holding the
        // same data are all refreshed.
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem instanceof ARVAdapter.DataItem) {
                // noinspection unchecked
                DataItem<T> dataItem = (DataItem<T>) baseItem;
                // Rows without data, such as the header of the single ungrouped group, are
                // skipped.
                if (dataItem.mData == null) { continue; }
                if (item instanceof IsSame && dataItem.mData instanceof IsSame) {
                    IsSame curEq = (IsSame) item;
                    if (curEq.isSame((IsSame) dataItem.mData)) {
                        // replaceAll compares with equals, and mData and mDataFiltered both get
                        // the new instance so later rebuilds and removeItem see it.
                        Collections.replaceAll(mData, dataItem.mData, item);
                        Collections.replaceAll(mDataFiltered, dataItem.mData, item);
                        dataItem.mData = item;
                        notifyItemChanged(i);
                    }
                } else if (Objects.equals(item, dataItem.mData)) { notifyItemChanged(i); }
            }
        }
    }

    /**
     * The listener gets the item row position each time a detail row is opened.
     */
    public void setItemExpandListener(ItemExpandListener listener) {
        mItemExpandListener = listener;
    }

    /**
     * Returns the live filtered list, which is null while the data is null.
     */
    public List<T> getFilteredData() { return mDataFiltered; }

    public View getViewEmpty() {
        return mViewEmpty;
    }

    /**
     * Rebuilds rows only once they exist, so setting views before the first build sends no
     * notification.
     */
    public void setViewEmpty(View viewEmpty) {
        mViewEmpty = viewEmpty;
        if (mIsItemsListBuiltAtLeastOnce) { buildItemsList(); }
    }

    public View getViewError() {
        return mViewError;
    }

    /**
     * Rebuilds after the first build because the error row is only added when an error view is
     * set.
     */
    public void setViewError(View viewError) {
        mViewError = viewError;
        if (mIsItemsListBuiltAtLeastOnce) { buildItemsList(); }
    }

    public View getViewInitial() { return mViewInitial; }

    public View getViewHeader() {
        return mViewHeader;
    }

    /**
     * The header row is added only when a header view is set, so rows are rebuilt.
     */
    public void setViewHeader(View viewHeader) {
        mViewHeader = viewHeader;
        if (mIsItemsListBuiltAtLeastOnce) { buildItemsList(); }
    }

    public View getViewFooter() {
        return mViewFooter;
    }

    /**
     * The footer row is added only when a footer view is set, so rows are rebuilt.
     */
    public void setViewFooter(View viewFooter) {
        mViewFooter = viewFooter;
        if (mIsItemsListBuiltAtLeastOnce) { buildItemsList(); }
    }

    public void setProgressWheel(View progressWheel) {
        progress_wheel = progressWheel;
        // The progress row is added only with a view, so the rows are rebuilt.
        if (mIsItemsListBuiltAtLeastOnce) { buildItemsList(); }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each non-data type wraps the one View this adapter holds for it; only data rows get
        // views created through ItemCreation.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch ( viewType ) {
            case TYPE_PROGRESS_WHEEL:
                view = progress_wheel;
                viewHolder = new NormalViewHolder( view );
                break;
            case TYPE_HEADER:
                view = mViewHeader;
                viewHolder = new NormalViewHolder( view );
                break;
            case TYPE_FOOTER:
                view = mViewFooter;
                viewHolder = new NormalViewHolder( view );
                break;
            case TYPE_COLLAPSIBLE_ITEM:
            case TYPE_ITEM:
            case TYPE_GROUP_HEADER:
                // Group headers, items and detail rows all come from the factory, which receives
                // the type to choose a layout.
                V viewGroupForAdapter = mOnCreateItemViewListener.onCreateItemView(viewType);
                view = (View) viewGroupForAdapter;
                // Item and detail row views are tagged with true under
                // arva_view_is_showing_overlay_on_select; group header views get no such tag.
                if (VariableOpKt.contain(viewType, new Integer[]{TYPE_ITEM, TYPE_COLLAPSIBLE_ITEM})) {
                    view.setTag(R.id.arva_view_is_showing_overlay_on_select, true);
                }
                viewHolder = new AdvancedViewHolder<>(viewGroupForAdapter, this);
                break;
            case TYPE_EMPTY_VIEW:
                view = mViewEmpty;
                viewHolder = new NormalViewHolder( view );
                break;
            case TYPE_ERROR_VIEW:
                view = mViewError;
                viewHolder = new NormalViewHolder( view );
                break;
            case TYPE_INITIAL_VIEW:
                view = mViewInitial;
                viewHolder = new NormalViewHolder( view );
                break;
        }
        // An unknown view type leaves the holder null and throws here.
        if (viewHolder == null) { throw new NullPointerException(); }
        // Every view records its row type under arva_item_type.
        if (view != null) { view.setTag(R.id.arva_item_type, viewType); }
        return viewHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (NullEmptyOpKt.ifNullLog(holder)) { return; }
        // Only data rows are bound; header, footer and status rows keep their views unchanged.
        if (holder instanceof AdvancedViewHolder) {
            AdvancedViewHolder viewHolder = (AdvancedViewHolder) holder;
            V viewGroupForAdapter = (V) viewHolder.mViewGroupForAdapter;
            BaseItem o = mItems.get(position);
            if (CommonKt.ifTrueLog(!(o instanceof ARVAdapter.DataItem), "!( o instanceof DataItem )")) { return; }
            DataItem<T> dataItem = (DataItem<T>) o;
            // The holder gets its data, state and expanded flag before the view's own
            // onBindViewHolder reads them.
            viewHolder.mData = dataItem.mData;
            viewHolder.mState = mState;
            switch ( dataItem.mType ) {
                case TYPE_ITEM:
                    // The click listener is set on each bind because a reused view must capture
                    // the row it now shows.
                    setOnItemClickListener(dataItem, viewGroupForAdapter);
                    // For an item row, expanded means its detail row is open.
                    viewHolder.mIsExpanded = isDetailsExpanded(dataItem);
                    break;
                case TYPE_GROUP_HEADER: {
                    // The group's index is looked up at bind time and passed to the click handler,
                    // which toggles it in mIndexCollapsedGroups.
                    int indexOfMGroup = mGroups.indexOf(dataItem.mGroup);
                    setOnGroupItemClickListener(dataItem, viewGroupForAdapter, indexOfMGroup);
                    viewHolder.mIsExpanded = !mIndexCollapsedGroups.contains(indexOfMGroup);
                    break;
                }
                default:
                    // Detail rows are always bound as not expanded.
                    viewHolder.mIsExpanded = false;
            }
            viewGroupForAdapter.onBindViewHolder( viewHolder );
        }
    }

    /**
     * Uses the item's index within its group, so it reads false whenever rows have no details.
     */
    boolean isDetailsExpanded(DataItem<T> dataItem) {
        return mIsHavingDetails && dataItem.mGroup.mExpandedDataIndexs.contains(dataItem.mPos);
    }

    public List<ARVAdapter<T, V, S>.BaseItem> getItems() {
        return mItems;
    }

    public ARVAdapter<T, V, S>.BaseItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The row type doubles as the view type.
     */
    @Override
    public int getItemViewType(int position) {
        return mItems.get( position ).mType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public S getState() { return mState; }

    public void setState(S state) { mState = state; }

    /**
     * Unlike setState, this rebinds every row so the new state shows at once.
     */
    public void setStateAndNotifyDataSetChanged(S state) {
        mState = state;
        notifyDataSetChanged();
    }

    @SafeVarargs
    public final void setStateAndNotifyItemChanged(S state, T... items) {
        mState = state;
        if (items != null) {
            for (T item : items) {
                if (!NullEmptyOpKt.ifNullLog(item)) { notifyItemChanged(item); }
            }
        }
    }

    public int getDataCount() { return VariableOpKt.getSize(mData); }

    /**
     * Without an error view it returns before touching any flag; otherwise the error row replaces
     * data and progress rows.
     */
    public void setError() {
        if (mViewError == null) { return; }
        mIsError = true;
        mIsLoadingData = false;
        buildItemsList();
    }

    /**
     * mState is assigned only after setData has rebuilt the rows.
     */
    public void setData(T[] data, S state) {
        setData(data);
        mState = state;
    }

    public void setData(List<T> data, S state) {
        setData(data);
        mState = state;
    }

    public boolean isDataSetAtLeastOnce() { return mIsDataSetAtLeastOnce; }

    /**
     * Clears the error and loading flags so buildItemsList takes the data branch, then refilters
     * and rebuilds with notifyDataSetChanged.
     */
    public void processData() {
        mIsError = false;
        mIsLoadingData = false;
        filter();
        buildItemsList();
    }

    /**
     * Same steps, but the caller's callback replaces notifyDataSetChanged so it can send a
     * narrower notification.
     */
    void processData(Runnable callbackRaw) {
        mIsError = false;
        mIsLoadingData = false;
        filter();
        buildItemsList(callbackRaw);
    }

    public void setOnItemClickListener(OnItemClickListener<T, V> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * The listener captures the data bound at this moment and passes it with the item view on each
     * click.
     */
    void setOnItemClickListener(T data, V viewGroupForAdapter) {
        if (mOnItemClickListener == null) { return; }
        if ( !(viewGroupForAdapter instanceof View) ) {
            Logcat.e("v is not of View type.", null, Logcat.StackTracesLoggingLevel.USEFUL_ONLY);
            return;
        }
        ((View) viewGroupForAdapter).setOnClickListener((view) ->
                mOnItemClickListener.onItemClick(data, viewGroupForAdapter));
    }

    void setOnGroupItemClickListener(DataItem<T> dataItem, V viewGroupForAdapter, int indexOfMGroup) {
        // Group header clicks do nothing unless groups are collapsible.
        if (!mIsGroupCollapsible || CommonKt.ifTrueLog(!(viewGroupForAdapter instanceof View), "!( v instanceof View )")) { return; }
        ((View) viewGroupForAdapter).setOnClickListener((view) -> {
            // A true result means the index was just added, so the group collapses; the header's
            // position is read at click time because rows above it may have changed since binding.
            Boolean hasAdded = VariableOpKt.toggleListInclusion(mIndexCollapsedGroups, indexOfMGroup);
            if (hasAdded == null) { return; }
            int position = mItems.indexOf(dataItem);
            if (hasAdded) { collapseGroup(position); }
            else { expandGroup(position); }
        });
    }

    void setOnItemClickListener(DataItem<T> dataItem, V viewGroupForAdapter) {
        if (CommonKt.ifTrueLog(!(viewGroupForAdapter instanceof View), "!( v instanceof View )")) { return; }
        // With detail rows, an item click toggles its detail row and never reaches
        // mOnItemClickListener.
        if (mIsHavingDetails) {
            ((View) viewGroupForAdapter).setOnClickListener((view) -> {
                Group group = dataItem.mGroup;
                int pos = dataItem.mPos;
                // The item's index within its group is toggled in the group's expanded list; true
                // means it was added, so the detail row is inserted.
                Boolean hasAdded = VariableOpKt.toggleListInclusion(group.mExpandedDataIndexs, pos);
                if (hasAdded == null) { return; }
                // The row is found by identity at click time, since insertions and removals may
                // have shifted it after binding.
                int position = mItems.indexOf(dataItem);
                if (CommonKt.ifTrueLog(position < 0, "pos < 0")) { return; }
                if (hasAdded) { expandDataItem(position); }
                else { collapseDataItem(position); }
            });
        } else { setOnItemClickListener(dataItem.mData, viewGroupForAdapter); }
    }

    /**
     * Each non-null filter is linked to this adapter; a null array means filter keeps every item.
     */
    void setAdapterFilters(AdapterFilter<T, ?>[] adapterFilters) {
        mAdapterFilters = adapterFilters;
        if (mAdapterFilters == null) { return; }
        for (AdapterFilter<T, ?> adapterFilter : mAdapterFilters) {
            if (NullEmptyOpKt.ifNullLog(adapterFilter)) { continue; }
            adapterFilter.setAdapter(this);
        }
    }

    public int getFilteredDataCount() { return VariableOpKt.getSize(mDataFiltered); }

    /**
     * Needs data to have been set once, so before that the initial view shows instead of the empty
     * view.
     */
    public boolean isEmpty() { return mIsDataSetAtLeastOnce && getFilteredDataCount() == 0; }

    /**
     * The default callback refreshes the whole list.
     */
    void buildItemsList() { buildItemsList(this::notifyDataSetChanged); }

    /**
     * Loading with a progress view wins over error, and error wins over data; each branch adds its
     * own header and footer rows depending on the hiding flags.
     */
    void buildItemsList(Runnable callbackRaw) {
        mItems.clear();
        // Without a progress view, loading shows as with the wheel hidden.
        if (mIsLoadingData && !mIsHidingProgressWheel && progress_wheel != null) {
            if (mViewHeader != null && !mIsHidingHeaderOnLoadingData) { mItems.add(new BaseItem(TYPE_HEADER)); }
            mItems.add(new BaseItem(TYPE_PROGRESS_WHEEL));
            if (mViewFooter != null && !mIsHidingFooterOnLoadingData) { mItems.add(new BaseItem(TYPE_FOOTER)); }
        } else if (mIsError) {
            // The error branch hides header and footer by the empty-data flags, not the loading
            // ones.
            if (mViewHeader != null && !mIsHidingHeaderOnEmptyData) { mItems.add(new BaseItem(TYPE_HEADER)); }
            mItems.add(new BaseItem(TYPE_ERROR_VIEW));
            if (mViewFooter != null && !mIsHidingFooterOnEmptyData) { mItems.add(new BaseItem(TYPE_FOOTER)); }
        } else {
            // isDataEmpty counts only filtered items, so with the hiding flag set the header is
            // also hidden while the initial view shows.
            boolean isDataEmpty = getFilteredDataCount() == 0;
            if ((!mIsHidingHeaderOnEmptyData || !isDataEmpty) && mViewHeader != null) { mItems.add(new BaseItem(TYPE_HEADER)); }
            // The empty row appears both when no data came and when filters rejected every item.
            if (isEmpty()) {
                if (mViewEmpty != null) { mItems.add(new BaseItem(TYPE_EMPTY_VIEW)); }
            } else if (mIsDataSetAtLeastOnce) {
                buildGroups();
                buildDataItems();
            } else {
                if (mViewInitial != null) { mItems.add(new BaseItem(TYPE_INITIAL_VIEW)); }
            }
            if ((!mIsHidingFooterOnEmptyData || !isDataEmpty) && mViewFooter != null) { mItems.add(new BaseItem(TYPE_FOOTER)); }
        }
        if (!mIsItemsListBuiltAtLeastOnce) { mIsItemsListBuiltAtLeastOnce = true; }
        // The rows are already rebuilt when the callback runs on the main thread.
        ThreadOpKt.runInMainThread(Kotlin.toUnitFunction(callbackRaw));
    }

    /**
     * Each group adds its header row when enabled and, unless collapsed, an item row per member
     * followed by a detail row when open. With a default count of 2, no recorded ids and a group
     * [A, B, C], rows are A, A detail, B, B detail, C.
     */
    void buildDataItems() {
        for (int i = 0; i < mGroups.size(); i++) {
            final ARVAdapter<T, V, S>.Group group = mGroups.get(i);
            if (mIsHavingGroupHeader) { mItems.add(new DataItem<T>(TYPE_GROUP_HEADER, group.mDataHeader, group, i)); }
            // A collapsed group keeps its header row but adds no item or detail rows, and records
            // no open indexes.
            if (mIndexCollapsedGroups.contains(i)) { continue; }
            for (int j = 0; j < group.mDatas.size(); j++) {
                final T data = group.mDatas.get(j);
                mItems.add(new DataItem<T>(TYPE_ITEM, data, group, j));
                if (!mIsHavingDetails) { continue; }
                if (mAdapterItemsExpanded.size() > 0) {
                    // Once any id is recorded every data item is cast to AdapterItem, which throws
                    // ClassCastException for other data.
                    AdapterItem adapterItem = (AdapterItem) data;
                    if (mAdapterItemsExpanded.contains(adapterItem.getItemId())) {
                        mItems.add(new DataItem<T>(TYPE_COLLAPSIBLE_ITEM, data, group, j));
                        // Groups are new on every buildGroups, so their open index lists start
                        // empty and get no duplicates here.
                        group.mExpandedDataIndexs.add(j);
                   }
                } else if (j < mCountDefaultExpandedDetails) {
                    mItems.add(new DataItem<T>(TYPE_COLLAPSIBLE_ITEM, data, group, j));
                    group.mExpandedDataIndexs.add(j);
                }
            }
        }
    }

    // position should be the collapsed group header position
    void expandGroup(int position) {
        // Inserts the group's item rows after its header, each followed by its detail row when its
        // index is open. With the header at 3 and [A, B] where A is open, rows 4 to 6 become A, A
        // detail, B, and the count is 7 - 1 - 3 = 3.
        ARVAdapter<T, V, S>.BaseItem o = mItems.get(position);
        if (CommonKt.ifTrueLog(!(o instanceof ARVAdapter.DataItem), "!(o instanceof DataItem)")) { return; }
        int positionStart = position + 1;
        int positionCurGroup = positionStart;
        ARVAdapter<T, V, S>.DataItem<?> dataItem = (ARVAdapter<T, V, S>.DataItem<?>) o;
        ARVAdapter<T, V, S>.Group group = dataItem.mGroup;
        for (int i = 0; i < group.mDatas.size(); i++) {
            final T data = group.mDatas.get(i);
            mItems.add(positionCurGroup, new DataItem<T>(TYPE_ITEM, data, group, i));
            positionCurGroup++;
            if (group.mExpandedDataIndexs.contains(i)) {
                mItems.add(positionCurGroup, new DataItem<T>(TYPE_COLLAPSIBLE_ITEM, data, group, i));
                positionCurGroup++;
            }
        }
        notifyItemRangeInserted(positionStart, positionCurGroup - 1 - position);
    }

    // position should be the collapsed group header position
    void collapseGroup(int position) {
        // Removes every row after the header that belongs to the same group, stopping at another
        // group's header, a footer or the end.
        Object o = mItems.get(position);
        if (CommonKt.ifTrueLog(!(o instanceof ARVAdapter.DataItem), "!(o instanceof DataItem)")) { return; }
        ARVAdapter<T, V, S>.Group group = ((ARVAdapter<T, V, S>.DataItem<?>) o).mGroup;
        int positionStart = position + 1;
        int positionEnd = positionStart;
        // the group's items follow its header until another group or a non-data item starts
        while (positionEnd < mItems.size()
                && mItems.get(positionEnd) instanceof ARVAdapter.DataItem
                && ((ARVAdapter<T, V, S>.DataItem<?>) mItems.get(positionEnd)).mGroup == group) {
            positionEnd++;
        }
        int range = positionEnd - positionStart;
        // Removing at the same index each time works because later rows shift down after each
        // removal.
        for (int i = 0; i < range; i++) { mItems.remove(positionStart); }
        notifyItemRangeRemoved(positionStart, range);
    }

    /**
     * Inserts the detail row just after the item row; after the increment, position is the detail
     * row and position - 1 the item row, which is refreshed so its expanded flag changes.
     */
    void expandDataItem(int position) {
        BaseItem o = mItems.get(position);
        if (CommonKt.ifTrueLog(!(o instanceof ARVAdapter.DataItem), "!(o instanceof DataItem)")) { return; }
        ARVAdapter<T, V, S>.DataItem<?> dataItem = (ARVAdapter<T, V, S>.DataItem<?>) o;
        mItems.add(position += 1, new DataItem<T>(TYPE_COLLAPSIBLE_ITEM, (T) dataItem.mData, dataItem.mGroup, dataItem.mPos));
        notifyItemChanged(position - 1);
        notifyItemInserted(position);
        // The listener gets the item row's position.
        if (mItemExpandListener != null) { mItemExpandListener.onExpanded(position - 1); }
        // regardless of mIsHavingDetails
        if (dataItem.mData instanceof AdapterItem) {
            AdapterItem adapterItem = (AdapterItem) dataItem.mData;
            // The id is recorded so the detail row stays open across rebuilds.
            mAdapterItemsExpanded.add(adapterItem.getItemId());
        }
    }

    /**
     * Takes effect on the next rebuild, when the default count rule applies again.
     */
    public void clearExpandedItems() { mAdapterItemsExpanded.clear(); }

    void collapseDataItem(int position) {
        // A detail row must follow, so the last row is refused.
        if (CommonKt.ifTrueLog(position >= getItemCount() - 1,
               String.format("pos >= getItemCount() - 1, pos = %d", position))) { return; }
        BaseItem itemRaw = mItems.get(position);
        BaseItem detailsRaw = mItems.get(position + 1);
        if (CommonKt.ifTrueLog(!(itemRaw instanceof ARVAdapter.DataItem && detailsRaw instanceof ARVAdapter.DataItem),
                "!( item instanceof DataItem && details instanceof  DataItem)")) { return; }
        ARVAdapter<T, V, S>.DataItem<?> dataItem = (ARVAdapter<T, V, S>.DataItem<?>) itemRaw;
        ARVAdapter<T, V, S>.DataItem<?> dataItemDetails = (ARVAdapter<T, V, S>.DataItem<?>) detailsRaw;
        // The next row must show the same instance, proving it is this item's detail row.
        if (CommonKt.ifTrueLog(dataItem.mData != dataItemDetails.mData, "dataItem.mData != dataItemDetails.mValue")) {
            return;
        }
        // The detail row goes first, then the item row is refreshed to drop its expanded look.
        mItems.remove(position + 1);
        notifyItemChanged(position);
        notifyItemRemoved(position + 1);
        if (dataItem.mData instanceof AdapterItem) {
            AdapterItem adapterItem = (AdapterItem) dataItem.mData;
            // Removes the first matching id by value, so the item's detail row stays closed after
            // the next rebuild.
            mAdapterItemsExpanded.remove(adapterItem.getItemId());
        }
    }

    /**
     * Sorts the filtered data in place, then puts each item into the first group holding any
     * member for which isSameGroup returns true, or starts a new group with it. Grouping by first
     * letter, [Apple, Avocado, Banana] gives groups headed by Apple with [Apple, Avocado] and by
     * Banana with [Banana].
     */
    void buildGroups() {
        if (mComparatorData != null) { Collections.sort(mDataFiltered, mComparatorData); }
        mGroups.clear();
        if (mGrouper != null) {
            for (T data : mDataFiltered) {
                boolean isAsGroup = false;
                for (ARVAdapter<T, V, S>.Group group : mGroups) {
                    for (T groupData : group.mDatas) {
                        if (mGrouper.isSameGroup(data, groupData)) {
                            group.mDatas.add(data);
                            isAsGroup = true;
                            break;
                        }
                    }
                    if (isAsGroup) { break; }
                }
                if (!isAsGroup) { mGroups.add(new Group(data)); }
            }
            // Groups are sorted after they are built, so collapsed indexes refer to this sorted
            // order.
            if (mComparatorGroup != null) { Collections.sort(mGroups, mComparatorGroup); }
        } else {
            // Without a grouper every item goes into one group whose header data is null.
            ARVAdapter<T, V, S>.Group allToOneGroup = new Group();
            allToOneGroup.mDatas.addAll(mDataFiltered);
            mGroups.add(allToOneGroup);
        }
    }

    void filter() {
        // Null data gives null filtered data, which later reads as no data.
        if (mData == null) {
            mDataFiltered = null;
            return;
        }
        mDataFiltered = new ArrayList<>();
        // Without filters every item is kept, nulls included; with filters, null items are dropped
        // and an item stays only if each non-null filter accepts it.
        if (mAdapterFilters == null) { mDataFiltered = new ArrayList<>(mData); } else {
            for (final T data : mData) {
                if (NullEmptyOpKt.ifNullLog(data)) { continue; }
                boolean isValidData = true;
                for (AdapterFilter<T, ?> adapterFilter : mAdapterFilters) {
                    if (!NullEmptyOpKt.ifNullLog(adapterFilter) && !adapterFilter.isCorrectData(data)) {
                        isValidData = false;
                        break;
                    }
                }
                if (isValidData) { mDataFiltered.add(data); }
            }
        }
    }

    /**
     * Decides whether two items share a group; buildGroups compares each new item against existing
     * members.
     */
    public interface Grouper<T> {
        boolean isSameGroup(T item1, T item2);
    }

    /**
     * Called with the bound data and item view when an item row is clicked and rows have no
     * details.
     */
    public interface OnItemClickListener<T, V> {
        void onItemClick(T data, V adapter);
    }

    /**
     * Receives the group header, item or detail row type and must return a view that is also a
     * View.
     */
    public interface ItemCreation<V extends ViewGroupForAdapter> {
        V onCreateItemView(int viewType);
    }

    /**
     * Receives the item row position after its detail row is inserted.
     */
    public interface ItemExpandListener {
        void onExpanded(int position);
    }

    /**
     * Receives this adapter so it can later call setData or setError, which end the loading state.
     */
    public interface DataLoader<T, V extends ViewGroupForAdapter<T, S>, S> {
        void loadData(ARVAdapter<T, V, S> adapter);
    }

    /**
     * Row without data: header, footer, progress, error, empty or initial.
     */
    public class BaseItem {
        public int mType;

        public BaseItem(int type) {
            mType = type;
        }

        @Override
        public String toString() { return String.valueOf(mType); }

    }

    /**
     * Row tied to data: mPos is the index within mGroup.mDatas, used to track open detail rows,
     * and changeItem may replace mData.
     */
    public class DataItem<Data> extends ARVAdapter<T, V, S>.BaseItem {
        public final int mPos;
        public Data mData;
        public final ARVAdapter<T, V, S>.Group mGroup;

        public DataItem(int type, Data data, ARVAdapter<T, V, S>.Group group, int pos) {
            super(type);
            mData = data;
            mPos = pos;
            mGroup = group;
        }

        @Override
        public String toString() {
            String text = CharSequenceOp.format("type=%d, data=%s", mType, mData);
            // A null format result becomes an empty string.
            return text == null ? "" : text;
        }

    }

    /**
     * mDataHeader is the item that started the group, or null for the single ungrouped group;
     * mExpandedDataIndexs holds indexes into mDatas whose detail rows are open.
     */
    public class Group {
        public final T mDataHeader;
        public final List<T> mDatas = new ArrayList<>();
        public final List<Integer> mExpandedDataIndexs = new ArrayList<>();

        public Group() { mDataHeader = null; }

        public Group(T dataHeader) {
            mDataHeader = dataHeader;
            // The header item is also the group's first member, so with group headers it shows
            // both as header row and item row.
            mDatas.add(mDataHeader);
        }

    }
}
