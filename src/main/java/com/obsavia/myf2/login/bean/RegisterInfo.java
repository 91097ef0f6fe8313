/*
 * Registration response carrying state, message and showMessage, plus a DataBean describing the
 * account.
 */
package com.obsavia.myf2.login.bean;

import java.util.List;

public class RegisterInfo {
    public DataBean data;
    public String message;
    public String showMessage;
    public int state;

    /**
     * Account details: names, id and token, lock and expiry flags, and the granted authorities.
     */
    public static class DataBean {
        public String fullName;
        public String id;
        public String token;
        public String username;
        public boolean accountExpired;
        public boolean accountLocked;
        public boolean accountNonExpired;
        public boolean accountNonLocked;
        public boolean credentialsExpired;
        public boolean credentialsNonExpired;
        public boolean enabled;
        public List<AuthoritiesBean> authorities;

        /**
         * Each entry wraps one authority string.
         */
        public static class AuthoritiesBean {
            public String authority;
        }
    }
}
