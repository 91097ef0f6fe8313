/*
 * Shows the city list with a letter header above the first row of each section and reports which
 * row a section starts at. The constructor walks the list once and records, for each row whose
 * section title differs from the row before, that title and its position. getView applies the same
 * comparison to decide whether a row shows its header, so both rely on the list being grouped by
 * section. Taps on a row's name go to the listener set with setOnCityClickListener.
 */
package com.obsavia.myf2.loancalculator.citypicker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.loancalculator.bean.HaveCityModel;
import com.obsavia.myf2.loancalculator.citypicker.sections.LetterIndexHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityAdapter extends BaseAdapter {

    private Context context;
    private List<HaveCityModel.City> cities;
    /**
     * 保存首字母与ListView位置的map
     */
    private HashMap<String, Integer> letterPositions;
    /**
     * 首字母
     */
    private String[] sectionTitles;
    /**
     * Read at click time, so a listener set after rows are bound still receives their taps.
     */
    private OnCityClickListener clickListener;
    private int defaultFlag = 0x6f;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    public CityAdapter(Context context, List<HaveCityModel.City> cities) {
        this.context = context;
        this.cities = cities;
        inflater = LayoutInflater.from(context);
        // Reassigns only the parameter: the field stays null, which getCount and getCity check
        // for, and the loop below runs zero times.
        if (cities == null) {
            cities = new ArrayList<>();
        }
        int size = cities.size();
        Log.e("size", "" + size);
        //初始化首字母位置的map
        letterPositions = new HashMap<>();
        sectionTitles = new String[size];
        for (int i = 0; i < size; i++) {
            String section = LetterIndexHelper.getSectionTitle(cities.get(i).getPinyyin());
            String prevSection = i >= 1 ? LetterIndexHelper.getSectionTitle(cities.get(i - 1).getPinyyin()) : "";
            // Example: pinyin anqing, beijing, baoding gives A at 0 and B at 1; sectionTitles
            // holds A and B there and null elsewhere. A title that reappears later has its
            // position overwritten by the later one.
            if (!TextUtils.equals(section, prevSection)) {
                letterPositions.put(section, i);
                sectionTitles[i] = section;
            }
        }
    }

    public int getPositionForSection(String section) {
        Integer ret = letterPositions.get(section);
        // Returns -1 for a section with no rows, such as a letter no city starts with.
        return ret == null ? -1 : ret;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    public HaveCityModel.City getCity(int position) {
        return cities == null ? null : cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled rows reuse their ViewHolder, skipping the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_city_listview, parent, false);
            holder = new ViewHolder();
            holder.letterView = (TextView) convertView.findViewById(R.id.tv_item_city_listview_letter);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_city_listview_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = cities.get(position).getCityName();
        holder.nameView.setText(name);
        String currentLetter = LetterIndexHelper.getSectionTitle(cities.get(position).getPinyyin());
        String previousLetter = position >= 1 ? LetterIndexHelper.getSectionTitle(cities.get(position - 1).getPinyyin()) : "";
        if (!TextUtils.equals(currentLetter, previousLetter)) {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(currentLetter);
        } else {
            // Hidden rather than emptied, because a recycled row may still show a header from its
            // earlier position.
            holder.letterView.setVisibility(View.GONE);
        }
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onCityClick(cities.get(position));
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        TextView letterView;
        TextView nameView;
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnCityClickListener {

        void onCityClick(HaveCityModel.City city);
    }
}
