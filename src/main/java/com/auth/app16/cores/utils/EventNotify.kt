/*
 * A small event bus over LiveData: with(key) gives the channel of that name; postStickyData sends a
 * value, kept for observers that come later; observerSticky delivers to a lifecycle owner while it
 * is active, including the kept value when sticky is true and only newer values otherwise.
 */
package com.auth.app16.cores.utils

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.ConcurrentHashMap

class EventNotify private constructor() {

    private val channels = ConcurrentHashMap<String, Channel>()

    fun with(key: String): Channel = channels.getOrPut(key) { Channel() }

    class Channel {
        private val data = MutableLiveData<Any?>()
        private var posted = 0

        fun postStickyData(value: Any?) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                posted++
                data.value = value
            } else {
                android.os.Handler(Looper.getMainLooper()).post { postStickyData(value) }
            }
        }

        fun observerSticky(owner: LifecycleOwner, sticky: Boolean, observer: (Any?) -> Unit) {
            val start = if (sticky) -1 else posted
            data.observe(owner, Observer { value -> if (posted > start) observer(value) })
        }
    }

    companion object {
        private val instance = EventNotify()

        @JvmStatic
        fun getInstance(): EventNotify = instance
    }
}
