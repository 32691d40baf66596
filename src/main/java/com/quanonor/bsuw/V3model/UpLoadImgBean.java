package com.quanonor.bsuw.V3model;

import java.io.Serializable;

public class UpLoadImgBean implements Serializable {

    private String img;
    private int chk_id;

    public String getImg() {
        return img;
    }

    public int getChk_id() {
        return chk_id;
    }
}
