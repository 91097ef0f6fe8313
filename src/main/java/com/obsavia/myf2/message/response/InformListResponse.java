/*
 * Response bean for a paged message list: data holds item and page counts, the current page number
 * and items, each with content, image link, time, title and link text.
 */
package com.obsavia.myf2.message.response;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

import java.util.List;

/**
 * 消息列表
 */
public class InformListResponse extends MyBaseResponse {

        public Datas data;

    public class Datas {

        public int itemCount;
        public int pageCount;
        public int pageNo;
        public List<Item> items;

        public class Item {

            public String content;
            public String imageUrl;
            public String time;
            public String title;
            public String url;

        }
    }
}
