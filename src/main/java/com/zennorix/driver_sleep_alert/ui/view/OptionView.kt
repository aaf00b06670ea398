/*
 * Makes InfoWidget into a selectable option whose value text is underlined once views are injected
 * and which passes clicks on that value text to a given listener.
 */
package com.zennorix.driver_sleep_alert.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.zennorix.driver_sleep_alert.R
import com.zennorix.views.InfoWidget

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EViewGroup

@EViewGroup(R.layout.view_option)
open class OptionView : InfoWidget {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @AfterViews
    fun afterViewInjections() {
        iw_text_view_value.underlined()
    }

    /**
     * Only the value text gets the listener, not the whole widget.
     */
    fun setOnSelectListener(listener: View.OnClickListener) {
        iw_text_view_value.setOnClickListener(listener)
    }

}
