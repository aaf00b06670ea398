/*
 * Binds InfoWidget's title and value text views and its spacing. It inflates no layout of its own:
 * the first onFinishInflate only fires the per-instance notifier, so onViewChanged finds whatever
 * children exist by then and calls afterViews.
 */
package com.zennorix.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.zennorix.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfoWidget_
        extends InfoWidget
        implements HasViews, OnViewChangedListener {

    /**
     * Limits the lookup and afterViews to the first onFinishInflate call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InfoWidget_(Context context) {
        super(context);
        init_();
    }

    public InfoWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static InfoWidget build(Context context, AttributeSet attrs) {
        InfoWidget_ view_ = new InfoWidget_(context, attrs);
        view_.onFinishInflate();
        return view_;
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
        // The swap makes registration land on this instance's notifier; the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read during construction, so it is set before afterViews; getDimensionPixelOffset
        // truncates, so 4.5px becomes 4.
        spacing = resources_.getDimensionPixelOffset(R.dimen.spacing);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the children leaves its field null.
        iw_text_view_title = ((AdvancedTextView) hasViews.internalFindViewById(R.id.iw_text_view_title));
        iw_text_view_value = ((AdvancedTextView) hasViews.internalFindViewById(R.id.iw_text_view_value));
        afterViews();
    }

    /**
     * Calls onFinishInflate directly because nothing else does for an instance made in code.
     */
    public static InfoWidget build(Context context) {
        InfoWidget_ view_ = new InfoWidget_(context);
        view_.onFinishInflate();
        return view_;
    }
}
