/*
 * An input with a clear button at its end, shown while it has focus and text; tapping the button
 * empties it. setOnAfterTextChanged hears every change; getEditor is the input itself.
 */
package com.auth.app16.cores.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.auth.app16.sdk.R;

public class EditTextWithDelete extends AppCompatEditText {

    public interface OnAfterTextChangedListener {
        void afterTextChanged(Editable s);
    }

    /**
     * Bounds are set once at construction; their width is also the touch target in onTouchEvent.
     */
    private final Drawable mDeleteIcon;
    private OnAfterTextChangedListener mAfterTextChanged;

    public EditTextWithDelete(Context context) {
        this(context, null);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform's edit text look, as when the view is inflated
        // from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDeleteIcon = ContextCompat.getDrawable(context, R.drawable.app_16_cores_edit_delete);
        // setCompoundDrawablesRelative draws a drawable with the bounds it already has, so without
        // these the icon would have zero size.
        mDeleteIcon.setBounds(0, 0, mDeleteIcon.getIntrinsicWidth(), mDeleteIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon is updated before the listener runs, so the listener sees the current
                // icon state.
                updateDeleteIcon();
                if (mAfterTextChanged != null) mAfterTextChanged.afterTextChanged(s);
            }
        });
        // This is the view's only focus listener; another setOnFocusChangeListener call replaces
        // it, and the icon then stops following focus.
        setOnFocusChangeListener((v, hasFocus) -> updateDeleteIcon());
        // Text given in XML is set during super's constructor, before the watcher exists, so the
        // icon needs this first update.
        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        Drawable[] d = getCompoundDrawablesRelative();
        boolean show = hasFocus() && length() > 0;
        // Slot 2 is the end drawable; the start, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawablesRelative(d[0], d[1], show ? mDeleteIcon : null, d[3]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is measured from the right edge: with width 600, paddingEnd 20 and a
        // 48-pixel icon, a release at x ≥ 532 clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null
                && event.getX() >= getWidth() - getPaddingEnd() - mDeleteIcon.getBounds().width()) {
            // This runs the watcher, which hides the icon and passes the now empty text to the
            // listener.
            setText("");
            // Consuming the release keeps super from moving the cursor or counting a click for
            // this tap.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public EditTextWithDelete getEditor() {
        return this;
    }

    public String getTextString() {
        Editable text = getText();
        // getText can be null, which gives "".
        return text == null ? "" : text.toString();
    }

    public void setOnAfterTextChanged(OnAfterTextChangedListener listener) {
        mAfterTextChanged = listener;
    }
}
