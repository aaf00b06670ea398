/*
 * Inflates R.layout.msg_card into MsgCard, binds its title, description, button and image children
 * to fields, sends button clicks to mc_button(), and then calls afterViews(). Each constructor
 * registers this instance on its own OnViewChangedNotifier, and onFinishInflate later fires it
 * once. The fields stay null until the framework finishes XML inflation or a build method calls
 * onFinishInflate itself.
 */
package com.zennorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennorix.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MsgCard_
    extends MsgCard
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that a repeat call neither inflates a second copy of the
     * layout nor binds the fields again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MsgCard_(Context context) {
        super(context);
        init_();
    }

    public MsgCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MsgCard_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view built in code is never inflated from XML, so build calls onFinishInflate directly to
     * inflate the layout and bind the views before returning.
     */
    public static MsgCard build(Context context) {
        MsgCard_ instance = new MsgCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static MsgCard build(Context context, AttributeSet attrs) {
        MsgCard_ instance = new MsgCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MsgCard build(Context context, AttributeSet attrs, int defStyleAttr) {
        MsgCard_ instance = new MsgCard_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.msg_card, this);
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        mc_text_view_title = ((TextView) hasViews.internalFindViewById(R.id.mc_text_view_title));
        mc_text_view_description = ((TextView) hasViews.internalFindViewById(R.id.mc_text_view_description));
        mc_button = ((Button) hasViews.internalFindViewById(R.id.mc_button));
        mc_image_view = ((ImageView) hasViews.internalFindViewById(R.id.mc_image_view));
        {
            // The button is looked up again instead of being taken from mc_button, and the null
            // check skips the listener when the layout has no such id.
            View view = hasViews.internalFindViewById(R.id.mc_button);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MsgCard_.this.mc_button();
                    }

                }
                );
            }
        }
        // Runs last, after all fields and the click listener are set, so afterViews() can use
        // them.
        afterViews();
    }

}
