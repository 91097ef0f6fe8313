/*
 * Maps the terms response for a city: state and showMessage, then data with two independent
 * integer lists, the selectable terms and the down-payment percentages.
 */
package com.obsavia.myf2.loancalculator.bean;

import java.util.List;

/**
 * 城市可选的分期期数和首付比例（/finance/terms）
 */
public class StageAndMoneyBean {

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
         * 分期期数，如 6、12
         */
        private List<Integer> loanTerms;
        /**
         * 首付比例（百分数），如 30
         */
        private List<Integer> downPaymentRatio;

        /**
         * Both getters return the held list itself, not a copy, so a caller's changes show in this
         * bean.
         */
        public List<Integer> getLoanTerms() {
            return loanTerms;
        }

        public List<Integer> getDownPaymentRatio() {
            return downPaymentRatio;
        }
    }
}
