/*
 * Whatever hosts view panels (an activity, a fragment, a popup, a panel or a panel's content
 * view). A panel that is removed as the last one of its stack, or asked to remove everything,
 * hands the request on to its proxy; hosts that close then override removeAllFromParent.
 */
package com.auth.app16.cores.widgets.abs_view_panel

interface ViewPanelProxy {
    fun removeAllFromParent() {}
}
