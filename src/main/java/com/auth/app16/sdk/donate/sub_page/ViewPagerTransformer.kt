/*
 * Page transformer of the donate pager: a page fades out as it moves away from the centre, so a
 * tab change cross-fades the two pages.
 */
package com.auth.app16.sdk.donate.sub_page

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class ViewPagerTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.alpha = if (abs(position) >= 1f) 0f else 1f - abs(position)
    }
}
