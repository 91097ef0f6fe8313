/*
 * Holds one phone-book entry's name and number. The contacts step shows it as the name and number,
 * and strips spaces and dashes when it is picked.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

/**
 * 手机通讯录中的一条记录：姓名和一个号码（ContactsLoader 读取）
 */
public class ContactsBean {

    private String name;
    private String mobile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
