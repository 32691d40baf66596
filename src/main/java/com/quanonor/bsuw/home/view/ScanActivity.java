package com.quanonor.bsuw.home.view;

import android.os.Bundle;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

/**
 * 扫一扫（骨架：只有打开它的入口所需的部分；扫描二维码随 issue 9 写入）
 */
public class ScanActivity extends BaseActivity implements IBaseView {

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("扫一扫");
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
