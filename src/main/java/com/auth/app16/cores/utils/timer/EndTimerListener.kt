/*
 * Told once when a TimerDelegate has run its whole duration (not when it is stopped).
 */
package com.auth.app16.cores.utils.timer

interface EndTimerListener {
    fun onTheEnd()
}
