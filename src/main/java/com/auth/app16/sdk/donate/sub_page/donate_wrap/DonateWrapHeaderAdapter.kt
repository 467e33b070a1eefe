/*
 * Supplies the pages of a banner carousel from a list of PresentPackBannerBean. Each holder
 * inflates one item layout that is stretched to fill the banner. onBindView loads the bean's
 * images URL into the holder's ImageView and sends taps to the registered ItemClick listener.
 * addAll swaps in a whole new data set and redraws every page.
 */
package com.auth.app16.sdk.donate.sub_page.donate_wrap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.auth.app16.cores.utils.netUrl
import com.youth.banner.adapter.BannerAdapter
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.donate_wrap.bean.PresentPackBannerBean

class DonateWrapHeaderAdapter(data: List<PresentPackBannerBean>, val context: Context) :
    BannerAdapter<PresentPackBannerBean, DonateWrapHeaderAdapter.GiftBagHeaderViewHolder>(data) {
    private var layoutInflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): GiftBagHeaderViewHolder {
        return GiftBagHeaderViewHolder((layoutInflater?.inflate(R.layout.app_16_wrap_fragment_header_list_item, parent, false)
            ?: View(context)).apply {
            // Match-parent params replace the inflated root's own params, so each page fills the
            // whole carousel rather than wrapping its image.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })
    }

    fun addAll(collection: Collection<PresentPackBannerBean>?) {
        // The list is cleared before anything is added, so a null collection leaves the banner
        // empty instead of keeping the old pages.
        mDatas.clear()
        if (collection != null) {
            mDatas.addAll(collection)
        }
        notifyDataSetChanged()
    }

    interface ItemClick {
        fun onItemClick(data: PresentPackBannerBean?)
    }

    /**
     * Stays null until setItemClick is called, and taps before that call do nothing.
     */
    private var mItemClick: ItemClick? = null
    fun setItemClick(mItemClick: ItemClick?) {
        this.mItemClick = mItemClick
    }

    override fun onBindView(
        holder: GiftBagHeaderViewHolder?,
        data: PresentPackBannerBean?,
        position: Int,
        size: Int
    ) {
        // A null bean or image URL falls back to an empty string for netUrl.
        holder?.imageView?.netUrl(data?.images ?: "")
        // The listener is set again on every bind and holds that call's bean, so a recycled view
        // reports the item it currently shows.
        holder?.imageView?.setOnClickListener {
            mItemClick?.onItemClick(data)
        }
    }

    class GiftBagHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.mImage)
    }
}
