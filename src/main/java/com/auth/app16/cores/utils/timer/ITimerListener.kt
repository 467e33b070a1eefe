/*
 * Receives each tick of a TimerDelegate: the remaining seconds when counting down, the elapsed
 * seconds otherwise.
 */
package com.auth.app16.cores.utils.timer

interface ITimerListener {
    fun onTimer(counter: Long)
}
