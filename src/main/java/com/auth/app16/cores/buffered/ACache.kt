/*
 * The app's clearable cache: the files under the app's cache folder (downloaded images, picked and
 * compressed media ...), its total size, and clearing it.
 */
package com.auth.app16.cores.buffered

import com.auth.app16.cores.tins_context.TinsContext
import java.io.File

class ACache private constructor(private val root: File) {

    fun cacheSize(): Long = root.walkBottomUp().filter { it.isFile }.sumOf { it.length() }

    fun clear() {
        root.listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object {
        @JvmStatic
        fun get(): ACache = ACache(TinsContext.getContext().cacheDir)
    }
}
