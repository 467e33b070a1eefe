/*
 * A frame drawn as a chat bubble: a rounded box with a small arrow on its left at the top, the
 * children inside it.
 */
package com.auth.app16.cores.widgets.bubble

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.auth.app16.sdk.R

class BubbleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val density = resources.displayMetrics.density
    /**
     * Sizes are in dp converted to pixels: at density 2 the arrow is 12 px and the corner radius
     * 16 px.
     */
    private val arrow = 6 * density
    private val radius = 8 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.app_16_cores_bubble_bg)
    }
    private val path = Path()
    private val box = RectF()

    init {
        // A FrameLayout skips onDraw by default; without this the bubble shape would never be
        // painted.
        setWillNotDraw(false)
        // Left padding grows by the arrow width, so children sit inside the rounded box and not
        // over the arrow strip.
        setPadding(paddingLeft + arrow.toInt(), paddingTop, paddingRight, paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        // The box starts one arrow width in, leaving the strip at the left for the arrow.
        box.set(arrow, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(box, radius, radius, Path.Direction.CW)
        // With a 12 px arrow the triangle runs from (12,24) to its tip at (0,30) and back to
        // (12,36), near the top of the left edge.
        path.moveTo(arrow, 2 * arrow)
        path.lineTo(0f, 2.5f * arrow)
        path.lineTo(arrow, 3 * arrow)
        path.close()
        canvas.drawPath(path, paint)
        // The bubble is painted first so anything the frame draws lies over it; children are drawn
        // later still.
        super.onDraw(canvas)
    }
}
