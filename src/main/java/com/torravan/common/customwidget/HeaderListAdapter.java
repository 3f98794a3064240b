/*
 * Holds section headers and their items in one flat row list, so list positions map straight to
 * rows. addHeader starts a section and each later addItem is counted under the newest header,
 * which getHeaderView receives as itemCount. The row list is guarded by the adapter's monitor,
 * while subclass drawing runs outside it.
 */
package com.torravan.common.customwidget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A flat list of section headers, each followed by its items. Subclasses fill it with addHeader/addItem
 * and draw the two row kinds; headers and items are recycled separately.
 */
public abstract class HeaderListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private static class Row {
        final Object data;
        final boolean header;
        /**
         * Used only for header rows; it counts the items added after this header until the next
         * one.
         */
        int itemCount;

        Row(Object data, boolean header) {
            this.data = data;
            this.header = header;
        }
    }

    private final ArrayList<Row> rows = new ArrayList<Row>();
    /**
     * Items added before the first header, or after clear(), belong to no header and are counted
     * nowhere.
     */
    private Row lastHeader;

    public HeaderListAdapter() {
        super();
    }

    /**
     * @param itemCount number of items added under this header
     */
    public abstract View getHeaderView(int position, View convertView, ViewGroup parent, Object header, int itemCount);

    public abstract View getItemView(int position, View convertView, ViewGroup parent, Object item);

    public synchronized void addHeader(Object header) {
        lastHeader = new Row(header, true);
        rows.add(lastHeader);
    }

    public synchronized void addItem(Object item) {
        rows.add(new Row(item, false));
        if (lastHeader != null)
            lastHeader.itemCount++;
    }

    public synchronized void clear() {
        rows.clear();
        lastHeader = null;
    }

    @Override
    public synchronized int getCount() {
        return rows.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        return rows.get(position).data;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows are inserted before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches TYPE_HEADER and TYPE_ITEM (0 and 1), as ListView needs view types from 0 to
        // count - 1.
        return 2;
    }

    @Override
    public synchronized int getItemViewType(int position) {
        return rows.get(position).header ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        synchronized (this) {
            // Only the lookup is locked; the subclass draws the row outside the lock.
            row = rows.get(position);
        }
        if (row.header)
            return getHeaderView(position, convertView, parent, row.data, row.itemCount);
        return getItemView(position, convertView, parent, row.data);
    }
}
