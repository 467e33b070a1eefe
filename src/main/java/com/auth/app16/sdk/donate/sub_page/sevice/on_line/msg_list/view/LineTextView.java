/*
 * Text view that, after each normal draw, measures how many lines its current text wraps to and
 * reports that count to an optional listener. The width used is getWidth, the full view width
 * including padding.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineTextView extends AppCompatTextView {

    private LineCountChange mLineCountChange;

    public LineTextView(Context context) {
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLineCountChange(LineCountChange lineCountChange) {
        mLineCountChange = lineCountChange;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence text = getText();
        final int width = getWidth();
        TextPaint textPaint = getPaint();
        if (text != null) {
            String value = text.toString();
            // Null or empty text reports nothing, so the listener keeps the last count it
            // received.
            if (!value.isEmpty()) {
                // On API 23 and up the builder runs with its default spacing. Below that, the
                // older constructor gets the view's own spacing values and no extra padding.
                // Spacing changes line heights, not where the text wraps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StaticLayout staticLayout = StaticLayout.Builder.obtain(value, 0, value.length(), textPaint, width)
                            .build();
                    int lineCount = staticLayout.getLineCount();
                    // Fires on every draw, so the listener may get the same count many times and
                    // must tolerate repeats.
                    if (mLineCountChange != null) {
                        mLineCountChange.onChange(lineCount);
                    }
                } else {
                    StaticLayout staticLayout = new StaticLayout(value, textPaint, width, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
                    int lineCount = staticLayout.getLineCount();
                    if (mLineCountChange != null) {
                        mLineCountChange.onChange(lineCount);
                    }
                }
            }
        }
    }

    /**
     * Package-private, so only classes in this package can implement the listener.
     */
    interface LineCountChange {
        void onChange(int lineCount);
    }
}
