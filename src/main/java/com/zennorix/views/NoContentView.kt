/*
 * A vertical, horizontally centred empty-state view that shows an icon above a message. The icon
 * and message come from a resource-id constructor or from XML attributes and are kept in fields.
 * afterInject sets the layout, and afterViews copies the fields into the two lateinit child views,
 * which must be assigned first. The setters change those views directly and return this.
 */
package com.zennorix.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity

import androidx.core.content.ContextCompat

import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.operations.getColorFromAttribute
import com.zennorix.operations.isEmpty

open class NoContentView : AdvancedLinearLayout {

	protected var drawable: Drawable? = null
	@JvmField
	protected var spacing_large: Int = 0
	protected var text: CharSequence? = null
	lateinit var ncv_image_view: AdvancedImageView
	lateinit var ncv_text_view: AdvancedTextView

	constructor(context: Context?) : super(context!!)

	/**
	 * Both resource ids are resolved at once, but nothing is shown until afterViews.
	 */
	constructor(context: Context, icon: Int, msg: Int) : super(context) {
		text = context.getText(msg)
		drawable = ContextCompat.getDrawable(context, icon)
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		parseAttributes(context, attrs)
	}

	fun setDrawableImage(drawable: Drawable?): NoContentView {
		ncv_image_view.setImage(drawable!!)
		return this
	}

	fun setDrawable(resId: Int): NoContentView {
		ncv_image_view.setImage(resId)
		return this
	}

	/**
	 * Here color is a color value; the next overload takes a color resource id instead.
	 */
	fun setDrawable(iconValue: Iconify.IconValue?, color: Int): NoContentView {
		ncv_image_view.setImage(IconDrawable(context,
				iconValue).color(color).sizeRes(R.dimen.size_icon_medium))
		return this
	}

	fun setDrawable(resId: Int, iconValue: Iconify.IconValue?): NoContentView {
		ncv_image_view.setImage(IconDrawable(context,
				iconValue).colorRes(resId).sizeRes(R.dimen.size_icon_medium))
		return this
	}

	fun setMessageText(charSequence: CharSequence): NoContentView {
		// Compared with equals against the stored text, so setting the same message again skips
		// the view update; setText(resId) goes through this check too.
		if (charSequence == text) return this
		text = charSequence
		ncv_text_view.text = charSequence
		return this
	}

	fun setText(resId: Int): NoContentView {
		return setMessageText(context.getText(resId))
	}

	// Lays the content out as a horizontally centred column with side padding
	fun afterInject() {
		gravity = Gravity.CENTER_HORIZONTAL
		orientation = VERTICAL
		setPadding(spacing_large, 0, spacing_large, 0)
	}

	// Shows the stored message and icon in the bound child views
	fun afterViews() {
		ncv_text_view.text = text
		// A null drawable leaves whatever image the view already has.
		if (drawable != null) ncv_image_view.setImage(drawable!!)
	}

	// Reads the message and the icon (drawable or font icon) from the XML attributes
	private fun parseAttributes(context: Context, attributeSet: AttributeSet?) {
		val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.NoContentView)
		text = typedArray.getText(R.styleable.NoContentView_ncv_msg)
		val iconString = typedArray.getString(R.styleable.NoContentView_ncv_font_awesome_icon_value)
		// With no font icon value, the ncv_icon drawable is used; otherwise a font icon at
		// size_icon_medium is built and tinted with ncv_font_awesome_icon_color, or with the
		// theme's colorPrimary when that attribute is absent.
		drawable = if (iconString.isEmpty()) {
			typedArray.getDrawable(R.styleable.NoContentView_ncv_icon)
		} else {
			val primaryColor = context.getColorFromAttribute(R.attr.colorPrimary)
			val color = typedArray.getColor(R.styleable.NoContentView_ncv_font_awesome_icon_color, primaryColor)
			IconDrawable(context, iconString).color(color).sizeRes(R.dimen.size_icon_medium)
		}
		typedArray.recycle()
	}
}
