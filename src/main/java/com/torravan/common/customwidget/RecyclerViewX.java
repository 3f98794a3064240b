/*
 * Keeps an optional empty view in step with the adapter. setAdapter moves a single data observer
 * from the old adapter to the new one, and that observer, setEmptyView and setAdapter all call
 * checkIfEmpty. checkIfEmpty shows the empty view when there is no adapter or the adapter reports
 * zero items, and hides it otherwise. The empty view is only made visible or gone, never added to
 * the layout, so it must already be placed elsewhere in the hierarchy.
 */
package com.torravan.common.customwidget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows an empty view whenever its adapter is missing or has no items.
 */
public class RecyclerViewX extends RecyclerView {

    private View emptyView;

    /**
     * Only inserts, removals and full changes are watched, since those are the events that can
     * change the item count.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewX(Context context) {
        super(context);
    }

    public RecyclerViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null)
            old.unregisterAdapterDataObserver(emptyObserver);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(emptyObserver);
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView != null) {
            Adapter adapter = getAdapter();
            boolean empty = adapter == null || adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }
}
