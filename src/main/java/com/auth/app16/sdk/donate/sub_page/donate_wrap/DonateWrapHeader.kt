/*
 * Inflates the gift page header, in which the mBag frame wraps a swipeable banner that pages
 * through PresentPackBannerBean items with a circle indicator. The fragment shows or hides the
 * frame and banner together through setBannerVisibility. It fills the banner through the exposed
 * adapter and changes the frame height through frameView.
 */
package com.auth.app16.sdk.donate.sub_page.donate_wrap

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.BannerCircleIndicator
import com.auth.app16.sdk.donate.sub_page.donate_wrap.bean.PresentPackBannerBean
import com.auth.app16.sdk.ovum.AppHolder16

class DonateWrapHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {
    /**
     * The frame around the banner, whose height the fragment sets to match the image aspect ratio.
     */
    private val mFrame: LinearLayout
    private val mBanner: Banner<PresentPackBannerBean, DonateWrapHeaderAdapter>
    private val mAdapter: DonateWrapHeaderAdapter

    init {
        LinearLayout.inflate(context, R.layout.app_16_wrap_fragment_header, this)
        mFrame = findViewById<View>(R.id.mBag) as LinearLayout
        mBanner = findViewById<View>(R.id.mBanner) as Banner<PresentPackBannerBean, DonateWrapHeaderAdapter>

        // The adapter starts empty and gets its data later from the fragment through addAll. This
        // lets the banner be wired to its indicator and adapter before any data exists.
        mAdapter = DonateWrapHeaderAdapter(arrayListOf(), context)
        mBanner.setIndicator(BannerCircleIndicator(context)
            .onNormalColor(R.color.app_16_gift_bag_banner_normal_color)
            .onSelectedColor(R.color.app_16_gift_bag_banner_selected_color)
            .onNormalWidth(R.dimen.app_16_gift_bag_banner_normal_width)
            .onSelectedWidth(R.dimen.app_16_gift_bag_banner_selected_width)
            .onIndicatorSpace(R.dimen.app_16_gift_bag_banner_indicator_space)
            .onMargins(IndicatorConfig.Margins(0, 0, 0, AppHolder16.getContext().resources.getDimension(R.dimen.app_16_gift_bag_banner_margins).toInt())))
        mBanner.setAdapter(mAdapter)
    }

    /**
     * Applies the same visibility to the frame and the banner, so a hidden banner leaves no empty
     * frame behind.
     */
    fun setBannerVisibility(mVisibility: Int) {
        mFrame.visibility = mVisibility
        mBanner.visibility = mVisibility
    }

    val adapter: DonateWrapHeaderAdapter get() = mAdapter
    val frameView: View get() = mFrame
}
