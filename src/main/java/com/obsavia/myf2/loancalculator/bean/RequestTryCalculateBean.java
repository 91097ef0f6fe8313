/*
 * Carries the parameters of a trial-calculation request, all seven held as strings with no
 * conversion or validation. Each value is a public field and also has a matching getter and
 * setter.
 */
package com.obsavia.myf2.loancalculator.bean;

/**
 * 请求试算接口
 */

public class RequestTryCalculateBean {
    public String financeCode;

    /**
     * Text as set by the caller; no percentage or decimal format is enforced.
     */
    public String downPaymentRatio;

    /**
     * Number of installments as text; the bean does not check that it is numeric.
     */
    public String loanTerm;
    /**
     * 商品金额
     */
    public String goodsAmount;
    /**
     * 所在城市
     */
    public String cityCode;
    /**
     * 活动编码
     */
    public String eventCode;

    /**
     * 是否使用信用卡 false 没有
     */
    public String useCreditCard;

    public String getFinanceCode() {
        return financeCode;
    }

    public void setFinanceCode(String financeCode) {
        this.financeCode = financeCode;
    }

    public String getDownPaymentRatio() {
        return downPaymentRatio;
    }

    public void setDownPaymentRatio(String downPaymentRatio) {
        this.downPaymentRatio = downPaymentRatio;
    }

    public String getUseCreditCard() {
        return useCreditCard;
    }

    public void setUseCreditCard(String useCreditCard) {
        this.useCreditCard = useCreditCard;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setGoodsAmount(String goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public void setLoanTerm(String loanTerm) {
        this.loanTerm = loanTerm;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getGoodsAmount() {
        return goodsAmount;
    }

    public String getLoanTerm() {
        return loanTerm;
    }

    public String getEventCode() {
        return eventCode;
    }
}
