package com.quanonor.bsuw.home.model;

import java.io.Serializable;

/**
 * 图片（url 与宽高）
 */
public class ImgBean implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
