/*
 * Renders a white card with an optional icon, a title and a description taken from PremiumCardView
 * XML attributes. The constructor only stores the attributes in fields, because the child views do
 * not exist yet. AndroidAnnotations then calls afterInject to apply radius, elevation and padding
 * from dimension resources, and afterViewInjections to copy the stored values into the views.
 */
package com.zennorix.driver_sleep_alert.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import com.google.android.material.card.MaterialCardView
import com.zennorix.driver_sleep_alert.R

import kotlinx.android.synthetic.main.view_price.view.*

import org.androidannotations.annotations.AfterInject
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EViewGroup
import org.androidannotations.annotations.res.DimensionPixelSizeRes
import org.androidannotations.annotations.res.DimensionRes

@EViewGroup(R.layout.view_price)
open class PremiumCardView : MaterialCardView {

    // custom attributes
    private var desc: String? = null
    /**
     * Zero means no iconRes attribute was set, since it is the default passed to getResourceId,
     * and afterViewInjections then leaves the image alone.
     */
    private var iconRes: Int = 0
    var internalTitle: String? = null

    // dimens
    @DimensionRes
    @JvmField
    var radius_medium: Float = 0f
    @DimensionRes
    @JvmField
    var default_elevation: Float = 0f
    @DimensionPixelSizeRes
    @JvmField
    var spacing: Int = 0



    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        setCardBackgroundColor(Color.WHITE)

        val ta = context.obtainStyledAttributes(attrs, R.styleable.PremiumCardView)

        internalTitle = ta.getString(R.styleable.PremiumCardView_title)
        desc = ta.getString(R.styleable.PremiumCardView_desc)
        iconRes = ta.getResourceId(R.styleable.PremiumCardView_iconRes, 0)

        ta.recycle()
    }

    /**
     * Writes straight to the view, so it only works after view injection, and it leaves
     * internalTitle unchanged.
     */
    fun setTitle(title: String) {
        tv_title.text = title
    }

    @AfterInject
    protected fun afterInject() {

        radius = radius_medium
        cardElevation = default_elevation
        setContentPadding(spacing, spacing, spacing, spacing)
    }

    @AfterViews
    protected fun afterViewInjections() {

        if (iconRes != 0)
            iv.setImage(iconRes)

        tv_title.text = internalTitle
        tv_desc.text = desc
    }
}
