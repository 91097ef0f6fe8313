/*
 * Row holder for adapters: obtain either inflates a new row layout and attaches the holder as the
 * root view's tag, or recovers that holder from a recycled view and updates its position. findView
 * looks up each child view by id once and caches it in a SparseArray for later calls.
 * getConvertView hands the root back to the adapter, and setTag stores the row's item.
 */
package com.obsavia.myf2.framework.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
   private final SparseArray<View> views;
    private final Context context;
    Object tag;
   private View convertView;
    private int position;

   protected ViewHolder(Context context, ViewGroup parent, int layoutId,
                        int position) {
        this.context = context;
        this.position = position;
       this.views = new SparseArray<>();

       // Passing the parent supplies its layout params, while attachToRoot false leaves adding the
       // view to the list view.
       convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // Tagging the root with this holder is what lets obtain find it again when the view is
        // recycled.
        convertView.setTag(this);
    }

   static ViewHolder obtain(Context context, View convertView,
                                     ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
       } else {
            // The recycled view must have been built by this class, since its tag is cast to
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
           // The cached child views still belong to the same root, so only the position changes.
           holder.position = position;
       }
       return holder;
   }

   public <T extends View> T findView(int viewId) {

       return retrieveView(viewId);
   }

   /**
     * 获取基于position的项布局根View.
     *
     * @return 根View
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * 获取项在数据集中的位置.
     *
     * @return int : 项在数据集中的位置
     */
    public int getPosition() {
        if (position == -1)
            throw new IllegalStateException(
                    "Use BaseAdapterHelper constructor "
                            + "with position if you need to retrieve the position.");
        return position;
    }

    protected <T extends View> T retrieveView(int viewId) {
       View v = views.get(viewId);
        if (v == null) {
            // A found view is cached by id; an id with no match caches null and is searched again
            // on the next call.
            v = convertView.findViewById(viewId);
            views.put(viewId, v);
        }
       // Unchecked cast: the caller's target type must match the view, otherwise a
       // ClassCastException is thrown at the call site.
       return (T) v;
    }

    /**
     * 设置这个项的任意对象 (可有利于设置监听器).
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }




}
