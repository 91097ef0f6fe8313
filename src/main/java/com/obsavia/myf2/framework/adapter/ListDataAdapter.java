/*
 * Adapter base that keeps a caller-supplied list by reference, without copying, and reports its
 * size and items; subclasses still supply getView.
 */
package com.obsavia.myf2.framework.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter {

    public List<T> items;
    private Context context;

    public Context getContext() {
        return context;
    }

    public ListDataAdapter(Context context) {
        this.context = context;
    }


    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // Only stores the reference and does not call notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }
}
