/*
 * Serializable holder for a response status code and the message to show.
 */
package com.obsavia.myf2.homepage.home.bean;

import java.io.Serializable;

public class BusinessInfoBean implements Serializable{

    public int state;
    public String showMessage;
}
