/*
 * Compresses local images with Luban into an app cache folder, uploads each file to the
 * "/imagesUpload" endpoint, and hands the server's file names to a callback on the main thread.
 * onUploadImg runs withCompress and then uploadingImg, while onUpLoadVideo uploads the given paths
 * without compressing them. Each stage launches in the caller's scope and awaits one IO task per
 * file in turn, so results keep the input order. Callback-based HttpHelper and Luban calls are
 * turned into suspend functions with suspendCoroutine. With a null scope nothing runs and the
 * callback is never called.
 */
package com.auth.app16.sdk.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.utils.ToastView
import com.blankj.utilcode.util.FileUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import java.io.File
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class UploadImgUtil private constructor() {
    /**
     * An uncaught exception inside a launched stage is logged and shown as a toast, and the
     * stage's callback is then never invoked.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.d(TAG, exception.toString())
        ToastView.toastInfo(AppHolder16.getContext(), exception.message)
    }

    /**
     * The defaults make FileData(path) a success, so only failures need isSuccess and msg.
     */
    internal data class FileData(
        val mFilePath: String = "",
        val isSuccess: Boolean = true,
        val msg: String = "",
    )

    fun onUploadImg(
        mContext: Context,
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit,
    ) {
        withCompress(mContext, mScope, mLocalFileLs) { mCompressList ->
            uploadingImg(mCompressList, mScope) {
                res.invoke(it)
            }
        }
    }

    fun onUpLoadVideo(
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit,
    ) {
        uploadingImg(mLocalFileLs, mScope) {
            res.invoke(it)
        }
    }

    private fun uploadingImg(
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit
    ) {
        // The whole batch runs on Main, and only the upload itself moves to IO.
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val netPathList = ArrayList<String>()
            var errorMsg = AppHolder16.getContext().getString(R.string.tingle_chanel_img_up_load_failed)
            mLocalFileLs.forEach {
                // Calling await right after async means uploads run one after another, not in
                // parallel.
                val data = async(Dispatchers.IO) {
                    inUpLoadImg(it)
                }.await()
                if (data.isSuccess){
                    netPathList += data.mFilePath
                }else{
                    // Only the message of the last failed file is kept for the toast.
                    errorMsg = data.msg
                }
            }
            // The result is all or nothing. For example, if 3 paths are given and 2 upload, the
            // callback gets an empty list, the two uploaded names are dropped, and the last error
            // is toasted.
            if (netPathList.size < mLocalFileLs.size) {
                res.invoke(emptyList())
                ToastView.toastInfo(AppHolder16.getContext(), errorMsg)
            } else {
                res.invoke(netPathList)
            }
        }
    }

    /**
     * Each HttpHelper outcome (success, failure or cancel) resumes the coroutine with a FileData,
     * so the awaiting loop can go on to the next file.
     */
    private suspend fun inUpLoadImg(mFile: String): FileData = suspendCoroutine { mCoroutine ->
        HttpHelper.newInstance().url("/imagesUpload").file(mFile).upLoad { resultCall ->
            resultCall.successRaw { response ->
                try {
                    // A parse error, such as invalid JSON or a missing "info" object, is caught
                    // below and becomes a failed FileData.
                    onUpLoadImgParse(response) { res ->
                        mCoroutine.resume(FileData(res))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mCoroutine.resume(FileData(isSuccess = false, msg = AppHolder16.getContext().getString(R.string.app_16_data_exception)))
                }
            }
            resultCall.failure {
                mCoroutine.resume(FileData(isSuccess = false, msg = it.msg))
            }
            resultCall.cancel {
                mCoroutine.resume(
                    FileData(
                        isSuccess = false,
                        msg = AppHolder16.getContext().getString(R.string.app_16_data_exception)
                    )
                )
            }
        }
    }

    private fun onUpLoadImgParse(json: String, res: ((String) -> Unit)) {
        val jsonObject = JSONObject(json).getJSONObject("info")
        val file_id = jsonObject.optString("file_id")
        // optString gives an empty string when "file_name" is absent, so such a response still
        // counts as a success.
        val file_name = jsonObject.optString("file_name")
        // The file name, not the id, is what callers receive as the uploaded path.
        res.invoke(file_name)
    }

    private fun withCompress(
        mContext: Context,
        mScope: CoroutineScope?,
        mLocalFileLs: List<String>, res: (List<String>) -> Unit
    ) {
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val mLocalPath = ArrayList<String>()
            mLocalFileLs.forEach {
                // Compression is also sequential and keeps each output in the same position as its
                // input.
                val mFile = async(Dispatchers.IO) {
                    onCompressV2(mContext, it)
                }.await()
                // Compression never drops a file, because a failed compression falls back to the
                // original path.
                mLocalPath += mFile.mFilePath
            }
            res(mLocalPath)
        }
    }

    private suspend fun onCompressV2(mContext: Context, mLocalFile: String): FileData =
        suspendCoroutine {
            Luban.with(mContext)
                .load(mLocalFile)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .setFocusAlpha(false)
                // GIFs are passed through uncompressed
                .filter(CompressionPredicate { path ->
                    if (TextUtils.isEmpty(path)) return@CompressionPredicate false
                    // A false result skips compression for that path, which happens for empty
                    // paths and for any path ending in ".gif" in any letter case.
                    !path!!.lowercase(Locale.getDefault()).endsWith(".gif")
                })
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File) {
                        val size = FileUtils.getSize(file)
                        Log.d(TAG, "onSuccess: $size")
                        it.resume(FileData(file.absolutePath))
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        Log.d(TAG, "Compress onError: ${e.message}")
                        // Falls back to the original, uncompressed file, so the upload still goes
                        // ahead.
                        it.resume(FileData(mLocalFile))
                    }
                })
                .launch()
        }

    private fun getPath(): String {
        // The folder is under the app cache directory and is created on each call if it does not
        // exist.
        val path = AppHolder16.getContext().cacheDir.absolutePath + "/LuBanImage/"
        val file = File(path)
        FileUtils.createOrExistsDir(file)
        return path
    }

    companion object {
        private const val TAG = "UploadImgUtil"
        /**
         * One shared instance is created lazily under a lock, so every caller uses the same
         * exceptionHandler.
         */
        val instance: UploadImgUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UploadImgUtil() }
    }
}
