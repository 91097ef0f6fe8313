/*
 * Serializable reply holder with an integer state, a message and a text to show.
 */
package com.obsavia.myf2.framework.bean;

import java.io.Serializable;

public class MyBaseResponse implements Serializable{

    public int state;

    public String message;

    public String showMessage;

}
