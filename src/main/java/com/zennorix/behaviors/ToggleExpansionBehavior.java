/*
 * Lets an AppBarLayout follow nested scrolls only when the vertical delta is zero or positive, and
 * lets callers flip it between expanded and collapsed. onNestedPreScroll records the direction in
 * mIsCorrectDirection. The later scroll and fling callbacks reuse that flag, so they depend on a
 * pre-scroll having run earlier in the same gesture.
 */
package com.zennorix.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.zennorix.operations.NullEmptyOpKt;

public class ToggleExpansionBehavior extends AppBarLayout.Behavior {
    boolean mIsCorrectDirection;
    float mLastY = -1f;

    public ToggleExpansionBehavior() {
    }

    public ToggleExpansionBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle(AppBarLayout abl) {
        if(NullEmptyOpKt.ifNullLog(abl)) return;

        // An offset of 0 or more means the bar is fully expanded, so it collapses. Any negative
        // offset, such as -40 partway scrolled, expands it.
        abl.setExpanded(getTopAndBottomOffset() >= 0 ? false : true);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // A negative dy, such as -12, skips the superclass, so consumed stays untouched and the
        // bar does not move.
        mIsCorrectDirection = dy >= 0;
        if (mIsCorrectDirection) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (mIsCorrectDirection) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return mIsCorrectDirection && super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
