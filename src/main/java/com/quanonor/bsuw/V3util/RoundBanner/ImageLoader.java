package com.quanonor.bsuw.V3util.RoundBanner;

import android.content.Context;

/**
 * 轮播图的图片加载方式
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, RoundImageView imageView);

    public RoundImageView createImageView(Context context) {
        return new RoundImageView(context);
    }
}
