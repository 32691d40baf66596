package com.quanonor.bsuw.home.model;

import java.io.Serializable;

/**
 * 分享的内容：标题（content）、图片、链接；分享文章时带文章 id
 */
public class ShareDataBean implements Serializable {

    private String id;
    private String content;
    private String img;
    private String url;

    public ShareDataBean(String content, String img, String url) {
        this.content = content;
        this.img = img;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
