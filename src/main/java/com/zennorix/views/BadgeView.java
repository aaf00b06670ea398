package com.zennorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A badge: a text (bv_text_view_badge) over a flash view (bv_flash_view), both bound by BadgeView_
 * from the badge_view layout.
 */
public class BadgeView extends FrameLayout {
    protected AdvancedTextView bv_text_view_badge;
    protected View bv_flash_view;

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
