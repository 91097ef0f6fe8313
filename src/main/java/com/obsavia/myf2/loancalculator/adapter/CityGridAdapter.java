/*
 * Grid adapter over HaveCityModel.City items, which are kept by the ListDataAdapter base class.
 * getView inflates grid_item_city only when no recycled cell is passed. It caches that cell's
 * TextView in a ViewHolder tag, then sets only the city name on reuse.
 */
package com.obsavia.myf2.loancalculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.adapter.ListDataAdapter;
import com.obsavia.myf2.loancalculator.bean.HaveCityModel;

import java.util.List;

public class CityGridAdapter extends ListDataAdapter<HaveCityModel.City> {

    private LayoutInflater inflater;

    public CityGridAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void setItems(List<HaveCityModel.City> items) {
        super.setItems(items);
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Reads the base class's items directly, so i must be within its size.
        HaveCityModel.City item = items.get(i);
        if (view == null) {
            // Inflated with no parent, so the layout parameters on the item's root are not
            // applied.
            view = inflater.inflate(R.layout.grid_item_city, null, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_hot_city_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(item.getCityName());
        return view;
    }

    static class ViewHolder {
        TextView nameView;
    }
}
