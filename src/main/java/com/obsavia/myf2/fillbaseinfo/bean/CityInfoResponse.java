/*
 * Region list reply on MyBaseResponse that uses one recursive CityInfo node, whose sub list nests
 * further nodes at any depth.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

import java.util.List;

public class CityInfoResponse extends MyBaseResponse {

    public CityData data;

    public class CityData {

        public String version;
        public List<CityInfo> cityList;
    }

    public class CityInfo {

        /**
         * The level here is a String, unlike the int level in the other CityInfo.
         */
        public String level;
        public String code;
        public String name;
        public String parent;
        public List<CityInfo> sub;
    }
}
