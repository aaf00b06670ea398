/*
 * A RecyclerView that reads its styled attributes for background, aspect ratio, selection colour,
 * message texts and drawables, and layout ids for the header, footer, empty, error and progress
 * views. When an ARVAdapter is attached through setAdapter, any of those views the adapter lacks
 * are inflated from the configured layouts and handed to it, their message cards are filled, and
 * the no-item views are stretched to this view's height. A data observer registered on the adapter
 * re-applies the error state after every change while the failure flag is set. An item touch
 * listener, added by afterViews, draws a translucent overlay on the touched child. The message
 * setters reach the MsgCard inside the empty or error view, so they have no effect until an
 * adapter has supplied those views.
 */
package com.zennorix.views.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorix.R;
import com.zennorix.iconify.Iconify;
import com.zennorix.operations.ContextOpKt;
import com.zennorix.operations.NullEmptyOpKt;
import com.zennorix.views.MsgCard;
import com.zennorix.views.helpers.ViewAspectRatio;
import com.zennorix.views.helpers.ViewBackground;

public class AdvancedRecyclerView extends RecyclerView {
    /**
     * Overlay added to the touched child on ACTION_DOWN and removed on ACTION_UP or ACTION_CANCEL;
     * it is null whenever no overlay is showing.
     */
    Drawable mDrawableViewItemTouched;
    /**
     * These stay null until setAdapter copies them from the adapter or inflates them, and the
     * setters below find their MsgCard through mViewEmpty and mViewError.
     */
    View mViewError, mViewHeader, mViewFooter, mViewEmpty, mViewItemTouched, mViewInitial;
    View progress_wheel;
    /**
     * A layout id of 0 means none is configured, and setAdapter then inflates nothing for that
     * slot.
     */
    int mColorSelected, mEmptyLayoutResId, mErrorLayoutResId, mHeaderResId, mFooterResId, mProgressWheelResId;
    /**
     * mIsFailedToRetrieveData outlives adapter changes and is cleared only by setAdapter(adapter,
     * true).
     */
    boolean mIsChangingBackgroundOnTouch, mIsDisablingNestedScroll, mIsEmptyErrorViewShowingIcon, mIsFailedToRetrieveData, mIsHidingEmptyErrorView, mIsNoItemViewMatchingParent;

    final ViewAspectRatio mViewAspectRatio;
    final ViewBackground mViewBackground;

    ARVAdapter.DataLoader mDataLoader;
    static public interface DefaultEmptyErrorViewButtonClickListener { void onButtonClick(); }

    Drawable mDrawableNoData, mDrawableError;
    String mTitleNoData, mTextNoData, mTitleError, mTextError, mButtonText;

    public AdvancedRecyclerView(Context context) {
        this(context, null);
    }

    public AdvancedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.recyclerViewStyle);
    }

    public AdvancedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The TypedArray is recycled in the finally block, so every read from it, including those
        // made by the background and aspect-ratio helpers built below, must happen inside this
        // try.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AdvancedRecyclerView);
        try {
            {
                final ViewBackground.Builder builder = new ViewBackground.Builder(
                        this, styledAttributes,
                        R.styleable.AdvancedRecyclerView_arv_background_color,
                        R.styleable.AdvancedRecyclerView_arv_border_color,
                        R.styleable.AdvancedRecyclerView_arv_border_width,
                        R.styleable.AdvancedRecyclerView_arv_corner_radius);

                builder.backgroundInteractionColor(R.styleable.AdvancedRecyclerView_arv_background_interaction_color, R.styleable.AdvancedRecyclerView_arv_is_generating_default_background_interaction_color);

                mViewBackground = builder.build();
            }

            mViewAspectRatio = new ViewAspectRatio(this, styledAttributes, R.styleable.AdvancedRecyclerView_arv_aspect_ratio);

            mTitleNoData = styledAttributes.getString(R.styleable.AdvancedRecyclerView_arv_no_data_title);
            mTextNoData = styledAttributes.getString(R.styleable.AdvancedRecyclerView_arv_no_data_text);

            mTitleError = styledAttributes.getString(R.styleable.AdvancedRecyclerView_arv_error_title);
            mTextError = styledAttributes.getString(R.styleable.AdvancedRecyclerView_arv_error_text);

            mDrawableNoData = styledAttributes.getDrawable(R.styleable.AdvancedRecyclerView_arv_no_data_drawable);
            mDrawableError = styledAttributes.getDrawable(R.styleable.AdvancedRecyclerView_arv_error_drawable);

            // When the XML attribute is absent, the selection colour falls back to the theme's
            // colorRecyclerViewSelection.
            mColorSelected = styledAttributes.getColor(R.styleable.AdvancedRecyclerView_arv_color_selected, ContextOpKt.getColorFromAttribute(context, R.attr.colorRecyclerViewSelection));

            mIsChangingBackgroundOnTouch = styledAttributes.getBoolean(R.styleable.AdvancedRecyclerView_arv_is_changing_background_on_touch, false);

            mButtonText = styledAttributes.getString(R.styleable.AdvancedRecyclerView_arv_button_text);

            mIsDisablingNestedScroll = styledAttributes.getBoolean(R.styleable.AdvancedRecyclerView_arv_is_disabling_nested_scroll, false);

            mIsEmptyErrorViewShowingIcon = styledAttributes.getBoolean(R.styleable.AdvancedRecyclerView_arv_is_empty_error_view_showing_icon, false);

            mIsHidingEmptyErrorView = styledAttributes.getBoolean(R.styleable.AdvancedRecyclerView_arv_is_hiding_empty_error_view, false);

            mHeaderResId = styledAttributes.getResourceId(R.styleable.AdvancedRecyclerView_arv_header_layout_id, 0);

            mFooterResId = styledAttributes.getResourceId(R.styleable.AdvancedRecyclerView_arv_footer_layout_id, 0);

            // This defaults to true, so the progress, empty, error and initial views are resized
            // to this view's height unless the layout turns it off.
            mIsNoItemViewMatchingParent = styledAttributes.getBoolean(R.styleable.AdvancedRecyclerView_arv_is_no_item_view_matching_parent, true);

            // When hiding is requested, both ids stay 0, so no default empty or error view is
            // inflated; an adapter can still provide its own.
            if (!mIsHidingEmptyErrorView) {
                mEmptyLayoutResId = styledAttributes.getResourceId(R.styleable.AdvancedRecyclerView_arv_empty_view_layout_id, R.layout.advanced_recycler_view_empty_or_error);
                mErrorLayoutResId = styledAttributes.getResourceId(R.styleable.AdvancedRecyclerView_arv_error_view_layout_id, R.layout.advanced_recycler_view_empty_or_error);
            }


            mProgressWheelResId = styledAttributes.getResourceId(R.styleable.AdvancedRecyclerView_arv_progress_wheel_layout_id, R.layout.advanced_recycler_view_progress_wheel);
        } finally {
            styledAttributes.recycle();
        }

        // The wheel is inflated once, with no parent, and the same instance is handed to every
        // adapter set later.
        progress_wheel = View.inflate(getContext(), mProgressWheelResId, null);
    }

    /**
     * If no ARVAdapter is attached yet, the error is applied later by checkData. Note that the
     * public setAdapter clears the flag before that happens.
     */
    public AdvancedRecyclerView setFailedToRetrieveData() {
        mIsFailedToRetrieveData = true;

        final RecyclerView.Adapter adapter = getAdapter();
        if (adapter instanceof ARVAdapter) ((ARVAdapter) adapter).setError();
        return this;
    }

    public AdvancedRecyclerView setIsChangingBackgroundOnTouch(final boolean isChangingBackgroundOnTouch) {
        mIsChangingBackgroundOnTouch = isChangingBackgroundOnTouch;
        return this;
    }

    /**
     * The method returns false on every path, so it never consumes the event; it only adds or
     * removes the selection overlay. getAction() is compared without masking, so pointer events of
     * additional fingers fall through the switch.
     */
    protected boolean onTouch(MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mViewItemTouched = findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (mViewItemTouched == null) return false;

                // Only children whose tag under this id is Boolean true get an overlay; a missing
                // or non-Boolean tag leaves the touch untouched.
                final Object isShowingOverlayOnSelect = mViewItemTouched.getTag(R.id.arva_view_is_showing_overlay_on_select);
                if ((isShowingOverlayOnSelect instanceof Boolean) == false) return false;
                if ((boolean) isShowingOverlayOnSelect == false) return false;

                final Rect rect = new Rect();
                // getDrawingRect gives the child's bounds in its own coordinates, so the overlay
                // covers the whole child.
                mViewItemTouched.getDrawingRect(rect);

                mDrawableViewItemTouched = new ColorDrawable(mColorSelected);
                // An alpha of 153 out of 255 shows the selection colour at 60% opacity.
                mDrawableViewItemTouched.setAlpha(153);
                mDrawableViewItemTouched.setBounds(rect);
                mViewItemTouched.getOverlay().add(mDrawableViewItemTouched);

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // An up or cancel event with no overlaid down before it has nothing to remove.
                if (NullEmptyOpKt.isNull(mViewItemTouched, mDrawableViewItemTouched)) return false;
                mViewItemTouched.getOverlay().remove(mDrawableViewItemTouched);
                mViewItemTouched = null;
                mDrawableViewItemTouched = null;

                break;
        }

        return false;
    }

    /**
     * The failure flag is always cleared here. A CustomLinearLayoutManager with the default
     * scrolling speed is installed only when no layout manager has been set.
     */
    public AdvancedRecyclerView setAdapter(ARVAdapter adapter) {
        setAdapter(adapter, true);

        if (getLayoutManager() == null) {
            setLayoutManager(new CustomLinearLayoutManager(getContext()));
        }
        return this;
    }

    public View getViewError() {
        return mViewError;
    }

    public View getViewEmpty() {
        return mViewEmpty;
    }

    public View getViewHeader() {
        return mViewHeader;
    }

    public View getViewFooter() {
        return mViewFooter;
    }

    /**
     * Only cards that exist when this is called receive the listener.
     */
    public AdvancedRecyclerView setDefaultEmptyErrorViewButtonClickListener(View.OnClickListener onClickListener) {
        final MsgCard cardEmpty = getMsgCard(mViewEmpty), cardError = getMsgCard(mViewError);
        if (cardEmpty != null) cardEmpty.setButtonClickListener(onClickListener);
        if (cardError != null) cardError.setButtonClickListener(onClickListener);
        return this;
    }

    /**
     * This looks up the child with id msg_card and casts it to MsgCard. It returns null when
     * either the container or that child is missing.
     */
    MsgCard getMsgCard(View view) {
        if (view == null) return null;

        final View viewMsgCard = view.findViewById(R.id.msg_card);
        if (viewMsgCard == null) return null;

        return (MsgCard) viewMsgCard;
    }

    public AdvancedRecyclerView setIsShowingIconForDefaultEmptyErrorView(boolean isShowingIcon) {
        setIsShowingIconForDefaultEmptyErrorView(mViewError, isShowingIcon);
        setIsShowingIconForDefaultEmptyErrorView(mViewEmpty, isShowingIcon);

        return this;
    }

    /**
     * Like the other no-data and error setters below, this changes only the current card. A later
     * setAdapter runs initOtherViews and overwrites it with the XML values or the default strings.
     */
    public AdvancedRecyclerView setNoDataImage(Drawable drawable) {
        final MsgCard card = getMsgCard(mViewEmpty);
        if (card != null) card.setImage(drawable);
        return this;
    }

    public AdvancedRecyclerView setNoDataImage(int drawableResourceId) {
        final MsgCard card = getMsgCard(mViewEmpty);
        if (card != null) card.setImage(drawableResourceId);
        return this;
    }

    public AdvancedRecyclerView setErrorImage(Drawable drawable) {
        final MsgCard card = getMsgCard(mViewError);
        if (card != null) card.setImage(drawable);
        return this;
    }

    public AdvancedRecyclerView setErrorImage(int drawableResourceId) {
        final MsgCard card = getMsgCard(mViewError);
        if (card != null) card.setImage(drawableResourceId);
        return this;
    }

    /**
     * The colour is read on each ACTION_DOWN, so the change applies from the next touch.
     */
    public AdvancedRecyclerView setItemSelectionBackgroundColor(int color) {
        mColorSelected = color;
        return this;
    }

    public AdvancedRecyclerView setNoDataTitle(String strTitle) {
        final MsgCard card = getMsgCard(mViewEmpty);
        if (card != null) card.setTitleText(strTitle);
        return this;
    }

    public AdvancedRecyclerView setNoDataTitle(int strTitleResId) {
        final MsgCard card = getMsgCard(mViewEmpty);
        if (card != null) card.setTitle(strTitleResId);
        return this;
    }

    public AdvancedRecyclerView setNoDataText(String strText) {
        final MsgCard card = getMsgCard(mViewEmpty);
        if (card != null) card.setDescriptionText(strText);
        return this;
    }

    public AdvancedRecyclerView setNoDataText(int strTextResId) {
        final MsgCard card = getMsgCard(mViewEmpty);
        if (card != null) card.setDescription(strTextResId);
        return this;
    }

    public AdvancedRecyclerView setErrorTitle(String strTitle) {
        final MsgCard card = getMsgCard(mViewError);
        if (card != null) card.setTitleText(strTitle);
        return this;
    }

    public AdvancedRecyclerView setErrorTitle(int strTitleResId) {
        final MsgCard card = getMsgCard(mViewError);
        if (card != null) card.setTitle(strTitleResId);
        return this;
    }

    public AdvancedRecyclerView setErrorText(String strText) {
        final MsgCard card = getMsgCard(mViewError);
        if (card != null) card.setDescriptionText(strText);
        return this;
    }

    public AdvancedRecyclerView setErrorText(int strTextResId) {
        final MsgCard card = getMsgCard(mViewError);
        if (card != null) card.setDescription(strTextResId);
        return this;
    }

    /**
     * The same text goes to both the empty card and the error card.
     */
    public AdvancedRecyclerView setDefaultEmptyErrorViewButtonText(String text) {
        setDefaultEmptyErrorViewButtonText(mViewEmpty, text);
        setDefaultEmptyErrorViewButtonText(mViewError, text);
        return this;
    }

    public AdvancedRecyclerView setDefaultEmptyErrorViewButtonText(int textResId) {
        return setDefaultEmptyErrorViewButtonText(ContextOpKt.getString(getContext(), textResId));
    }

    void setIsShowingIconForDefaultEmptyErrorView(View view, boolean isShowingIcon) {
        final MsgCard card = getMsgCard(view);
        if (card != null) card.setIconVisibity(isShowingIcon ? View.VISIBLE : View.GONE);
    }

    /**
     * The button is hidden when NullEmptyOpKt.isEmpty reports the text empty and shown otherwise;
     * the text is set in both cases.
     */
    void setDefaultEmptyErrorViewButtonText(View view, String text) {
        final MsgCard card = getMsgCard(view);
        if (card != null) {
            card.setButtonVisibity(NullEmptyOpKt.isEmpty(text) ? GONE : VISIBLE);
            card.setButtonText(text);
        }
    }

    /**
     * This fills both cards from the attribute values. Each value left unset in XML falls back to
     * a string resource.
     */
    void initOtherViews() {
        if (mViewEmpty != null) {
            final MsgCard cardEmpty = getMsgCard(mViewEmpty);
            if (cardEmpty != null) {
                if (mTitleNoData != null) cardEmpty.setTitleText(mTitleNoData);
                else                      cardEmpty.setTitle(R.string.title_no_data);

                if (mTextNoData != null)  cardEmpty.setDescriptionText(mTextNoData);
                else                      cardEmpty.setDescription(R.string.msg_you_have_nothing);

                if (mDrawableNoData != null) cardEmpty.setImage(mDrawableNoData);
                cardEmpty.setIconVisibity(mIsEmptyErrorViewShowingIcon ? View.VISIBLE : View.GONE);
            }
        }

        if (mViewError != null) {
            final MsgCard cardError = getMsgCard(mViewError);
            if (cardError != null) {
                if (mTitleError != null) cardError.setTitleText(mTitleError);
                else                     cardError.setTitle(R.string.title_error);

                if (mTextError != null) cardError.setDescriptionText(mTextError);
                else                    cardError.setDescription(R.string.msg_error_you_have_error);

                // A configured error drawable takes precedence. Otherwise the error card gets the
                // times-circle font icon, but only when icons are enabled. The empty card has no
                // such fallback.
                if (mDrawableError != null)            cardError.setImage(mDrawableError);
                else if (mIsEmptyErrorViewShowingIcon) cardError.setImageAwesomeFontValue(Iconify.IconValue.fa_times_circle_o);


                cardError.setIconVisibity(mIsEmptyErrorViewShowingIcon ? View.VISIBLE : View.GONE);
            }
        }

        // This runs even when no button text was configured, so the button's visibility follows
        // isEmpty of that value.
        setDefaultEmptyErrorViewButtonText(mButtonText);
    }

    /**
     * Each view that already has layout params gets its height set to this view's current height.
     * The result is true if at least one view was resized. Views that are not yet attached have no
     * params, are skipped, and report false.
     */
    boolean configNoItemViewInternal(View...views) {
        boolean res = false;

        for (View view : views) {
            if (view == null) continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (params == null) continue;
            if (!res) res = true;
            params.height = getHeight();
            view.setLayoutParams(params);
        }

        return res;
    }

    /**
     * Before the first layout the height is 0. In that case one global-layout listener is added
     * for each non-null view, and it removes itself once that view has been resized. For example,
     * if the height is 0 when setAdapter runs and 1200 after the first layout, the listener sets
     * the view's height to 1200 and unregisters.
     */
    void configNoItemViews(View...views) {
        if (!mIsNoItemViewMatchingParent) return;

        if (getHeight() == 0) {
            for (View view : views) {
                if (view == null) continue;

                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getHeight() == 0) return;

                        if (configNoItemViewInternal(view)) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        } else {
            configNoItemViewInternal(views);
        }
    }

    /**
     * Turning this off only stops future resizing; heights already applied stay as they are.
     */
    public void setNoItemViewMatchingParent(final boolean isNoItemViewMatchingParent) {
        mIsNoItemViewMatchingParent = isNoItemViewMatchingParent;
        configNoItemViews(progress_wheel, mViewEmpty, mViewError, mViewInitial);
    }

    class CustomLinearLayoutManager extends LinearLayoutManager {
        /**
         * Smooth-scroll duration in milliseconds per inch; a larger value scrolls more slowly.
         */
        final float DEFAULT_MILLISECONDS_PER_INCH_SCROLLING = 44.0f;

        final float mMillSecondsPerInchScrolling;

        /**
         * @param context        Current context, will be used to access resources.
         * @param scrollingSpeed The speed of smooth scroller (milliseconds per inch)
         * @param orientation    Layout orientation.
         * @param reverseLayout  When set to true, layouts from end to start.
         */
        public CustomLinearLayoutManager(Context context, int scrollingSpeed, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            mMillSecondsPerInchScrolling = scrollingSpeed;
        }

        public CustomLinearLayoutManager(Context context, int scrollingSpeed) {
            super(context);
            mMillSecondsPerInchScrolling = scrollingSpeed;
        }

        public CustomLinearLayoutManager(Context context) {
            super(context);
            mMillSecondsPerInchScrolling = DEFAULT_MILLISECONDS_PER_INCH_SCROLLING;
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            // Children without their own params fill the width and wrap their content in height.
            return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }


        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Dividing milliseconds per inch by screen dpi gives milliseconds per pixel.
                    // With the default of 44 at 440 dpi, that is 0.1 ms per pixel, so a 1000 px
                    // scroll takes about 100 ms.
                    return mMillSecondsPerInchScrolling / displayMetrics.densityDpi;
                }

                @Override
                protected int getVerticalSnapPreference () {
                    // Scrolling ends with the target item aligned to the top of the list rather
                    // than just brought into view.
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * While the view is disabled, every touch is intercepted, so items receive none. Otherwise the
     * event is passed through after the optional overlay handling.
     */
    final RecyclerView.OnItemTouchListener mOnItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rView, MotionEvent e) {
            if (!isEnabled()) return true;
            if (mIsChangingBackgroundOnTouch) onTouch(e);
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

        @Override
        public void onTouchEvent(RecyclerView rView, MotionEvent e) {}
    };

    /**
     * When an item expands, the list scrolls to its position. The adapter gets this listener only
     * if it reports itself collapsible.
     */
    final ARVAdapter.ItemExpandListener mItemExpandListener = this::smoothScrollToPosition;

    /**
     * Every kind of change notification is routed to checkData, so a pending failure is re-applied
     * whatever the adapter changes.
     */
    final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkData();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            checkData();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkData();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkData();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            checkData();
        }
    };

    /**
     * The observer is moved from the previous adapter to the new one, so old adapters stop
     * triggering checkData. If the adapter is null, the header, footer, empty, error and initial
     * fields keep the previous adapter's views.
     */
    void setAdapter(ARVAdapter adapter, boolean isResettingFailedWhenAssigning) {
        {
            final Adapter existingAdapter = getAdapter();
            if (existingAdapter != null) existingAdapter.unregisterAdapterDataObserver(mObserver);
        }

        setAdapter((RecyclerView.Adapter) adapter);

        if (isResettingFailedWhenAssigning) {
            mIsFailedToRetrieveData = false;
        }

        if (adapter == null) return;

        adapter.registerAdapterDataObserver(mObserver);

        mViewHeader = adapter.getViewHeader();
        mViewFooter = adapter.getViewFooter();

        mViewEmpty = adapter.getViewEmpty();
        mViewError = adapter.getViewError();
        mViewInitial = adapter.getViewInitial();

        // Views the adapter already has are kept. Only missing ones are inflated from configured
        // ids and given back to it, so the adapter and this view share the same instances.
        if (mViewHeader == null && mHeaderResId != 0) {
            adapter.setViewHeader(mViewHeader = inflate(getContext(), mHeaderResId, null));
        }

        if (mViewFooter == null && mFooterResId != 0) {
            adapter.setViewFooter(mViewFooter = inflate(getContext(), mFooterResId, null));
        }

        if (mViewEmpty == null && mEmptyLayoutResId != 0) {
            adapter.setViewEmpty(mViewEmpty = inflate(getContext(), mEmptyLayoutResId, null));
        }

        if (mViewError == null && mErrorLayoutResId != 0) {
            adapter.setViewError(mViewError = inflate(getContext(), mErrorLayoutResId, null));
        }

        if (progress_wheel != null) adapter.setProgressWheel(progress_wheel);

        // checkData runs before buildDataForFirstTime, so a retained failure puts the adapter into
        // error first. First-time data building is skipped entirely while the flag is set.
        checkData();
        initOtherViews();

        configNoItemViews(progress_wheel, mViewEmpty, mViewError, mViewInitial);

        if (!mIsFailedToRetrieveData) {
            adapter.buildDataForFirstTime();
        }

        adapter.setItemExpandListener(adapter.isItemCollapsible() ? mItemExpandListener : null);
    }

    /**
     * This assumes any attached adapter is an ARVAdapter. The mIsError check stops setError from
     * being called again while the adapter is already in error, since this runs from every
     * observer callback.
     */
    void checkData() {
        final ARVAdapter adapter = (ARVAdapter) getAdapter();
        if (adapter == null) return;

        if (mIsFailedToRetrieveData && !adapter.mIsError) adapter.setError();
    }

    /**
     * This is called once after inflation finishes. It adds the overlay touch listener and applies
     * the nested-scroll setting read from XML.
     */
    void afterViews() {
        addOnItemTouchListener(mOnItemTouchListener);
        if (mIsDisablingNestedScroll) setNestedScrollingEnabled(false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Forwarding drawable state changes lets the background helper follow state changes; it
        // may be null while the super constructor is still running.
        if (mViewBackground != null) mViewBackground.drawableStateChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A null pair means no aspect ratio applies, so the original specs are used.
        Pair<Integer, Integer> pair = mViewAspectRatio.measureWithAspectRatio(widthMeasureSpec, heightMeasureSpec);
        if (pair == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(pair.first, pair.second);
        }
    }

    public ViewBackground getViewBackground() {
        return mViewBackground;
    }
}
