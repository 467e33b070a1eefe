/*
 * Stand-in for PanelSwitchHelper (not served here). On the page of a fragment it switches the
 * space under the content between nothing, the soft keyboard (of the page's first EditText) and
 * one of its PanelViews: tapping a panel's trigger opens the panel in place of the keyboard (as
 * high as the keyboard last was) or, when it is open, brings the keyboard back; focusing or
 * tapping the input brings the keyboard. Listeners hear input focus, trigger taps (before the
 * switch), keyboard changes and panel changes. hookSystemBackByPanelSwitcher closes an open panel
 * or keyboard and says whether it did. The content is laid out above the panel, so it never needs
 * to scroll: the scroll options are accepted and change nothing.
 */
package com.auth.app16.libls.panel

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.auth.app16.libls.panel.view.panel.IPanelView
import com.auth.app16.libls.panel.view.panel.PanelView

class PanelSwitchHelper private constructor(private val builder: Builder, private val root: View) {

    private val panels = ArrayList<PanelView>()
    private var input: EditText? = null
    private var current: PanelView? = null
    private var keyboardShown = false
    private var panelHeight = (260 * root.resources.displayMetrics.density).toInt()
    private var lastWidth = 0
    private var lastHeight = 0

    init {
        collect(root)
        panels.forEach { panel ->
            panel.visibility = View.GONE
            root.findViewById<View>(panel.bindingTriggerViewId)?.setOnClickListener { v ->
                builder.clickBefore.forEach { it(v) }
                if (current == panel) showKeyboard() else openPanel(panel)
            }
        }
        (panels.firstOrNull()?.parent as? View)?.visibility = View.GONE
        input?.setOnFocusChangeListener { v, hasFocus ->
            builder.focusChange.forEach { it(v, hasFocus) }
            if (hasFocus && current != null) showKeyboard()
        }
        input?.setOnClickListener { v ->
            builder.clickBefore.forEach { it(v) }
            showKeyboard()
        }
        root.viewTreeObserver.addOnGlobalLayoutListener { checkKeyboard() }
    }

    /**
     * The stub takes the first EditText it meets in the view tree as the input, whereas the
     * library binds the one named by its content container's edit_view attribute.
     */
    private fun collect(view: View) {
        if (view is PanelView) panels.add(view)
        else if (view is EditText && input == null) input = view
        else if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }

    private fun checkKeyboard() {
        val decor = root.rootView
        val frame = Rect()
        decor.getWindowVisibleDisplayFrame(frame)
        val height = decor.height - frame.bottom
        val shown = height > 100 * root.resources.displayMetrics.density
        if (shown == keyboardShown) return
        keyboardShown = shown
        if (shown) panelHeight = height
        builder.keyboardChange.forEach { it(shown, if (shown) height else 0) }
        if (shown && current != null) closePanel()
        if (shown) builder.onKeyboard.forEach { it() }
    }

    private fun imm() = root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    private fun showKeyboard() {
        closePanel()
        input?.requestFocus()
        imm().showSoftInput(input, 0)
        builder.onKeyboard.forEach { it() }
    }

    private fun openPanel(panel: PanelView) {
        imm().hideSoftInputFromWindow(root.windowToken, 0)
        val container = panel.parent as View
        container.layoutParams = container.layoutParams.apply { height = panelHeight }
        container.visibility = View.VISIBLE
        panels.forEach { it.visibility = if (it == panel) View.VISIBLE else View.GONE }
        current = panel
        builder.onPanel.forEach { it(panel) }
        val portrait = root.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        builder.panelSizeChange.forEach { it(panel, portrait, lastWidth, lastHeight, root.width, panelHeight) }
        lastWidth = root.width
        lastHeight = panelHeight
    }

    private fun closePanel() {
        val panel = current ?: return
        current = null
        panel.visibility = View.GONE
        (panel.parent as View).visibility = View.GONE
    }

    /** Closes an open panel or keyboard; false when there was none. */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        if (current == null && !keyboardShown) return false
        closePanel()
        imm().hideSoftInputFromWindow(root.windowToken, 0)
        builder.onNone.forEach { it() }
        return true
    }

    class Builder(private val fragment: Fragment) {
        internal val focusChange = ArrayList<(View?, Boolean) -> Unit>()
        internal val clickBefore = ArrayList<(View?) -> Unit>()
        internal val keyboardChange = ArrayList<(Boolean, Int) -> Unit>()
        internal val onKeyboard = ArrayList<() -> Unit>()
        internal val onNone = ArrayList<() -> Unit>()
        internal val onPanel = ArrayList<(IPanelView?) -> Unit>()
        internal val panelSizeChange = ArrayList<(IPanelView?, Boolean, Int, Int, Int, Int) -> Unit>()

        /**
         * The flag is dropped here. In the library it decides whether the content may be pushed
         * out of view when the keyboard or a panel opens.
         */
        fun contentScrollOutsideEnable(enable: Boolean): Builder = this

        /**
         * The block is never run, so a measurer's getScrollDistance and getScrollViewId lambdas
         * are never called. The library asks them how far each named view should scroll.
         */
        fun addContentScrollMeasurer(block: ContentScrollMeasurerBuilder.() -> Unit): Builder = this

        fun addEditTextFocusChangeListener(block: OnEditFocusChangeListenerBuilder.() -> Unit): Builder =
            apply { OnEditFocusChangeListenerBuilder().block() }

        fun addViewClickListener(block: OnViewClickListenerBuilder.() -> Unit): Builder =
            apply { OnViewClickListenerBuilder().block() }

        fun addKeyboardStateListener(block: OnKeyboardStateListenerBuilder.() -> Unit): Builder =
            apply { OnKeyboardStateListenerBuilder().block() }

        fun addPanelChangeListener(block: OnPanelChangeListenerBuilder.() -> Unit): Builder =
            apply { OnPanelChangeListenerBuilder().block() }

        fun build(): PanelSwitchHelper = PanelSwitchHelper(this, fragment.requireView())

        inner class OnEditFocusChangeListenerBuilder {
            fun onFocusChange(f: (View?, Boolean) -> Unit) { focusChange.add(f) }
        }

        inner class OnViewClickListenerBuilder {
            fun onClickBefore(f: (View?) -> Unit) { clickBefore.add(f) }
        }

        inner class OnKeyboardStateListenerBuilder {
            fun onKeyboardChange(f: (Boolean, Int) -> Unit) { keyboardChange.add(f) }
        }

        inner class OnPanelChangeListenerBuilder {
            fun onKeyboard(f: () -> Unit) { onKeyboard.add(f) }
            fun onNone(f: () -> Unit) { onNone.add(f) }
            fun onPanel(f: (IPanelView?) -> Unit) { onPanel.add(f) }
            fun onPanelSizeChange(f: (IPanelView?, Boolean, Int, Int, Int, Int) -> Unit) { panelSizeChange.add(f) }
        }

        class ContentScrollMeasurerBuilder {
            fun getScrollDistance(f: (Int) -> Int) {}
            fun getScrollViewId(f: () -> Int) {}
        }
    }
}
