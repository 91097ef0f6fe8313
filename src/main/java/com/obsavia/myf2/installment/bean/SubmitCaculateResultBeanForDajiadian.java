/*
 * Same fields as SubmitCaculateResultBean, except that goods holds GoodCountBean entries with
 * per-item quantity and ratio, and a financeCode is also sent.
 */
package com.obsavia.myf2.installment.bean;

import java.util.List;

public class SubmitCaculateResultBeanForDajiadian {
    public String downPaymentAmount;
    public String cityCode;
    public String eventCode;
    public String monthlyPayment;
    public String loanAmount;
    public String personalInsurance;
    public int loanTerm;
    public String flexiblePayBag;
    public int downPaymentRatio;
    public List<GoodCountBean> goods;
    public double goodsAmount;
    public String financeCode;
}
