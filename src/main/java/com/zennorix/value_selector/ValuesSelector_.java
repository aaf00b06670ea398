/*
 * Wires ValuesSelector to its layout: constructors register the instance as a listener on its own
 * notifier, and onFinishInflate inflates value_selector once, then notifies so onViewChanged calls
 * afterViews. For instances made in code, the build factories call onFinishInflate themselves,
 * since no XML inflater will.
 */
package com.zennorix.value_selector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ValuesSelector_
        extends ValuesSelector
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ValuesSelector_(Context context) {
        super(context);
        init_();
    }

    public ValuesSelector_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ValuesSelector_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ValuesSelector build(Context context, AttributeSet attrs, int defStyleAttr) {
        ValuesSelector_ view_ = new ValuesSelector_(context, attrs, defStyleAttr);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the inflated children to this view, so they exist before afterViews runs.
            inflate(getContext(), R.layout.value_selector, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so registration lands on it, then restores the previous
        // one so views built later are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // getDimensionPixelSize rounds, so 4.5px becomes 5.
        spacing = getContext().getResources().getDimensionPixelSize(R.dimen.spacing);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static ValuesSelector build(Context context, AttributeSet attrs) {
        ValuesSelector_ view_ = new ValuesSelector_(context, attrs);
        view_.onFinishInflate();
        return view_;
    }

    public static ValuesSelector build(Context context) {
        ValuesSelector_ view_ = new ValuesSelector_(context);
        view_.onFinishInflate();
        return view_;
    }
}
