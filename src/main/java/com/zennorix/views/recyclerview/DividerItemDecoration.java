/*
 * Draws a drawable as a divider on list rows whose item-type tag is in an included set, and can
 * add a fixed bottom gap under every row. Every constructor calls init, so type 0 is always
 * included; addIncludedItemTypes adds more. The setters return this, so they can be chained after
 * construction. Without a drawable, drawing falls back to the parent class and only the offset has
 * an effect.
 */
package com.zennorix.views.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorix.R;
import com.zennorix.operations.NullEmptyOpKt;

import java.util.ArrayList;
import java.util.List;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Context mContext;
    private final GradientDrawable mDivider;
    /**
     * Item types matched against each child's arva_item_type tag; duplicates do no harm because
     * the list is only checked with contains.
     */
    private final List<Integer> mIncludedItemTypes = new ArrayList<>();
    boolean mIsDrawingOnTop;
    /**
     * Bottom gap in pixels; null means no extra offset is added.
     */
    Integer mOffset;

    public DividerItemDecoration(int dividerColorRes, Context context) {
        mContext = context;

        if (!NullEmptyOpKt.ifNullLog(mContext)) {
            // The drawable must be a GradientDrawable or this cast throws ClassCastException; it
            // is then tinted with the given color resource.
            mDivider = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.shape_recycler_view_dividier);
            if (!NullEmptyOpKt.ifNullLog(mDivider))
                mDivider.setColor(ContextCompat.getColor(mContext, dividerColorRes));
        } else {
            mDivider = null;
        }

        this.init();
    }

    public DividerItemDecoration(Context context) {
        mContext = context;
        mDivider = null;

        this.init();
    }

    public DividerItemDecoration(Context context, int drawableRes) {
        mContext = context;
        // Here the resource is used as given, untinted, and it must also resolve to a
        // GradientDrawable for the cast to succeed.
        mDivider = (GradientDrawable) ContextCompat.getDrawable(mContext, drawableRes);

        this.init();
    }


    void init() {
        mIncludedItemTypes.add(0);
    }

    public DividerItemDecoration setOffset(int offset) {
        // offset is a dimension resource id, not pixels; it is turned into a pixel offset only
        // when the context check passes, and otherwise mOffset keeps its previous value.
        if (!NullEmptyOpKt.ifNullLog(mContext))
            mOffset = mContext.getResources().getDimensionPixelOffset(offset);
        return this;
    }

    public DividerItemDecoration setDrawingOnTop(boolean isDrawingOnTop) {
        mIsDrawingOnTop = isDrawingOnTop;
        return this;
    }

    public DividerItemDecoration addIncludedItemTypes(int... types) {
        if (types != null)
            for (int type : types) {
                mIncludedItemTypes.add(type);
            }
        return this;
    }

    @Override
    public void onDraw(
            Canvas canvas,
            RecyclerView recyclerView,
            RecyclerView.State state
    ) {
        if (mDivider == null)
            super.onDraw(canvas, recyclerView, state);
        else {
            // Each divider spans the list's inner width, between the left and right padding.
            int left = recyclerView.getPaddingLeft();
            int right = recyclerView.getWidth() - recyclerView.getPaddingRight();
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);

                // Only children tagged with an included item type get a divider
                Object tag = child.getTag(R.id.arva_item_type);
                if (!NullEmptyOpKt.ifNullLog(tag) && tag instanceof Integer) {
                    int itemType = (Integer) tag;
                    if (mIncludedItemTypes.contains(itemType)) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                        int dividerHeight = mDivider.getIntrinsicHeight();
                        int top;
                        int bottom;
                        if (mIsDrawingOnTop) {
                            // Example: child top 100, top margin 8, divider height 2 gives top 92
                            // and bottom 94, so the divider sits just above the margin.
                            top = child.getTop() - params.topMargin;
                            bottom = top + dividerHeight;
                        } else {
                            // Example: child bottom 200, bottom margin 8, divider height 2 gives
                            // bottom 208 and top 206, so the divider ends at the margin's edge.
                            bottom = child.getBottom() + params.bottomMargin;
                            top = bottom - dividerHeight;
                        }
                        mDivider.setBounds(left, top, right, bottom);
                        mDivider.draw(canvas);
                    }
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (mOffset != null) {
            // Only the bottom is overwritten; other sides keep the parent's values. The gap
            // applies to every row, whatever its item type.
            outRect.bottom = mOffset;
        }
    }

}
