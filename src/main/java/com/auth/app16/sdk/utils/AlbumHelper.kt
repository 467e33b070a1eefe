/*
 * Lets an activity pick one MP4 video or one PNG, JPEG or WebP image through the system document
 * picker. It checks the pick against a size limit, copies it into a folder under the external
 * cache directory, and hands the copy back as a list of AlbumFile. One shared instance keeps at
 * most one pending launcher in mChooseMediaResult, and the launcher unregisters itself when the
 * picker returns or its activity is destroyed first. Videos are copied byte by byte on an IO
 * coroutine, while images are decoded through PicassoHelper and saved as PNG.
 */
package com.auth.app16.sdk.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.auth.app16.cores.utils.ToastView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.ovum.AppHolder16
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.ContentDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSource
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlbumHelper private constructor() {

    /**
     * 异常处理
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        // Catches any failure thrown inside the video-copy coroutine launched in chooseVideo, so
        // the exception is logged and its message shown instead of crashing the app.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            // The handler runs on the failing worker thread; toasts need the main looper
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(
                    AppHolder16.context, exception.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    }

    /**
     * Non-null only between launching a picker and receiving its result. Both choose methods test
     * it first, so a second request while a picker is open is silently ignored.
     */
    private var mChooseMediaResult: ActivityResultLauncher<Array<String>>? = null

    companion object {
        private const val TAG = "AlbumFile"

        private var instance: AlbumHelper? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): AlbumHelper {
            return instance ?: AlbumHelper().also { instance = it }
        }
    }

    /**
     * Builds a fresh registry key for every registration, such as "AlbumFile_kqbme". Each letter
     * is 97 plus an integer from 0 to 24, so it always falls between 'a' and 'y'.
     */
    private fun createKey(): String {
        val keyAll = StringBuilder()
        for (i in 0..4) {
            val key = (Math.random() * 25).toInt() + 97
            keyAll.append(key.toChar().toString())
        }
        return TAG + "_$keyAll"
    }


    /**
     * Does nothing unless the activity is a FragmentActivity and no picker is pending. A cancelled
     * pick gives an empty list. An oversized file yields an empty list on the IO thread, and a
     * successful copy is delivered on the UI thread.
     */
    fun chooseVideo(mActivity: Activity, result: (List<AlbumFile>) -> Unit) {
        if (mChooseMediaResult == null && mActivity is FragmentActivity) {
            mChooseMediaResult = createResult(mActivity, object : (Uri?) -> Unit{
                override fun invoke(uri: Uri?) {
                    if (uri != null) {
                        mActivity.lifecycleScope.launch(Dispatchers.IO + exceptionHandler) {
                            val fileSize = getFileSizeFromUri(mActivity, uri)
                            // The limit comes from getFileSize() or falls back to 11 × 1024 × 1024
                            // = 11,534,336 bytes. Because the test is >=, a file of exactly that
                            // size is rejected, and the toast would show "11.0".
                            val maxFileSize = AppHolder16.configurator.apiEntity?.fileSize ?: (11 * 1024 * 1024) // Default to 11MB
                            if (fileSize >= maxFileSize) {
                                result(listOf())
                                mActivity.runOnUiThread {
                                   Toast.makeText(mActivity,  AppHolder16.context.getString(R.string.file_size_exceeds_mb, (maxFileSize * 1.0f / (1024 * 1024)).toString()), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                val path = copyVideo(uri)
                                mActivity.runOnUiThread {
                                    result(listOf(AlbumFile(uri.toString(), presentPath = path)))
                                }
                            }
                        }

                    } else {
                        result(listOf())
                    }
                }

            })
            mChooseMediaResult?.launch(arrayOf("video/mp4"))
        }
    }

    /**
     * Reads OpenableColumns.SIZE from the content resolver. It yields 0 when the cursor is null or
     * empty, so a file whose size is unknown always passes the limit check.
     */
    private fun getFileSizeFromUri(context: Context, uri: Uri): Long {
        val returnCursor = context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
        return returnCursor?.use {
            if (it.moveToFirst()) {
                return it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE))
            }
            0L
        } ?: 0L
    }



    /**
     * Streams the content URI through an ExoPlayer DefaultDataSource wrapping a ContentDataSource
     * into a new timestamp-named .mp4 file, then returns that file's absolute path.
     */
    private suspend fun copyVideo(mUri: Uri): String {
        val path = getRootPathFile()
        val file = File(path, "video_${System.currentTimeMillis()}.mp4")
        if (!file.exists()) {
            FileUtils.createOrExistsFile(file)
        }
        val contentDataSource = ContentDataSource(AppHolder16.context)
        val dataSource = DefaultDataSource(AppHolder16.context, contentDataSource)
        val dataSpec = DataSpec(mUri)
        dataSource.open(dataSpec)

        val buff = ByteArray(1024)
        var readBytes = 0

        val output = FileOutputStream(file)
        // Each read fills up to 1024 bytes, and only the count actually read is written. The loop
        // ends when the source reports C.RESULT_END_OF_INPUT. Both ends are closed on a failed
        // read or write too.
        try {
            while ((dataSource.read(buff, 0, buff.size)).also { readBytes = it } != C.RESULT_END_OF_INPUT) {
                Log.d(TAG, "writeVideo:11 $readBytes")
                output.write(buff, 0, readBytes)
            }
            Log.d(TAG, "writeVideo: $readBytes")
            Log.d(TAG, "writeVideo: mUri $mUri")
        } finally {
            dataSource.close()
            output.close()
        }

        return file.absolutePath

    }


    /**
     * Runs the size check directly in the picker callback rather than on a coroutine. A cancelled
     * pick or an oversized file gives an empty list. An image that copies with an error shows a
     * toast and never calls result.
     */
    fun choosePicture(mActivity: Activity, result: (List<AlbumFile>) -> Unit) {
        if (mChooseMediaResult == null && mActivity is FragmentActivity) {
            mChooseMediaResult = createResult(mActivity, object :(Uri?) -> Unit{
                override fun invoke(uri: Uri?) {
                    if (uri != null) {
                        val fileSize = getFileSizeFromUri(mActivity, uri)
                                            val maxFileSize = AppHolder16.configurator.apiEntity?.fileSize ?: 11 * 1024 * 1024 // Default to 11MB

                        if (fileSize >= maxFileSize) {
                            mActivity.runOnUiThread {
                                Toast.makeText(mActivity, AppHolder16.context.getString(R.string.file_size_exceeds_mb, (maxFileSize * 1.0f / (1024 * 1024)).toString()), Toast.LENGTH_SHORT).show()
                            }
                            result(listOf())
                        } else {
                            copyImage(uri) { mModel ->
                                if (mModel.isEmpty) return@copyImage

                                if (mModel.isErr) {
                                    ToastView.toastInfo(mActivity, mModel.error)
                                    return@copyImage
                                }
                                result(listOf(mModel))
                            }
                        }
                    } else {
                        result(listOf())
                    }
                }

            })
            mChooseMediaResult?.launch(arrayOf("image/png", "image/jpeg", "image/webp"))
        }
    }





    /**
     * A null URI returns AlbumFile.empty() at once. Otherwise the outcome arrives later through
     * the PicassoHelper callbacks.
     */
    private fun copyImage(uri: Uri?, result: (AlbumFile) -> Unit) {
        if (uri == null) {
            result(AlbumFile.empty())
            return
        }
         PicassoHelper.load(uri, { e ->
                Log.d(TAG, "onBitmapFailed: $e")
                result(AlbumFile.getMediaError())
            }, { bitmap ->
                Log.d(TAG, "success: $bitmap")
                // The file is named after the current time in milliseconds and always saved as
                // PNG, whatever format was picked.
                val path = getRootPathFile().toString() + "/img_${System.currentTimeMillis()}.png"
                val flag = ImageUtils.save(bitmap, path, Bitmap.CompressFormat.PNG)
                Log.d(TAG, "success:flag  $flag")
                if (!flag) {
                    result(AlbumFile.getMediaError())
                } else {
                    result(AlbumFile(path))
                }
            })

    }


    /**
     * Empties the copy folder, then deletes it and recreates it only if the delete succeeded. If
     * the folder does not exist, nothing happens.
     */
    fun clearRoot() {
        val rootFile = getRootPathFile()
        if (rootFile.exists()) {
            FileUtils.deleteAllInDir(rootFile)
            if (rootFile.delete()) rootFile.mkdirs()
        }
    }

    private fun getRootPathFile(): File {
        return File(AppHolder16.context.externalCacheDir, TAG)
    }

    /**
     * Registers directly on activityResultRegistry, so registration can happen at any point in the
     * activity's lifecycle but must be undone by hand. unRegister runs before the callback, which
     * frees the slot for the next pick. An activity destroyed while its picker is open (recreated,
     * say) never gets the callback, so its destroy frees the slot instead.
     */
    private fun createResult(mActivity: FragmentActivity, result: (Uri?) -> Unit): ActivityResultLauncher<Array<String>> {
        return mActivity.activityResultRegistry.register(createKey(), ActivityResultContracts.OpenDocument()) {
            unRegister()
            result(it)
        }.also { launcher ->
            mActivity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && mChooseMediaResult === launcher) unRegister()
            })
        }
    }

    private fun unRegister() {
        mChooseMediaResult?.unregister()
        mChooseMediaResult = null
    }


}
