/*
 * An activity that fetches a game config by POSTing to "/config" while a loading layout is shown,
 * then fills its root container with a ScoredMainViewPanel or a RemitViewPanel depending on the
 * config's flags. If the request fails, or the config's onIsPyNon() is true, it shows an error
 * toast and finishes. Callers start it through entry, which puts the PlayingParam that both panels
 * read into the intent. However it closes, onDestroy calls AppHolder16.onPaying().payingEnd().
 */
package com.auth.app16.sdk.remit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.auth.app16.cores.TinBaseActivity
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.data_clzz.play_param.PlayingParam
import com.auth.app16.cores.utils.GameConfigBean
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelProxy
import com.auth.app16.cores.widgets.abs_view_panel.ViewPanelRootView
import com.auth.app16.cores.widgets.loading_layout.LoadingLayout
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.remit.view_panel.RemitViewPanel
import com.auth.app16.sdk.scored_main.ScoredMainViewPanel

class RemitPanel : TinBaseActivity(), ViewPanelProxy {

  private var mLoading: LoadingLayout? = null
  private var mRootContainer: ViewPanelRootView? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.app_16_pay_activity_frame)
    mLoading = findViewById(R.id.mLoading)
    mRootContainer = findViewById(R.id.mPayingContainer)
    // Tapping the area outside the panel closes the whole activity.
    findViewById<View>(R.id.mPayingZone).setOnClickListener {
      finish()
    }
    loadingInfo()
  }

  private fun loadingInfo() {
    mLoading?.showLoading()
    HttpHelper.newInstance()
      .url("/config")
      .post(deserializable = ClazzParse(GameConfigBean::class.java)) {
        // Content is shown again before the result is checked, so the loader is hidden on both
        // success and failure.
        mLoading?.showContent()
        it.success { bean ->
          loadingContent(bean)
        }
        it.failure { loadingInfoFailed() }
      }
  }

  private fun loadingContent(mBean: GameConfigBean) {
    // Branch order matters: if onIsPyNon() and isOnP() are both true, the failure path wins.
    when {
      mBean.onIsPyNon() -> loadingInfoFailed()
      mBean.isOnP() -> mRootContainer?.apply {
        val panel = ScoredMainViewPanel(this@RemitPanel, this)
        panel.setParam(getParam())
        panel.addToParent(this@RemitPanel)
      }
      else          -> mRootContainer?.apply {
        val panel = RemitViewPanel(this@RemitPanel, this)
        panel.setParam(getParam())
        panel.addToParent(this@RemitPanel)
      }
    }
  }

  private fun getParam(): PlayingParam {
    // The cast fails when the extra is missing, so this activity must be started through entry.
    return intent.getSerializableExtra("mParam") as PlayingParam
  }

  private fun loadingInfoFailed() {
    ToastView.toastInfo(
      AppHolder16.getContext(),
      AppHolder16.getContext().getString(R.string.game_error)
    )
    finish()
  }

  override fun onBackPressedSupport() {
    // The return inside apply leaves onBackPressedSupport, so back is swallowed while the last
    // holder has a mPreView. Otherwise the default handling runs.
    mRootContainer?.lastViewHolderContentView?.apply {
      if (mPreView != null) return
    }
    super.onBackPressedSupport()
  }

  /**
   * The proxy's remove-all request closes this activity.
   */
  override fun removeAllFromParent() {
    finish()
  }

  override fun onDestroy() {
    super.onDestroy()
    // This runs on every exit path, whether success, failure, back press or outside tap.
    AppHolder16.onPaying().payingEnd()
  }


  companion object {
    @JvmStatic
    fun entry(mActivity: Activity, mParam: PlayingParam) {
      val intent = Intent(mActivity, RemitPanel::class.java)
      intent.putExtra("mParam", mParam)
      mActivity.startActivity(intent)
    }
  }
}
