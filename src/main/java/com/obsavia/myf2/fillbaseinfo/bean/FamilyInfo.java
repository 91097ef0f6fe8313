/*
 * ContactInfo subtype with no added fields; only its type differs.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

public class FamilyInfo extends ContactInfo {

    public FamilyInfo() {
        super();
    }
}
