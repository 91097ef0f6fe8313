/*
 * Base ListView adapter that keeps its own list of rows and can append one extra footer row
 * showing a progress spinner. getView asks getItemViewType which kind a position is: data rows go
 * through the subclass's createViewHolder and then bindViewHolder, and the footer goes through
 * getFooterView. The protected showFooter flag is the only footer switch, and getCount, getItem,
 * getItemViewType and isEnabled all treat a position at or past items.size() as the footer. The
 * add and clear methods change the list and then tell the list view to redraw.
 */
package com.obsavia.myf2.framework.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class FooterListAdapter<T, H extends ViewHolder> extends BaseAdapter {

   protected static final String TAG = FooterListAdapter.class.getSimpleName();

   protected final List<T> items;

   protected final int layoutResId;

   protected final Context context;

   protected boolean showFooter = false;


   public FooterListAdapter(Context context, int layoutResId, List<T> data) {
       // Copies the given list, so later changes to the caller's list do not reach the adapter; a
       // null list gives an empty one.
       items = (data == null) ? new ArrayList<T>() : new ArrayList<>(data);
        this.context = context;
        this.layoutResId = layoutResId;
    }

   public FooterListAdapter(Context context, int layoutResId) {
       this(context, layoutResId, null);
   }

    @Override
    public int getCount() {
       // Example: 5 items with showFooter true gives 6 rows, and position 5 is the footer.
       return (showFooter ? 1 : 0) + items.size();
    }

    @Override
    public T getItem(int position) {
       // A footer position has no item behind it, so it yields null.
       if (position >= items.size()) return null;
       return items.get(position);
    }

   @Override
    public long getItemId(int position) {
        return position;
    }

   @Override
    public int getViewTypeCount() {
       // Type 0 is a data row and type 1 the footer, so the list view recycles footer views only
       // into footer rows and item rows only into item rows.
       return 2;
    }

   @Override
    public int getItemViewType(int position) {
       return (position >= items.size()) ? 1 : 0;
   }

   @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       if (getItemViewType(position) == 0) {
           H holder = createViewHolder(position, convertView, parent);
            T item = getItem(position);
            // The item is stored on the holder before binding, so the holder carries the row's
            // current item.
            holder.setTag(item);
            bindViewHolder(holder, item);
           return holder.getConvertView();
       } else {
           return getFooterView(convertView, parent);
       }
   }

   // Footer row showing a loading spinner
   private View getFooterView(View convertView, ViewGroup parent) {
       // A recycled footer view already holds its spinner, so a new layout is built only when none
       // is passed in.
       if (convertView == null) {
           FrameLayout layout = new FrameLayout(context);
            layout.setForegroundGravity(Gravity.CENTER);

           ProgressBar progress = new ProgressBar(context);
            layout.addView(progress);

            convertView = layout;
        }
       return convertView;
    }

   @Override
    public boolean isEnabled(int position) {
       // The footer row cannot be clicked or selected.
       return position < items.size();
    }


   protected abstract H createViewHolder(int position, View convertView, ViewGroup parent);

   protected abstract void bindViewHolder(H holder, T data);


   public void addItem(T item) {
       items.add(item);
        // Each change to the list is followed by notifyDataSetChanged so the list view redraws.
        notifyDataSetChanged();
   }

   public void addItems(List<T> items) {
       // Appends to the adapter's own copy; a null argument throws from addAll.
       this.items.addAll(items);
        notifyDataSetChanged();
   }

   public void clearItems() {
       items.clear();
        notifyDataSetChanged();
    }
}
