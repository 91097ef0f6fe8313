/*
 * Plain data holder for a configuration response: a status code and display message wrap a
 * versioned block of common settings. The settings keep every value as a String, including the
 * amount and count limits, so callers must parse any numbers themselves. The banner and
 * introduction entries arrive as lists of small nested records, each holding an image URL plus
 * title and text fields. There are no methods; all fields are public and are read directly.
 */
package com.obsavia.myf2.homepage.home.bean;

import java.util.List;

public class CommonConfigInfo {


    public int state;
    public String showMessage;
    public DataBean data;

    public static class DataBean {

        public String version;
        public CommonsBean commons;

        public static class CommonsBean {

            public String h5_base_url;
            public String wait_time_for_lock;
            public String face_bis_plus;
            public String agreement_instalment_url;
            public String agreement_auto_pay_url;
            public String agreement_fast_pay_url;
            public String filter_character;
            /**
             * Min/max limits like this pair are Strings, so a comparison needs parsing first, and
             * any field left unset stays null.
             */
            public String goods_number_min;
            public String goods_number_max;
            public String goods_amount_min;
            public String jdg_loan_amount_max;
            public String jdg_loan_amount_min;
            public String loan_amount_max;
            public String loan_amount_min;
            public String support_bank_list;
            public String goods_amount_max;
            public String jdg_goods_amount_max;
            public String jdg_goods_amount_min;
            public String jdg_goods_number_max;
            public String jdg_goods_number_min;
            public String main_ui_base_url;
            public String introduce_app_url;
            public String introduce_func_url;
            public String introduce_question_url;
            public List<SigArrProductIntroduceJsonBean> sig_arr_product_introduce_json;
            public List<SigArrHomepageIntroduceJsonBean> sig_arr_homepage_introduce_json;
            public List<SigArrMainBannerJsonAndroidBean> sig_arr_main_banner_json_android;

            /**
             * Unlike the Android and iOS banner records, this one also carries a subtitle.
             */
            public static class SigArrMainBannerJsonShouyeBean {

                public String imgUrl;
                public String content;
                public String title;
                public String subtitle;
            }

            public List<SigArrMainBannerJsonShouyeBean> sig_arr_main_banner_json_shouye;
            public List<SigArrMainBannerJsonIosBean> sig_arr_main_banner_json_ios;

            public static class SigArrProductIntroduceJsonBean {

                public String imgUrl;
                public String title;
                public String content;
            }

            /**
             * Homepage introduction entries carry a main title, a subtitle, two content lines, a
             * label and a periods text, all as Strings.
             */
            public static class SigArrHomepageIntroduceJsonBean {

                public String imgUrl;
                public String maintitle;
                public String subtitle;
                public String content1;
                public String content2;
                public String golabel;
                public String periods;
            }

            /**
             * The Android and iOS banner records have identical fields but are separate classes,
             * so they cannot be assigned to each other.
             */
            public static class SigArrMainBannerJsonAndroidBean {

                public String imgUrl;
                public String content;
                public String title;
            }

            public static class SigArrMainBannerJsonIosBean {

                public String imgUrl;
                public String content;
                public String title;
            }
        }
    }
}
