/*
 * Holds one page of loan orders for the repayment-date adjustment screen: a status code and
 * message, then a data block with the item count, page number, page count and the list of items.
 */
package com.obsavia.myf2.usercenter.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 类功能描述；订单界面网络请求列表的javabean（调整还款日界面用）
 */

public class OrderListInfoToAdjustDate implements Serializable {

    public int state;
    public String showMessage;

    public DataBean data;

    public static class DataBean {
        public int itemCount;
        public int pageNo;
        public int pageCount;

        public List<ItemsBean> items;

        /**
         * Each item carries its dates and amounts as strings, with only the current term and total
         * term count as ints, and can be serialized on its own.
         */
        public static class ItemsBean implements Serializable{
            public String loanState;
            public String contractNo;
            public String repayDate;
            public String loanAmount;
            public String monthlyPayment;
            public String nextRepayDate;
            public String currTermRepayDate;
            public String nextTermRepayDate;
            public int currentTerm;
            public int loanTerm;
            public String alterState;
            public String restUpdateTerms;


        }
    }

}
