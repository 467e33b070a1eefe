/*
 * Hosts the donate sub-pages in a ViewPager2 with a matching bottom tab bar. When the view is
 * created, it picks a page list by logout state and keeps only the pages the configurator lists
 * and does not hide, in the configurator's order. It adds one tab per page, with an unread badge
 * taken from the read-status map. The starting tab is the page whose id equals the page index
 * argument. Tab selection and page swipes each update the other, and each checks the current
 * position first so the two never loop.
 */
package com.auth.app16.sdk.donate.sub_page

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.widgets.bottom_bar.BottomBar
import com.auth.app16.cores.widgets.bottom_bar.BottomBarTab
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.donate_wrap.DonateWrapFragment
import com.auth.app16.sdk.donate.sub_page.profile.ProfileFragment
import com.auth.app16.sdk.donate.sub_page.sevice.ServiceFragment
import com.auth.app16.sdk.ovum.AppHolder16

class DonateFragment : TinBaseFragment(), BottomBar.OnTabSelectedListener {

    private var mBottomBar: BottomBar? = null

    private var mAdapter: ViewPagerAdapter? = null

    private var mViewPager: ViewPager2? = null

    /**
     * Pages actually shown, in configurator order; the adapter, the tab bar and mShowIndex all use
     * positions in this list.
     */
    private val mFragments = mutableListOf<TinBaseFragment>()

    private var mPageIndex = 1

    /**
     * Position of the tab to show first; it stays 0 when no page id matches mPageIndex.
     */
    private var mShowIndex = 0

    override fun getLayoutId() = R.layout.app_16_gift_bag_v2_frame_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 only when there are no arguments; newInstance always sets the key.
        mPageIndex = arguments?.getInt("mPageIndex") ?: mPageIndex
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mBottomBar = view.findViewById(R.id.mBottomBar)
        mViewPager = view.findViewById(R.id.mViewPager)
        mAdapter = ViewPagerAdapter(this)
        mViewPager?.apply {
            adapter = mAdapter
            setPageTransformer(ViewPagerTransformer())
            // changeCallback is a property initialized at construction, so it is already non-null
            // here even though it is declared further down.
            registerOnPageChangeCallback(changeCallback)
        }

        // Logged-out users get only the service page.
        val pageLs = if (AppHolder16.userEvent().isLogOut) pageLsV2() else pageLs()
        AppHolder16.getConfigurator()?.getGameConfig()?.apply {
            // Because the outer loop runs over the config entries, tab order follows the
            // configurator list. If the configurator, the game config or the list is null, no pages
            // are added.
            buttonConfigLs?.forEach { config ->
                pageLs.forEach { fragment ->
                    if ((fragment as DonatePageIdeal).pageId() == config.id) {
                        if (!config.isHidden) {
                            mFragments.add(fragment)
                        }
                    }
                }
            }
        }

        val mGameReadSatu = AppHolder16.getConfigurator()?.getGameReadSatu()
        val mReadSatuLs = mGameReadSatu?.toMap() ?: mapOf()
        // index counts list positions from 0, since mShowIndex is still 0 here; if several pages
        // match, the last one wins.
        var index = mShowIndex
        mFragments.forEach { fragment ->
            if (mPageIndex == (fragment as DonatePageIdeal).pageId()) {
                mShowIndex = index
            }
            index++
            context?.apply {
                mBottomBar?.addItem(
                        BottomBarTab(this)
                                .setIconRes(fragment.icon())
                                .setTitleRes(fragment.title())
                                .setUnreadCountVisible(mReadSatuLs[fragment.pageId()?.toString()] != "0")
                )
            }
        }
        // The adapter and the tab bar get the same list in the same order, so position i is the
        // same page in both.
        mAdapter?.addAll(mFragments)
        mBottomBar?.setOnTabSelectedListener(this)
        mBottomBar?.setCurrentItem(mShowIndex)

        // With only one page, the whole bar frame is hidden.
        if (AppHolder16.userEvent().isLogOut) {
            view.findViewById<View>(R.id.mBottomBarFrame)?.apply {
                visibility = View.GONE
            }
        }
    }

    private fun pageLs(): List<TinBaseFragment> {
        return arrayListOf(
                DonateWrapFragment.newInstance(),
                ServiceFragment.newInstance(),
                ProfileFragment.newInstance()
        )
    }

    private fun pageLsV2(): List<TinBaseFragment> {
        return arrayListOf(
                ServiceFragment.newInstance()
        )
    }

    override fun onTabSelected(position: Int, prePosition: Int) {
        // Skipped when the pager is already at this position, so the two-way sync with
        // changeCallback cannot bounce back and forth.
        if ((mViewPager?.currentItem ?: -1) != position) {
            mViewPager?.setCurrentItem(position, true)
        }
    }

    override fun onTabReselected(position: Int) {
    }

    override fun onTabUnselected(position: Int) {}

    private val changeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // The same guard in the other direction, from a swipe to the tab bar.
            if ((mBottomBar?.getCurrentItemPosition() ?: -1) != position) {
                mBottomBar?.setCurrentItem(position)
            }
        }
    }

    companion object {
        fun newInstance(mIndex: Int): DonateFragment {
            val bundle = Bundle()
            // The key must match the one read in onCreate.
            bundle.putInt("mPageIndex", mIndex)
            val fragment = DonateFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
