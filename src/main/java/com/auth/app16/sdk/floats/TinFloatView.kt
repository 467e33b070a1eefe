/*
 * Base frame layout for floating views; its two hooks do nothing by default, so subclasses
 * override only what they need.
 */
package com.auth.app16.sdk.floats

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class TinFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    open fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {
    }
    open fun clickFloat() {
    }
}
