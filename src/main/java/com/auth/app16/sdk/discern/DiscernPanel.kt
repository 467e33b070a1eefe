/*
 * Hosts the authorisation flow as an activity whose root container stacks view panels. The static
 * entry methods start it and tag the intent with a type, which later drives isAuthLogin,
 * isSwitchAccount, isOutTokenEntry and the event value. onCreate picks the first panel: the login
 * panel when there are no saved accounts or for authorised login, otherwise the token check panel.
 * Back presses pop stacked panels before closing, and a local finish broadcast or
 * removeAllFromParent closes the activity.
 */
package com.auth.app16.sdk.discern

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.auth.app16.cores.TinBaseActivity
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelProxy
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelRootView
import com.auth.app16.cores.widgets.loading_layout.LoadingLayout
import com.auth.app16.sdk.R
import com.auth.app16.sdk.discern.receiver.DiscernFinishListenerReceiver
import com.auth.app16.sdk.discern.receiver.DiscernFinishReceiver
import com.auth.app16.sdk.discern.user_account_switch.TokenTestimonyViewPanel
import com.auth.app16.sdk.discern.view_panel.DiscernViewPanel
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.install_referrer.ChannelUtil

/**
 * 所有授权入口、调起授权弹窗
 * */
class DiscernPanel : TinBaseActivity(), ViewPanelProxy, DiscernEventAgent,
    DiscernFinishListenerReceiver {
    companion object {
        const val TAG: String = "DiscernPanel"
        /**
         * Starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK. From an activity,
         * CLEAR_TOP reuses an existing DiscernPanel in the task by clearing the activities above
         * it.
         */
        fun entry(context: Context) {
            if (context is Activity) {
                val intent = Intent(context, DiscernPanel::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            } else {
                val intent = Intent(context, DiscernPanel::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        const val auth_login: String = "auth_login"

        /**
         * The extra set here is read once in onCreate into mType; entry sets none, so mType stays
         * empty.
         */
        fun authEntry(context: Context) {
            val intent = Intent(context, DiscernPanel::class.java)
            intent.putExtra("type", auth_login)
            context.startActivity(intent)
        }

        const val out_token: String = "out_token"

        fun outTokenEntry(context: Context) {
            val intent = Intent(context, DiscernPanel::class.java)
            intent.putExtra("type", out_token)
            context.startActivity(intent)
        }

        const val switch_account = "switch_account"

        fun switchAccount(context: Context) {
            val intent = Intent(context, DiscernPanel::class.java)
            intent.putExtra("type", switch_account)
            context.startActivity(intent)
        }
    }

    private var mType: String = ""
    private var mRootContainer: ViewPanelRootView? = null
    private var mLoading: LoadingLayout? = null
    private var mDiscernFinishReceiver: DiscernFinishReceiver? = null

    /**
     * Read from ChannelUtil when the activity is created, and kept in step with it by
     * setUserIdeAgree.
     */
    private var userIdeAgree: Boolean = ChannelUtil.isAgreedUserDeal()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_16_login_frame)
        mType = intent.getStringExtra("type") ?: ""
        mRootContainer = findViewById(R.id.mRootContainer)
        mLoading = findViewById(R.id.mLoading)
        mLoading?.showContent()//content显示
        val userAccountList: List<AuthUser> = AuthInfo.getAccountList()
        // auth_login always shows DiscernViewPanel, even when saved accounts exist.
        if (userAccountList.isEmpty() || mType == auth_login) {
            //没有历史登录账号，或授权登录入口
            mRootContainer?.let { mRootContainer?.addViewHolder(this, DiscernViewPanel(this, it)) }
        } else {//有历史登录账号，进入token验证界面
            mRootContainer?.let {
                mRootContainer?.addViewHolder(
                    this,
                    TokenTestimonyViewPanel(this, it)
                )
            }
            // Returning here means the mZone click-to-close and the finish receiver are set up
            // only on the DiscernViewPanel path.
            return
        }
        findViewById<View>(R.id.mZone).setOnClickListener { finish() }
        onRegisterBroadcast()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The dim backdrop is applied only after the window's enter animation ends.
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.app_16_black_06)
    }

    override fun onBackPressedSupport() {
        val viewPanelView = mRootContainer?.lastViewHolderContentView
        // A non-null mPreView means this panel sits on top of another, so back removes just this
        // panel; otherwise the activity handles back as usual.
        if (null != viewPanelView?.mPreView) {
            viewPanelView.mCurrentProxy?.removeFromParent()
            return
        }
        super.onBackPressedSupport()
    }

    override fun removeAllFromParent() {
        finish()
    }

    override fun isAuthLogin(): Boolean {
        return auth_login == mType
    }

    override fun isSwitchAccount(): Boolean {
        return switch_account == mType
    }

    override fun userIdeAgree(): Boolean {
        return userIdeAgree
    }

    override fun setUserIdeAgree(agree: Boolean) {
        // Acts only on a change: it persists the new choice and, on agreement, starts
        // ChannelUtil's install initialisation.
        if (userIdeAgree != agree) {
            userIdeAgree = agree
            ChannelUtil.setAgreedUserDeal(agree)
            if (userIdeAgree) ChannelUtil.initOpenInstall()
        }
    }

    override fun isOutTokenEntry(): Boolean {
        return out_token == mType
    }

    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
        // Calls endLogin on every destroy, whichever panel was shown.
        AppHolder16.userEvent().endLogin()
    }

    private fun onRegisterBroadcast() {
        // Drops any earlier receiver first, so the same listener is never registered twice.
        if (null != mDiscernFinishReceiver)
            onUnRegisterBroadcast()
        mDiscernFinishReceiver = DiscernFinishReceiver()
        mDiscernFinishReceiver?.setListenerReceiver(this)
        LocalBroadcastManager.getInstance(AppHolder16.context)
            .registerReceiver(mDiscernFinishReceiver!!, DiscernFinishReceiver.intentFilter)
    }

    private fun onUnRegisterBroadcast() {
        if (null == mDiscernFinishReceiver) return
        // The listener is cleared before unregistering, so the old receiver holds no reference to
        // this activity.
        mDiscernFinishReceiver?.setListenerReceiver(null)
        LocalBroadcastManager.getInstance(AppHolder16.context)
            .unregisterReceiver(mDiscernFinishReceiver!!)
        mDiscernFinishReceiver = null
    }

    override fun getEvent(): String = mType

    override fun onLogInFinish() {
        finish()
    }
}
