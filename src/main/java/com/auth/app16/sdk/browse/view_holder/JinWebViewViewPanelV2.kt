/*
 * The web panel in builder form, for screens that stack a page over their own panel: setWebUrl and
 * setTitleTxt fill what JinWebViewViewPanel shows (app icon, title, page) and return the panel, so
 * the chain ends in addToParent. No right-side text is set, so the clear-and-finish action stays
 * hidden and the back icon returns to the panel underneath.
 */
package com.auth.app16.sdk.browse.view_holder

import android.content.Context
import android.view.ViewGroup

class JinWebViewViewPanelV2(context: Context, mParentView: ViewGroup) :
    JinWebViewViewPanel(context, mParentView) {

    fun setWebUrl(url: String): JinWebViewViewPanelV2 = apply { this.url = url }

    fun setTitleTxt(title: String): JinWebViewViewPanelV2 = apply { leftTitle = title }
}
