/*
 * Adds view binding to NumberPicker. Each constructor registers the instance on a private
 * OnViewChangedNotifier. The first onFinishInflate inflates the picker layout and fires that
 * notifier, so onViewChanged fills the number field and both button fields, attaches their
 * listeners, and then calls afterViews(). The framework calls onFinishInflate after XML inflation,
 * and the two build methods call it themselves for instances made in code; until that call all
 * three fields are null.
 */
package com.zennorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zennorix.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates R.layout.num_picker and wires the minus button, the plus button and the number field to
 * np_button_minus(), np_button_plus() and np_edit_text_numFocusChanged(boolean).
 */
public final class NumberPicker_
    extends NumberPicker
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps a second onFinishInflate from inflating another copy of the layout into this view or
     * attaching the listeners again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NumberPicker_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static NumberPicker build(Context context, AttributeSet attrs) {
        NumberPicker_ instance = new NumberPicker_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.num_picker, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this instance's notifier so the registration lands on it, then puts the previous
     * one back, because the library keeps the current notifier in shared static state.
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

    public NumberPicker_(Context context) {
        super(context);
        init_();
    }

    public static NumberPicker build(Context context) {
        NumberPicker_ instance = new NumberPicker_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        np_edit_text_num = ((AdvancedEditText) hasViews.internalFindViewById(R.id.np_edit_text_num));
        np_button_minus = ((AdvancedFloatingActionButton) hasViews.internalFindViewById(R.id.np_button_minus));
        np_button_plus = ((AdvancedFloatingActionButton) hasViews.internalFindViewById(R.id.np_button_plus));
        {
            // Listeners attach to the fields that were just bound, not to fresh lookups, and a
            // null field from an id missing in the layout simply gets no listener.
            View view = this.np_button_minus;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NumberPicker_.this.np_button_minus();
                    }

                }
                );
            }
        }
        {
            View view = this.np_button_plus;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NumberPicker_.this.np_button_plus();
                    }

                }
                );
            }
        }
        {
            View view = this.np_edit_text_num;
            if (view!= null) {
                // This fires both when the field gains focus and when it loses it, and hasFocus
                // tells np_edit_text_numFocusChanged which of the two happened.
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        NumberPicker_.this.np_edit_text_numFocusChanged(hasFocus);
                    }

                }
                );
            }
        }
        // Called only after all three listeners are set, so afterViews() sees fully wired
        // controls.
        afterViews();
    }

}
