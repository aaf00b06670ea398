/*
 * Builds a gradient drawable with corner radius, border and a state-dependent fill, and installs
 * it as a view's background. Any earlier drawable that is not a plain colour is kept and layered
 * above the new one. The Builder reads sizes and colours from a TypedArray and can derive an
 * interaction colour from the view's current solid colour. Building creates the instance, which
 * applies the background at once. Each setter then changes one stored value and rebuilds the whole
 * drawable through the static setBackground, which can also be called directly.
 */
package com.zennorix.views.helpers

import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.zennorix.AppCompatGradientDrawable
import com.zennorix.operations.ifNullLog

/**
 * Holds every current style value, because each rebuild needs all of them and not just the one
 * that changed.
 */
internal class ViewBackground(
    private val view: View,
    private var backgroundColor: ColorStateList?,
    private var backgroundInteractionColor: Int?,
    private var borderColor: ColorStateList?,
    private var borderWidth: Int,
    private var cornerRadius: Float
) {
    /**
     * Applying in init means a constructed instance has already replaced the view's background.
     */
    init {
        setBackground(view, backgroundColor, backgroundInteractionColor, cornerRadius, borderWidth, borderColor)
    }

    /**
     * The TypedArray is read in init and in backgroundInteractionColor, so it must stay usable
     * until the last of those calls.
     */
    class Builder(private val view: View,
                  private val array: TypedArray,
                  backgroundColorIndex: Int?,
                  borderColorIndex: Int,
                  borderWidthIndex: Int,
                  cornerRadiusIndex: Int) {

        private var borderColor: ColorStateList? = null
        private var backgroundColor: ColorStateList? = null
        private var borderWidth: Int = 0
        private var cornerRadius: Float = 0f
        private var interactionColor: Int? = null
        private var isGeneratingDefaultBackgroundInteractionColor = false

        init {
            borderColor = array.getColorStateList(borderColorIndex)
            // A null index leaves backgroundColor null, so setBackground takes the fill from the
            // view's existing ColorDrawable instead.
            backgroundColorIndex?.let { //if not passed, use view background
                backgroundColor = array.getColorStateList(backgroundColorIndex)
            }
            // Missing attributes give width 0 and radius 0, meaning no border and square corners.
            borderWidth = array.getDimensionPixelSize(borderWidthIndex, 0)
            cornerRadius = array.getDimension(cornerRadiusIndex, 0f)
        }

        fun backgroundInteractionColor(backgroundInteractionColorIndex: Int,
                                       isGeneratingDefaultBackgroundInteractionColorIndex: Int): Builder {
            // A colour set explicitly still wins, because build only generates a colour while
            // interactionColor is null.
            isGeneratingDefaultBackgroundInteractionColor =
                array.getBoolean(isGeneratingDefaultBackgroundInteractionColorIndex, false)//if true means user wants to generate default interaction color
            if (array.hasValue(backgroundInteractionColorIndex)) //if user has set this value, get its value
                interactionColor = array.getColor(backgroundInteractionColorIndex, 0)
            return this
        }

        fun backgroundInteractionColor(backgroundInteractionColorIndex: Int): Builder {
            // Unlike the overload above, generation is always switched on here.
            isGeneratingDefaultBackgroundInteractionColor = true //when this method called, means user wants to generate default interaction color
            if (array.hasValue(backgroundInteractionColorIndex)) //if user has set this value, get its value
                interactionColor = array.getColor(backgroundInteractionColorIndex, 0)
            return this
        }

        fun build(): ViewBackground {
            if (isGeneratingDefaultBackgroundInteractionColor && interactionColor == null)
                // The colour is derived from the view's background at build time. Example: an
                // opaque black background has brightness 0, which becomes 0.4, a dark grey.
                interactionColor = getInteractionColor(getViewOriginalBackgroundColor(view))
            return ViewBackground(view, backgroundColor, interactionColor, borderColor, borderWidth, cornerRadius)
        }
    }

    fun drawableStateChanged() {
        // From Lollipop on this returns at once; before that, the view's drawable state is pushed
        // into the gradient by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return

        val backgroundDrawable = view.background
        // Only a bare gradient background is updated here; a LayerDrawable made when an original
        // drawable was kept does not match.
        if (backgroundDrawable is AppCompatGradientDrawable) {
            //called whenever the view's drawable state changes
            val changed = backgroundDrawable.onStateChange(view.drawableState)//handle state
            if (changed) //changed is true if the state of drawable(mColor) changed, false otherwise
                view.invalidate()//only call when needed, or will have effect to performance
        }
    }

    /**
     * Like the other setters, this rebuilds a new drawable from all stored values and returns this
     * for chaining.
     */
    fun setCornerRadius(newRadius: Float): ViewBackground {
        cornerRadius = newRadius
        invalidate()
        return this
    }

    fun setBorderWidth(newWidth: Int): ViewBackground {
        borderWidth = newWidth
        invalidate()
        return this
    }

    fun setBorderColor(newBorderColor: ColorStateList?): ViewBackground {
        borderColor = newBorderColor
        invalidate()
        return this
    }

    fun setBackgroundColor(newBackgroundColor: ColorStateList?): ViewBackground {
        backgroundColor = newBackgroundColor
        invalidate()
        return this
    }

    /**
     * A single colour makes a non-stateful list, so a set interaction colour is still combined
     * with it.
     */
    fun setBackgroundColor(@ColorInt colorInt: Int): ViewBackground =
        setBackgroundColor(ColorStateList.valueOf(colorInt))

    fun setBackgroundColorRes(@ColorRes res: Int): ViewBackground {
        view.context?.also {
            // When ifNullLog returns true for the context, the background is left unchanged.
            if (it.ifNullLog()) return this//should not be null
            setBackgroundColor(ContextCompat.getColorStateList(it, res))
        }
        return this
    }

    /**
     * Null drops the pressed, disabled and selected colour at the next rebuild.
     */
    fun setBackgroundInteractionColor(newColor: Int?): ViewBackground {
        backgroundInteractionColor = newColor
        invalidate()
        return this
    }

    /**
     * The rebuild reads the view's current background as its origin, so a layer made by an earlier
     * call is unwrapped rather than stacked.
     */
    private fun invalidate() =
        setBackground(view, backgroundColor, backgroundInteractionColor, cornerRadius, borderWidth, borderColor)

    companion object {
        // Only shape and border are given, so the fill falls back to the view's existing solid
        // colour or transparent.
        fun setBackground(view: View, cornerRadius: Float, borderWidth: Int, @ColorInt borderColor: Int) =
            setBackground(view, null, null, cornerRadius, borderWidth, ColorStateList.valueOf(borderColor))

        fun setBackground(view: View, cornerRadius: Float, borderWidth: Int, borderColor: ColorStateList?) =
            setBackground(view, null, null, cornerRadius, borderWidth, borderColor)

        fun setBackground(view: View,
                          backgroundColor: ColorStateList?,
                          @ColorInt backgroundInteractionColor: Int?,
                          cornerRadius: Float,
                          borderWidth: Int,
                          borderColor: ColorStateList?) {
            // The border counts as absent when the width is 0 or there is no colour to draw it in.
            val noBorder = borderWidth == 0 || borderColor == null
            if (cornerRadius == 0f
                && noBorder
                && backgroundColor == null
                && backgroundInteractionColor == null)
                // With nothing to draw, the current background stays as it is.
                return//no need change view

            val gD = AppCompatGradientDrawable()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Copying the view's tint keeps a backgroundTint working on the replacement
                // drawable.
                gD.setTintList(view.backgroundTintList)
                gD.setTintMode(view.backgroundTintMode)
            }
            gD.cornerRadius = cornerRadius
            if (!noBorder)
                // borderColor is non-null here because noBorder is false.
                gD.setStroke(borderWidth, borderColor!!)

            // A layer built here earlier gives back the drawable it kept, so the new one replaces
            // the old generated layer instead of going beneath it.
            val origin = view.background.let {
                // Two layers with a gradient at index 0 is the shape this method builds itself, so
                // index 1 holds the drawable it kept.
                if (it is LayerDrawable && it.numberOfLayers == 2 && it.getDrawable(0) is AppCompatGradientDrawable) it.getDrawable(1) else it
            }

            // The fill is chosen in this order: the given colour list, the origin's solid colour,
            // then transparent. Each is combined with the interaction colour when one is given.
            var finalStateColor = backgroundColor

            //calculate state color
            if (backgroundInteractionColor != null){
                if (finalStateColor != null){
                    // A stateful list is used as it is and the interaction colour is ignored. A
                    // plain list gives its default colour as the normal state.
                    if (!finalStateColor.isStateful){
                        finalStateColor = getInteractiveColorStateList(finalStateColor.defaultColor, backgroundInteractionColor)
                    }
                } else if (origin != null && origin is ColorDrawable)
                    finalStateColor = getInteractiveColorStateList(origin.color, backgroundInteractionColor)

                //if view have no background and no backgroundColor passed, use transparent
                if (finalStateColor == null)
                    // Example: no background and interaction red give transparent normally and red
                    // when pressed, disabled or selected.
                    finalStateColor = getInteractiveColorStateList(Color.TRANSPARENT, backgroundInteractionColor)
            }
            if (finalStateColor == null)//if nothing set
                // Without an interaction colour, the origin's solid colour is kept, so replacing
                // the drawable does not change the fill.
                finalStateColor = if (origin != null && origin is ColorDrawable)//it is regard as original unclickable color
                    ColorStateList.valueOf(origin.color)
                else
                    ColorStateList.valueOf(Color.TRANSPARENT)

            gD.setColor(finalStateColor)

            // A ColorDrawable or gradient is replaced because its colour is already in gD. Any
            // other drawable, such as an image, is drawn on top.
            view.background = if (origin == null || origin is ColorDrawable || origin is AppCompatGradientDrawable)
                gD
            else
            //keep the original drawable layered above the generated one
                LayerDrawable(arrayOf(gD, origin))
        }

        // Each null resource id means the default: radius 0, width 0 and no colour. The
        // interaction colour resolves to a single colour int.
        fun setBackgroundWithRes(view: View,
                                 @ColorRes backgroundColorRes: Int?,
                                 @ColorRes backgroundInteractionColorRes: Int?,
                                 @DimenRes cornerRadiusRes: Int?,
                                 @DimenRes borderWidthRes: Int?,
                                 @ColorRes borderColorRes: Int?) {
            val ctx = view.context
            val res = ctx.resources

            val finalCornerRadius = cornerRadiusRes?.let {
                res.getDimension(cornerRadiusRes)
            } ?: 0f

            val finalBorderWidth = borderWidthRes?.let {
                res.getDimensionPixelSize(borderWidthRes)
            } ?: 0

            val finalBorderColor = borderColorRes?.let {
                ResourcesCompat.getColorStateList(res, borderColorRes, null)
            }

            val finalBackgroundColor = backgroundColorRes?.let {
                ResourcesCompat.getColorStateList(res, backgroundColorRes, null)
            }

            val finalBackgroundInteractionColor = backgroundInteractionColorRes?.let {
                ResourcesCompat.getColor(res, backgroundInteractionColorRes, null)
            }

            setBackground(view, finalBackgroundColor, finalBackgroundInteractionColor, finalCornerRadius, finalBorderWidth, finalBorderColor)
        }

        fun setBackgroundWithRes(view: View,
                                 @DimenRes cornerRadiusRes: Int?,
                                 @DimenRes borderWidthRes: Int?,
                                 @ColorRes borderColorRes: Int?) {
            // Passes no fill or interaction colour, like the shape-only setBackground overloads.
            setBackgroundWithRes(view, null, null, cornerRadiusRes, borderWidthRes, borderColorRes)
        }

        @ColorInt
        fun getInteractionColor(@ColorInt backgroundColor: Int): Int {
            // A fully transparent background gets plain gray as its interaction colour.
            var finalColor = Color.GRAY
            if (backgroundColor != Color.TRANSPARENT) {
                val hsv = FloatArray(3)
                // An opaque colour has its brightness moved 0.4 toward the other end. Examples:
                // 0.3 becomes 0.7 and 0.9 becomes 0.5.
                if (Color.alpha(backgroundColor) == 255) {
                    Color.colorToHSV(backgroundColor, hsv)
                    val brightness = hsv[2]
                    hsv[2] *= 0.8f
                    if (brightness < 0.5) {
                        hsv[2] = brightness + 0.4f
                    } else {
                        hsv[2] = brightness - 0.4f
                    }
                    finalColor = Color.HSVToColor(hsv)
                } else {
                    // A translucent colour keeps its RGB at 40% of its alpha. Example: alpha 200
                    // becomes 80.
                    finalColor = Color.argb(
                        (0.4f * Color.alpha(backgroundColor)).toInt(),
                        Color.red(backgroundColor),
                        Color.green(backgroundColor),
                        Color.blue(backgroundColor)
                    )
                }
            }
            return finalColor
        }

        @ColorInt
        fun getViewOriginalBackgroundColor(view: View): Int {
            // Only a ColorDrawable yields its colour; any other drawable, including a generated
            // gradient, gives transparent.
            return if (view.background != null && view.background is ColorDrawable)
                (view.background as ColorDrawable).color
            else
                Color.TRANSPARENT
        }

        fun getInteractiveColorStateList(@ColorInt normalColor: Int,
                                         @ColorInt interactiveColor: Int): ColorStateList {
            val pressed = android.R.attr.state_pressed
            // A negative attribute means the state must be absent, so this row matches a view that
            // is not enabled.
            val disabled = -android.R.attr.state_enabled
            val selected = android.R.attr.state_selected
            // ColorStateList uses the first row that matches, so pressed wins over the others. The
            // empty last row matches every state and supplies the normal colour.
            val states = arrayOf(
                intArrayOf(pressed),
                intArrayOf(disabled),
                intArrayOf(selected),
                intArrayOf()
            )
            val colors = intArrayOf(
                interactiveColor,
                interactiveColor,
                interactiveColor,
                normalColor // default
            )
            return ColorStateList(
                states,
                colors
            )
        }
    }
}
