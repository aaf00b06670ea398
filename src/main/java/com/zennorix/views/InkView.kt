/*
 * Finger strokes build up in one Path. onDraw paints that path on screen, and getBitmap paints the
 * same path with the same paint, so the screen and the exported image match. onTouchEvent extends
 * the path and sets isDrawn; clear empties both and redraws.
 */
package com.zennorix.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * A pad one draws on with a finger, for example a signature.
 */
open class InkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val path = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // 3 dp is converted to pixels for the screen's density, so the line looks equally thick on
        // any screen; at density 2 it is 6 px.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)
    }

    /**
     * True once a stroke has been drawn since the last [clear].
     */
    var isDrawn = false
        private set

    fun clear() {
        path.reset()
        isDrawn = false
        invalidate()
    }

    /**
     * The drawing on a white background, the size of this view.
     */
    fun getBitmap(): Bitmap {
        // createBitmap refuses a zero width or height, as a view has before layout, so an unlaid
        // view gives a 1×1 white bitmap.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A new ARGB_8888 bitmap is transparent; the white fill makes the export opaque.
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // moveTo starts a separate stroke at the finger, so no line joins it to the end of the
            // previous stroke.
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                // ACTION_UP also adds a segment, so a tap alone (down then up) sets isDrawn as
                // well.
                isDrawn = true
            }
            else -> return false
        }
        // Stops a scrolling parent from taking the gesture over in the middle of a stroke.
        parent?.requestDisallowInterceptTouchEvent(true)
        invalidate()
        return true
    }
}
