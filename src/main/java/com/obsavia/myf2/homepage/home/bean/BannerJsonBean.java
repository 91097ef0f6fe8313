/*
 * Holds one banner's image address, content, title and subtitle, all filled through the setters;
 * only imgUrl can be read back through a getter.
 */
package com.obsavia.myf2.homepage.home.bean;

/**
 * 轮播图条目
 */
public class BannerJsonBean {

    private String imgUrl;
    private String content;
    private String title;
    private String subtitle;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
