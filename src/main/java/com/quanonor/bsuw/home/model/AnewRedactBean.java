package com.quanonor.bsuw.home.model;

import java.io.Serializable;
import java.util.List;

public class AnewRedactBean implements Serializable {

    private String title;
    private List<RedactBean> content;
    private List<String> content_imgs;

    public String getTitle() {
        return title;
    }

    public List<RedactBean> getContent() {
        return content;
    }

    public List<String> getContent_imgs() {
        return content_imgs;
    }
}
