/*
 * Plain data holder for a versioned set of display texts. The outer object carries a status code
 * and a message. The nested data.messages object holds one String field per text key. Field names
 * are used exactly as they stand, and names that differ only slightly are separate fields, each
 * holding its own value.
 */
package com.obsavia.myf2.homepage.home.bean;

public class MessageConfigInfo {

    public int state;
    public String showMessage;
    public DataBean data;

    public static class DataBean {

        /**
         * Version of this message set, kept as text and not compared anywhere here.
         */
        public String version;
        public MessagesBean messages;

        /**
         * Every text is a nullable String; any field left unset stays null, so callers must handle
         * a missing text.
         */
        public static class MessagesBean {

            public String myf_bank_card_mobile_content;
            public String myf_access_token_tip;
            public String myf_access_contact_agree;
            public String myf_pay_bag_flexible_content;
            public String myf_no_payment_code;
            public String myf_bank_change_tip;
            public String myf_loan_calculate_result_tip;
            public String myf_materials_summit;
            public String myf_gps_failed;
            public String myf_bank_card_manage_tip;
            public String myf_overdue_tip;
            public String myf_no_flexible_PayBag;
            /**
             * myf_apply_submitted_tip and the next field, myf_appy_submmit_tip, are distinct
             * fields and do not share a value.
             */
            public String myf_apply_submitted_tip;
            public String myf_appy_submmit_tip;
            /**
             * This Android-specific permission text sits beside myf_contacts_permission; both are
             * kept.
             */
            public String myf_contacts_permission_android;
            public String myf_choosen_goods_overflow;
            public String myf_good_amount;
            public String myf_city_nonsupport;
            public String myf_down_payment_info;
            public String myf_down_payment_ratio;
            public String myf_apply_submitted_no;
            public String myf_loan_term_choose;
            public String myf_contacts_permission;
            public String myf_goods_amount_tip;
            public String myf_no_loan_tip;
            public String myf_good_sku;
            public String myf_apply_in_process;
            public String myf_appy_tip;
            public String myf_mobile_bank_explain;
            public String myf_feedback_character_count;
            public String myf_feedback_tip;
            public String myf_contacts_permit;
            public String myf_loan_account_choose;
            public String myf_fee_introduction;
            public String myf_bank_add_tip;
            /**
             * The five numbered repay-date tips are separate fields rather than a list, so a sixth
             * tip would need a new field.
             */
            public String myf_change_repay_date_tip1;
            public String myf_change_repay_date_tip2;
            public String myf_change_repay_date_tip3;
            public String myf_change_repay_date_tip4;
            public String myf_change_repay_date_tip5;
            public String myf_id_card_tip;
            public String myf_pay_bag_flexible;
            public String myf_payment_code_ok;
        }
    }
}
