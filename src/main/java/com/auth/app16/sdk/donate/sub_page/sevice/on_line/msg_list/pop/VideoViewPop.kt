/*
 * Plays one chat video in a GiftBagVideoPlayer. Set mVideoPath (and mVideoCoverPath, the poster
 * image) before showing; dismissing the popup releases the player.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context

import cn.jzvd.Jzvd
import com.auth.app16.cores.utils.netUrl
import com.auth.app16.libls.xpopup.core.CenterPopupView
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.view.videoview.GiftBagVideoPlayer

@SuppressLint("ViewConstructor")
class VideoViewPop(context: Context) : CenterPopupView(context) {

    var mVideoCoverPath: String = ""
    var mVideoPath: String = ""

    override fun getImplLayoutId(): Int = R.layout.app_16_video_view_pop

    override fun onCreate() {
        super.onCreate()
        val player = findViewById<GiftBagVideoPlayer>(R.id.mPlayer)
        player.setUp(mVideoPath, "")
        player.posterImageView.netUrl(mVideoCoverPath)
    }

    override fun onDismiss() {
        super.onDismiss()
        Jzvd.releaseAllVideos()
    }
}
