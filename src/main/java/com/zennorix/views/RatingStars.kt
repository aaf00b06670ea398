/*
 * Shows a rating as a row of star icons, each full, half or empty, with the rating rounded to one
 * decimal. Redrawing is incremental: setRatingInternal only repaints the stars between the old and
 * new rating, so it relies on the icons already matching the old value. updateRating rounds and
 * redraws, touch input sets a whole-number rating from the touch position, and afterViews draws
 * the starting state as a change from 5.
 */
package com.zennorix.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import com.zennorix.R
import com.zennorix.iconify.Iconify
import com.zennorix.operations.contain
import java.math.BigDecimal
import java.math.RoundingMode

open class RatingStars : AdvancedLinearLayout {
    @JvmField
    protected var imageViews: List<AdvancedImageView>? = null
    /**
     * Pixels applied as a margin on all four sides of every star; 0 leaves the layout params
     * untouched.
     */
    var interStarSpacing = 0
    var isChangable = false
    var rating = 0f

    open fun updateRating(value: Float): RatingStars {
        val valueOld = this.rating
        this.rating = this.getRatingWithScale(value)
        if (this.imageViews != null)
            this.setRatingInternal(valueOld)
        return this
    }

    /**
     * Rising from 1.0 to 3.5 fills indices 1 and 2 and half-fills 3. Falling from 4.0 to 2.5
     * empties 3 and 4, then half-fills 2. The upper index is capped at 4, the fifth star.
     */
    open fun setRatingInternal(valueOld: Float) {
        var value: Int
        if (this.rating > valueOld) {
            value = valueOld.toInt()
            while (value < this.rating.toInt()) {
                this.imageViews!![value].setImage(Iconify.IconValue.fa_star)
                value++
            }
            // The first decimal digit decides the half star: 3.5 gives 35 % 10 = 5.
            if ((this.rating*10).toInt()%10 >= 5) {
                this.imageViews!![this.rating.toInt()].setImage(Iconify.IconValue.fa_star_half_o)
            }
        }
        else if (this.rating < valueOld) {
            value = this.rating.toInt() + 1
            while (value <= valueOld.toInt().coerceAtMost(5 - 1)) {
                this.imageViews!![value].setImage(Iconify.IconValue.fa_star_o)
                value++
            }

            val icon: Iconify.IconValue
            if ((this.rating*10).toInt()%10 >= 5)
                icon = Iconify.IconValue.fa_star_half_o
            else
                icon = Iconify.IconValue.fa_star_o
            this.imageViews!![this.rating.toInt()].setImage(icon)
        }
    }

    /**
     * Goes through the decimal string so rounding sees 2.45 rather than its binary approximation,
     * giving 2.5 under HALF_UP.
     */
    protected open fun getRatingWithScale(value: Float): Float {
        return BigDecimal(value.toString()).setScale(1, RoundingMode.HALF_UP).toFloat()
    }

    constructor(context: Context?) : super(context!!)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.parseAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.parseAttributes(context, attrs)
    }

    protected fun parseAttributes(context: Context, attrs: AttributeSet?) {
        //Obtain a typed array of attributes
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingStars)

        // Unset attributes fall back to a rating of 5, no spacing, and touch changes enabled.
        val rating = typedArray.getFloat(R.styleable.RatingStars_rs_rating, 5f)
        this.rating = this.getRatingWithScale(rating)
        this.interStarSpacing = typedArray.getDimensionPixelOffset(R.styleable.RatingStars_rs_inter_star_min_spacing, 0)
        this.isChangable = typedArray.getBoolean(R.styleable.RatingStars_rs_is_changable, true)

        typedArray.recycle()
    }

    /**
     * imageViews must be assigned before this runs; passing 5f treats the stars as all full to
     * begin with.
     */
    open fun afterViews() {
        if (this.interStarSpacing != 0) {
            for (iv in this.imageViews!!) {
                (iv.layoutParams as LinearLayout.LayoutParams).setMargins(
                    this.interStarSpacing,
                    this.interStarSpacing,
                    this.interStarSpacing,
                    this.interStarSpacing
                )
            }
        }
        this.setRatingInternal(5f)
    }

    /**
     * When changes are off, returning false leaves the event to other handlers; otherwise
     * returning true keeps the gesture coming here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!this.isChangable)
            return false
        if (event.action.contain(MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            val valueOld = this.rating
            val touchX = event.x.toInt()
            this.rating = -1f
            // The rating becomes the index of the first star whose left edge lies right of the
            // touch. With left edges at 0, 50, 100, 150 and 200, a touch at x=120 gives 3, and a
            // touch past 200 gives 5.
            for (i in 0 until this.imageViews!!.size) {
                val x = this.imageViews!![i].left
                if (touchX < x) {
                    this.rating = i.toFloat()
                    break
                }
            }
            if (this.rating == -1f) {
                this.rating = 5f
            }
            this.setRatingInternal(valueOld)
        }
        return true
    }
}
