/*
 * Named callbacks shared across the SDK and its host: one registers a callback under a key (e.g.
 * "BgView"), others look it up and run it.
 */
package com.auth.app16.cores.utils.callback

import java.util.concurrent.ConcurrentHashMap

class CallbackManager private constructor() {

    private val callbacks = ConcurrentHashMap<String, IGlobalCallback>()

    fun addCallback(key: String, callback: IGlobalCallback): CallbackManager {
        callbacks[key] = callback
        return this
    }

    fun removeCallback(key: String) {
        callbacks.remove(key)
    }

    fun getCallback(key: String): IGlobalCallback? = callbacks[key]

    companion object {
        private val instance = CallbackManager()

        @JvmStatic
        fun getInstance(): CallbackManager = instance
    }
}
