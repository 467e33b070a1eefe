/*
 * Stand-in for PanelSwitchHelper's IPanelView (not served here): a panel opened by tapping the
 * view whose id is bindingTriggerViewId.
 */
package com.auth.app16.libls.panel.view.panel

interface IPanelView {
    val bindingTriggerViewId: Int
}
