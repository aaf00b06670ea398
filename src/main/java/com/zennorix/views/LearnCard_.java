/*
 * Inflates R.layout.msg_card into LearnCard, binds its title, description, button and image
 * children to fields, routes button clicks to mc_button(), and then calls afterViews().
 * Construction only registers this instance on a private OnViewChangedNotifier. The binding
 * happens in onFinishInflate, which the framework calls after XML inflation and each build method
 * calls itself. The alreadyInflated_ flag keeps the layout from being inflated twice into the same
 * parent.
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

public final class LearnCard_
    extends LearnCard
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LearnCard_(Context context) {
        super(context);
        init_();
    }

    public LearnCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LearnCard_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static LearnCard build(Context context) {
        LearnCard_ instance = new LearnCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static LearnCard build(Context context, AttributeSet attrs) {
        LearnCard_ instance = new LearnCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LearnCard build(Context context, AttributeSet attrs, int defStyleAttr) {
        LearnCard_ instance = new LearnCard_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating into this attaches the layout's root as a child, so findViewById can reach
            // the layout's ids afterwards.
            inflate(getContext(), R.layout.msg_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this instance's notifier the current one for a moment, so
     * registerOnViewChangedListener adds this view to it. It then restores the previous notifier
     * so that other registrations are not redirected.
     */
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
        // Each cast throws ClassCastException if the layout holds a different view type under that
        // id, and a missing id leaves the field null.
        mc_text_view_title = ((TextView) hasViews.internalFindViewById(R.id.mc_text_view_title));
        mc_text_view_description = ((TextView) hasViews.internalFindViewById(R.id.mc_text_view_description));
        mc_button = ((Button) hasViews.internalFindViewById(R.id.mc_button));
        mc_image_view = ((ImageView) hasViews.internalFindViewById(R.id.mc_image_view));
        {
            View view = hasViews.internalFindViewById(R.id.mc_button);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        LearnCard_.this.mc_button();
                    }

                }
                );
            }
        }
        // setOnClickListener keeps a single listener, so this replaces the one set just above on
        // the same button, and a click calls mc_button() once.
        if (mc_button!= null) {
            mc_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LearnCard_.this.mc_button();
                }

            }
            );
        }
        afterViews();
    }

}
