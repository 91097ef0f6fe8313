/*
 * Login response that adds a token to the base response; toString prints it with the inherited
 * state, message and showMessage.
 */
package com.obsavia.myf2.login.bean;

import com.obsavia.myf2.framework.bean.MyBaseResponse;

public class LoginInfo extends MyBaseResponse {

    public String token;

    @Override
    public String toString() {
        return "LoginInfo [token=" + token + ", state=" + state + ", message=" + message + ", showMessage=" + showMessage + "]";
    }

}
