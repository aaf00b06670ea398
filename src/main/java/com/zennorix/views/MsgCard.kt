/*
 * A card view that shows a title, a description, an optional icon and an optional action button.
 * The XML constructors run init and then read the styled attributes into the protected fields
 * without touching any child view. afterViews later copies those fields onto the four child views,
 * so those lateinit views must be assigned before afterViews or any fluent setter runs. The fluent
 * setters skip the fields, change the views directly and return this so calls can be chained.
 * mc_button() forwards a click on the button to the stored listener.
 */
package com.zennorix.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.operations.getColorFromAttribute
import com.zennorix.operations.isEmpty

/**
 * Card made of:

 * 1: Message
 * 2: Action Button
 * 3: Font Awesome Icon
 */
open class MsgCard : CardView {

	 protected var description: CharSequence? = null
	 protected var title: CharSequence? = null
	 protected var colorText: Int? = null
	 protected var colorButton: Int? = null
	 protected var drawable: Drawable? = null
	 protected var imageValue: String? = null
	 protected var buttonText: CharSequence? = null
	 protected lateinit var mc_button: Button
	 protected lateinit var mc_image_view: ImageView
	 protected lateinit var mc_text_view_description: TextView
	 protected lateinit var mc_text_view_title: TextView
	 protected var isShowingButton: Boolean = false
	 protected var isShowingIcon: Boolean = false
	 protected var onButtonClickListener: View.OnClickListener? = null

	/**
	 * Only init runs here, so isShowingIcon and isShowingButton stay false, and a later afterViews
	 * hides both the icon and the button.
	 */
	constructor(context: Context?) : super(context!!) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		parseAttributes(context, attrs)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		parseAttributes(context, attrs)
	}

	fun setButtonClickListener(listener: View.OnClickListener?): MsgCard {
		onButtonClickListener = listener
		return this
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE; other setters and
	 * afterViews can override it later.
	 */
	fun setButtonVisibity(visibity: Int): MsgCard {
		mc_button.visibility = visibity
		return this
	}

	fun setIconVisibity(visibity: Int): MsgCard {
		mc_image_view.visibility = visibity
		// Edits the button's current layout params in place: a visible icon stretches the button
		// to MATCH_PARENT, and GONE or INVISIBLE shrinks it to WRAP_CONTENT.
		mc_button.layoutParams.width = when (visibity) {
			View.VISIBLE -> ViewGroup.LayoutParams.MATCH_PARENT
			else -> ViewGroup.LayoutParams.WRAP_CONTENT
		}
		return this
	}

	fun setButtonText(text: String?): MsgCard {
		mc_button.text = text
		return this
	}

	fun setButtonText(textResId: Int): MsgCard {
		mc_button.setText(textResId)
		return this
	}

	fun setTitleText(title: CharSequence?): MsgCard {
		mc_text_view_title.text = title
		return this
	}

	fun setDescriptionText(description: CharSequence?): MsgCard {
		mc_text_view_description.text = description
		return this
	}

	fun setTitle(titleResId: Int): MsgCard {
		mc_text_view_title.setText(titleResId)
		return this
	}

	fun setDescription(descriptionResId: Int): MsgCard {
		mc_text_view_description.setText(descriptionResId)
		return this
	}

	fun setImage(resId: Int): MsgCard {
		mc_image_view.setImageResource(resId)
		mc_image_view.visibility = View.VISIBLE
		return this
	}

	fun setImage(drawable: Drawable?): MsgCard {
		mc_image_view.setImageDrawable(drawable)
		// A null drawable clears the image and hides the view, so nothing is left taking up space.
		mc_image_view.visibility = if (drawable == null) View.GONE else View.VISIBLE
		return this
	}

	fun setImageAwesomeFontValue(value: Iconify.IconValue?): MsgCard {
		// The icon is tinted with colorSecondaryLight, while icons set from XML in afterViews use
		// colorMsgCardIcon.
		mc_image_view.setImageDrawable(IconDrawable(context, value).colorAttrRes(R.attr.colorSecondaryLight).sizeRes(R.dimen.height_msg_card_image))
		mc_image_view.visibility = View.VISIBLE
		return this
	}

	fun setImageResId(resId: Int): MsgCard {
		mc_image_view.setImageResource(resId)
		mc_image_view.visibility = View.VISIBLE
		return this
	}

	/**
	 * init runs first, so the card defaults are already set when an overriding
	 * parseAttributes(TypedArray) runs; the TypedArray is recycled only after that hook returns.
	 */
	protected fun parseAttributes(context: Context, attributeSet: AttributeSet?) {
		init()
		val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MsgCard)
		parseAttributes(typedArray)
		typedArray.recycle()
	}

	/**
	 * Subclasses override this hook to read more attributes from the same TypedArray and should
	 * call super so the card fields are still filled.
	 */
	protected open fun parseAttributes(typedArray: TypedArray) {
		// Without mc_color_background, the theme's colorMsgCardBackground is used.
		val cardBackground = context.getColorFromAttribute(R.attr.colorMsgCardBackground)
		val cardBackgroundColor = typedArray.getColor(R.styleable.MsgCard_mc_color_background, cardBackground)
		// Null marks an unset color for afterViews, so any color set, white too, is applied.
		colorText = if (typedArray.hasValue(R.styleable.MsgCard_mc_color_text)) typedArray.getColor(R.styleable.MsgCard_mc_color_text, 0) else null
		colorButton = if (typedArray.hasValue(R.styleable.MsgCard_mc_color_button)) typedArray.getColor(R.styleable.MsgCard_mc_color_button, 0) else null
		title = typedArray.getString(R.styleable.MsgCard_mc_title)
		description = typedArray.getString(R.styleable.MsgCard_mc_description)
		buttonText = typedArray.getString(R.styleable.MsgCard_mc_button_text)
		// Both flags default to true, so a card declared in XML shows its icon and button unless
		// told otherwise.
		isShowingIcon = typedArray.getBoolean(R.styleable.MsgCard_mc_show_icon, true)
		isShowingButton = typedArray.getBoolean(R.styleable.MsgCard_mc_show_button, true)
		// The font icon value wins: mc_image_src is read only when isEmpty reports the value
		// empty, so at most one of drawable and imageValue is used.
		if (isShowingIcon) {
			imageValue = typedArray.getString(R.styleable.MsgCard_mc_image_awesome_font_value)
			if (imageValue.isEmpty()) {
				drawable = typedArray.getDrawable(R.styleable.MsgCard_mc_image_src)
			}
		}
		setCardBackgroundColor(cardBackgroundColor)
	}

	// Card defaults, applied before any attribute is parsed
	protected fun init() {
		preventCornerOverlap = false
		useCompatPadding = true
	}

	/**
	 * With no listener set, a click does nothing.
	 */
	protected open fun mc_button() {
		onButtonClickListener?.onClick(mc_button)
	}

	// Applies the parsed attribute values to the bound child views
	protected fun afterViews() {
		colorText?.let {
			mc_text_view_description.setTextColor(it)
			mc_text_view_title.setTextColor(it)
			mc_button.setTextColor(it)
		}
		colorButton?.let {
			mc_button.setBackgroundColor(it)
		}
		// A null field leaves the view's current content alone, so text from the layout or an
		// earlier setter survives when the attribute is absent.
		if (buttonText != null) {
			mc_button.text = buttonText
		}
		if (!isShowingButton) {
			mc_button.visibility = View.GONE
		}
		if (title != null) {
			mc_text_view_title.text = title
		}
		if (description != null) {
			mc_text_view_description.text = description
		}
		if (!isShowingIcon) {
			mc_image_view.visibility = View.GONE
		} else {
			// drawable is checked first, but parseAttributes sets it only when imageValue is
			// empty, so for XML cards this order never drops a font icon.
			if (drawable != null) {
				mc_image_view.setImageDrawable(drawable)
			} else if (!imageValue.isEmpty()) {
				val awesomeDrawable = IconDrawable(context, imageValue).colorAttrRes(R.attr.colorMsgCardIcon).sizeRes(R.dimen.height_msg_card_image)
				mc_image_view.setImageDrawable(awesomeDrawable)
			}
		}
	}
}
