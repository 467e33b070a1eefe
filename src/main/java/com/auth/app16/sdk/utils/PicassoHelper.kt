/*
 * Loads an image by Uri through Picasso and reports the Bitmap or the exception through callbacks.
 * customPicasso installs a Picasso singleton built from the given context once. load calls it
 * first, so Picasso.get() returns that instance.
 */
package com.auth.app16.sdk.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log

import com.auth.app16.sdk.ovum.AppHolder16
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

object PicassoHelper {
    private const val TAG = "PicassoHelper"

    private var isCustomPicasso = false

    // Picasso holds a Target only weakly: each one is kept here until its load ends.
    private val pendingTargets = mutableSetOf<Target>()

    fun customPicasso(context: Context) {
        // Picasso accepts a singleton instance only once, so the flag keeps this from setting it
        // again.
        if (isCustomPicasso) return
        Picasso.setSingletonInstance(
            Picasso.Builder(context)
                .build()
        )
        isCustomPicasso = true
    }


    fun load(uri: Uri?, error: ((e: Exception?) -> Unit), success: ((bitmap: Bitmap?) -> Unit)) {
        customPicasso(AppHolder16.getContext())
        val target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                Log.d(TAG, "onBitmapLoaded: $bitmap")
                // Removing the target here releases it once its load ends, whichever callback
                // fires.
                pendingTargets.remove(this)
                success(bitmap)
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                Log.d(TAG, "onBitmapFailed: $e")
                pendingTargets.remove(this)
                error(e)
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                Log.d(TAG, "onPrepareLoad:  ")
            }

        }
        // Added before into(), so the target is already held when Picasso calls it back.
        pendingTargets.add(target)
        Picasso.get()
            .load(uri)
            .into(target)
    }
}
