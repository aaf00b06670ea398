/*
 * A LinearLayout that can place invisible, weighted spacer views (InternalSpace) between its
 * children, and optionally before the first and after the last, so real children are spread evenly
 * along the orientation. It also takes a styled background and an optional aspect ratio from XML
 * attributes. Every addView overload reaches the overridden addView(child, index, params), which
 * interleaves spaces, while removeView, removeViewAt and removeDetachedView drop the paired space
 * first. Spaces are real children, so raw child indices include them, and helpers translate
 * between raw positions and positions among real children. Before each measure pass the spaces
 * copy their neighbours' visibility and edge spaces are hidden, so GONE children leave no stray
 * gaps.
 */
package com.zennorix.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zennorix.Logcat
import com.zennorix.R
import com.zennorix.operations.ViewOp
import com.zennorix.views.helpers.ViewAspectRatio
import com.zennorix.views.helpers.ViewBackground

open class AdvancedLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Spacing modes read from all_children_spacing: NONE leaves LinearLayout behaviour unchanged,
     * EQUAL_SPACING puts a space before, between and after children, and
     * EQUAL_SPACING_EXCLUDING_SIDES puts spaces only between children.
     */
    companion object {
        const val CHILDREN_SPACING_NONE = 0
        const val CHILDREN_SPACING_EQUAL_SPACING = 1
        const val CHILDREN_SPACING_EQUAL_SPACING_EXCLUDING_SIDES = 2
    }

    private val viewBackground: ViewBackground
    private val viewAspectRatio: ViewAspectRatio
    private var childrenSpacing: Int = CHILDREN_SPACING_NONE
    /**
     * Fixed extra gap in pixels, applied as the top margin (vertical) or left margin (horizontal)
     * of every space; 0 adds none.
     */
    private var childrenSpacingSize: Int
    /**
     * True while onMeasure syncs space visibility; a nested onMeasure during that window returns
     * at once.
     */
    private var isChecking: Boolean = false
    /**
     * Set only inside addSpace, so the overridden addView hands the space straight to LinearLayout
     * instead of pairing it with yet another space.
     */
    private var isAddingSpace: Boolean = false

    init {
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.AdvancedLinearLayout, 0, 0
        )

        viewBackground = ViewBackground.Builder(
            this,
            a,
            R.styleable.AdvancedLinearLayout_all_background_color,
            R.styleable.AdvancedLinearLayout_all_border_color,
            R.styleable.AdvancedLinearLayout_all_border_width,
            R.styleable.AdvancedLinearLayout_all_corner_radius
        ).backgroundInteractionColor(
            R.styleable.AdvancedLinearLayout_all_background_interaction_color,
            R.styleable.AdvancedLinearLayout_all_is_generating_default_background_interaction_color
        ).build()

        viewAspectRatio = ViewAspectRatio(
            this, a, R.styleable.AdvancedLinearLayout_all_aspect_ratio
        )

        childrenSpacing = a.getInt(
            R.styleable.AdvancedLinearLayout_all_children_spacing,
            CHILDREN_SPACING_NONE
        )

        childrenSpacingSize = a.getDimensionPixelSize(
            R.styleable.AdvancedLinearLayout_all_children_spacing_size, 0
        )

        // Recycled only after both helpers and the two spacing fields have read from the array.
        a.recycle()
    }

    /**
     * The children are added again, so the spaces follow the new mode; removeAllViews requests
     * the new layout.
     */
    fun setChildrenSpacing(value: Int): AdvancedLinearLayout {
        // Only real children are kept; the old spaces are dropped because re-adding through
        // addView creates fresh ones for the new mode.
        val children = (0 until childCount).map { getChildAt(it) }.filter { it !is InternalSpace }
        removeAllViews()
        // Must be set before re-adding, since addView picks its pattern from this field.
        childrenSpacing = value
        children.forEach { addView(it, it.layoutParams) }

        invalidate()

        return this
    }

    /**
     * The default index -1 appends. Each space has main-axis size 1 and weight 1, so all spaces
     * share the leftover room equally.
     */
    private fun addSpace(index: Int = -1) {
        isAddingSpace = true

        val space = InternalSpace(context)

        val isVertical = orientation == VERTICAL

        val layoutParams = if (isVertical) {
            LayoutParams(50, 1, 1f)
        } else {
            LayoutParams(1, 50, 1f)
        }

        if (childrenSpacingSize != 0) {
            if (isVertical) {
                layoutParams.topMargin = childrenSpacingSize
            } else {
                layoutParams.leftMargin = childrenSpacingSize
            }
        }

        // Goes through the overridden addView, which the isAddingSpace flag routes straight to
        // LinearLayout.
        addView(space, index, layoutParams)

        isAddingSpace = false
    }

    /**
     * The index counts spaces too, since they are real children.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (isAddingSpace || childrenSpacing == CHILDREN_SPACING_NONE) {
            super.addView(child, index, params)

            return
        }

        // Taken before the child is added, so it means this is the first view of the layout.
        val isEmpty = childCount == 0
        // A child's space goes next to it, on the side that keeps spaces and children alternating.
        fun spaceIndex(child: View) = indexOfChild(child).let {
            if (getChildAt(it - 1) is InternalSpace || it == 0 && childrenSpacing == CHILDREN_SPACING_EQUAL_SPACING_EXCLUDING_SIDES) it + 1 else it
        }

        when (childrenSpacing) {
            CHILDREN_SPACING_EQUAL_SPACING -> {
                // Example: adding A to an empty layout gives S A, and spaceIndex sees a space
                // before A (index 1), so the new space goes to index 2: S A S. Appending B then
                // gives S A S B S.
                if (isEmpty) {
                    addSpace()
                }

                super.addView(child, index, params)

                addSpace(spaceIndex(child))
            }
            // Example: A alone gets no space. Appending B gives A B, and B's space lands at index
            // 1: A S B. Inserting C at 0 puts its space at index 1: C S A S B.
            CHILDREN_SPACING_EQUAL_SPACING_EXCLUDING_SIDES -> {
                super.addView(child, index, params)

                if (!isEmpty) {
                    addSpace(spaceIndex(child))
                }
            }
        }
    }

    /**
     * The paired space goes first, while the view's index is still valid for finding it.
     */
    override fun removeView(view: View) {
        removeSpaceIfNeeded(view)
        super.removeView(view)
    }

    /**
     * Spaces and GONE children are ignored, so a GONE view is never the last one.
     */
    private fun isLastNonGoneChild(view: View): Boolean {
        var lastNonGoneChild: View? = null

        for (i in 0 until childCount) {
            val child = getChildAt(i)

            if (child is InternalSpace) {
                continue
            }

            if (child.visibility != GONE) {
                lastNonGoneChild = child
            }
        }

        return lastNonGoneChild == view
    }

    /**
     * In EQUAL_SPACING_EXCLUDING_SIDES the space comes from getAffectedSpace; when the view is
     * itself a space, nothing extra is removed.
     */
    private fun removeSpaceIfNeeded(view: View) {
        // super.removeView avoids searching for a pair of the space itself. With equal spacing
        // every child has a space just before it, and removing that one keeps the pattern.
        val space = if (childrenSpacing == CHILDREN_SPACING_EQUAL_SPACING && view !is InternalSpace)
            getChildAt(getChildIndex(view) - 1) as? InternalSpace else getAffectedSpace(view)
        space?.let { super.removeView(it) }
    }

    /**
     * Picks the space whose visibility follows the given view. In EQUAL_SPACING: the first real
     * child maps to the leading space, the last non-GONE real child to the trailing space, any
     * other to the space before it. Example: S0 A S1 B S2 with B GONE gives A to S0 and B to S1.
     * The casts are unchecked, so children must keep the alternating pattern.
     */
    private fun getAffectedSpace(view: View): InternalSpace? {
        if (view is InternalSpace) {
            return null
        }

        val index = getChildIndex(view)

        return when (childrenSpacing) {
            CHILDREN_SPACING_EQUAL_SPACING -> {
                getNonVirtualChildIndex(view).let {
                    when (it) {
                        0 -> getChildAt(0) as InternalSpace
                        else -> {
                            if (isLastNonGoneChild(view)) {
                                getChildAt(childCount - 1) as InternalSpace
                            } else {
                                getChildAt(index - 1) as InternalSpace
                            }
                        }
                    }
                }
            }
            // The first child maps to the space after it and every other child to the space before
            // it; in A S B both A and B map to S.
            CHILDREN_SPACING_EQUAL_SPACING_EXCLUDING_SIDES -> if (index == 0) {
                // A lone child has no space after it
                getChildAt(
                    1
                ) as InternalSpace?
            } else {
                getChildAt(index - 1) as InternalSpace
            }
            else -> {
                null
            }
        }
    }

    /**
     * The index is raw, and going through removeView also removes the paired space.
     */
    override fun removeViewAt(index: Int) {
        removeView(getChildAt(index))
    }

    /**
     * Views removed after detaching get the same space pairing as removeView.
     */
    override fun removeDetachedView(child: View, animate: Boolean) {
        removeSpaceIfNeeded(child)
        super.removeDetachedView(child, animate)
    }

    /**
     *  Should not be used directly because spaces are managed automatically
     */
    fun removeSpace(index: Int) {
        // An out-of-range index yields null and a real child is ignored, so only a space is
        // removed, with no pairing.
        getChildAt(index)?.let {
            if (it is InternalSpace) {
                super.removeView(it)
            }
        }
    }

    /**
     * Position among real children only: in S A S B, B gives 1. An absent view is logged and gives
     * -1.
     */
    private fun getNonVirtualChildIndex(child: View): Int {
        var nonVirtualIndex = 0

        for (index in 0 until childCount) {
            val currentChild = getChildAt(index)

            if (currentChild == child) {
                return nonVirtualIndex
            }

            if (currentChild is InternalSpace) {
                continue
            }

            nonVirtualIndex++
        }

        Logcat.e("Invalid child", arrayOf<Any?>(child), Logcat.StackTracesLoggingLevel.USEFUL_ONLY)

        return -1
    }

    /**
     * Raw index including spaces; an absent view is logged and gives -1.
     */
    private fun getChildIndex(child: View): Int {
        for (index in 0 until childCount) {
            if (getChildAt(index) == child) {
                return index
            }
        }

        Logcat.e("Invalid child", arrayOf<Any?>(child), Logcat.StackTracesLoggingLevel.USEFUL_ONLY)

        return -1
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no spacing, measurement goes straight to LinearLayout without syncing spaces.
        if (childrenSpacing == CHILDREN_SPACING_NONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            return
        }

        if (isChecking) {
            return
        }

        isChecking = true

        // Each real child passes its visibility to its space, and spaces themselves return null.
        // Since InternalSpace turns VISIBLE into INVISIBLE, a shown space keeps its room but draws
        // nothing.
        for (i in 0 until childCount) {
            val child = getChildAt(i)

            getAffectedSpace(child)?.visibility = child.visibility
        }

        when (childrenSpacing) {
            CHILDREN_SPACING_EQUAL_SPACING -> {
                // The trailing space goes GONE when no real child is shown, and otherwise returns
                // from GONE to INVISIBLE. Example: S0 A S1 B S2 with only A visible: B maps to S1,
                // S2 is left as it was, and it is brought back if an earlier pass set it GONE.
                val lastChild = getChildAt(childCount - 1)

                if (lastChild is InternalSpace) {
                    if (getNonGoneNonVirtualChildCount() == 0) {
                        lastChild.visibility = GONE
                    } else if (lastChild.visibility == GONE) {
                        lastChild.visibility = INVISIBLE
                    }
                }
            }
            CHILDREN_SPACING_EQUAL_SPACING_EXCLUDING_SIDES -> {
                // A space found first or last among non-GONE views is hidden, so no gap sits at
                // either edge. Example: A S B with A GONE: A sets S GONE, B sets it INVISIBLE,
                // then the scan finds S first and makes it GONE, leaving only B.
                var firstChild: View? = null
                var lastChild: View? = null

                for (i in 0 until childCount) {
                    val child = getChildAt(i)

                    if (child.visibility == GONE) {
                        continue
                    }

                    if (firstChild == null) {
                        (child as? InternalSpace)?.apply { visibility = GONE }

                        firstChild = child
                    }

                    lastChild = child
                }

                (lastChild as? InternalSpace)?.apply { visibility = GONE }
            }
        }

        // Cleared before the real measure, so later passes sync again.
        isChecking = false

        var newWidthMeasureSpec = widthMeasureSpec
        var newHeightMeasureSpec = heightMeasureSpec

        // When the helper returns a pair, both specs are replaced; null keeps the incoming ones.
        viewAspectRatio.measureWithAspectRatio(widthMeasureSpec, heightMeasureSpec)?.let {
            newWidthMeasureSpec = it.first
            newHeightMeasureSpec = it.second
        }

        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
    }

    /**
     * Counts real children that are VISIBLE or INVISIBLE.
     */
    private fun getNonGoneNonVirtualChildCount(): Int {
        var result = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)

            if (child !is InternalSpace) {
                if (child.visibility != GONE) {
                    result++
                }
            }
        }

        return result
    }

    /**
     * The listener is passed through ViewOp.getOnViewClickListener before reaching View.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(ViewOp.getOnViewClickListener(l))
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        // ViewGroup's constructor calls this (android:addStatesFromChildren) before viewBackground is set.
        viewBackground?.drawableStateChanged()
    }

    /**
     * Spacer inserted by this layout and recognised everywhere by its type; it never draws.
     */
    inner class InternalSpace(context: Context) : View(context) {
        override fun draw(canvas: Canvas) {}

        override fun setVisibility(visibility: Int) {
            super.setVisibility(
                if (visibility == VISIBLE) {
                    INVISIBLE
                } else {
                    visibility
                }
            )
        }
    }
}
