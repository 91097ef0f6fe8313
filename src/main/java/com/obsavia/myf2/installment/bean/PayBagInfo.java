/*
 * Response holder whose data gives a pay bag's code, name and amount description as Strings.
 */
package com.obsavia.myf2.installment.bean;

public class PayBagInfo {


    public int state;
    public String showMessage;
    public DataBean data;

    public static class DataBean {
        public String bagCode;
        public String bagName;
        public String bagAmountDesc;
    }
}
