/*
 * List adapter that shows each AddInfoResponse.ListData item as a row with an icon loaded by
 * Picasso, its displayTip text and a done mark. Rows are reused through a ViewHolder stored in
 * each view's tag.
 */
package com.obsavia.myf2.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.adapter.ListDataAdapter;
import com.obsavia.myf2.usercenter.response.AddInfoResponse;

/**
 * 完善信息
 */
public class AddInfoAdapter extends ListDataAdapter<AddInfoResponse.ListData> {
    /**
     * Reassigned on every getView call, so it holds only the holder of the row being bound at that
     * moment.
     */
    private ViewHolder holder;
    private LayoutInflater inflater;

    public AddInfoAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view; otherwise the holder saved in its
        // tag spares the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_addinfolist, parent, false);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_shootName);
            holder.doneView = (ImageView) convertView.findViewById(R.id.iv_addDone);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_shootImage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String tip = items.get(position).displayTip;
        //加载图片
        Picasso.with(getContext()).load(items.get(position).icon).into(holder.imageView);
        holder.nameView.setText(tip);
        // INVISIBLE rather than GONE keeps the mark's space, so rows line up whether done or not.
        // Setting both states matters because recycled rows keep their last visibility.
        holder.doneView.setVisibility(items.get(position).done ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    private class ViewHolder {
        private TextView nameView;
        private ImageView imageView, doneView;
    }
}
