/*
 * Connects AdvancedRecyclerView to the AndroidAnnotations view notifier so that afterViews runs
 * after inflation. Each constructor briefly swaps in this view's own notifier to register itself.
 * The first onFinishInflate fires that notifier, which calls onViewChanged and then afterViews.
 * The build factories call onFinishInflate themselves, because views created in code do not
 * receive it from an inflater.
 */
package com.zennorix.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdvancedRecyclerView_ extends AdvancedRecyclerView implements HasViews, OnViewChangedListener {
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AdvancedRecyclerView_(Context context) {
        super(context);
        init_();
    }

    public AdvancedRecyclerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AdvancedRecyclerView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static AdvancedRecyclerView build(Context context) {
        AdvancedRecyclerView_ view = new AdvancedRecyclerView_(context);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes afterViews run only once, so repeated calls do not add the touch listener
        // twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Restoring the previous notifier keeps the static one unchanged for other views being
        // built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static AdvancedRecyclerView build(Context context, AttributeSet attrs) {
        AdvancedRecyclerView_ view = new AdvancedRecyclerView_(context, attrs);
        view.onFinishInflate();
        return view;
    }

    public static AdvancedRecyclerView build(Context context, AttributeSet attrs, int defStyle) {
        AdvancedRecyclerView_ view = new AdvancedRecyclerView_(context, attrs, defStyle);
        view.onFinishInflate();
        return view;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }
}
