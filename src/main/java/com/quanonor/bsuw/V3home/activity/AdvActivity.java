package com.quanonor.bsuw.V3home.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

/**
 * 广告页
 */
public class AdvActivity extends BaseActivity implements IBaseView {

    /**
     * Static ad page: the image and the title are fixed here, and no request is made, so the data
     * and load callbacks stay empty.
     */
    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        ImageView buyFlow = findViewById(R.id.iv_buy_flow);
        Glide.with(this)
                .load(R.mipmap.adv_gold_flow)
                .into(buyFlow);
        TextView tvTitle= findViewById(R.id.tv_title);
        tvTitle.setText("购买金流量广告");
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_adv;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onLoadSuccess(Object response) {

    }

    @Override
    public void onLoadFail(String error) {

    }
}
