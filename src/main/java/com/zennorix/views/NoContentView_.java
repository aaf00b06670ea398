/*
 * Inflates R.layout.no_content_view into NoContentView, binds its image and text children, and
 * then calls afterViews(). Resource injection works differently from view binding: it runs in the
 * constructor, where init_ reads the large spacing dimension into spacing_large and calls
 * afterInject() before any layout exists. The imgRes/textRes constructor and its build overload
 * pass those ids straight to the parent constructor.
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

public final class NoContentView_
    extends NoContentView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NoContentView_(Context context) {
        super(context);
        init_();
    }

    public NoContentView_(Context context, int imgRes, int textRes) {
        super(context, imgRes, textRes);
        init_();
    }

    public NoContentView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static NoContentView build(Context context) {
        NoContentView_ instance = new NoContentView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static NoContentView build(Context context, int imgRes, int textRes) {
        NoContentView_ instance = new NoContentView_(context, imgRes, textRes);
        instance.onFinishInflate();
        return instance;
    }

    public static NoContentView build(Context context, AttributeSet attrs) {
        NoContentView_ instance = new NoContentView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.no_content_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * The order matters here. spacing_large is assigned before afterInject() so that method can
     * read it, while the child view fields are still null because onViewChanged has not run yet.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = this.getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getDimensionPixelSize converts the dimension to whole pixels for the current display
        // density.
        spacing_large = resources_.getDimensionPixelSize(R.dimen.spacing_large);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These casts require the layout to hold an AdvancedImageView and an AdvancedTextView
        // under these ids.
        ncv_image_view = ((AdvancedImageView) hasViews.internalFindViewById(R.id.ncv_image_view));
        ncv_text_view = ((AdvancedTextView) hasViews.internalFindViewById(R.id.ncv_text_view));
        afterViews();
    }

}
