/*
 * Same request fields as CalculateRequestInfo, except that goods holds GoodCountBean entries, so
 * each item carries its own quantity and ratio.
 */
package com.obsavia.myf2.installment.bean;

import java.util.List;

public class CalculateRequestInfoForDajiadian {
    public String eventCode;
    public String goodsAmount;
    public String groupCode;
    public String personalInsurance;
    public String loanTerm;
    public String cityCode;
    public int downPaymentRatio;
    public List<GoodCountBean> goods;
    public String downPaymentAmount;
    public String flexiblePayBag;
    public String financeCode;
}
