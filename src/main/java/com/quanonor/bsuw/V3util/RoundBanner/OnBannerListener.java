package com.quanonor.bsuw.V3util.RoundBanner;

/**
 * 轮播图点击
 */
public interface OnBannerListener {
    void onBannerClick(int position);
}
