/*
 * A CoordinatorLayout that always sets fitsSystemWindows. From XML it can inflate an extra view
 * with its own size and scroll flags. Calling afterViews makes the toolbar the activity's action
 * bar and adds the extra view to the app bar. The toolbar and appBarLayout properties are
 * lateinit, so they must be assigned before afterViews runs, or reading them throws. The
 * attribute-taking constructors parse the attributes before init, and the context-only constructor
 * leaves the extra view null.
 */
package com.zennorix.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.StyleableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.zennorix.R
import com.zennorix.operations.setChildrenEnabled

open class AdvancedCoordinatorLayout : CoordinatorLayout {
    open lateinit var toolbar: Toolbar
    open lateinit var appBarLayout: AppBarLayout

    private var viewExtra: View? = null
    private var appBarLayoutParams: AppBarLayout.LayoutParams? = null

    constructor(context: Context): super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        parseAttributes(context, attrs)
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        parseAttributes(context, attrs)
        init()
    }

    private fun init() {
        fitsSystemWindows = true
    }

    private fun parseAttributes(context: Context, attributeSet: AttributeSet?) {
        // No defStyleAttr is passed here, so these attributes come only from the XML tag and the
        // theme.
        val typedArray: TypedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AdvancedCoordinatorLayout)

        val viewExtraResId: Int =
            typedArray.getResourceId(R.styleable.AdvancedCoordinatorLayout_acl_extra_view_in_appbar_layout, 0)

        // Reading through getDimen lets width and height be given either as dimensions or as raw
        // integers, such as -1 for MATCH_PARENT.
        val viewExtraWidth: Int =
            typedArray.getDimen(R.styleable.AdvancedCoordinatorLayout_acl_extra_view_width, ViewGroup.LayoutParams.MATCH_PARENT)
        val viewExtraHeight: Int =
            typedArray.getDimen(R.styleable.AdvancedCoordinatorLayout_acl_extra_view_height, ViewGroup.LayoutParams.WRAP_CONTENT)
        val viewExtraScrollFlags: Int =
            typedArray.getInt(R.styleable.AdvancedCoordinatorLayout_acl_extra_view_scroll_flags, DEFAULT_EXTRA_VIEW_SCROLL_FLAGS)

        appBarLayoutParams = AppBarLayout.LayoutParams(viewExtraWidth, viewExtraHeight).apply {
            scrollFlags = viewExtraScrollFlags
        }

        // A resource id of 0 means the attribute was absent, so no extra view is created.
        if (viewExtraResId != 0) {
            // Inflating with a null parent drops the root's XML layout params. appBarLayoutParams
            // supplies the size and scroll flags in their place.
            viewExtra = View.inflate(context, viewExtraResId, null)
        }

        typedArray.recycle()
    }

    /**
     * A dimension such as 16dp at density 2 becomes 32 pixels, and a decimal integer such as 50 is
     * returned as is. A missing attribute or any other type falls back to defaultValue.
     */
    private fun TypedArray.getDimen(@StyleableRes index: Int, defaultValue: Int): Int {
        val typedValue = TypedValue()
        this.getValue(index, typedValue)
        return when (typedValue.type) {
            TypedValue.TYPE_DIMENSION -> {
                typedValue.getDimension(resources.displayMetrics).toInt()
            }
            TypedValue.TYPE_INT_DEC -> {
                typedValue.data
            }
            else -> {
                defaultValue
            }
        }
    }

    companion object {
        /**
         * Together these flags make the extra view scroll away with the content and reappear on
         * any downward scroll. It then snaps fully shown or fully hidden.
         */
        val DEFAULT_EXTRA_VIEW_SCROLL_FLAGS =
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
    }

    @CallSuper
    protected open fun afterViews() {
        // Only a context that is itself an AppCompatActivity gets the toolbar. A wrapped context
        // such as a ContextThemeWrapper skips this step.
        val activity = context
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(toolbar)
        }

        viewExtra?.let {
            // Whenever viewExtra exists, parseAttributes has also set appBarLayoutParams, so the
            // plain addView branch is only a fallback.
            if (appBarLayoutParams != null) {
                appBarLayout.addView(it, appBarLayoutParams)
            } else {
                appBarLayout.addView(it)
            }
        }
    }

    /**
     * Children follow the layout's enabled state after the layout itself is updated.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        this.setChildrenEnabled(enabled)
    }
}
