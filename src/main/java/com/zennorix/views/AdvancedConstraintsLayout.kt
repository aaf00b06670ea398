/*
 * A ConstraintLayout that draws a ViewBackground built from its acl_ attributes, including a
 * colour for touch interaction. Enabling or disabling the layout also enables or disables its
 * children.
 */
package com.zennorix.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.zennorix.R
import com.zennorix.operations.setChildrenEnabled
import com.zennorix.views.helpers.ViewBackground

class AdvancedConstraintsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val viewBackground: ViewBackground

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.AdvancedConstraintsLayout,
            0,
            0
        )

        val builder = ViewBackground.Builder(
            this, typedArray,
            R.styleable.AdvancedConstraintsLayout_acl_background_color,
            R.styleable.AdvancedConstraintsLayout_acl_border_color,
            R.styleable.AdvancedConstraintsLayout_acl_border_width,
            R.styleable.AdvancedConstraintsLayout_acl_corner_radius
        )
        // The second index names the attribute that says whether an interaction colour should be
        // generated by default.
        builder.backgroundInteractionColor(
            R.styleable.AdvancedConstraintsLayout_acl_background_interaction_color,
            R.styleable.AdvancedConstraintsLayout_acl_is_generating_default_background_interaction_color
        )
        viewBackground = builder.build()
    }

    /**
     * The layout's own state changes first, then setChildrenEnabled applies the same value to the
     * children.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        this.setChildrenEnabled(enabled)
    }
}
