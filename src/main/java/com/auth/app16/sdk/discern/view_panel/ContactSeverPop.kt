/*
 * Shows a centred popup that loads contact entries from the server and lists them in a grid, each
 * with an icon, a title and a copy button. onCreate binds the views and sets an adapter that sends
 * every row to onConvert. It then calls getInfo, which posts the request and switches the loading
 * layout between its loading, content and error states. fillData puts the reply into the adapter
 * and the info text. Dismissing the popup hides the system UI again.
 */
package com.auth.app16.sdk.discern.view_panel

import android.content.Context
import android.view.View
import android.widget.TextView
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.utils.hideSysUI
import com.auth.app16.cores.widgets.loading_layout.LoadingLayout
import com.auth.app16.cores.widgets.xview.XGridLayout
import com.auth.app16.cores.widgets.xview.adapter.CommAdapter
import com.auth.app16.cores.widgets.xview.adapter.XQuickViewHolder
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.auth.app16.libls.xpopup.core.CenterPopupView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16

class ContactSeverPop(context: Context) : CenterPopupView(context), View.OnClickListener {
    /**
     * Uses the longer screen side, so the width stays the same in portrait and landscape; for
     * example, a 1080x2400 screen gives 2400, and the popup becomes 1440 wide.
     */
    private val mScreenLongSide: Int = Math.max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())
    private var mXGridLayout: XGridLayout? = null
    private var mLoadingLayout: LoadingLayout? = null
    private var mInfo: TextView? = null

    private var mAdapter: CommAdapter<ContactSeverBean>? = null

    override fun onCreate() {
        super.onCreate()
        mXGridLayout = findViewById(R.id.mXGridLayout)
        mLoadingLayout = findViewById(R.id.mLoadingLayout)
        mInfo = findViewById(R.id.mInfo)

        mAdapter = object : CommAdapter<ContactSeverBean>(context, R.layout.app_16_login_contact_sever_item_pop) {
            override fun convert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
                onConvert(holder, item, position)
            }
        }
        mXGridLayout?.setAdapter(mAdapter)


        // Retry runs the same request again, so a failed or cancelled load can be repeated without
        // reopening the popup.
        mLoadingLayout?.mRetryListener = View.OnClickListener {
            getInfo()
        }
        getInfo()

        findViewById<View>(R.id.onDismiss)?.setOnClickListener(this)
    }

    private fun onConvert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
        // A missing image or description falls back to an empty string. The copy button copies the
        // raw description, which onDescription passes through unchanged to the title.
        holder?.setImgNet(R.id.mIcon, item?.images ?: "")?.setText(R.id.mTitle, onDescription(item?.description ?: ""))?.setOnClickListener(R.id.mCopy) {
            ClipboardUtils.copyText(item?.description ?: "")
            ToastView.toastInfo(context, AppHolder16.getContext().getString(R.string.app_16_july_copy))
        }
    }

    private fun getInfo() {
        mLoadingLayout?.showLoading()
        // The reply is parsed into ContactSeverBeanWrapper. The cancel branch shows the error view
        // without setting any new error text.
        HttpHelper.newInstance().url("/apiNew").post(deserializable = ClazzParse(ContactSeverBeanWrapper::class.java)) { res ->
            res.success {
                fillData(it)
                mLoadingLayout?.showContent()
            }
            res.failure {
                mLoadingLayout?.setErrorText(it.msg)
                mLoadingLayout?.showError()
            }
            res.cancel {
                mLoadingLayout?.showError()
            }
        }
    }

    private fun fillData(mWrapper: ContactSeverBeanWrapper?) {
        mAdapter?.replaceAll(mWrapper?.list ?: emptyList())
        // The grid's item limit follows the list size: a null list falls back to 1, while an empty
        // list gives 0.
        mXGridLayout?.setMaxItem(mWrapper?.list?.size ?: 1)
        mInfo?.text = mWrapper?.content ?: ""
    }

    override fun getImplLayoutId(): Int = R.layout.app_16_login_contact_sever_pop

    /**
     * Both width limits are 60% of the longer screen side.
     */
    override fun getMaxWidth(): Int = (mScreenLongSide * 0.6f).toInt()

    override fun getPopupWidth(): Int = (mScreenLongSide * 0.6f).toInt()

    override fun onClick(v: View?) {
        if (v?.id == R.id.onDismiss) {
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    private fun onDescription(s: String): String {
        return s
    }
}
