/*
 * One goods line holding a SKU, a quantity and a down payment ratio, all set through the
 * constructor; here the ratio is a String.
 */
package com.obsavia.myf2.installment.bean;

public class GoodCountBean {
    public String sku;
    public int quantity;
    public String downPaymentRatio;

    public GoodCountBean(String sku, int quantity, String downPaymentRatio) {
        this.sku = sku;
        this.quantity = quantity;
        this.downPaymentRatio = downPaymentRatio;
    }
}
