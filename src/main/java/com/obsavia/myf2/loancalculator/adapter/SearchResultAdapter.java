/*
 * List adapter showing the names of CityEntry search results. getItem forwards to getResultAt,
 * which returns null when no list was given; getCount likewise reports zero for a missing list.
 * Rows are inflated from item_search_result_listview only when no recycled view is passed. The
 * name TextView is cached in a public ViewHolder tag.
 */
package com.obsavia.myf2.loancalculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.loancalculator.citypicker.bean.CityEntry;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private List<CityEntry> items;

    public SearchResultAdapter(Context context, List<CityEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Object getItem(int i) {
        return getResultAt(i);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * Typed accessor for the result at a position; the index must be within the list size or get
     * throws.
     */
    public CityEntry getResultAt(int index) {
        return items == null ? null : items.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View itemView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (null == itemView) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_search_result_listview,
                    viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) itemView.findViewById(R.id.tv_item_result_listview_name);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        // Unlike getCount, this has no null check; a null list gives a count of 0, so no rows are
        // requested.
        viewHolder.nameView.setText(items.get(i).getName());
        return itemView;
    }

    public static class ViewHolder {
        TextView nameView;
    }

}
