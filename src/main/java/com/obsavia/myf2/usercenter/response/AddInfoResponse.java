/*
 * Lists the supplementary-information items, each with an icon, a tip to show and a key, under a
 * status and message.
 */
package com.obsavia.myf2.usercenter.response;

import java.io.Serializable;
import java.util.List;

/**
 * 补充资料
 */
public class AddInfoResponse implements Serializable{
    public int state;
    public String showMassage;
    public List<ListData> data;

    public class ListData implements Serializable{
        public String icon;
        public String displayTip;
        public String key;
        public boolean done;// 本地记录：该项图片已上传成功
    }
}
