package com.zennorix.operations

import android.os.Build
import android.text.method.DigitsKeyListener
import android.view.MenuItem
import android.view.View
import com.zennorix.views.helpers.PreventInstantMultipleClicks

object ViewOp {
    /**
     * Prevent multiple clicks to a given listener.
     */
    @JvmStatic
    fun getOnViewClickListener(listener: View.OnClickListener?): View.OnClickListener? {
        // One throttle per wrapper, so all views sharing the returned listener share the click
        // limit.
        val preventInstantMultipleClicks = PreventInstantMultipleClicks()

        // A null listener stays null, so setOnClickListener(null) still clears the view's
        // listener.
        return if (listener == null) {
            null
        } else {
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (!preventInstantMultipleClicks.isClickFailed()) {
                        listener.onClick(view)
                    }
                }
            }
        }
    }

    fun getDigitsKeyListener(sign: Boolean, decimal: Boolean): DigitsKeyListener {
        // The overload taking a Locale exists only from API 26.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DigitsKeyListener.getInstance(null, sign, decimal)
        } else {
            DigitsKeyListener.getInstance(sign, decimal)
        }
    }

    /**
     * Returns the smaller side, e.g. width 300 and height 200 give 200; a height of 0 gives the
     * width.
     */
    fun getViewSquareDimension(widthMeasureSpec: Int, heightMeasureSpec: Int): Int {
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        if (height <= 0 || width <= height) {
            return width
        }

        width = height

        return width
    }

    fun setVisible(isVisible: Boolean, vararg views: View) {
        if (ifEmptyLog(*views)) {
            return
        }

        views.forEach {
            // INVISIBLE keeps the views' layout space; setVisibleOrGone frees it.
            it.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }

    fun setVisibleOrGone(isVisible: Boolean, vararg views: View) {
        if (ifEmptyLog(*views)) {
            return
        }

        views.forEach {
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    fun setMenuItemsVisible(isVisible: Boolean, vararg items: MenuItem) {
        if (ifEmptyLog(*items)) {
            return
        }

        items.forEach {
            it.isVisible = isVisible
        }
    }

    fun toggleVisibleOrGone(vararg views: View) {
        if (ifEmptyLog(*views)) {
            return
        }

        views.forEach {
            // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE.
            it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    fun toggleVisible(vararg views: View) {
        if (ifEmptyLog(*views)) {
            return
        }

        views.forEach {
            it.visibility = if (it.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        }
    }
}
