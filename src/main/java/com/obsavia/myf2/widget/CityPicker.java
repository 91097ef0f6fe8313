/*
 * Shows a three-level province, city and district picker as soon as it is constructed, filled from
 * the nested CityInfo data. setupPicker flattens that data into three name lists whose positions
 * match the source lists, so the three indices the picker reports look the chosen beans straight
 * back up in cityData for the listener.
 */
package com.obsavia.myf2.widget;

import android.content.Context;

import com.bigkoo.pickerview.OptionsPickerView;

import com.obsavia.myf2.fillbaseinfo.bean.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：城市选择器
 */
public class CityPicker {
    private Context context;

    /**
     * Index i of each of these lists belongs to province i of cityData.cityList;
     * cityNames.get(i).get(j) and districtNames.get(i).get(j) follow city j of that province.
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> districtNames = new ArrayList<>();

    private OptionsPickerView pickerView;
    private CityInfo.DataBean cityData;
    private OnCitySelectedListener listener;

    public CityPicker(Context context, CityInfo.DataBean cityData, OnCitySelectedListener listener) {
        this.context = context;
        this.cityData = cityData;
        this.listener = listener;
        setupPicker();
        // The picker is shown even when cityData or its cityList is null, in which case
        // setupPicker gave it no names and no select listener.
        pickerView.show();
    }

    /**
     * 初始化地址
     */
    public void setupPicker() {
        pickerView = new OptionsPickerView(context);
        if (null != cityData && null != cityData.cityList) {
            for (CityInfo.DataBean.ProvinceBean p : cityData.cityList) {
                ArrayList<String> provinceCityNames = new ArrayList<>();
                List<CityInfo.DataBean.CityBean> area = p.sub;
                ArrayList<ArrayList<String>> provinceAreaNames = new ArrayList<>();
                // There is no null check on p.sub or c.sub, so every province needs a city list
                // and every city a district list.
                for (CityInfo.DataBean.CityBean c : area) {
                    provinceCityNames.add(c.name);
                    ArrayList<String> cityDistrictNames = new ArrayList<>();
                    for (CityInfo.DataBean.ZoonBean d : c.sub) {
                        cityDistrictNames.add(d.name);
                    }
                    provinceAreaNames.add(cityDistrictNames);
                }
                provinceNames.add(p.name);
                cityNames.add(provinceCityNames);
                districtNames.add(provinceAreaNames);
            }
            pickerView.setPicker(provinceNames, cityNames, districtNames, true);
            pickerView.setTitle("选择城市");
            pickerView.setCyclic(false, false, false);
            pickerView.setSelectOptions(0, 0, 0);
            pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Reads back through cityData rather than the name lists, so the listener gets
                    // full beans; indices 2, 0, 1 pick the second district of the first city of
                    // the third province.
                    CityInfo.DataBean.ProvinceBean province = cityData.cityList.get(options1);
                    CityInfo.DataBean.CityBean city = province.sub.get(option2);
                    CityInfo.DataBean.ZoonBean district = city.sub.get(options3);
                    listener.onCitySelected(province,city,district);
                }
            });
        }
    }

    public interface OnCitySelectedListener {
        public void onCitySelected(CityInfo.DataBean.ProvinceBean province, CityInfo.DataBean.CityBean city, CityInfo.DataBean.ZoonBean zoon);
    }
}
