package com.zennorix.driver_sleep_alert.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.zennorix.driver_sleep_alert.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Card inflated from R.layout.view_price. The dimensions are injected and afterInject runs in the
 * constructor; afterViewInjections runs once the layout is inflated. Instantiate this class, not
 * PremiumCardView.
 */
public final class PremiumCardView_
        extends PremiumCardView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PremiumCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creation in code: onFinishInflate is called here because no inflater will call it.
     */
    public static PremiumCardView build(Context context, AttributeSet attrs) {
        PremiumCardView_ view_ = new PremiumCardView_(context, attrs);
        view_.onFinishInflate();
        return view_;
    }

    @Override
    public void onFinishInflate() {
        // Stops a repeated onFinishInflate call from inflating view_price a second time into this
        // view.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_price, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        radius_medium = resources_.getDimension(R.dimen.radius_medium);
        default_elevation = resources_.getDimension(R.dimen.default_elevation);
        spacing = resources_.getDimensionPixelSize(R.dimen.spacing);
        // Runs with the dimensions above already set.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViewInjections();
    }
}
