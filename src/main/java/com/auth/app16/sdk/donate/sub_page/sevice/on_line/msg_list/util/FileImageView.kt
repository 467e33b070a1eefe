/*
 * Lets the user pick one picture, uploads it and hands the first uploaded result to a
 * FileViewCallBack. A debounced tap opens the album picker. The picked paths are uploaded in the
 * attached fragment's lifecycleScope. When the upload finishes, the view clears the shared
 * AlbumHelper state and reports the result. Callers set attachFragment and the callback before the
 * user taps.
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

class FileImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        this.inflate(R.layout.app_16_chanel_file_view, true)

        // AlbumHelper is a process-wide singleton, so clearRoot runs both here and after every
        // upload.
        AlbumHelper.getInstance().clearRoot()

        findViewById<TextView>(R.id.july_up_file).setText(context.getString(R.string.app_16_up_load_img))

        findViewById<View>(R.id.july_up_file)?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) selectImage()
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

    private fun selectImage() {
        // The cast requires an Activity context; any other Context throws ClassCastException on
        // tap.
        AlbumHelper.getInstance().choosePicture(context as Activity) { ls ->
            mCallBack?.onShowLoading()
            UploadImgUtil.instance.onUploadImg(context,
                ls.map { it.path }, attachFragment?.lifecycleScope) { fileLs ->
                clearFile()
                // Only the first entry is forwarded: three uploaded files give a one-item list,
                // and none gives an empty list, so onResult fires on every completed upload.
                if (fileLs.isNotEmpty()) {
                    mCallBack?.onResult(listOf(fileLs[0]))
                } else {
                    mCallBack?.onResult(listOf())
                }
            }
        }
    }
}
