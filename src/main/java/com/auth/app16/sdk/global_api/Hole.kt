/*
 * A lazily created holder, one per process, for the two token-refresh flags that GlobalApi reads
 * and sets between requests.
 */
package com.auth.app16.sdk.global_api

internal class Hole private constructor() {

    var toRefreshToken = true
    var isRefreshToken = false

    companion object {
        private var instance: Hole? = null
        fun getIns(): Hole {
            if (instance != null) return instance!!
            instance = Hole()
            return instance!!
        }
    }

}
