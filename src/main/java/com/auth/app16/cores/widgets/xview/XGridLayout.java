/*
 * A GridLayout (columns from android:columnCount) filled from a CommAdapter: it shows the first
 * maxItem items and redraws whenever the adapter's items change.
 */
package com.auth.app16.cores.widgets.xview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.GridLayout;

import com.auth.app16.cores.widgets.xview.adapter.CommAdapter;

public class XGridLayout extends GridLayout {

    private CommAdapter<?> adapter;
    /**
     * Integer.MAX_VALUE means no limit, since Math.min then always returns the adapter's count.
     */
    private int maxItem = Integer.MAX_VALUE;

    /**
     * The adapter calls onChanged on notifyDataSetChanged, for example from
     * CommAdapter.replaceAll, so the grid rebuilds itself when the items change.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public XGridLayout(Context context) {
        super(context);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(CommAdapter<?> adapter) {
        // Unregistering from the old adapter stops its changes from rebuilding this grid, and it
        // also keeps a repeat setAdapter with the same adapter from registering the observer
        // twice.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(mObserver);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        fill();
    }

    public int getMaxItem() {
        return maxItem;
    }

    public void setMaxItem(int maxItem) {
        this.maxItem = maxItem;
        fill();
    }

    private void fill() {
        // Every fill drops all cells and asks for new ones with a null convertView, so no cell
        // view is reused between fills.
        removeAllViews();
        if (adapter == null) return;
        // Example: 10 items with maxItem 4 show items 0 to 3; a maxItem of zero or less adds
        // nothing.
        int count = Math.min(adapter.getCount(), maxItem);
        for (int i = 0; i < count; i++) addView(adapter.getView(i, null, this));
    }
}
