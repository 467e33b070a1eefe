/*
 * Result of an image load started by the image helpers (netUrl, XQuickViewHolder.setImgNet).
 */
package com.auth.app16.cores.utils

interface ImgLoaderCallback {
    fun onSuccess()
    fun onError(e: Exception?)
}
