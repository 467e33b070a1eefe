/*
 * Circular reveal from the centre of a view: spread shows it growing to cover the view, close
 * shrinks it away (leaving it GONE); onEnd runs when the circle is done.
 */
package com.auth.app16.cores.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewAnimationUtils
import kotlin.math.hypot

class RippleAnimation {

    fun spread(view: View, onEnd: () -> Unit) {
        view.visibility = View.VISIBLE
        reveal(view, true, onEnd)
    }

    fun close(view: View, onEnd: () -> Unit) = reveal(view, false) {
        view.visibility = View.GONE
        onEnd()
    }

    private fun reveal(view: View, open: Boolean, onEnd: () -> Unit) {
        // A view just added is laid out on the next frame.
        if (view.width == 0 && view.isAttachedToWindow) view.post { animate(view, open, onEnd) }
        else animate(view, open, onEnd)
    }

    private fun animate(view: View, open: Boolean, onEnd: () -> Unit) {
        if (!view.isAttachedToWindow || view.width == 0) {
            onEnd()
            return
        }
        val radius = hypot(view.width / 2f, view.height / 2f)
        ViewAnimationUtils.createCircularReveal(
            view, view.width / 2, view.height / 2, if (open) 0f else radius, if (open) radius else 0f
        ).apply {
            duration = 300
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = onEnd()
            })
        }.start()
    }
}
