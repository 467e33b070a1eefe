/*
 * Lazily created single InTimer that runs one repeating callback at a time on the main thread;
 * interval starts it, and cancel stops it so interval can be called again.
 */
package com.auth.app16.sdk.utils

import androidx.arch.core.executor.ArchTaskExecutor
import com.auth.app16.sdk.ovum.AppHolder16

import java.util.Timer

import kotlin.concurrent.fixedRateTimer

class InTimer private constructor() {
    private var timer: Timer? = null

    /**
     * 是否处于间隔中
     */
    private var isInterval = false

    fun interval(milliSeconds: Long, call: ((mills: Long) -> Unit)) {
        // While a timer runs, later calls are ignored, including their period and callback.
        if (isInterval) {
            return
        }
        isInterval = true
        timer = fixedRateTimer("InTimer_${AppHolder16.getConfigurator().gameId}", daemon = true, period = milliSeconds) {
            // fixedRateTimer ticks on a daemon background thread; each tick is posted to the main
            // thread with the current time in milliseconds.
            ArchTaskExecutor.getInstance().executeOnMainThread {
                call(System.currentTimeMillis())
            }
        }
    }

    fun cancel() {
        isInterval = false
        timer?.cancel()
        timer = null
    }


    companion object {
        private var mInTimer: InTimer? = null

        @JvmStatic
        fun getInstance(): InTimer {
            return mInTimer ?: InTimer().apply {
                mInTimer = this
            }
        }


        private const val TAG = "InTimer"
    }
}
