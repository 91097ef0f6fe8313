/*
 * Holds one contact's name, relationship, mobile number and children count as public string
 * fields, with abstract accessors that a concrete subclass must implement.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

public abstract class AbstractContactsInfo {
    public String contactName;
    public String relationship;
    public String contactMobile;
    /**
     * The children count is kept as text, like the other fields.
     */
    public String childrenCount;

    public abstract String getContactName();

    public abstract void setContactName(String contactName);

    public abstract String getRelationship();

    public abstract void setRelationship(String relationship);

    public abstract String getContactMobile();

    public abstract void setContactMobile(String contactMobile);

    public abstract String getChildrenCount();

    public abstract void setChildrenCount(String childrenCount);

}
