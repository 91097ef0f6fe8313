/*
 * Fixes the holder type to ViewHolder and supplies createViewHolder, so subclasses only implement
 * bindViewHolder and getView is already complete.
 */
package com.obsavia.myf2.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class HolderListAdapter<T> extends FooterListAdapter<T, ViewHolder> {

   public HolderListAdapter(Context context, int layoutResId, List<T> data) {
       super(context, layoutResId, data);
    }

   public HolderListAdapter(Context context, int layoutResId) {
       super(context, layoutResId);
    }

   @Override
   protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
       // Returns the holder tagged on a recycled convertView, or inflates layoutResId into a new
       // one.
       return ViewHolder.obtain(context, convertView, parent, layoutResId, position);
   }
}
