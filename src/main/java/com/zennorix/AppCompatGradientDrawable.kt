/*
 * Extends GradientDrawable so that ColorStateList fills and strokes follow the drawable state
 * below Lollipop; from Lollipop on, the lists go straight to the platform. Below Lollipop,
 * stateful lists are kept in strokeColor and backgroundColor, and their resolved colors in
 * curStrokeColor and curBackgroundColor. onStateChange resolves those lists again for each new
 * state set and reapplies only the colors that changed. strokeWidth holds the last width, so a
 * stroke color change is redrawn at the same width.
 */
package com.zennorix

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build

/**
 * [GradientDrawable] that also applies stateful fill and stroke colors below Lollipop.
 */
class AppCompatGradientDrawable : GradientDrawable()
{
    private var strokeColor: ColorStateList? = null
    private var backgroundColor: ColorStateList? = null
    private var curStrokeColor: Int = 0
    private var curBackgroundColor: Int = 0
    private var strokeWidth: Int = 0

    override fun setColor(colorStateList: ColorStateList?)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            super.setColor(colorStateList)
        else
        {
            // A plain or null color ends the tracking of an earlier stateful list.
            if (colorStateList?.isStateful != true)
                backgroundColor = null
            if (colorStateList == null)
                super.setColor(Color.TRANSPARENT)
            else if (!colorStateList.isStateful)
                super.setColor(colorStateList.defaultColor)
            else
            {
                // A list equal to the one already tracked is skipped, so the same fill is not
                // resolved and applied again.
                if (colorStateList == backgroundColor)
                    return

                backgroundColor = colorStateList
                // The list is resolved against the current state and falls back to its default
                // color. For example, a list with pressed red and default blue gives blue while
                // not pressed.
                curBackgroundColor =
                        colorStateList.getColorForState(state, backgroundColor!!.defaultColor)
                // This calls the plain-color overload of setColor, not this method, so it does not
                // recurse.
                setColor(curBackgroundColor)
            }
        }
    }

    override fun setStroke(width: Int, colorStateList: ColorStateList, dashWidth: Float, dashGap: Float)
    {
        // The width is recorded before the branch, so the Int-color overloads and onStateChange
        // reuse it.
        strokeWidth = width
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            super.setStroke(width, colorStateList, dashWidth, dashGap)
        else
        {
            if (!colorStateList.isStateful)
            {
                strokeColor = null
                super.setStroke(width, colorStateList.defaultColor)
            }
            else
            {
                // The same list is not resolved again, but a new width is still drawn.
                if (colorStateList == strokeColor)
                {
                    setStroke(width, curStrokeColor)
                    return
                }

                strokeColor = colorStateList
                curStrokeColor =
                        colorStateList.getColorForState(state, colorStateList.defaultColor)
                setStroke(width, curStrokeColor)
            }
        }
    }

    override fun setStroke(width: Int, color: Int)
    {
        strokeWidth = width
        super.setStroke(width, color)
    }

    override fun setStroke(width: Int, colorStateList: ColorStateList)
    {
        setStroke(width, colorStateList, 0f, 0f)
    }

    override fun setStroke(width: Int, color: Int, dashWidth: Float, dashGap: Float)
    {
        strokeWidth = width
        super.setStroke(width, color, dashWidth, dashGap)
    }

    public override fun onStateChange(stateSet: IntArray): Boolean
    {
        var mutated = false

        strokeColor?.let {
            val colorStrokeColor = it.getColorForState(stateSet, it.defaultColor)
            if (colorStrokeColor != curStrokeColor)
            {
                curStrokeColor = colorStrokeColor
                // This overload records the width and calls super, redrawing the stroke in the new
                // color.
                setStroke(strokeWidth, colorStrokeColor)
                mutated = true
            }
        }

        backgroundColor?.let {
            val colorBackgroundColor = it.getColorForState(stateSet, it.defaultColor)
            if (colorBackgroundColor != curBackgroundColor)
            {
                curBackgroundColor = colorBackgroundColor
                setColor(colorBackgroundColor)
                mutated = true
            }
        }
        // Returns true if super or either color changed, which tells the framework that the
        // drawable needs redrawing.
        return super.onStateChange(stateSet) || mutated
    }
}
