/*
 * Touch listener of the chat list: a finger put down on the list closes the keyboard or the emoji
 * panel through the panel helper. It never takes the touch, so the rows still scroll and get taps.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.auth.app16.libls.panel.PanelSwitchHelper

class OnLineMsgListTouchListener(private val helper: PanelSwitchHelper?) :
    RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            helper?.hookSystemBackByPanelSwitcher()
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
