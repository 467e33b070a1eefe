/*
 * Robolectric tests of TimerDelegate on the main looper, whose clock idleFor moves forward. The
 * tick and end listeners record every counter value and each end, so the tests can check exact
 * sequences in both counting directions.
 */
package com.auth.app16.cores.utils.timer

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerDelegateTest {

    private val ticks = mutableListOf<Long>()
    private var ends = 0

    private fun timer(seconds: Long, countDown: Boolean) = TimerDelegate.newInstance().apply {
        setTimerListener(object : ITimerListener {
            override fun onTimer(counter: Long) {
                ticks += counter
            }
        })
        setEndTimerListener(object : EndTimerListener {
            override fun onTheEnd() {
                ends++
            }
        })
        duration = seconds
        setIsCountDown(countDown)
    }

    @Test
    fun countsDownEverySecondThenEnds() {
        timer(3, true).startTimer()
        // The first tick arrives inside startTimer itself, with the full duration of 3, before any
        // time has passed.
        assertEquals(listOf(3L), ticks)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(3L, 2L), ticks)
        assertEquals(0, ends)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(3L, 2L, 1L), ticks)
        // A 3-second countdown reports 3, 2 and 1 and then ends once; 0 is never delivered as a
        // tick.
        assertEquals(1, ends)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Five more seconds bring no further ticks or ends, so the timer stops itself after
        // ending.
        assertEquals(3, ticks.size)
        assertEquals(1, ends)
    }

    @Test
    fun stoppedTimerNeitherTicksNorEnds() {
        val timer = timer(2, false)
        timer.startTimer()
        timer.stopTimer()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Counting up starts at 0, and stopping before the first second leaves only that immediate
        // tick and no end.
        assertEquals(listOf(0L), ticks)
        assertEquals(0, ends)
    }
}
