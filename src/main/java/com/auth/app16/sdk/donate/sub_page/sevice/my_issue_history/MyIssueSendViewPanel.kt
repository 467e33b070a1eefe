/*
 * Shows a horizontal row of picture slots, where a null item is an empty slot. Tapping a slot
 * opens the album picker, and each picked AlbumFile goes into a slot. mCurrentAlbumFiles mirrors
 * the files shown so the same image is not added twice. Deleting removes a slot and appends an
 * empty one when none is left. uploadImg sends the local paths through UploadImgUtil in the
 * attached fragment's lifecycleScope and reports the remote URLs, or an empty list if any upload
 * is missing. attachFragment must be set before uploadImg for the upload to get a scope.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.recycler_adapter.TinsBaseQuickAdapter
import com.auth.app16.cores.recycler_adapter.TinsBaseViewHolder
import com.auth.app16.cores.widgets.abs_view_panel.AbsViewPanel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.DebouncingUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.utils.AlbumFile
import com.auth.app16.sdk.utils.AlbumHelper
import com.auth.app16.sdk.utils.UploadImgUtil
import com.auth.app16.sdk.utils.setImageLocalUrl

/**
 * 图片上传
 */
class MyIssueSendViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
        OnItemChildClickListener {
    /**
     * Supplies the lifecycleScope for uploadImg; a null value passes a null scope.
     */
    var attachFragment: TinBaseFragment? = null
    private var mImageLs: RecyclerView? = null
    private var mAdapter: TinsBaseQuickAdapter<AlbumFile>? = null
    /**
     * An insertion-ordered record of the files in the slots; when add returns false, the picked
     * file is already shown, as AlbumFile equality decides.
     */
    private val mCurrentAlbumFiles: MutableSet<AlbumFile> = LinkedHashSet()

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true);
        mAdapter = object : TinsBaseQuickAdapter<AlbumFile>(R.layout.app_16_chanel_my_issue_send_view_holder_item_album) {
            override fun convert(holder: TinsBaseViewHolder, item: AlbumFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }
        // Starts with three null items, each an empty slot that opens the picker.
        repeat(maxPicItem()) {
            mAdapter?.addData(null)
        }
        mImageLs?.adapter = mAdapter
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)

    }

    private fun onItemConvert(helper: TinsBaseViewHolder?, item: AlbumFile?) {
        // The image view is visible only for a filled slot and then loads the local path.
        helper?.setJsVisible(R.id.mPic, item != null)
            ?.setImageLocalUrl(R.id.mPic, item?.path)
    }

    override fun getLayoutId(): Int = R.layout.app_16_chanel_my_issue_send_view_holder
    override fun layoutParams(): FrameLayout.LayoutParams =
            super.layoutParams().apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {
                // The file is dropped from the set first so the same image can be picked again
                // later.
                mAdapter?.getItem(position)?.let {
                    mCurrentAlbumFiles.remove(it)
                }
                mAdapter?.removeAt(position)
                // If no empty slot remains after the removal, one is appended. For example,
                // deleting one of three filled slots leaves two filled and adds one empty. If an
                // empty slot already exists, nothing is added and the list shrinks.
                var findIndex = -1
                repeat((mAdapter?.itemCount ?: 0)) {
                    if (mAdapter?.getItem(it) == null) {
                        findIndex = it
                        // This ends only the current iteration; only the sign of findIndex is
                        // read, so scanning on changes nothing.
                        return@repeat
                    }
                }
                if (findIndex < 0) {
                    mAdapter?.addData(null)
                }
            }
            R.id.my_send_issue_pic -> {
                if (DebouncingUtils.isValid(view) && currentAvailableCount() > 0)
                    AlbumHelper.getInstance().choosePicture(mContext as Activity
                    ) { results ->
                        results.forEach { albumFile ->
                            // 判断是否已添加过该图片
                            Log.d("choosePicture", albumFile.path)
                            // A false result means the image is already in a slot, so it is
                            // skipped.
                            if (mCurrentAlbumFiles.add(albumFile)) {
                                // When the tapped slot is filled, its old file leaves the set and
                                // is replaced; with several results, each one replaces the one
                                // before, so only the last stays there.
                                if (mAdapter?.getItem(position) != null) {
                                    mAdapter?.getItem(position)?.let {
                                        mCurrentAlbumFiles.remove(it)
                                    }
                                    mAdapter?.setData(position, albumFile)
                                } else {
                                    // When an empty slot is tapped, the first empty slot is
                                    // filled, which may lie before the tapped one. For example,
                                    // tapping position 2 of [A, null, null] fills index 1.
                                    val nullIndex = nullIndex()
                                    if (nullIndex >= 0) {
                                        mAdapter?.setData(nullIndex, albumFile)
                                    } else {
                                        mAdapter?.setData(position, albumFile)
                                    }

                                }
                            }
                        }
                    }
            }
        }
    }

    private fun currentAvailableCount(): Int {
        // Worked case: with one picture and a maximum of 3, |1 - 3| gives 2 free slots.
        return Math.abs(getImgSize() - maxPicItem())
    }

    /**
     * Returns the index of the first empty slot, or -1 when every slot is filled.
     */
    private fun nullIndex(): Int {
        repeat((mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(it) == null) {
                return it
            }
        }
        return -1
    }


    /**
     * Counts only filled slots; null placeholders are skipped.
     */
    fun getImgSize(): Int {
        var imgSize = 0
        repeat((mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(it) != null) imgSize++
        }
        return imgSize
    }

    private fun maxPicItem(): Int {
        return 3
    }

    /**
     * After clears, a single empty slot is left so the list can still open the picker.
     */
    fun clear() {
        mAdapter?.clears()
        mAdapter?.addData(null)
    }

    fun uploadImg(res: (List<String>) -> Unit) {
        val localUrls = mutableListOf<String>()
        // Paths are collected in slot order, and a null path becomes "".
        repeat((mAdapter?.itemCount ?: 0)) {
            mAdapter?.getItem(it)?.let {
                localUrls.add(it.path ?: "")
            }
        }
        UploadImgUtil.instance.onUploadImg(mContext, localUrls, attachFragment?.lifecycleScope) {
            AlbumHelper.getInstance().clearRoot()
            // Fewer URLs than paths means some uploads did not return, so an empty list is
            // reported and the message is sent without pictures; the album root is cleared in
            // either case.
            if (it.size < localUrls.size) {
                res(emptyList())
            } else {
                res(it)
            }
        }
    }
}
