/*
 * Feeds the donate pages to the ViewPager2 of DonateFragment. addAll replaces the page list; the
 * pager then asks for the fragment at each position, which is the one stored there.
 */
package com.auth.app16.sdk.donate.sub_page

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.auth.app16.cores.TinBaseFragment

class ViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val mFragments = mutableListOf<TinBaseFragment>()

    fun addAll(fragments: List<TinBaseFragment>) {
        mFragments.clear()
        mFragments.addAll(fragments)
        notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment = mFragments[position]

    override fun getItemCount(): Int = mFragments.size
}
