/*
 * Base activity of the SDK's screens. Back presses reach onBackPressedSupport, which first offers
 * them to the fragment on top (children before parents, see TinBaseFragment.onBackPressedSupport)
 * and otherwise pops the fragment back stack or finishes. loadRootFragment puts the first
 * fragment into a container; fragments then navigate with start / pop inside this activity.
 */
package com.auth.app16.cores

import androidx.appcompat.app.AppCompatActivity

open class TinBaseActivity : AppCompatActivity() {

    override fun onBackPressed() {
        onBackPressedSupport()
    }

    open fun onBackPressedSupport() {
        if (TinBaseFragment.dispatchBackPressed(supportFragmentManager)) return
        super.onBackPressed()
    }

    fun loadRootFragment(containerId: Int, fragment: TinBaseFragment) {
        supportFragmentManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss()
    }
}
