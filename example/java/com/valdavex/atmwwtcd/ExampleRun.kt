/*
 * Starts the example game under Robolectric with the server stand-in running, presses each of
 * GameActivity's buttons once and prints what the SDK did. Not part of `mvn test`; run it with
 * `mvn -o test -Dtest=ExampleRun` (README).
 */
package com.valdavex.atmwwtcd

import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubserver.StubServer
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val server = StubServer.start(URI(com.auth.app16.sdk.ovum.AppHolder16.getConfigurator().serverUrl).port)
        try {
            val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
            settle()
            val buttons = game.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)
                .getChildAt(0) as LinearLayout
            for (i in 0 until buttons.childCount) {
                val button = buttons.getChildAt(i) as Button
                println("[game] press \"${button.text}\"")
                button.performClick()
                settle()
                (shadowOf(game).nextStartedActivity ?: shadowOf(game.application).nextStartedActivity)
                    ?.let { println("[game]   the SDK opened ${it.component?.className}") }
                ShadowLog.getLogsForTag(GameActivity.TAG).forEach { println("[game]   ${it.msg}") }
                ShadowLog.clear()
            }
        } finally {
            server.stop()
        }
    }

    /** Lets requests to the server stand-in finish and their answers reach the main thread. */
    private fun settle() {
        repeat(50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
