/*
 * Describes a media file by its paths and an error text.
 */
package com.auth.app16.sdk.utils

data class AlbumFile(
    val path: String = "",
    var webPath: String = "",
    val error: String = "",
    val presentPath: String = ""
) {
    companion object {
        private const val MEDIA_ERROR = "Loading Failed"
        fun getMediaError() = AlbumFile(error = MEDIA_ERROR)
        fun empty() = AlbumFile()
    }

    val isEmpty: Boolean
        get() = (path + error + webPath + presentPath).isEmpty()
    val isErr: Boolean
        get() = error.isNotEmpty()
}
