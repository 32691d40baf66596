package com.quanonor.bsuw.V3home.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

/**
 * 设置（骨架：只有打开它的入口所需的部分；修改密码、隐私、字体大小、注销账号、帮助与反馈、退出登录随 issue 9 写入）
 */
public class SetActivity extends BaseActivity implements IBaseView {

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onLoadSuccess(Object data) {
    }

    @Override
    public void onLoadFail(String error) {
    }
}
