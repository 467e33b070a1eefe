/*
 * The searchable country list shown by CountryCodePanelPop. Entries come from
 * R.array.app_16_CountryCodes, named in the app locale (countryTag) and in English (en), and are
 * ordered by the pinyin of the local name; the first entry of each index letter shows that letter.
 * Typing filters with CountryCoding.compared and marks the matching characters from
 * getRelatedKeyWord. The current entry is highlighted; picking an entry invokes the callback and,
 * when auto dismiss is on, removes the panel. The status bar height and anchorHeight pad the top.
 */
package com.auth.app16.sdk.utils.country_code

import android.content.Context
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.utils.PinyinConverter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.util.Locale

/**
 * Nothing is built until initView runs, so setters called before it only store their values.
 * padTop and the adapter refresh do nothing while mContentView and mAdapter are still null.
 */
class CountryCodePanelViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView) {

    private var mAnchorHeight = 0
    private var mStatusBar = 0
    /**
     * Compared with == against each list entry, both for the row highlight and for the first
     * scroll, so it only matches an entry that CountryCoding's equality treats as equal.
     */
    private var mCurrentCountryCode: CountryCoding? = null
    private var mAutoDis = true
    private var mCallback: ((CountryCoding) -> Unit)? = null
    private var mAdapter: BaseQuickAdapter<CountryCoding, BaseViewHolder>? = null

    /**
     * The resource array is parsed once, on first access from onSearch in initView. The same
     * instances are reused by every search, which is why onSearch rewrites keyWord and mLast on
     * them each time.
     */
    private val mAllCountries: List<CountryCoding> by lazy { createCountries() }

    fun setAnchorHeight(anchorHeight: Int) {
        mAnchorHeight = anchorHeight
        padTop()
    }

    /**
     * Rebinds every row so the highlight moves to the new entry.
     */
    fun setCurrentCountryCode(countryCode: CountryCoding?) {
        mCurrentCountryCode = countryCode
        mAdapter?.notifyDataSetChanged()
    }

    fun setAutoDis(autoDis: Boolean) {
        mAutoDis = autoDis
    }

    fun setCallback(callback: (CountryCoding) -> Unit) {
        mCallback = callback
    }

    fun onStatusBar(statusBar: Int) {
        mStatusBar = statusBar
        padTop()
    }

    /**
     * The top padding is the status bar height plus the anchor height, e.g. 24 + 48 = 72 px. It is
     * applied from every setter and from initView, so the order of those calls does not matter.
     */
    private fun padTop() {
        mContentView?.setPadding(0, mStatusBar + mAnchorHeight, 0, 0)
    }

    override fun getLayoutId(): Int = R.layout.app_16_country_code_view_panel

    override fun initView() {
        padTop()
        val keyWordColor = ContextCompat.getColor(mContext, R.color.app_16_country_keyword)
        val selectedColor = ContextCompat.getColor(mContext, R.color.app_16_country_selected_bg)
        val adapter = object : BaseQuickAdapter<CountryCoding, BaseViewHolder>(R.layout.app_16_country_code_item) {
            override fun convert(holder: BaseViewHolder, item: CountryCoding) {
                // mLast is the entry shown just above this one. The letter header is hidden when
                // that entry has the same first letter, so only the first row of each letter shows
                // it, and the first shown row (mLast null) always does.
                val letter = item.getOnFirstLetter()
                holder.setText(R.id.mCountryLetter, letter)
                    .setGone(R.id.mCountryLetter, item.mLast?.getOnFirstLetter() == letter)
                    .setText(R.id.mCountryFlag, item.getFlagUnicode())
                    .setText(R.id.mCountryCode, item.getOnCode())
                val name = SpannableString(item.getCountryName())
                // Highlighting goes character by character: every character of the name that
                // appears in the related set is coloured wherever it occurs, not just where a
                // contiguous match was found.
                val related = item.getRelatedKeyWord().toSet()
                name.forEachIndexed { index, c ->
                    if (c.toString() in related) {
                        name.setSpan(ForegroundColorSpan(keyWordColor), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                holder.getView<TextView>(R.id.mCountryName).text = name
                holder.getView<View>(R.id.mCountryRow)
                    .setBackgroundColor(if (item == mCurrentCountryCode) selectedColor else 0)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            mCallback?.invoke(adapter.getItem(position))
            if (mAutoDis) removeFromParent()
        }
        mAdapter = adapter
        val list = mContentView?.findViewById<RecyclerView>(R.id.mCountryList)
        list?.layoutManager = LinearLayoutManager(mContext)
        list?.adapter = adapter
        mContentView?.findViewById<EditText>(R.id.mCountrySearch)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onSearch(s?.toString()?.trim() ?: "")
            }
        })
        // Fills the list before any typing, using the same path as a search.
        onSearch("")
        // Scrolls only when the current entry is found in the full list; a null or unmatched code
        // leaves the list at the top.
        mAllCountries.indexOf(mCurrentCountryCode).takeIf { it >= 0 }?.let { list?.scrollToPosition(it) }
    }

    private fun onSearch(text: String) {
        val shown = mAllCountries.filter { it.compared(text) }
        shown.forEachIndexed { index, it ->
            it.keyWord = text
            // Links each entry to the one shown before it, giving null for the first. Entries
            // filtered out keep stale values until a later search shows them again.
            it.mLast = shown.getOrNull(index - 1)
        }
        mAdapter?.setList(shown)
    }

    private fun createCountries(): List<CountryCoding> =
        mContext.resources.getStringArray(R.array.app_16_CountryCodes).map {
            // Each array item is split on commas into a dial code and a region; an item with no
            // comma makes the destructuring throw IndexOutOfBoundsException.
            val (code, region) = it.split(",")
            // An empty language with only a region lets getDisplayCountry name that region in the
            // requested locale.
            val locale = Locale("", region)
            val name = locale.getDisplayCountry(AppHolder16.locale())
            val pinyin = PinyinConverter.onConverter(name)
            // The sort key is the lowercased pinyin, so letter case does not change the order.
            // firstLetter keeps the first pinyin character as returned, and the key is dropped
            // once the list is sorted.
            pinyin.lowercase(Locale.ROOT) to CountryCoding(
                code, region, locale.getDisplayCountry(Locale.US), name, firstLetter = pinyin.take(1)
            )
        }.sortedBy { it.first }.map { it.second }
}
