/*
 * Maps the active-city response: state and showMessage, then data holding the City list. Each City
 * is read-only through getters, carrying its name, code and pinyin. Since nothing sets these
 * fields from code, instances come from deserialization, and the same objects are what subscribers
 * to a city choice receive.
 */
package com.obsavia.myf2.loancalculator.bean;

import java.util.List;

/**
 * 开通业务的活动城市（/cities/event），缓存为 activeCitys
 */
public class HaveCityModel {

    private int state;
    private String showMessage;
    private DataEntity data;

    public int getState() {
        return state;
    }

    public String getShowMessage() {
        return showMessage;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<City> cityList;

        public List<City> getCityList() {
            return cityList;
        }
    }

    /**
     * 城市，也是选择城市后通过事件总线发出的事件
     */
    public static class City {
        private String cityName;
        private String cityCode;
        /**
         * 拼音，首字母用于分组索引
         */
        private String pinyyin;

        public String getCityName() {
            return cityName;
        }

        public String getCityCode() {
            return cityCode;
        }

        public String getPinyyin() {
            return pinyyin;
        }
    }
}
