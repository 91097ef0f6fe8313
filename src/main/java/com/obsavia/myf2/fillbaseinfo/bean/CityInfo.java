/*
 * Models a three-level region tree in which provinces list cities in sub and cities list zones in
 * sub, each node with name, code and level, plus a version string beside the list.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

import java.util.List;

public class CityInfo {

    /**
     * The state here is an int, unlike the String state in BaseResponse.
     */
    public int state;
    public String showMessage;
    public DataBean data;

    public static class DataBean {

        public String version;
        public List<ProvinceBean> cityList;

        public static class ProvinceBean {

            public String name;
            public String code;
            public int level;
            public List<CityBean> sub;
        }

        public static class CityBean {

            public String name;
            public String code;
            public int level;
            /**
             * Cities and zones carry their parent, provinces do not.
             */
            public String parent;
            public List<ZoonBean> sub;
        }

        public static class ZoonBean {

            public String name;
            public String code;
            public String parent;
            public int level;
        }
    }
}
