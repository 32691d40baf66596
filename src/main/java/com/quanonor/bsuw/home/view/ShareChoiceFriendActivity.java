package com.quanonor.bsuw.home.view;

import android.os.Bundle;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

/**
 * 分享给好友（骨架：只有打开它的入口所需的部分；选择好友并发送随 issue 9 写入）
 */
public class ShareChoiceFriendActivity extends BaseActivity implements IBaseView {

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_share_choice_friend;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("选择好友");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onLoadSuccess(Object data) {

    }

    @Override
    public void onLoadFail(String msg) {

    }
}
