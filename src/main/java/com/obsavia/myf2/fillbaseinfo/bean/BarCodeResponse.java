/*
 * Reply carrying a loan application's barcode and serial number in data, beside the state and
 * message inherited from BaseResponse.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

public class BarCodeResponse extends BaseResponse {
    public Barcode data;

    public class Barcode {
        public String loanApplyBarcode;
        public String loanApplySerialNo;

        @Override
        public String toString() {
            return "Barcod loanApplyBarcode =" + loanApplyBarcode + " Barcod loanApplySerialNo=" + loanApplySerialNo;
        }
    }
}
