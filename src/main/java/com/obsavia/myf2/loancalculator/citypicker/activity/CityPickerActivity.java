/*
 * Lets the user pick a city and returns it to the calling screen. The city list comes from the
 * preferences cache when that holds parsed data, otherwise from a network request whose answer is
 * then cached. Either way a new CityAdapter is built over the list, and the adapter's click
 * callback and the search result list both lead into onCitySelected, while the side letter bar
 * scrolls the full list. Typing in the search box filters the adapter's current cities into two
 * parallel lists shown by a second list. A one-shot AMap location fix fills the top label and can
 * be requested again.
 */
package com.obsavia.myf2.loancalculator.citypicker.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obsavia.myf2.R;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.framework.network.callback.JsonCallback;
import com.obsavia.myf2.framework.network.utils.OkHttpUtils;
import com.obsavia.myf2.loancalculator.adapter.SearchResultAdapter;
import com.obsavia.myf2.loancalculator.bean.HaveCityModel;
import com.obsavia.myf2.loancalculator.citypicker.adapter.CityAdapter;
import com.obsavia.myf2.loancalculator.citypicker.bean.CityEntry;
import com.obsavia.myf2.loancalculator.citypicker.view.SideLetterBar;
import com.obsavia.myf2.utils.GsonUtils;
import com.obsavia.myf2.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CityPickerActivity extends BaseActivity {

    //所有城市列表
    private ListView cityListView;

    /**
     * Replaced whenever city data is loaded, because CityAdapter builds its letter index only in
     * its constructor; search and the letter bar always read whichever adapter is current.
     */
    private CityAdapter cityAdapter;

    private SearchResultAdapter searchAdapter;

    /**
     * Filled only on the network path; the cache path hands the adapter its own parsed list, so
     * this stays empty then.
     */
    private ArrayList<HaveCityModel.City> cities;

    //列表不联想时显示的空白view
    private ViewGroup emptyView;

    //右侧导航条
    private SideLetterBar sideLetterBar;

    private ListView searchResultListView;

    //搜索结果对应的城市
    private ArrayList<HaveCityModel.City> searchMatches = new ArrayList<>();

    /**
     * Kept in step with searchMatches: entry i holds the name of searchMatches[i], so a tapped
     * row's position picks its city.
     */
    private ArrayList<CityEntry> searchResults = new ArrayList<>();

    //第一项定位城市的控件
    private TextView locateCityView;

    private TextView locateAgainView;

    //定位到的城市
    private String locatedCity;
    /**
     * Each startLocation call creates a new client and overwrites this field; onDestroy stops the
     * one held here.
     */
    private AMapLocationClient locationClient;
    private String selectedCity;


    @Override
    public void initData() {
        setContentView(R.layout.activity_city_list);
        setupTitleBar("选择城市", true);

    }

    @Override
    public void initViews() {
        cities = new ArrayList<>();
        cityListView = (ListView) findViewById(R.id.listview_all_city);
        // Starts empty and with no click listener; the loaders below swap in a populated adapter
        // that has one.
        cityAdapter = new CityAdapter(CityPickerActivity.this, cities);
        cityListView.setAdapter(cityAdapter);
        // A cached city list is used without a request; a cached answer without data is fetched
        // again.
        String activeCitys = AppPreferences.getInstance().getActiveCitys();
        // The cache is parsed here only for this check; loadCitiesFromCache parses it again.
        if (!TextUtils.isEmpty(activeCitys) && GsonUtils.fromJson(activeCitys, HaveCityModel.class).getData() != null) {
            //已缓存城市列表，直接读取缓存
            loadCitiesFromCache();
        } else {
            //未缓存城市列表，则从网络获取
            loadCityList();
        }
    }

    @Override
    public void initListeners() {
        TextView dialogTextView = (TextView) findViewById(R.id.tv_letter_overlay);
        sideLetterBar = (SideLetterBar) findViewById(R.id.side_letter_bar);
        sideLetterBar.setOverlay(dialogTextView);
        sideLetterBar.setOnLetterChangedListener(new SideLetterBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // Gets -1 when no row starts that section.
                int position = cityAdapter.getPositionForSection(letter);
                cityListView.setSelection(position);
            }
        });


        locateCityView = (TextView) findViewById(R.id.locate_city);
        locateAgainView = (TextView) findViewById(R.id.locate_again);

        emptyView = (ViewGroup) findViewById(R.id.empty_view);
        searchResultListView = (ListView) findViewById(R.id.listview_search_result);
        searchAdapter = new SearchResultAdapter(this, searchResults);
        searchResultListView.setAdapter(searchAdapter);
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCitySelected(searchMatches.get(position));
            }
        });
        addTextWatcher((EditText) findViewById(R.id.et_search), new TextEditListener() {
            @Override
            public void onTextEdited(String text, EditText view) {
                // Whitespace-only input trims to an empty keyword, which clears the results.
                searchCity(text.trim());
            }
        });

        // The activity itself is the listener; onClickEvent switches on the view id.
        locateAgainView.setOnClickListener(this);
    }


    @Override
    public void initEvents() {
        // startLocation only starts the request, and the fix arrives later through its listener,
        // so unless that has already run, locatedCity is still unset here and the label first
        // reads 定位失败 until the listener overwrites it.
        startLocation();
        //设置定位到的城市
        if (!TextUtils.isEmpty(locatedCity)) {
            locateCityView.setText(locatedCity);
        } else {
            locateCityView.setText("定位失败");
        }
    }


    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.locate_again:
                startLocation();
                break;
            default:
                break;
        }
    }

    private void startLocation() {
        locationClient = new AMapLocationClient(CityPickerActivity.this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Requests a single fix; a fresh attempt comes from calling startLocation again, as
        // locate_again does.
        locationOption.setOnceLocation(true);

        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                LogUtils.logWithLevel("cipyPiker——————", Log.ERROR, "....");
                // A null result changes nothing on screen.
                if (aMapLocation != null) {
                    // An error code of 0 is AMap's success value; any other code leaves
                    // locatedCity as it was and only changes the label.
                    if (aMapLocation.getErrorCode() == 0) {
                        Log.e("*****", aMapLocation.getCity());
                        locatedCity = aMapLocation.getCity();
                        locateCityView.setText(locatedCity);
                    } else {
                        Log.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                        locateCityView.setText("定位失败");
                    }
                }
            }
        });
        locationClient.startLocation();
    }


    /**
     * selectedCity must be set before returnSelectedCity, which reads it into the result.
     */
    private void onCitySelected(HaveCityModel.City city) {
        // Subscribers receive the whole City object, while the calling activity receives only its
        // name.
        EventBus.getDefault().post(city);
        selectedCity = city.getCityName();
        returnSelectedCity();
    }


    /**
     * 按城市名或拼音开头查找，无结果时显示空白view
     */
    private void searchCity(String keyword) {
        searchMatches.clear();
        searchResults.clear();
        // The keyword check in the loop condition skips the scan for an empty keyword, leaving
        // both lists cleared.
        for (int i = 0; keyword.length() > 0 && i < cityAdapter.getCount(); i++) {
            HaveCityModel.City city = cityAdapter.getCity(i);
            // The name matches anywhere, the pinyin only as a prefix, and only the pinyin test
            // lowercases the keyword; String.valueOf turns a null pinyin into the text "null".
            // Example: "Bei" becomes "bei" and matches pinyin "beijing", while a name match needs
            // the Chinese characters.
            if (city.getCityName().contains(keyword) || String.valueOf(city.getPinyyin()).startsWith(keyword.toLowerCase())) {
                searchMatches.add(city);
                searchResults.add(new CityEntry(city.getCityName()));
            }
        }
        searchAdapter.notifyDataSetChanged();
        // Three outcomes: any match shows the result list; an empty keyword hides both the result
        // list and the empty view, leaving the full list visible; a keyword with no match shows
        // only the empty view.
        searchResultListView.setVisibility(searchMatches.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(keyword.length() > 0 && searchMatches.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own client: a fix still pending is dropped with the screen.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /*=============================================我是华丽的分割线=======================================*/

    /**
     * 获取城市列表
     * 并缓存
     */
    private void loadCityList() {
        // The response arrives as an Object and is cast to HaveCityModel in onResponse.
        OkHttpUtils.get().url("/cities/event").build().execute(new JsonCallback(HaveCityModel.class) {
            @Override
            public void onResponse(Object response, int id) {
                handleCities((HaveCityModel) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }


            public void handleCities(HaveCityModel response, int id) {
                super.onResponse(response, id);
                // A failed answer carries no cities: nothing is cached or shown, so the next open
                // requests again.
                if (response == null || response.getData() == null) {
                    return;
                }
                // The whole response is cached before the list is read, so later opens take the
                // loadCitiesFromCache path.
                String result = GsonUtils.toJson(response);
                AppPreferences.getInstance().setActiveCitys(result);
                // Appends to the field list, then builds a new adapter over it because the letter
                // index is computed only in CityAdapter's constructor; notifying the old adapter
                // would leave its letterPositions empty.
                cities.addAll(response.getData().getCityList());
                cityAdapter = new CityAdapter(CityPickerActivity.this, cities);
                cityListView.setAdapter(cityAdapter);
                cityAdapter.notifyDataSetChanged();
                // Click handling exists only on this new adapter.
                cityAdapter.setOnCityClickListener(new CityAdapter.OnCityClickListener() {
                    @Override
                    public void onCityClick(HaveCityModel.City city) {
                        onCitySelected(city);
                    }

                });
            }

        });
    }

    /**
     * 返回到上个页面
     */
    private void returnSelectedCity() {
        Intent intent = new Intent( );
        // The caller reads the chosen name under the key "mCity"; it is the CityName of the tapped
        // city.
        intent.putExtra("mCity", selectedCity);
        LogUtils.logWithLevel("mSelectedCity", Log.ERROR, "" + selectedCity);
        setResult(RESULT_OK, intent);
        // finish follows setResult so the result reaches the caller as this screen closes.
        finish();
    }

    /*=============================================我是华丽的分割线=========================================*/

    /**
     * 从sp中获取数据
     */
    private void loadCitiesFromCache() {
        // Only reached when initViews found cached data whose getData() is non-null, so that call
        // is safe to chain here.
        String active = AppPreferences.getInstance().getActiveCitys();
        HaveCityModel cityModel = GsonUtils.fromJson(active, HaveCityModel.class);
        List<HaveCityModel.City> cityList = cityModel.getData().getCityList();
        // Uses the parsed list directly rather than the cities field.
        cityAdapter = new CityAdapter(CityPickerActivity.this, cityList);
        cityListView.setAdapter(cityAdapter);
        cityAdapter.notifyDataSetChanged();
        cityAdapter.setOnCityClickListener(new CityAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(HaveCityModel.City city) {
                onCitySelected(city);
            }

        });
    }

    /*=============================================我是华丽的分割线=========================================*/
}
