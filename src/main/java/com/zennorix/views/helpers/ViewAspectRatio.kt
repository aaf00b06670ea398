/*
 * Keeps a width-to-height ratio for a view and turns incoming measure specs into exact specs that
 * honour it. The ratio comes from a styled attribute and can be changed later through value, which
 * triggers a new layout. A caller measuring the view passes its specs to measureWithAspectRatio
 * and uses the returned pair only when it is non-null.
 */
package com.zennorix.views.helpers

import android.content.res.TypedArray
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import com.zennorix.operations.ifNullLog

internal class ViewAspectRatio(
    private val view: View,
    typedArray: TypedArray,
    private val aspectRatioIndex: Int
) {
    /**
     * A missing attribute gives 0, and any ratio of 0 or below switches the aspect-ratio measuring
     * off.
     */
    private var ratio: Float = if (typedArray.hasValue(aspectRatioIndex))
        typedArray.getFloat(aspectRatioIndex, 0f)
    else
        0f

    var value: Float
        get() = ratio
        set(newRatio) {
            // An unchanged ratio skips requestLayout, so setting the same value costs no layout
            // pass.
            if (newRatio == ratio)
                return

            ratio = newRatio
            view.requestLayout()
        }

    fun measureWithAspectRatio(widthMeasureSpec: Int, heightMeasureSpec: Int): Pair<Int, Int>? {
        // Null tells the caller to keep its own measure specs.
        return if (ratio <= 0f)
            null
        else {
            //measure spec is an encoded value that package size and mode(and, at, exactly, unspecified)
            val lp = view.layoutParams
            if (!lp.ifNullLog() && ratio > 0f) {
                // Height is checked first, so when both sides are wrap_content the width drives
                // the result.
                if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {//width is decided
                    val width = View.MeasureSpec.getSize(widthMeasureSpec)
                    // Example: width 300 and ratio 1.5 give height 200; toInt drops any fraction.
                    val height = (width / ratio).toInt()
                    return Pair(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                    )
                } else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {//height is decided
                    val height = View.MeasureSpec.getSize(heightMeasureSpec)
                    // Example: height 200 and ratio 1.5 give width 300.
                    val width = (height * ratio).toInt()
                    return  Pair(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                    )
                }
            }
            // Reached when neither side is wrap_content or ifNullLog returns true for the layout
            // params.
            null
        }
    }
}
