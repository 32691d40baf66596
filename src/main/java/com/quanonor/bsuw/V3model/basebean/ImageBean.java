package com.quanonor.bsuw.V3model.basebean;

/**
 * 图片：path、width、height（同 ContentBody 的图片项，列表里两种写法都用得上）
 */
public class ImageBean extends ContentBody {

    public ImageBean() {
    }
}
