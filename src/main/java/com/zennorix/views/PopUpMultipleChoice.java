/*
 * A check box row for a pop-up list that allows several selections. onBindViewHolder shows the
 * item's text and checks the box when the holder's state list contains the item's object. The
 * custom listener then reports each check change with that object, plus a flag that tells user
 * changes apart from those made during binding.
 */
package com.zennorix.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.zennorix.views.recyclerview.AdvancedViewHolder;
import com.zennorix.views.recyclerview.ViewGroupForAdapter;

import java.util.ArrayList;

public class PopUpMultipleChoice extends AppCompatCheckBox implements ViewGroupForAdapter<
        PopUp.Item,
        ArrayList
        >
{

    Object mItemObject;

    /**
     * False only while onBindViewHolder sets the checked state, so a listener can ignore changes
     * that the bind itself causes.
     */
    boolean mIsCheckingNeeded;

    public PopUpMultipleChoice(Context context) {
        super(context);
    }

    public PopUpMultipleChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopUpMultipleChoice(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        // The two-argument lambda matches CompoundButton's listener, so this calls the framework
        // method and does not recurse. A null l still installs a wrapper, which then does nothing.
        setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (l != null) {
                l.onCheckedChanged(
                        isChecked,
                        mItemObject,
                        mIsCheckingNeeded
                );
            }
        });
    }

    @Override
    public void onBindViewHolder(
            AdvancedViewHolder<
                    PopUp.Item,
            ? extends ViewGroupForAdapter<PopUp.Item, ArrayList>,
                    ArrayList
                    > holder
    ) {
        mIsCheckingNeeded = false;
        PopUp.Item data = holder.getData();
        setText(data.mText);
        // Set before setChecked, so a callback it fires reports this item's object.
        mItemObject = data.mObject;
        setChecked(holder.getState().contains(data.mObject));
        mIsCheckingNeeded = true;
    }

    interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked, Object obj, boolean isCheckingNeeded);
    }
}
