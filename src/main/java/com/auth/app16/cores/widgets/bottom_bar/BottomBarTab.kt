/*
 * One tab of a BottomBar: an icon over a title, with an unread dot; selected tabs take the
 * selected colour.
 */
package com.auth.app16.cores.widgets.bottom_bar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.auth.app16.sdk.R

/**
 * A tab builds its own child views from a layout, so it needs only a context and has no XML
 * attributes; callers configure it through the setters below.
 */
class BottomBarTab(context: Context) : FrameLayout(context) {

    private val icon: ImageView
    private val title: TextView
    private val unread: View

    init {
        // Inflating with attachToRoot true adds the layout as a child of this frame, and the
        // lookups below search it; each !! throws if the layout lacks that id.
        LayoutInflater.from(context).inflate(R.layout.app_16_bottom_bar_tab, this, true)
        icon = findViewById(R.id.mTabIcon)!!
        title = findViewById(R.id.mTabTitle)!!
        unread = findViewById(R.id.mTabUnread)!!
        // Assigning isSelected runs the setSelected override below, so a new tab starts with the
        // normal colour on both icon and title.
        isSelected = false
    }

    /**
     * Each setter returns this, so a tab can be built as
     * BottomBarTab(context).setIconRes(icon).setTitleRes(title).
     */
    fun setIconRes(@DrawableRes res: Int): BottomBarTab = apply { icon.setImageResource(res) }

    fun setTitleRes(@StringRes res: Int): BottomBarTab = apply { title.setText(res) }

    fun setUnreadCountVisible(visible: Boolean): BottomBarTab = apply {
        // GONE rather than INVISIBLE, so a hidden dot takes no room in the tab's layout.
        unread.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        val color = ContextCompat.getColor(
            context, if (selected) R.color.app_16_cores_tab_selected else R.color.app_16_cores_tab_normal
        )
        // Icon and title get the same colour, so a selected tab changes colour as a whole.
        icon.setColorFilter(color)
        title.setTextColor(color)
    }
}
