/*
 * The core's toasts: info toasts built from app_16_toast (an icon and a text on a coloured box).
 * Config sets once, for all toasts that follow, whether the icon is tinted with the text colour,
 * whether toasts queue up (otherwise a new toast cancels the one shown), right-to-left layout, and
 * the info toast's text and box colours (colour resource ids).
 */
package com.auth.app16.cores.widgets.toasty

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.auth.app16.sdk.R

object Toasty {

    private var tintIcon = true
    private var allowQueue = true
    private var isRTL = false
    @ColorRes
    private var infoTextColor = R.color.app_16_cores_toast_text
    @ColorRes
    private var infoBgColor = R.color.app_16_cores_toast_bg
    private var lastToast: Toast? = null

    @Suppress("DEPRECATION")
    @SuppressLint("InflateParams")
    fun info(context: Context, message: CharSequence?, duration: Int = Toast.LENGTH_SHORT): Toast {
        val view = LayoutInflater.from(context).inflate(R.layout.app_16_toast, null)
        val textColor = ContextCompat.getColor(context, infoTextColor)
        view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, infoBgColor))
        view.findViewById<TextView>(R.id.mToastText)?.apply {
            text = message
            setTextColor(textColor)
        }
        if (tintIcon) view.findViewById<ImageView>(R.id.mToastIcon)?.setColorFilter(textColor)
        if (isRTL) view.layoutDirection = View.LAYOUT_DIRECTION_RTL
        val toast = Toast(context.applicationContext)
        toast.view = view
        toast.duration = duration
        if (!allowQueue) lastToast?.cancel()
        lastToast = toast
        return toast
    }

    class Config private constructor() {
        private var tintIcon = Toasty.tintIcon
        private var allowQueue = Toasty.allowQueue
        private var isRTL = Toasty.isRTL
        private var infoTextColor = Toasty.infoTextColor
        private var infoBgColor = Toasty.infoBgColor

        fun tintIcon(tintIcon: Boolean) = apply { this.tintIcon = tintIcon }

        fun allowQueue(allowQueue: Boolean) = apply { this.allowQueue = allowQueue }

        fun setRTL(isRTL: Boolean) = apply { this.isRTL = isRTL }

        fun setInfoTextColor(@ColorRes color: Int) = apply { infoTextColor = color }

        fun setInfoBgtColor(@ColorRes color: Int) = apply { infoBgColor = color }

        fun apply() {
            Toasty.tintIcon = tintIcon
            Toasty.allowQueue = allowQueue
            Toasty.isRTL = isRTL
            Toasty.infoTextColor = infoTextColor
            Toasty.infoBgColor = infoBgColor
        }

        companion object {
            @JvmStatic
            fun getInstance() = Config()
        }
    }
}
