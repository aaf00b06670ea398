/*
 * Binds AdvancedCoordinatorLayout to advanced_coordinator_layout. Each constructor registers the
 * view on its own notifier; onFinishInflate inflates the layout once and notifies, and
 * onViewChanged then looks up the toolbar and app bar before calling afterViews. The build
 * factories run onFinishInflate for instances made in code.
 */
package com.zennorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.zennorix.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdvancedCoordinatorLayout_
        extends AdvancedCoordinatorLayout
        implements HasViews, OnViewChangedListener {

    /**
     * Set before inflating, so a second onFinishInflate call skips both inflation and notification
     * but still reaches super.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AdvancedCoordinatorLayout_(Context context) {
        super(context);
        init_();
    }

    public AdvancedCoordinatorLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AdvancedCoordinatorLayout_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static AdvancedCoordinatorLayout build(Context context) {
        AdvancedCoordinatorLayout_ view_ = new AdvancedCoordinatorLayout_(context);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.advanced_coordinator_layout, this);
            // Runs before super.onFinishInflate, so the fields are bound and afterViews is done by
            // the time the superclass method runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier it displaced, which is put back below once this
        // view is registered.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException where the result
        // is assigned.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null, since findViewById returns null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.app_bar_layout));
        afterViews();
    }

    public static AdvancedCoordinatorLayout build(Context context, AttributeSet attrs) {
        AdvancedCoordinatorLayout_ view_ = new AdvancedCoordinatorLayout_(context, attrs);
        view_.onFinishInflate();
        return view_;
    }

    public static AdvancedCoordinatorLayout build(Context context, AttributeSet attrs, int defStyleAttr) {
        AdvancedCoordinatorLayout_ view_ = new AdvancedCoordinatorLayout_(context, attrs, defStyleAttr);
        view_.onFinishInflate();
        return view_;
    }
}
