/*
 * Helpers for views, menu items and text fields: click debouncing, visibility switching, enabling
 * a control only while every given EditText has text, action-bar search and icon setup, and height
 * and opacity animations. The animations are built from anonymous Animation subclasses whose
 * applyTransformation rewrites layout height or alpha on each frame, and they end by changing
 * visibility. The fill-check helpers attach one shared TextWatcher to every field and recompute
 * the enabled state on each edit.
 */
package com.zennorix.operations

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.zennorix.Condition
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.views.helpers.PreventInstantMultipleClicks

object ViewOp {
    /**
     * Prevent multiple clicks to a given listener.
     */
    @JvmStatic
    fun getOnViewClickListener(listener: View.OnClickListener?): View.OnClickListener? {
        // One debouncer per wrapped listener, so separate listeners do not block each other; the
        // wrapper forwards a click only when isClickFailed() returns false.
        val preventInstantMultipleClicks = PreventInstantMultipleClicks()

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
        // API 26 and later take a locale argument; passing null leaves the locale unset.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DigitsKeyListener.getInstance(null, sign, decimal)
        } else {
            DigitsKeyListener.getInstance(sign, decimal)
        }
    }

    /**
     * Returns the smaller of the two measured sizes, except that a height of zero or less is
     * ignored. For example, width 400 and height 300 give 300, and width 400 and height 0 give
     * 400.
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
            // INVISIBLE keeps the view's layout space, unlike GONE in setVisibleOrGone.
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
            // Any state other than VISIBLE, INVISIBLE included, turns into VISIBLE.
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

fun MenuItem.enableOnlyWhenAllEditTextsAreFilled(
        condition: Condition? = null,
        vararg editTexts: EditText
) {
    // The array is passed unspread, so this returns only when no EditText was given at all.
    if (ifEmptyLog(editTexts)) return
    val txtWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The Any?.isEmpty extension treats an EditText as empty when its length is zero.
            val hasEmpty = editTexts.any { it.isEmpty() }
            // Only touch the menu item when its state actually has to change
            if (hasEmpty || (condition != null && !condition.isTrue())) {
                // Disables and stops here when a field is empty or the condition fails. The
                // condition is read only when some text changes, never on its own.
                if (isEnabled) {
                    isEnabled = false
                    return
                }
            }
            // Enables only when every field has text, the condition is absent or true, and the
            // item is currently disabled.
            if (!hasEmpty && (condition == null || condition.isTrue()) && !isEnabled) {
                isEnabled = true
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }
    // Starts disabled, and stays that way until the first text change in any field, even if every
    // field already holds text.
    isEnabled = false
    editTexts.forEach { it.addTextChangedListener(txtWatch) }
}

fun MenuItem.initActionBarSearchView(
        context: Context,
        initialQuery: String?,
        hintOrItsResId: Any?,
        queryTextChangeListener: SearchView.OnQueryTextListener? = null
): SearchView? {
    // Returns null when the item has no action view; an action view of another type fails the cast
    // below.
    if (ifNullLog(actionView)) return null
    val searchView = (this.actionView as SearchView).apply {
        // The non-null assertion throws if the hint resolves to null.
        queryHint = context.getCharSequence(hintOrItsResId)!!
        setQuery(initialQuery, false)
        isSubmitButtonEnabled = true
    }
    queryTextChangeListener?.let { listener ->
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Focus is cleared before the caller's listener runs, and the caller's return value is
            // passed on.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchView.clearFocus()
                return listener.onQueryTextSubmit(query)
            }

            override fun onQueryTextChange(newText: String): Boolean {
                listener.onQueryTextChange(newText)
                // Always reports the change as handled, whatever the caller's listener returns.
                return true
            }
        })
    }
    return searchView
}

fun MenuItem.setMenuItemIcon(context: Context, iconValue: Iconify.IconValue) {
    // Tinted from the theme's actionMenuTextColor attribute, where the next helper uses
    // colorPrimary, and sized for the action bar.
    this.icon = IconDrawable(context, iconValue)
            .colorAttrRes(R.attr.actionMenuTextColor)
            .actionBarSize()
}

fun MenuItem.setPrimaryColoredMenuItemIcon(context: Context, iconValue: Iconify.IconValue) {
    this.icon = IconDrawable(context, iconValue)
            .colorAttrRes(R.attr.colorPrimary)
            .actionBarSize()
}

val TextView.textViewTrimmedText: String
    get() {
        // Trims every character up to and including the space, control characters among them; null
        // text gives an empty string.
        return this.text?.toString()?.trim { it <= ' ' } ?: ""
    }

@Suppress("DEPRECATION")
fun TextView.setTextAppearanceCompat(resId: Int) {
    // API 23 and later use the single-argument overload; older releases need the Context as well.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.setTextAppearance(resId)
    } else {
        this.setTextAppearance(context, resId)
    }
}

/**
 * Expand a view with animation
 *
 * @param height The height you want to expand to, should be 0 if unknown
 * @param duration The duration for the animation in millisecond
 * @param listener Feel free to use if you want
 * @return The height this view will expand to
 */
fun View.expand(height: Int, duration: Long, listener: Animation.AnimationListener? = null): Int {
    // A height of zero or less makes the view measure itself with WRAP_CONTENT height and use that
    // measured height as the target.
    val targetHeight =
            if (height <= 0) {
                measure(layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT)
                measuredHeight
            } else {
                height
            }
    // Shrunk to 1 pixel before it is shown, so it does not appear at full size before the first
    // frame.
    layoutParams.height = 1
    visibility = View.VISIBLE
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // Height grows linearly with time: a target of 200 at interpolated time 0.5 gives 100.
            layoutParams.height = (targetHeight * interpolatedTime).toInt()
            requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }
    listener?.let { a.setAnimationListener(it) }
    // A non-positive duration falls back to one millisecond per pixel, so a 200-pixel target takes
    // 200 ms.
    a.duration = if (duration <= 0) targetHeight.toLong() else duration
    startAnimation(a)
    return targetHeight
}

/**
 * Collapse a view with animation
 *
 * @param duration The duration for the animation in millisecond
 * @param listener Feel free to use if you want
 * @return The height this view will/should expand back to; if
 * it's not visible, or this view is not measured, -1 will be returned
 */
fun View.collapse(duration: Long, listener: Animation.AnimationListener? = null): Int {
    // If the view is not visible, then just ignore
    if (visibility != View.VISIBLE) return -1
    // Starts from the last measured height, not the layout parameter, so an unmeasured view
    // returns -1 below.
    val initialHeight = measuredHeight
    // If the height is zero, don't do anything
    if (initialHeight == 0) return -1
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // On the last frame the view becomes GONE, while layoutParams.height keeps its last
            // intermediate value.
            if (interpolatedTime == 1f) {
                visibility = View.GONE
            } else {
                // Height shrinks linearly: 300 at interpolated time 0.25 gives 300 - 75 = 225.
                layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }
    listener?.let { a.setAnimationListener(it) }
    a.duration = if (duration <= 0) initialHeight.toLong() else duration
    startAnimation(a)
    return initialHeight
}


/**
 * @param opacityStart view's opacity at the beginning of the animation, from 0 to 1
 * @param opacityEnd view's opacity at the end of the animation, from 0 to 1
 * @param time the duration of the animation in millisecond
 * @param toggleVisibility view's visibility (i.e. View.GONE/VISIBLE) will toggle at the start and at the end of animation
 */
fun View.animateOpacityChange(opacityStart: Float, opacityEnd: Float, time: Int, toggleVisibility: Boolean) {
    // Starting alpha is applied at once, before the animation's first frame.
    alpha = opacityStart
    if (toggleVisibility) {
        this.visibility = if (this.visibility == View.GONE) View.VISIBLE else View.GONE
    }
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1f) {
                alpha = opacityEnd
                if (toggleVisibility) {
                    visibility = if (visibility == View.GONE) View.VISIBLE else View.GONE
                }
            } else {
                // Linear blend: from 0 to 1 at time 0.3 gives alpha 0.3.
                alpha = opacityStart + interpolatedTime * (opacityEnd - opacityStart)
                requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }
    a.duration = time.toLong()
    startAnimation(a)
}

fun View.flash() {
    visibility = View.VISIBLE
    // A 10 ms fade-in; the fade-out is posted 11 ms later so it begins after the fade-in ends.
    val duration = 10
    animateOpacityChange(0f, 1f, duration, false)
    postDelayed({ animateOpacityChange(1f, 0f, 2000, true) }, (duration + 1).toLong())
}

fun View.hideSoftInput() {
    val imm = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses this view's window token, so the view must be attached to a window.
    imm.hideSoftInputFromWindow(this.windowToken, 0)
}

fun View.showSoftInput() {
    val imm = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY)
}

fun View.enableViewOnlyWhenAllEditTextsAreFilled(
        condition: Condition? = null,
        vararg editTexts: EditText
) {
    if (ifEmptyLog(editTexts)) return
    val txtWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Unlike the menu-item variant, this assigns the enabled state on every text change,
            // whether or not it differs.
            this@enableViewOnlyWhenAllEditTextsAreFilled.isEnabled =
                    !editTexts.any { it.isEmpty() } && (condition == null || condition.isTrue())
        }

        override fun afterTextChanged(s: Editable) {}
    }
    // Disabled until the first edit in any watched field.
    isEnabled = false
    editTexts.forEach { it.addTextChangedListener(txtWatch) }
}

fun ViewGroup.setChildrenEnabled(isEnabled: Boolean) {
    // Only direct children are changed; nested descendants and the group itself keep their state.
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        child.isEnabled = isEnabled
    }
}
