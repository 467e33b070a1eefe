/*
 * Video player view that keeps all the behavior of JzvdStd and only swaps in the gift bag player
 * layout through getLayoutId.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd
import com.auth.app16.sdk.R

class GiftBagVideoPlayer: JzvdStd {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null): super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.app_16_gift_bag_video_player
    }
}
