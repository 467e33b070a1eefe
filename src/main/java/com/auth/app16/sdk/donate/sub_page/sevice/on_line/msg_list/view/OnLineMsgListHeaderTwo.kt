/*
 * Shows a header for one OnLineBean. It has a queue text, a title whose line count is tracked, and
 * a grid that labels each media entry by its one-based index. An expand link, or a tap on the
 * content frame, opens a popup over the content, but only when there is media or the title wraps
 * past one line. Because the line count arrives asynchronously and upData sets picEmpty
 * separately, both places re-evaluate the same visibility rule. onFixed restyles the header for a
 * pinned state. upDataState swaps visibility between this header and a target header.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.auth.app16.cores.utils.inflate
import com.auth.app16.cores.widgets.xview.XGridLayout
import com.auth.app16.cores.widgets.xview.adapter.CommAdapter
import com.auth.app16.cores.widgets.xview.adapter.XQuickViewHolder
import com.blankj.utilcode.util.SizeUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.OnLineBean
import com.auth.app16.sdk.ovum.AppHolder16

class OnLineMsgListHeaderTwo @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val headerRoot: View
    private val mContentFra: View
    private val mWaitingTxt: TextView
    private val openText: TextView
    private val mExtraFra: View
    private val mExtra: XGridLayout
    private val mTitleTxt: LineTextView
    private val mExtraAdapter: CommAdapter<String>

    /**
     * Updated by mTitleTxt's line-count callback; it starts at 1, so a title that has not been
     * measured counts as short.
     */
    private var textViewLines = 1
    private var info: OnLineBean? = null
    /**
     * Set by upData; together with textViewLines it decides whether expanding is offered.
     */
    private var picEmpty = false

    init {
        this.inflate(R.layout.app_16_on_line_msg_list_header_two, true)

        headerRoot = findViewById(R.id.headerRoot)
        mContentFra = findViewById(R.id.mContentFra)
        mWaitingTxt = findViewById(R.id.mWaitingTxt)
        openText = findViewById(R.id.main_open_text)

        mExtraFra = findViewById(R.id.main_extraFra)
        mExtra = findViewById(R.id.main_extra)

        mTitleTxt = findViewById(R.id.mTitleTxt)
        mTitleTxt.setLineCountChange { it ->
            textViewLines = it
            // For example, with no media a three-line title shows the link, while a one-line title
            // hides it.
            if (picEmpty && it <= 1) {
                openText.visibility = GONE
            } else {
                openText.visibility = VISIBLE
            }
        }

        mExtraAdapter =
            object : CommAdapter<String>(context, R.layout.app_16_on_line_msg_list_header_two_sub) {
                // Labels come from the position, not the item: the first entry uses index 1, the
                // second index 2.
                override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
                    holder?.setText(
                        R.id.text,
                        AppHolder16.getContext()
                            .getString(R.string.app_16_extra_file, (position + 1).toString())
                    )
                }
            }
        mExtra.setAdapter(mExtraAdapter)

        openText.setOnClickListener { doOpen() }
        mContentFra.setOnClickListener { doOpen() }
    }

    private fun doOpen() {
        // This matches the link-visibility rule, so the content frame does nothing when the link
        // is hidden.
        if (picEmpty && textViewLines <= 1) return
        showPop()
    }

    private fun showPop() {
        val pop = OnLineMsgListHeaderTwoPop(context)
        pop.setData(info)
        // The popup takes the content frame's width, so it lines up with the header's content.
        val window = PopupWindow(pop, mContentFra.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        pop.onClose = {
            window.dismiss()
        }
        window.isOutsideTouchable = true
        window.isTouchable = true
        // A non-null background lets PopupWindow handle outside touches, so a tap outside
        // dismisses it.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.animationStyle = android.R.style.Animation_Toast
        // The negative y offset of one content height lifts the popup from below the anchor to
        // cover it.
        window.showAsDropDown(mContentFra, 0, -mContentFra.height, Gravity.TOP)
    }

    fun onFixed() {
        mWaitingTxt.visibility = GONE
        headerRoot.setBackgroundResource(R.color.app_16_black)
        val dp16 = SizeUtils.dp2px(16f)
        headerRoot.setPadding(dp16, 0, dp16, 0)
    }

    fun upData(info: OnLineBean?) {
        this.info = info
        // A bean that is not waiting hides the queue text; a null bean leaves its visibility
        // unchanged.
        if (info != null && !info.onWaiting()) {
            mWaitingTxt.visibility = GONE
        }
        mWaitingTxt.text = info?.queueContent ?: ""
        mTitleTxt.text = info?.content ?: ""
        // A null bean yields an empty list, so the grid is emptied and picEmpty becomes true.
        val ls = info?.mediaLs() ?: emptyList()
        mExtraAdapter.replaceAll(ls)
        mExtra.setMaxItem(ls.size)

        picEmpty = ls.isEmpty()
        mExtraFra.visibility = if (picEmpty) GONE else VISIBLE
        if (picEmpty && textViewLines <= 1) {
            openText.visibility = GONE
        } else {
            openText.visibility = VISIBLE
        }
    }

    fun contentFraHeight(): Int {
        // Before layout this is 0, because View height is only known after measurement.
        return mContentFra.height
    }

    fun upDataState(mHeaderTarget: OnLineMsgListHeaderTwo?) {
        // If the target is already hidden and this header is visible, the swap is skipped; a null
        // target falls through and this header is shown.
        if (mHeaderTarget?.visibility == INVISIBLE || mHeaderTarget?.visibility == GONE) {
            if (this.visibility == VISIBLE) return
        }
        mHeaderTarget?.visibility = View.INVISIBLE
        this.visibility = VISIBLE
    }
}
