/*
 * A RelativeLayout with a styled background and an optional aspect ratio read from arl_*
 * attributes. Click listeners are wrapped through ViewOp, and enabling or disabling the layout
 * also applies the same state to its children through setChildrenEnabled.
 */
package com.zennorix.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.zennorix.R
import com.zennorix.operations.ViewOp
import com.zennorix.operations.setChildrenEnabled
import com.zennorix.views.helpers.ViewAspectRatio
import com.zennorix.views.helpers.ViewBackground

class AdvancedRelativeLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attributeSet, defStyleAttr) {
    private val viewBackground: ViewBackground
    private val viewAspectRatio: ViewAspectRatio

    init {
        // The array is read only during construction and recycled once both helpers have been
        // built.
        val a = context.theme.obtainStyledAttributes(
            attributeSet, R.styleable.AdvancedRelativeLayout, 0, 0
        )

        viewBackground = ViewBackground.Builder(
            this,
            a,
            R.styleable.AdvancedRelativeLayout_arl_background_color,
            R.styleable.AdvancedRelativeLayout_arl_border_color,
            R.styleable.AdvancedRelativeLayout_arl_border_width,
            R.styleable.AdvancedRelativeLayout_arl_corner_radius
        ).backgroundInteractionColor(
            R.styleable.AdvancedRelativeLayout_arl_background_interaction_color,
            R.styleable.AdvancedRelativeLayout_arl_is_generating_default_background_interaction_color
        ).build()

        viewAspectRatio = ViewAspectRatio(
            this, a, R.styleable.AdvancedRelativeLayout_arl_aspect_ratio
        )

        a.recycle()
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(ViewOp.getOnViewClickListener(l))
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        // ViewGroup's constructor calls this (android:addStatesFromChildren) before viewBackground is set.
        viewBackground?.drawableStateChanged()
    }

    /**
     * When the aspect-ratio helper returns a pair, both specs are replaced before RelativeLayout
     * measures; null keeps the incoming specs.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newWidthMeasureSpec = widthMeasureSpec
        var newHeightMeasureSpec = heightMeasureSpec

        viewAspectRatio.measureWithAspectRatio(widthMeasureSpec, heightMeasureSpec)?.let {
            newWidthMeasureSpec = it.first
            newHeightMeasureSpec = it.second
        }

        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
    }

    /**
     * Runs after super, so the layout's own state is set before its children are updated.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        setChildrenEnabled(enabled)
    }
}
