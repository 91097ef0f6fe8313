/*
 * Keeps a String state and a display message in public fields, with no accessors.
 */
package com.obsavia.myf2.homepage.check.applycheck.bean;

public class BaseResponse {

    public String state;

    public String showMessage;//返回描述

}
