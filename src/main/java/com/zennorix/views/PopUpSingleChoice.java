/*
 * A text row for a single-choice pop-up list. Binding only shows the item's text, and the state
 * type is Void, so the row keeps no selection.
 */
package com.zennorix.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zennorix.views.recyclerview.AdvancedViewHolder;
import com.zennorix.views.recyclerview.ViewGroupForAdapter;

public class PopUpSingleChoice extends AdvancedTextView implements ViewGroupForAdapter<
        PopUp.Item,
        Void
        >
{

    public PopUpSingleChoice(Context context) {
        super(context);
    }

    public PopUpSingleChoice(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PopUpSingleChoice(Context context, AttributeSet attributeSet,
                             int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(
            AdvancedViewHolder<PopUp.Item, ? extends ViewGroupForAdapter<PopUp.Item,Void>,Void> holder
    ) {
        // getData() must return a non-null item, or reading mText throws a NullPointerException.
        setText(holder.getData().mText);
    }

}
