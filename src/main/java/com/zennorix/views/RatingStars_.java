/*
 * Inflates R.layout.rating_stars into this view once, binds its stars, then hands over to
 * RatingStars.afterViews(). Each constructor registers the view with its own
 * OnViewChangedNotifier. onFinishInflate inflates the layout on its first call and fires that
 * notifier, which calls onViewChanged. The build() factories call onFinishInflate themselves for
 * views made in code. The alreadyInflated_ flag keeps a second call, such as the one the framework
 * makes for a view inflated from XML, from inflating the layout twice.
 */
package com.zennorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zennorix.R;
import com.zennorix.iconify.Iconify;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates R.layout.rating_stars, binds its five stars to imageViews, then calls afterViews().
 */
public final class RatingStars_
    extends RatingStars
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate call, so the layout is added to this view only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RatingStars_(Context context) {
        super(context);
        init_();
    }

    public RatingStars_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RatingStars_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static RatingStars build(Context context) {
        RatingStars_ instance = new RatingStars_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static RatingStars build(Context context, AttributeSet attrs) {
        RatingStars_ instance = new RatingStars_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RatingStars build(Context context, AttributeSet attrs, int defStyleAttr) {
        RatingStars_ instance = new RatingStars_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.rating_stars, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including those that skip inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped only long enough to register this view in this instance's
        // notifier. The previous notifier is then put back, so whatever was registering through it
        // carries on unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ArrayList<AdvancedImageView> imageViews_ = new ArrayList<>();
        // Ids missing from the layout are skipped, so imageViews can hold fewer than five stars.
        for (int id : new int[] {R.id.rs_star_1, R.id.rs_star_2, R.id.rs_star_3, R.id.rs_star_4, R.id.rs_star_5}) {
            AdvancedImageView view = hasViews.internalFindViewById(id);
            if (view != null) {
                // afterViews lowers the rating from five full stars
                view.setImage(Iconify.IconValue.fa_star);
                imageViews_.add(view);
            }
        }
        // Assigned before afterViews() runs, so afterViews sees the bound stars.
        imageViews = imageViews_;
        afterViews();
    }
}
