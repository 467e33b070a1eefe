/*
 * A panel that starts a payment through the shared BargainHelperIpm when its view is initialised,
 * and registers itself as the result listener. onShowDialog fades the mPayDialog overlay in or
 * out. onResult shows a toast, tells the listener held by AppHolder16.onPaying() about success or
 * error, and then finishes the host activity.
 */
package com.auth.app16.sdk.remit.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.activity.result.ActivityResultLauncher

import com.auth.app16.cores.bargains.OnBargainResultListener
import com.auth.app16.cores.data_clzz.play_param.PlayingParam
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.goneAlphaAnimation
import com.auth.app16.cores.utils.visibleAlphaAnimation
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.trade.BargainHelperIpm

class RemitViewPanel(context: Context, mParentView: ViewGroup) :
  AbsViewPanel(context, mParentView),
  OnBargainResultListener {

  private var mParam: PlayingParam? = null
  private var mPayingZone: View? = null
  private var mPayDialog: FrameLayout? = null
  private var mPayResult: ActivityResultLauncher<Intent>? = null

  override fun getLayoutId(): Int {
    return R.layout.app_16_paying_view_holder
  }

  fun setParam(mParam: PlayingParam) {
    this.mParam = mParam
  }

  override fun initView() {
    // setParam must be called before this runs, because toPay reads mParam.
    mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
    mPayingZone = mContentView?.findViewById(R.id.mPayingZone)
    // onDestroy is called before the listener is set, so whatever it tears down cannot drop the
    // listener registered next.
    BargainHelperIpm.getInstance().onDestroy()
    BargainHelperIpm.getInstance().setPlayResultListener(this)
    BargainHelperIpm.getInstance().toPay(mContext, mParam)

    mPayingZone?.setOnClickListener {
      onVanish()
    }
  }

  override fun layoutParams(): FrameLayout.LayoutParams {
    return super.layoutParams().also {
      it.gravity = Gravity.CENTER
      // The panel is 80% of the screen height, for example 2000 px gives 1600 px. A width of -1 is
      // MATCH_PARENT.
      it.height = (ScreenUtils.getScreenHeight().times(0.8)).toInt()
      it.width = FrameLayout.LayoutParams.MATCH_PARENT
    }
  }

  /**
   * Both removal paths unregister the launcher and reset the shared helper.
   */
  override fun removeAllFromParent() {
    super.removeAllFromParent()
    mPayResult?.unregister()
    mPayResult = null
    BargainHelperIpm.getInstance().onDestroy()
  }

  override fun removeFromParent() {
    super.removeFromParent()
    mPayResult?.unregister()
    mPayResult = null
    BargainHelperIpm.getInstance().onDestroy()
  }

  private fun dismissPayDialog() {
    mPayDialog?.goneAlphaAnimation()
  }

  private fun showPayDialog() {
    mPayDialog?.visibleAlphaAnimation()
  }

  override fun onResult(notifyStatus: Boolean, msg: String?) {
    ToastView.toastInfo(mContext, msg)
    // If no listener is registered, the safe call skips the notification, but the panel still
    // closes.
    if (notifyStatus) AppHolder16.onPaying().iPayListener?.success()
    else AppHolder16.onPaying().iPayListener?.error()
    onVanish()
  }

  override fun onShowDialog(isShowDialog: Boolean) {
    if (isShowDialog) showPayDialog()
    else dismissPayDialog()
  }

  /**
   * This assumes mContext is an Activity, which holds when RemitPanel passes itself.
   */
  override fun onVanish() {
    (mContext as Activity).finish()
  }
}
