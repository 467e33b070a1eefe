/*
 * Builds a popup header that shows a message's text as a title and its media list as a grid of
 * network images, with a close control. The constructor inflates the layout, finds the views and
 * wires an adapter into the grid. setData then fills the title and replaces the adapter's items. A
 * tap on the close text is passed to whatever onClose callback the owner has set.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.auth.app16.cores.utils.ImgLoaderCallback
import com.auth.app16.cores.utils.inflate
import com.auth.app16.cores.widgets.xview.XGridLayout
import com.auth.app16.cores.widgets.xview.adapter.CommAdapter
import com.auth.app16.cores.widgets.xview.adapter.XQuickViewHolder
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.OnLineBean

class OnLineMsgListHeaderTwoPop: LinearLayout {

    companion object {
        private const val TAG = "OnLineMsgListHeaderTwoP"
    }

    private val closeText: TextView

    private val mExtraFra: View
    private val mExtra: XGridLayout
    private val mTitleTxt: TextView
    private val mExtraAdapter: CommAdapter<String>

    /**
     * Set by the owner; while it is null, tapping close does nothing.
     */
    var onClose: (() -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): super(context, attrs, defStyle) {
        this.inflate(R.layout.app_16_on_line_msg_list_header_two_pop, true)

        closeText = findViewById(R.id.main_close_text)
        mExtraFra = findViewById(R.id.main_extraFra)
        mExtra = findViewById(R.id.main_extra)
        mTitleTxt = findViewById(R.id.mTitleTxt)
        mExtraAdapter = object : CommAdapter<String>(context, R.layout.app_16_on_line_msg_list_header_two_sub_pop) {
            override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
                // A null item becomes an empty string, and surrounding whitespace is trimmed
                // before the image is loaded; load results are only logged.
                holder?.setImgNet(R.id.mImag, (item ?: "").trim(), object : ImgLoaderCallback{
                    override fun onSuccess() {
                        Log.d(TAG, "onSuccess: position$position")
                    }

                    override fun onError(e: Exception?) {
                        Log.d(TAG, "onError: ${e?.message}")
                    }

                })
            }
        }
        mExtra.adapter = mExtraAdapter
        mExtra.maxItem = Int.MAX_VALUE

        closeText.setOnClickListener {
            doClose()
        }
    }
    private fun doClose() {
        onClose?.invoke()
    }
    fun setData(info: OnLineBean?) {
        // A null bean gives an empty title and an empty media list.
        val content = info?.content ?: ""

        mTitleTxt.text = content

        val list: List<String> = info?.mediaLs() ?: listOf()
        mExtraAdapter.replaceAll(list)

        // The media frame is hidden when there is nothing to show, for example when info is null
        // or has no media, and shown otherwise.
        mExtraFra.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
    }
}
