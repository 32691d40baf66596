package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class CaptchaBean implements Serializable {

    private String img;

    public String getImg() {
        return img;
    }
}
