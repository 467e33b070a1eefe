/*
 * Hosts the payment panel in its own activity. entry packs a PlayingParam into the intent, and
 * onCreate reads it back and attaches a ScoredMainViewPanel to the root container. A tap on the
 * outer zone closes the screen, and back presses are swallowed while the last panel still holds a
 * previous view.
 */
package com.auth.app16.sdk.scored_main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.auth.app16.cores.TinBaseActivity
import com.auth.app16.cores.data_clzz.play_param.PlayingParam
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelProxy
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelRootView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import kotlin.jvm.JvmStatic

class ScoredMainActivity : TinBaseActivity(), ViewPanelProxy {


    private var mRootContainer: ViewPanelRootView? = null

    companion object {

        @JvmStatic
        fun entry(mActivity: Activity, mParam: PlayingParam) {
            mActivity.startActivity(Intent(mActivity, ScoredMainActivity::class.java).apply {
                putExtra("mParam", mParam)
            })
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_16_scored_main_activity)
        // Reads the extra under the same key that entry wrote.
        val mParam = intent.getSerializableExtra("mParam") as PlayingParam
        mRootContainer = findViewById(R.id.mPayingContainer)
        mRootContainer?.also {
            val mainViewPanel = ScoredMainViewPanel(this,it)
            mainViewPanel.setParam(mParam)
            mainViewPanel.addToParent(this)
        }

        findViewById<View>(R.id.mPayingZone).setOnClickListener {
            this.finish()
        }
    }

    override fun onBackPressedSupport() {
        // While the last panel's content view still has an mPreView, the back press is consumed
        // and the activity stays open.
        if(mRootContainer?.lastViewHolderContentView?.mPreView!=null){
            return
        }
        super.onBackPressedSupport()
    }

    /**
     * As the ViewPanelProxy, the activity answers a request to remove all panels by finishing
     * itself.
     */
    override fun removeAllFromParent() {
        finish()
    }


    /**
     * 通知支付流程结束
     */
    override fun onDestroy() {
        super.onDestroy()
        AppHolder16.onPaying().payingEnd()
    }
}
