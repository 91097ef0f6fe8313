/*
 * Lets the user pick a city from a grid of active cities, showing the located city passed in as
 * "locationCity". The list comes from JSON cached in AppPreferences when that JSON parses with
 * non-null data; otherwise it comes from a GET to /cities/event, whose handler writes that cache.
 * Both paths append to the shared cities list, refresh the adapter, and then update the location
 * notice and layouts. Tapping a city posts the City object on EventBus, returns its name under
 * "mCity" with RESULT_OK, and finishes the activity.
 */
package com.obsavia.myf2.loancalculator.activty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.loancalculator.adapter.CityGridAdapter;
import com.obsavia.myf2.loancalculator.bean.HaveCityModel;
import com.obsavia.myf2.utils.GsonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 选择城市
 */
public class SelecCityActivity extends BaseActivity {
    //可用城市列表
    private ArrayList<HaveCityModel.City> cities;
    /**
     * Given the cities list in initEvents; both loaders call notifyDataSetChanged after appending
     * to cities.
     */
    private CityGridAdapter cityAdapter;
    //可用城市显示的girdview
    private GridView hotCityGrid;
    /**
     * From the intent extra; an empty or missing value switches the screen to the location-failure
     * layout.
     */
    private String locationCity;
    //选择的城市名称
    private String selectedCityName;
    /**
     * 定位地址
     */
    private TextView cityView;
    /**
     * 定位城市不在可用城市中的提示
     */
    private TextView noticeText;
    /**
     * 定位失败的布局
     */
    private RelativeLayout locationFailLayout;

    /**
     * Hidden, together with otherCityLayout, when no located city was passed.
     */
    private RelativeLayout normalLocationLayout;

    private LinearLayout otherCityLayout;

    private RelativeLayout locationFailView;
    private ScrollView scrollView;

    public SelecCityActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_selectcity);
        setupTitleBar("选择城市", true);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        cityView = (TextView) findViewById(R.id.city);
        hotCityGrid = (GridView) findViewById(R.id.gridview_hotcity);
        noticeText = (TextView) findViewById(R.id.notice_text);
        locationFailLayout = (RelativeLayout) findViewById(R.id.location_fail_linear);
        normalLocationLayout = (RelativeLayout) findViewById(R.id.normal_location_linear);
        locationFailView = (RelativeLayout) findViewById(R.id.location_fail_linear);
        otherCityLayout = (LinearLayout) findViewById(R.id.select_other_city);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Scrolls the screen back to the top once the views are bound.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void initEvents() {
        locationCity = getIntent().getStringExtra("locationCity");
        cityView.setText(locationCity);
        // Creates the list before the adapter receives it and before either loader appends to it.
        initCityList();
        cityAdapter = new CityGridAdapter(this);
        cityAdapter.setItems(cities);
        hotCityGrid.setAdapter(cityAdapter);
        // The transparent selector removes the grid's default highlight on touch.
        hotCityGrid.setSelector(new ColorDrawable(
                Color.TRANSPARENT));
        // Cache first: a cached city list skips the server request; a cached answer without data
        // is fetched again. The cache is only written in handleCityListResponse.
        String activeCitys = AppPreferences.getInstance().getActiveCitys();
        // The cached JSON is parsed here only to test for data; loadCitiesFromCache reads and
        // parses it again.
        if (!TextUtils.isEmpty(activeCitys) && GsonUtils.fromJson(activeCitys, HaveCityModel.class).getData() != null) {
            loadCitiesFromCache();
        } else {
            loadCityList();
        }

        /**
         * 下级城市的点击事件
         */
        hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Subscribers get the whole City object, while the caller of this screen gets only
                // its name through the result intent.
                EventBus.getDefault().post(cities.get(position));
                noticeText.setVisibility(View.GONE);
                selectedCityName = cities.get(position).getCityName();
                returnSelectedCity();
            }
        });

    }

    @Override
    public void onClickEvent(View view) {

    }

    /**
     * No retry or message on failure; the grid stays empty and updateLocationViews is not called.
     */
    private void loadCityList() {
        OkHttpUtils
                .get()
                .url("/cities/event")
                .build()
                .execute(
                        new JsonCallback(HaveCityModel.class) {
                            @Override
                            public void onResponse(Object response, int id) {
                                handleCityListResponse(
                                        (HaveCityModel) response, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            // Stores the whole response as JSON before reading it, so the next
                            // visit takes the cached path. A failed answer carries no cities and
                            // is neither cached nor shown, so the next visit requests again.
                            public void handleCityListResponse(
                                    HaveCityModel data, int id) {
                                // Calls the base callback before doing its own handling, as the
                                // other callbacks in these screens do.
                                super.onResponse(data, id);
                                if (data == null || data.getData() == null) {
                                    return;
                                }
                                String activeCitys = GsonUtils.toJson(data);
                                AppPreferences.getInstance().setActiveCitys(
                                        activeCitys);
                                List<HaveCityModel.City> cityList = data.getData()
                                        .getCityList();
                                cities.addAll(cityList);
                                cityAdapter.notifyDataSetChanged();
                                // Runs after the list is filled, because isLocationCityInList
                                // scans cities; called earlier, it would never find a match.
                                updateLocationViews();
                            }

                        });
    }

    /**
     * Depends on the check in initEvents that the cached JSON has non-null data, so getData() here
     * is not null.
     */
    private void loadCitiesFromCache() {
        String cityJsonStr = AppPreferences.getInstance().getActiveCitys();
        HaveCityModel homeCityData = GsonUtils.fromJson(
                cityJsonStr, HaveCityModel.class);
        List<HaveCityModel.City> cityList = homeCityData.getData()
                .getCityList();
        cities.addAll(cityList);
        cityAdapter.notifyDataSetChanged();
        updateLocationViews();
    }

    /**
     * With a located city, the notice is shown only when no list entry has that exact name. With
     * no located city, the other-city and normal layouts are hidden and the failure layout is
     * shown instead. Example: "A" with list ["A","B"] hides the notice; "C" shows it.
     */
    private void updateLocationViews() {
        if (!TextUtils.isEmpty(locationCity)) {
            boolean cityInList = isLocationCityInList();
            if (!cityInList) {
                noticeText.setVisibility(View.VISIBLE);
            } else {
                noticeText.setVisibility(View.GONE);
            }
        } else {
            otherCityLayout.setVisibility(View.GONE);
            locationFailLayout.setVisibility(View.VISIBLE);
            normalLocationLayout.setVisibility(View.GONE);
        }
    }

    private void initCityList() {
        cities = new ArrayList<HaveCityModel.City>();
    }

    /**
     * 返回选择的城市
     */
    private void returnSelectedCity() {
        // The caller reads the chosen name from the "mCity" extra.
        Intent intent = new Intent();
        intent.putExtra("mCity", selectedCityName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Linear scan using exact, case-sensitive equals on city names. locationCity must be non-null,
     * which updateLocationViews ensures with its isEmpty check.
     */
    public boolean isLocationCityInList() {
        for (HaveCityModel.City item : cities) {
            if (locationCity.equals(item.getCityName())) {
                return true;
            }
        }
        return false;
    }
}
