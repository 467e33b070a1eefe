/*
 * Shows one chat image at the popup's full size. Set imgUrl before showing; a tap on the image
 * closes the preview.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView

import com.auth.app16.cores.utils.netUrl
import com.auth.app16.libls.xpopup.core.CenterPopupView
import com.auth.app16.sdk.R

@SuppressLint("ViewConstructor")
class ImgPreviewPop(context: Context) : CenterPopupView(context) {

    var imgUrl: String = ""

    override fun getImplLayoutId(): Int = R.layout.app_16_img_preview_pop

    override fun onCreate() {
        super.onCreate()
        val image = findViewById<ImageView>(R.id.mImg)
        image.netUrl(imgUrl)
        image.setOnClickListener { dismiss() }
    }
}
