/*
 * Maps the product-group portal response: state and showMessage, then data with the price
 * threshold, news lines, products, hot-sale entries, banners and the credit-test preview. The
 * private fields are read through getters. preview is a raw List, so only its size or emptiness is
 * safe to rely on. The nested hot-sale and banner entries expose public fields that callers read
 * directly.
 */
package com.obsavia.myf2.homepage.home.bean;

import java.util.List;

/**
 * 商品组门户（/finance/productGroupPortal）
 */
public class HomeApplianceBean {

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
        /**
         * 家电总价门槛
         */
        private String threshold;
        /**
         * 信息栏
         */
        private List<NewsEntity> news;
        /**
         * 产品：第一个为50-50，第二个为0-0-12
         */
        private List<ItemsEntity> items;
        /**
         * Read through getNewHotSale; each entry carries only its public activity flag.
         */
        private List<NewHotSaleEntity> newHotSale;
        /**
         * Its entries mirror BannerJsonBean's four fields but as public fields, with no getters or
         * setters.
         */
        private List<MainBannerShouyeEntity> main_banner_shouye;
        /**
         * 信用测试，非空时显示入口
         */
        public List preview;

        public String getThreshold() {
            return threshold;
        }

        public List<NewsEntity> getNews() {
            return news;
        }

        public List<ItemsEntity> getItems() {
            return items;
        }

        public List<NewHotSaleEntity> getNewHotSale() {
            return newHotSale;
        }

        public List<MainBannerShouyeEntity> getMain_banner_shouye() {
            return main_banner_shouye;
        }

        public static class NewsEntity {
            private String msg;

            public String getMsg() {
                return msg;
            }
        }

        /**
         * Carries only the finance code, so code that tells products apart does so by this value
         * or by list position.
         */
        public static class ItemsEntity {
            private String financeCode;

            public String getFinanceCode() {
                return financeCode;
            }
        }

        public static class NewHotSaleEntity {
            /**
             * 活动标识
             */
            public String activeflag;
        }

        public static class MainBannerShouyeEntity {
            public String imgUrl;
            public String content;
            public String title;
            public String subtitle;
        }
    }
}
