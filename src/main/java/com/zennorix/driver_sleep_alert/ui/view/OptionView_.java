/*
 * Sets up an OptionView in two stages. The constructor injects the spacing dimension and registers
 * this view with its own change notifier. onFinishInflate later inflates the option layout and
 * fires that notifier, which calls onViewChanged to bind the views and run the hooks. A view
 * created with the constructor alone stays unbound until onFinishInflate is called, which build
 * does.
 */
package com.zennorix.driver_sleep_alert.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.zennorix.driver_sleep_alert.R;
import com.zennorix.views.AdvancedTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * InfoWidget row that also inflates R.layout.view_option. It binds the inherited title and value
 * views, then runs InfoWidget.afterViews and afterViewInjections. Instantiate this class, not
 * OptionView.
 */
public final class OptionView_
        extends OptionView
        implements HasViews, OnViewChangedListener {

    /**
     * Makes a repeated onFinishInflate call skip inflating and binding a second time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OptionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creating the view in code, where no layout inflater calls onFinishInflate, so it is
     * called here by hand.
     */
    public static OptionView build(Context context, AttributeSet attrs) {
        OptionView_ view_ = new OptionView_(context, attrs);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Added after the info_widget children that the InfoWidget constructor inflated.
            inflate(getContext(), R.layout.view_option, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this view's
        // notifier is made current for the registration and the earlier one is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        spacing = resources_.getDimensionPixelOffset(R.dimen.spacing);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view whose type does not match the caller's fails only where it
        // is used, as in the AdvancedTextView casts below.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iw_text_view_title = ((AdvancedTextView) hasViews.internalFindViewById(R.id.iw_text_view_title));
        iw_text_view_value = ((AdvancedTextView) hasViews.internalFindViewById(R.id.iw_text_view_value));
        // The parent's afterViews first, then this class's own.
        afterViews();
        afterViewInjections();
    }
}
