package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class CaptchaBean implements Serializable {

    private String key;
    private String img;

    public String getKey() {
        return key;
    }

    public String getImg() {
        return img;
    }
}
