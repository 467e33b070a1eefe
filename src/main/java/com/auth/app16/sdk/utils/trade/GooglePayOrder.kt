/*
 * Keeps one lazily created GooglePayOrder so every caller reads and sets the same isOrderQuery
 * flag.
 */
package com.auth.app16.sdk.utils.trade

class GooglePayOrder
private constructor() {
    companion object {

        private var mInstance: GooglePayOrder? = null

        @JvmStatic
        fun getInstance(): GooglePayOrder {
            return mInstance ?: GooglePayOrder().also { mInstance = it }
        }
    }

    var isOrderQuery: Boolean = true

}
