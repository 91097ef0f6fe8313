/*
 * Response holder with both a message and a showMessage field, plus an insurance name, code and
 * description.
 */
package com.obsavia.myf2.installment.bean;

public class InsuranceInfo {
    public int state;
    public String message;
    public String showMessage;
    public DataBean data;

    public static class DataBean {

        public String insuranceName;
        public String insuranceCode;
        public String insuranceDesc;
    }
}
