/*
 * Supplies pages to the Banner carousel: each page inflates a list-item layout that fills the
 * carousel, loads the model's images URL and forwards taps to mItemClick. addAll swaps in a new
 * data set and refreshes every page.
 */
package com.auth.app16.sdk.donate.sub_page.sevice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.auth.app16.cores.utils.netUrl
import com.youth.banner.adapter.BannerAdapter
import com.auth.app16.sdk.R

class ServiceHeaderAdapter(data: MutableList<ServiceBannerModel>?, val context: Context) :
    BannerAdapter<ServiceBannerModel, ServiceHeaderAdapter.ServiceHeaderViewHolder>(data) {
    private val layoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * This replaces the data rather than appending to it, and a null collection simply leaves the
     * list empty.
     */
    fun addAll(collection: Collection<ServiceBannerModel>?) {
        mDatas.clear()
        if (collection != null) {
            mDatas.addAll(collection)
        }
        notifyDataSetChanged();
    }

    /**
     * ServiceFragmentHeader sets this handler, and while it is null, taps do nothing.
     */
    var mItemClick: ((ServiceBannerModel?) -> Unit)? = null

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ServiceHeaderViewHolder {
        val inflate = layoutInflater.inflate(
            R.layout.app_16_main_service_fragment_header_list_item, parent, false
        ) ?: View(context)
        // MATCH_PARENT for both width and height, so each page fills the carousel.
        inflate.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return ServiceHeaderViewHolder(inflate)
    }

    override fun onBindView(
        holder: ServiceHeaderViewHolder?,
        data: ServiceBannerModel?,
        position: Int,
        size: Int
    ) {
        // A null model or null images field loads an empty URL.
        holder?.imageView?.netUrl(data?.images.orEmpty())
        // The listener captures the model bound at this moment, so a recycled holder reports the
        // model it most recently showed.
        holder?.imageView?.setOnClickListener {
            mItemClick?.invoke(data)
        }
    }


    class ServiceHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.mBannerImage)
    }
}
