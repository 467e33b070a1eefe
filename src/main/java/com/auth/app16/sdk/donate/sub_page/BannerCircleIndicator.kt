/*
 * Draws a row of page indicator dots for a swiper: the current page in mPaint and every other page
 * as an outlined circle in mStrokePaint. The chainable setters resolve color and dimension
 * resources and write them into the shared indicator config. onMeasure and onDraw read that config
 * to size the view and to place each dot. With one page or none, nothing is measured or drawn
 * beyond what the parent class does.
 */
package com.auth.app16.sdk.donate.sub_page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16

class BannerCircleIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : CircleIndicator(context, attrs, defStyle) {

    /**
     * Outline paint for unselected dots; init sets its style and stroke width, and onNormalColor
     * sets its color.
     */
    private val mStrokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var mNormalRadius = 0
    private var mSelectedRadius = 0
    private var maxRadius = 0

    /**
     * Each setter returns this so calls can be chained; this one also sets mPaint, so the new
     * color applies on the next draw.
     */
    fun onSelectedColor(@ColorRes selectedColor: Int): BannerCircleIndicator {
        indicatorConfig.selectedColor = ContextCompat.getColor(AppHolder16.getContext(), selectedColor)
        mPaint.color = indicatorConfig.selectedColor
        return this
    }

    fun onNormalColor(@ColorRes mNormalColor: Int): BannerCircleIndicator {
        indicatorConfig.normalColor = ContextCompat.getColor(AppHolder16.getContext(), mNormalColor)
        mStrokePaint.color = indicatorConfig.normalColor
        return this
    }

    fun onNormalWidth(@DimenRes normalWidth: Int): BannerCircleIndicator {
        // getDimension gives pixels as a float and toInt truncates, so 7.5 becomes 7; width
        // changes take effect at the next measure.
        indicatorConfig.normalWidth = AppHolder16.getContext().resources.getDimension(normalWidth).toInt()
        return this
    }

    fun onSelectedWidth(@DimenRes selectedWidth: Int): BannerCircleIndicator {
        indicatorConfig.selectedWidth = AppHolder16.getContext().resources.getDimension(selectedWidth).toInt()
        return this
    }

    fun onIndicatorSpace(@DimenRes indicatorSpace: Int): BannerCircleIndicator {
        indicatorConfig.indicatorSpace = AppHolder16.getContext().resources.getDimension(indicatorSpace).toInt()
        return this
    }

    fun onMargins(mMargins: IndicatorConfig.Margins): BannerCircleIndicator {
        indicatorConfig.margins = mMargins
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = config.indicatorSize
        if (count <= 1) return
        // Radii use integer division, so an odd width of 7 gives a radius of 3.
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
        maxRadius = Math.max(mSelectedRadius, mNormalRadius)
        // Example: 3 dots with space 4, selected width 10 and normal width 6 give 4*4 + 10 + 6*2 =
        // 38 wide and 10 high. One space sits before, between and after the dots.
        val width = (count + 1) * config.indicatorSpace + config.selectedWidth + config.normalWidth * (count - 1)
        val height = Math.max(config.normalWidth, config.selectedWidth)
        setMeasuredDimension(width, height)
    }


    override fun onDraw(canvas: Canvas) {
        val indicatorSize = config.indicatorSize
        if (indicatorSize <= 1) return
        // Dots are placed left to right, starting one space in; with the example above and dot 0
        // selected, the centers fall at 9, 21 and 31.
        var left = 1.0f * config.indicatorSpace
        for (i in 0 until indicatorSize) {
            val width = if (config.currentPosition == i) config.selectedWidth else config.normalWidth
            val radius = if (config.currentPosition == i) mSelectedRadius else mNormalRadius
            if (config.currentPosition == i) {
                // Every dot is centered at maxRadius, so smaller dots share a row center with the
                // larger one.
                canvas.drawCircle(left + radius, maxRadius.toFloat(), radius.toFloat(), mPaint)
            } else {
                canvas.drawCircle(left + radius, maxRadius.toFloat(), radius.toFloat(), mStrokePaint)
            }
            left += (width + config.indicatorSpace).toFloat()
        }
    }

    init {
        // Stroke style makes unselected dots hollow rings.
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = AppHolder16.getContext().resources.getDimension(R.dimen.app_16_dp_1)
    }
}
