/*
 * Draws one icon-font glyph as a drawable whose size and color are set through chained calls. The
 * size starts at the action-bar size, and sizePx sets both the intrinsic size and the bounds. draw
 * scales the text to the bounds' height and centres the glyph from its measured text bounds.
 * Color, alpha and color filter all live on one paint, so each setter changes it and invalidates.
 */
package com.zennorix.iconify

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

/**
 * Draws one glyph of the icon font, centred, as large as its bounds. A null icon draws nothing.
 */
class IconDrawable(private val context: Context, private val icon: Iconify.IconValue?) : Drawable() {

    /**
     * A null or unknown name gives a null icon: the drawable exists but draws nothing.
     */
    constructor(context: Context, iconName: String?) : this(context, get(iconName))

    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Iconify.getTypeface(context)
        // CENTER alignment makes the x given to drawText the glyph's middle, which draw relies on.
        textAlign = Paint.Align.CENTER
        color = Color.BLACK
    }

    /**
     * Returned as both intrinsic width and height, so the drawable is square.
     */
    private var size = 0

    init {
        // 24 dp at the display density. At density 2.0 this is 48 px, and toInt drops any
        // fraction.
        sizePx(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ACTION_BAR_ICON_SIZE_DP,
            context.resources.displayMetrics).toInt())
    }

    fun sizePx(size: Int): IconDrawable {
        this.size = size
        // A later setBounds from a host replaces these bounds for drawing but leaves the intrinsic
        // size unchanged.
        setBounds(0, 0, size, size)
        invalidateSelf()
        return this
    }

    fun sizeRes(@DimenRes dimenRes: Int): IconDrawable = sizePx(context.resources.getDimensionPixelSize(dimenRes))

    fun actionBarSize(): IconDrawable = sizePx(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        ACTION_BAR_ICON_SIZE_DP, context.resources.displayMetrics).toInt())

    fun color(color: Int): IconDrawable {
        paint.color = color
        invalidateSelf()
        return this
    }

    fun colorRes(@ColorRes colorRes: Int): IconDrawable = color(ContextCompat.getColor(context, colorRes))

    fun colorAttrRes(@AttrRes attrRes: Int): IconDrawable {
        val typedArray = context.obtainStyledAttributes(intArrayOf(attrRes))
        // Keeps the current paint color when the theme does not define the attribute.
        val color = typedArray.getColor(0, paint.color)
        typedArray.recycle()
        return color(color)
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

    override fun draw(canvas: Canvas) {
        val character = icon?.character ?: return
        val bounds: Rect = bounds
        // Recomputed on every draw, so 48 px high bounds give 48 px text.
        paint.textSize = bounds.height().toFloat()
        val textBounds = Rect()
        val text = character.toString()
        paint.getTextBounds(text, 0, 1, textBounds)
        // textBounds is measured from the baseline, so its centre Y is negative. Subtracting it
        // moves the baseline down until the glyph's middle sits at the centre: a glyph from -40 to
        // 0 in bounds centred at 24 gets its baseline at 44.
        canvas.drawText(text, bounds.exactCenterX(),
            bounds.exactCenterY() - textBounds.exactCenterY(), paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        private const val ACTION_BAR_ICON_SIZE_DP = 24f

        /**
         * The icon of that name (for example "fa_star"), or null for a null or unknown name.
         */
        @JvmStatic
        fun get(iconName: String?): Iconify.IconValue? =
            Iconify.IconValue.values().firstOrNull { it.name == iconName }
    }
}
