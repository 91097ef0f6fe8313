/*
 * Plain field holder for a login request's client, grant, scope and user credential values.
 */
package com.obsavia.myf2.login.bean;

public class LoginBean {
    public String client_id;
    public String client_secret;
    public String grant_type;
    public String scope;
    public String username;
    public String password;


}
