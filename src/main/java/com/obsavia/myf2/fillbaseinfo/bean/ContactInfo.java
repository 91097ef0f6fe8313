/*
 * Plain holder for one contact's name, relationship, mobile and children count.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

public class ContactInfo {

    public String contactName;
    public String relationship;
    public String contactMobile;
    public String childrenCount;

}
