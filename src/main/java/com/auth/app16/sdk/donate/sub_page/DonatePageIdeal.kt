/*
 * One page of the donate tab host. DonateFragment reads icon, title and pageId to build the tab
 * bar and to pick the first tab. The pages call onPageSupportVisible and onPageSupportInvisible from
 * their own visibility hooks: the first time a page shows while not yet marked opened, its root
 * view fades in and the page is marked opened.
 */
package com.auth.app16.sdk.donate.sub_page

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

interface DonatePageIdeal {

    @DrawableRes
    fun icon(): Int

    @StringRes
    fun title(): Int

    /**
     * 1 gift bags, 2 service, 4 profile; matched against the configurator's button ids.
     */
    fun pageId(): Int

    fun onRootView(): View

    fun onPageOpenedStatus(mOpenedStatus: Boolean)

    fun isPageOpened(): Boolean

    fun onPageSupportVisible() {
        if (isPageOpened()) return
        onRootView().apply {
            alpha = 0f
            animate().alpha(1f).setDuration(300L).start()
        }
        onPageOpenedStatus(true)
    }

    fun onPageSupportInvisible() {
    }
}
