/*
 * Loan detail reply: on top of the base response fields, one data block whose dates, amounts,
 * term, rate and state all arrive as strings.
 */
package com.obsavia.myf2.usercenter.response;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

/**
 * 贷款详情Response
 */
public class ApplyDetailResponse extends MyBaseResponse {

    public ResultData data;

    public class ResultData {
        public String applyTime;
        public String repayDate;
        public String signingRepayDate;//签约还款日
        public String monthlyPayment;
        public String monthlyFee;
        public String contractNo;
        public String loanTerm;
        public String loanAmount;
        public String monthlyRate;
        public String applyState;
        public String loanApplySerialNo;
        public String flexiblePayBag;
    }
}
