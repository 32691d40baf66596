/*
 * Privacy settings screen that only routes: one row opens the dynamic-setting screen and the other
 * opens the blacklist screen. initView sets the status bar and title and looks up the two rows.
 * initData attaches the click handlers to those rows. No requests are made, so both load callbacks
 * do nothing.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.view.BlackListActivity;

public class PrivacyActivity extends BaseActivity implements IBaseView {
    private RelativeLayout rlDynamicSetting, rlBlackList;

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("隐私");

        rlDynamicSetting = (RelativeLayout) findViewById(R.id.rl_dynamic_setting);
        rlBlackList = (RelativeLayout) findViewById(R.id.rl_black_list);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void initData(@Nullable Bundle args) {
        // Each tap starts a new instance of the target screen; nothing is passed along or awaited.
        rlDynamicSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacyActivity.this, DynamicSettingActivity.class);
                startActivity(intent);
            }
        });
        rlBlackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacyActivity.this, BlackListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Left empty because this screen issues no presenter calls whose results would arrive here.
     */
    @Override
    public void onLoadSuccess(Object data) {

    }

    @Override
    public void onLoadFail(String error) {

    }
}
