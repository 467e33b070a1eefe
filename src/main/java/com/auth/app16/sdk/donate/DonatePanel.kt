/*
 * Shows the donate pages as a start-side drawer inside an activity. onCreate builds the layout,
 * loads a DonateFragment with the requested page index and locks the drawer closed, and onResume
 * animates the drawer open. Closing the drawer, by tap or by icon, finishes the activity. A local
 * broadcast receiver is registered in onCreate and removed in onDestroy; while it is attached, a
 * logged-out broadcast hands off to DiscernPanel and closes this screen. Static entry helpers
 * start the activity with or without a page index.
 */
package com.auth.app16.sdk.donate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.auth.app16.cores.TinBaseActivity
import com.auth.app16.libls.panel.utils.hideSoftInput
import com.blankj.utilcode.util.KeyboardUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.discern.DiscernPanel
import com.auth.app16.sdk.donate.receiver.DonateWrapReceiver
import com.auth.app16.sdk.donate.receiver.DonateWrapReceiverListener
import com.auth.app16.sdk.donate.sub_page.DonateFragment
import com.auth.app16.sdk.ovum.AppHolder16

class DonatePanel : TinBaseActivity(), DrawerLayout.DrawerListener, View.OnClickListener, DonateWrapReceiverListener {

    /**
     * Root drawer, opened in onResume and closed from clicks; each close ends the activity through
     * onDrawerClosed.
     */
    private var mRootContainer: DrawerLayout? = null
    private var mMenusFrame: View? = null

    private var mDonateWrapReceiver: DonateWrapReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_16_gift_bag_v2_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mMenusFrame = findViewById(R.id.mMenusFrame)
        // Defaults to 1 when no extra was set, as with entry and entryForResult; DonateFragment
        // matches the value against its page ids.
        val mPageIndex = intent.getIntExtra("mPageIndex", 1)
        loadRootFragment(R.id.mRootGiftContainer, DonateFragment.newInstance(mPageIndex))
        // Locked closed so the user cannot swipe it; it is only opened and closed from code.
        mRootContainer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), GravityCompat.START)
        // Transparent scrim and shadows leave no dimming or edge shadow while the drawer slides.
        mRootContainer?.setScrimColor(Color.TRANSPARENT)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), GravityCompat.END)//右边阴影设置透明
        mRootContainer?.setElevation(0f)
        // Needed so that onDrawerClosed can finish the activity.
        mRootContainer?.addDrawerListener(this)
        for (id in arrayOf(R.id.mCloseBackIcon, R.id.mainLayout, R.id.emptyLayout)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        // Paired with onUnRegisterBroadcast in onDestroy.
        onRegisterBroadcast()
    }

    private fun onRegisterBroadcast() {
        // The guard keeps at most one receiver registered, so a second call replaces the receiver
        // rather than adding another.
        if (mDonateWrapReceiver != null) {
            onUnRegisterBroadcast()
        }
        //动态注册广播
        mDonateWrapReceiver = DonateWrapReceiver()
        mDonateWrapReceiver?.setListenerReceiver(this)
        val localBroadManager = LocalBroadcastManager.getInstance(AppHolder16.getContext())//获取一个localBroadcastManager的实例
        localBroadManager.registerReceiver(mDonateWrapReceiver!!, DonateWrapReceiver.getIntentFilter())
    }

    private fun onUnRegisterBroadcast() {
        if (mDonateWrapReceiver != null) {
            // The listener is cleared before unregistering and the field is nulled afterwards, so
            // a later call does nothing.
            mDonateWrapReceiver?.setListenerReceiver(null)
            val localBroadManager = LocalBroadcastManager.getInstance(AppHolder16.getContext())//获取一个localBroadcastManager的实例
            localBroadManager.unregisterReceiver(mDonateWrapReceiver!!)
            mDonateWrapReceiver = null
        }
    }

    override fun onListenerReceiver(context: Context?, intent: Intent?) {
        when (intent?.action) {
            DonateWrapReceiver.USER_INFO_OUT_TOKEN -> {
                // Only a true extra acts; a missing extra reads as false and the broadcast is
                // ignored.
                val mLoggedOutResult = intent?.getBooleanExtra(DonateWrapReceiver.GIFT_BAG_V2_RESULT, false)
                if (mLoggedOutResult == true) {
                    // Hands off to DiscernPanel with this activity as context before finishing.
                    DiscernPanel.outTokenEntry(this)
                    finish()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mRootContainer?.apply {
            // The page slides in on each resume; the check avoids animating a drawer that is
            // already open.
            if (!isDrawerOpen(GravityCompat.START)) {
                openDrawer(GravityCompat.START, true)
            }
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) = Unit

    override fun onDrawerOpened(drawerView: View) = Unit

    override fun onDrawerClosed(drawerView: View) {
        // Only the close of the menus frame ends the activity; a close from any other drawer view
        // is ignored.
        mMenusFrame?.takeIf { it.id == drawerView.id }?.apply {
            finish()
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the receiver here means it no longer holds this activity as its listener.
        onUnRegisterBroadcast()
        mRootContainer?.removeDrawerListener(this)
    }

    companion object {

        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            // 4 and 2 are page ids that DonateFragment looks up to choose its first tab.
            entryPage(mContext, 4)
        }

        @JvmStatic
        fun entryService(mContext: Context) {
            entryPage(mContext, 2)
        }

        private fun entryPage(mContext: Context, mPageIndex: Int) {
            val mIntent = Intent(mContext, DonatePanel::class.java)
            mIntent.putExtra("mPageIndex", mPageIndex)
            mContext.startActivity(mIntent)
        }

        @JvmStatic
        fun entry(mContext: Context) {
            val mIntent = Intent(mContext, DonatePanel::class.java)
            mContext.startActivity(mIntent)
        }

        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            val mIntent = Intent(activity, DonatePanel::class.java)
            activity.startActivityForResult(mIntent, requestCode)
        }
    }

    /**
     * Time of the previous tap on the main or empty layout, in ms; it starts at 0, so the first
     * tap never acts.
     */
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.emptyLayout, R.id.mainLayout -> {
                // a second tap within one second hides the keyboard or closes the drawer
                val currentTimeMillis = System.currentTimeMillis()
                val timeSpand = currentTimeMillis - lastClickTime
                // Example: taps at 5000 and 5600 ms give 600, under 1000, so the second tap acts;
                // a third tap at 7000 gives 1400 and does nothing, since every tap updates
                // lastClickTime.
                if (Math.abs(timeSpand) < 1000) {
                    if (KeyboardUtils.isSoftInputVisible(this))
                        hideSoftInput(this)
                    else
                        mRootContainer?.closeDrawer(GravityCompat.START, true)
                }
                lastClickTime = currentTimeMillis
            }

            R.id.mCloseBackIcon -> {
                // Closing the drawer ends the activity through onDrawerClosed.
                mRootContainer?.closeDrawer(GravityCompat.START, true)
            }
        }
    }
}
