/*
 * Pairs an image path with an int chk_id and implements Serializable so instances can go through
 * Java serialization; the no-argument constructor leaves path null and chk_id at 0.
 */
package com.quanonor.bsuw.home.model;

import java.io.Serializable;

public class UpLoadImgBean implements Serializable {

    private String path; //图片路径
    private int chk_id;

    public UpLoadImgBean(String path, int chk_id) {
        this.path = path;
        this.chk_id = chk_id;
    }

    public UpLoadImgBean() {
    }

    public int getChk_id() {
        return chk_id;
    }

    public void setChk_id(int chk_id) {
        this.chk_id = chk_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
