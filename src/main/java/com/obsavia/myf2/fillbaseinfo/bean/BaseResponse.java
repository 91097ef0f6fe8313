/*
 * Common reply fields: a state string and a message text.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

public class BaseResponse {
    public String state;
    public String showMessage;
}
