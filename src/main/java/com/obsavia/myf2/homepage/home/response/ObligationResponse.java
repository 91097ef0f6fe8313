/*
 * Extends the shared base response with a data block holding a contract number, a loan application
 * serial number and an apply state, all as strings.
 */
package com.obsavia.myf2.homepage.home.response;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

public class ObligationResponse extends MyBaseResponse{


    public MyData data;

    public class MyData{

        public String contractNo;
        public String loanApplySerialNo;
        public String applyState;
    }
}
