/*
 * Reply whose data is a list of ContactInfo entries.
 */
package com.obsavia.myf2.fillbaseinfo.bean;

import java.util.List;

public class ContactsInfoResponse extends BaseResponse{

    public List<ContactInfo> data;
}
