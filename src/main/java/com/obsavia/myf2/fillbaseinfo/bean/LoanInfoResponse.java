/*
 * Loan detail reply: data holds the amounts as strings, the term and down payment ratio as ints,
 * and nested flexible payment bag and insurance records, each given as code, name and description
 * text.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

public class LoanInfoResponse extends BaseResponse {

    public LoanDetailInfo data;

    public class LoanDetailInfo {
        public String eventCode;
        public FlexiblePaymentBag flexiblePayBag;
        public String goodsAmount;
        public String loanAmount;
        public int loanTerm;
        public String monthlyPayment;
        public PersonalInsurance personalInsurance;
        public String downPaymentAmount;
        /**
         * The down payment ratio is an int here but a String in QerryGoodsResponse.GoodInfo.
         */
        public int downPaymentRatio;
    }

    public class FlexiblePaymentBag {
        public String bagAmountDesc;
        public String bagCode;
        public String bagName;
    }

    public class PersonalInsurance {

        public String insuranceCode;
        public String insuranceDesc;
        public String insuranceName;
    }


}
