/*
 * Wraps InputWidget so its title and value child views are looked up and stored once the view
 * hierarchy is complete, and then afterViews() runs. Each constructor registers this instance with
 * its own OnViewChangedNotifier. The framework calls onFinishInflate after XML inflation, or build
 * calls it directly, and that fires the notifier once, which calls onViewChanged to fill the
 * fields. No layout is inflated here, so both ids must already be children by then.
 */
package com.zennorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zennorix.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InputWidget_
    extends InputWidget
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so view binding and afterViews() run at most once per instance, even
     * if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InputWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * An instance built in code gets no onFinishInflate call from the framework, so build makes
     * that call here to bind the views.
     */
    public static InputWidget build(Context context, AttributeSet attrs) {
        InputWidget_ instance = new InputWidget_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public InputWidget_(Context context) {
        super(context);
        init_();
    }

    public static InputWidget build(Context context) {
        InputWidget_ instance = new InputWidget_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iw_text_view_title = ((AdvancedTextView) hasViews.internalFindViewById(R.id.iw_text_view_title));
        iw_edit_text_value = ((AdvancedEditText) hasViews.internalFindViewById(R.id.iw_edit_text_value));
        afterViews();
    }

}
