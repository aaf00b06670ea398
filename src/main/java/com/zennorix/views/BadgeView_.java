/*
 * Attaches badge_view to a BadgeView and binds its badge text and flash views. Constructors,
 * including the four-argument one with a default style resource, register the view on a private
 * notifier; the first onFinishInflate inflates the layout and fires that notifier, which fills the
 * two fields. onViewChanged here only binds the fields and calls no afterViews method.
 */
package com.zennorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zennorix.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BadgeView_
        extends BadgeView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes inflation and notification happen once per instance, however often onFinishInflate is
     * called.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance listener list, filled by init_ while it is the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BadgeView_(Context context) {
        super(context);
        init_();
    }

    public BadgeView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BadgeView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public BadgeView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static BadgeView build(Context context) {
        BadgeView_ view_ = new BadgeView_(context);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as root adds the layout's views as children of the badge.
            inflate(getContext(), R.layout.badge_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to the current static notifier, hence the temporary
        // swap and restore.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        bv_text_view_badge = ((AdvancedTextView) hasViews.internalFindViewById(R.id.bv_text_view_badge));
        // The element type is inferred from the field, so no cast is written.
        bv_flash_view = hasViews.internalFindViewById(R.id.bv_flash_view);
    }

    public static BadgeView build(Context context, AttributeSet attrs) {
        BadgeView_ view_ = new BadgeView_(context, attrs);
        view_.onFinishInflate();
        return view_;
    }

    public static BadgeView build(Context context, AttributeSet attrs, int defStyleAttr) {
        BadgeView_ view_ = new BadgeView_(context, attrs, defStyleAttr);
        view_.onFinishInflate();
        return view_;
    }

    /**
     * For an instance made in code nothing else triggers onFinishInflate, so each build factory
     * calls it.
     */
    public static BadgeView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        BadgeView_ view_ = new BadgeView_(context, attrs, defStyleAttr, defStyleRes);
        view_.onFinishInflate();
        return view_;
    }
}
