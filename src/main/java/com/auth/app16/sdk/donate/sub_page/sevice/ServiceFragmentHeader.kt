/*
 * A header view for the service page that shows either a swipeable banner carousel or a single
 * fallback image. onUpData is the entry point: when the item has banner models, the carousel
 * container fades in, the adapter's data is replaced and taps are forwarded to the caller.
 * Otherwise the single banner URL is loaded into mBanner, and its container appears only once the
 * image has loaded. Both containers start hidden in init, and onResize reports whichever one
 * became visible along with the URLs it shows.
 */
package com.auth.app16.sdk.donate.sub_page.sevice

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.auth.app16.cores.utils.ImgLoaderCallback
import com.auth.app16.cores.utils.goneAlphaAnimation
import com.auth.app16.cores.utils.netUrl
import com.auth.app16.cores.utils.visibleAlphaAnimation
import com.youth.banner.Banner
import com.auth.app16.sdk.R

class ServiceFragmentHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    companion object {
        private const val TAG = "ServiceFragmentHeader"
    }

    private lateinit var mBanner: ImageView
    private lateinit var mBag: View
    private lateinit var mBagLite: View
    private lateinit var mBannerLs: Banner<ServiceBannerModel, ServiceHeaderAdapter>
    /**
     * The adapter starts empty, and upDataLs replaces its whole data set.
     */
    private val mAdapter: ServiceHeaderAdapter =
        ServiceHeaderAdapter(mutableListOf(), context)

    /**
     * The callback receives mBannerLs with every model's images URL, or mBagLite with a
     * one-element list holding the fallback URL.
     */
    var onResize: ((View, list: List<String>) -> Unit)? = null

    /**
     * An empty list returns false without touching any view, which sends onUpData to the fallback
     * image; two models, for example, fade mBag in, leave the adapter holding both and pass two
     * URLs to onResize.
     */
    private fun upDataLs(ls: List<ServiceBannerModel>): Boolean {
        if (ls.isNullOrEmpty()) return false
        mBag.visibleAlphaAnimation()
        mAdapter.addAll(ls)
        onResize?.invoke(mBannerLs, ls.map { it.images })
        return true
    }

    init {
        inflate(context, R.layout.app_16_service_fragment_header, this)
        mBanner = findViewById(R.id.mBanner)
        mBag = findViewById(R.id.mBag)
        mBagLite = findViewById(R.id.mBagLite)
        mBannerLs = findViewById(R.id.mBannerLs)
        mBag = findViewById(R.id.mBag)
        // Both containers stay hidden until onUpData supplies data, so a header with no banners
        // takes up no visible content.
        mBagLite.visibility = View.GONE
        mBag.visibility = View.GONE
        mBannerLs.setAdapter(mAdapter)

    }


    /**
     * A null item counts as an empty banner list with an empty banner string, which ends with
     * mBagLite hidden.
     */
    fun onUpData(item: GiftFloatServiceList?, mItemClick: (ServiceBannerModel?) -> Unit) {
        val bannerLs = item?.bannerLs ?: emptyList()
        if (!upDataLs(bannerLs)) {
            onShowImg(item?.banner ?: "")
            return
        }
        // The click handler is installed only on the carousel path, and it forwards the tapped
        // model, which may be null.
        mAdapter.mItemClick = {
            mItemClick.invoke(it)
        }
    }

    /**
     * An empty URL skips loading, and a failed load hides the container, so mBagLite is shown only
     * after a successful image load.
     */
    private fun onShowImg(it: String) {
        if (it.isNotEmpty()) {
            Log.d(TAG, "onShowImg: banner $it")
            mBanner.netUrl(it, object : ImgLoaderCallback {
                override fun onSuccess() {
                    mBagLite.visibleAlphaAnimation()
                    onResize?.invoke(mBagLite, listOf(it))
                }

                override fun onError(e: Exception?) {
                    mBagLite.goneAlphaAnimation()
                }
            })
        } else {
            mBagLite.goneAlphaAnimation()
        }
    }
}
