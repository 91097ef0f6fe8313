/*
 * Response for a single goods item. Its DataBean carries a SKU, name, ratio, description, a num
 * count and a checked flag. DataBean equality and hash code use the SKU alone. Two entries with
 * the same SKU are therefore equal even when num or isChecked differ, and hash-based collections
 * keep only one of them.
 */
package com.obsavia.myf2.installment.bean;

public class GoodInfo {

    public int state;
    public String showMessage;
    public DataBean data;

    public static class DataBean {

        public String sku;
        public String goodName;
        public int downPaymentRatio;
        public String goodDescription;
        public int num;
        public boolean isChecked;

        @Override
        public String toString() {
            return "DataBean{" +
                    "num=" + num +
                    ", isChecked=" + isChecked +
                    ", sku='" + sku + '\'' +
                    ", goodName='" + goodName + '\'' +
                    ", downPaymentRatio=" + downPaymentRatio +
                    ", goodDescription='" + goodDescription + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass comparison rejects subclasses, so a subclass instance is never equal to
            // a plain DataBean.
            if (o == null || getClass() != o.getClass()) return false;

            DataBean dataBean = (DataBean) o;

            // Two null SKUs compare equal; a null and a non-null SKU do not.
            return sku != null ? sku.equals(dataBean.sku) : dataBean.sku == null;

        }

        @Override
        public int hashCode() {
            // A null SKU hashes to 0, consistent with equals treating null SKUs alike.
            return sku != null ? sku.hashCode() : 0;
        }
    }

    @Override
    public String toString() {
        return "GoodInfo [state=" + state + ", showMassage=" + showMessage + ", data="
                + data + "]";
    }
}
