/*
 * Exercises panel stacking under Robolectric: a Host activity holds a ViewPanelRootView, Panel
 * subclasses of AbsViewPanel are pushed onto it, and the tests check how mPreView links each
 * panel's content to the one below it and which content is visible. They also check how back
 * presses and removeAllFromParent unwind the stack until the host finishes. The host's back
 * handling and its removeAllFromParent are the two exits the panels reach.
 */
package com.auth.app16.cores.widgets.abs_view_panel

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.auth.app16.cores.TinBaseActivity
import com.auth.app16.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AbsViewPanelTest {

    /** A host like the SDK's panel activities: back removes a stacked panel, else closes. */
    class Host : TinBaseActivity(), ViewPanelProxy {
        lateinit var root: ViewPanelRootView

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so the AppCompat base activity already has an
            // AppCompat theme when it creates its window.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            root = ViewPanelRootView(this)
            setContentView(root)
        }

        override fun onBackPressedSupport() {
            // Only a top content with a previous view counts as stacked; the bottom content has a
            // null mPreView, so back falls through to super, which finishes the activity, as the
            // second back press in the first test shows.
            val top = root.lastViewHolderContentView
            if (top?.mPreView != null) {
                top.mCurrentProxy?.removeFromParent()
                return
            }
            super.onBackPressedSupport()
        }

        override fun removeAllFromParent() {
            // The panels call this once the last one is removed, as the second test checks with
            // isFinishing.
            finish()
        }
    }

    class Panel(context: Context, parent: ViewGroup) : AbsViewPanel(context, parent) {
        /**
         * Counts onReViews calls; the first test expects exactly one after the top panel goes,
         * showing the panel below is told it is shown again.
         */
        var reViews = 0
        /**
         * Exposes mContentView so the tests can compare contents and their mPreView links.
         */
        val content: ViewPanelView get() = mContentView

        override fun getLayoutId(): Int = R.layout.app_16_layout_empty

        override fun initView() {}

        override fun onReViews() {
            reViews++
        }
    }

    @Test
    fun stackedPanelKeepsThePreviousOneAndBackRemovesOnlyTheTop() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val bottom = Panel(host, host.root)
        host.root.addViewHolder(host, bottom)
        val top = Panel(host, host.root)
        // Pushing onto the bottom panel's content, not the root, is what links mPreView to it and
        // hides the bottom content.
        top.addToParent(bottom.content)

        assertNull(bottom.content.mPreView)
        assertSame(bottom.content, top.content.mPreView)
        assertSame(top.content, host.root.lastViewHolderContentView)
        assertEquals(View.GONE, bottom.content.visibility)

        host.onBackPressed()
        // The removal finishes on the main looper, so it is idled before childCount is read.
        ShadowLooper.idleMainLooper()

        assertEquals(1, host.root.childCount)
        assertSame(bottom.content, host.root.lastViewHolderContentView)
        assertEquals(View.VISIBLE, bottom.content.visibility)
        assertEquals(1, bottom.reViews)
        assertFalse(host.isFinishing)

        host.onBackPressed()
        assertTrue(host.isFinishing)
    }

    @Test
    fun removingTheLastPanelAsksTheHostToCloseAndRemoveAllGoesThroughTheStack() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val bottom = Panel(host, host.root)
        host.root.addViewHolder(host, bottom)
        val top = Panel(host, host.root)
        top.addToParent(bottom.content)

        // Called on the top panel, yet childCount drops to 0 and the host finishes: the removal
        // goes down through the stack and ends in the host's removeAllFromParent.
        top.removeAllFromParent()

        assertEquals(0, host.root.childCount)
        assertTrue(host.isFinishing)
    }
}
