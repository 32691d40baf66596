/*
 * Adapts Glide to the RoundBanner ImageLoader contract. displayImage passes any path object to
 * Glide, which loads it into the RoundImageView.
 */
package com.quanonor.bsuw.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.quanonor.bsuw.V3util.RoundBanner.ImageLoader;
import com.quanonor.bsuw.V3util.RoundBanner.RoundImageView;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, RoundImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
