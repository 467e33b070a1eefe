/*
 * The host game's part, as an example: one button per public entry of the SDK. The game names
 * AppHolder16Ovum as its Application (example/AndroidManifest.xml), which runs AppHolder16.init.
 */
package com.valdavex.atmwwtcd

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.LinearLayout
import com.auth.app16.sdk.ovum.AppHolder16
import com.auth.app16.sdk.remit.proxy.RemitListener

class GameActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val buttons = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Adds each button to the vertical layout in call order, so the screen and ExampleRun's
        // presses follow the order of the calls below.
        fun button(text: String, onClick: () -> Unit) =
            buttons.addView(Button(this).apply { this.text = text; setOnClickListener { onClick() } })

        button("Log in") {
            // The sign-in result is logged under TAG, the tag whose entries ExampleRun prints
            // after each press.
            AppHolder16.userEvent().onLogin(this) { userInfo -> Log.i(TAG, "signed in: $userInfo") }
        }
        button("User center") { AppHolder16.userEvent().enterUserCenter(this) }
        button("Service center") { AppHolder16.userEvent().enterServiceCenter(this) }
        button("Pay") {
            // The order id is G plus the current time in milliseconds, so each press sends a
            // different one; the builder's result is logged below.
            val result = AppHolder16.onPaying().onPlayingParam(object : RemitListener {
                // The trailing let makes the expression body yield Unit rather than the Int that
                // Log.i returns.
                override fun success() = Log.i(TAG, "paid").let { }
                override fun error() = Log.i(TAG, "payment failed").let { }
            }).payId("gem_60").order("G" + System.currentTimeMillis()).money("0.99")
                .level("12").roleName("Hero").roleId("r-1").server("S1").info("60 gems")
                .startPaying(this)
            Log.i(TAG, "startPaying: $result")
        }
        button("Report role") {
            AppHolder16.onGameRole().onUpLoadRole().setName("Hero").setServer("S1").setLevel("12")
                .setGid("r-1").setArea("1").logIn().submitting(this)
        }
        button("Float") { AppHolder16.floatClick(this, "") }
        button("Log out") { AppHolder16.userEvent().onExitLogin(this) }
        // Set only after every button is added; ExampleRun finds this layout as the first child of
        // android.R.id.content.
        setContentView(buttons)
    }

    companion object {
        const val TAG = "Game"
    }
}
