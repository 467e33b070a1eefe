/*
 * Lets the user pick a video, uploads it and reports the first uploaded result through a
 * FileViewCallBack. It follows the same flow as the image view: a debounced tap, then the album
 * picker, then the upload in the attached fragment's lifecycleScope, then clearRoot, then the
 * result. It differs in two ways: loading is signalled before the picker opens, and each picked
 * item's presentPath is sent instead of its path.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.utils.inflate
import com.blankj.utilcode.util.DebouncingUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.utils.AlbumHelper
import com.auth.app16.sdk.utils.UploadImgUtil

class FileVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        this.inflate(R.layout.app_16_chanel_file_view, true)

        // The AlbumHelper singleton is shared with the image view, so it is reset when this view
        // is built.
        AlbumHelper.getInstance().clearRoot()

        findViewById<TextView>(R.id.july_up_file).setText(context.getString(R.string.app_16_up_load_video))

        findViewById<View>(R.id.july_up_file)?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) selectVideo()
        }
    }

    var attachFragment: TinBaseFragment?= null

    private var mCallBack: FileViewCallBack? = null

    fun setCallBack(callBack: FileViewCallBack?) {
        mCallBack = callBack
    }

    private fun clearFile() {
        AlbumHelper.getInstance().clearRoot()
    }

    private fun selectVideo() {
        // onShowLoading runs before chooseVideo, so the caller sees loading as soon as the picker
        // is requested.
        mCallBack?.onShowLoading()
        // The Activity cast makes an Activity context a precondition; any other Context throws on
        // tap.
        AlbumHelper.getInstance().chooseVideo(context as Activity) { ls ->
            UploadImgUtil.instance.onUpLoadVideo(
                ls.map { it.presentPath },
                attachFragment?.lifecycleScope
            ) { fileLs ->
                clearFile()
                // Only fileLs[0] is passed on, and an empty upload result still calls onResult
                // with an empty list.
                if (fileLs.isNotEmpty()) {
                    mCallBack?.onResult(listOf(fileLs[0]))
                } else {
                    mCallBack?.onResult(listOf())
                }
            }
        }
    }
}
