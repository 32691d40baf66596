package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.mineActivity.DeleteUserActivity;
import com.quanonor.bsuw.V3home.mineActivity.HelpAndFeedbackActivity;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.AccountBean;
import com.quanonor.bsuw.util.CacheUtils;

/**
 * 设置：修改密码、隐私、字体大小、帮助与反馈、注销帐号、退出登录
 */
public class SetActivity extends BaseActivity implements IBaseView, View.OnClickListener {

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        findViewById(R.id.rl_change_password).setOnClickListener(this);
        findViewById(R.id.rl_privacy).setOnClickListener(this);
        findViewById(R.id.rl_font_size).setOnClickListener(this);
        findViewById(R.id.rl_help).setOnClickListener(this);
        findViewById(R.id.rl_delete_user).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.rl_privacy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.rl_font_size:
                startActivity(new Intent(this, FontSizeActivity.class));
                break;
            case R.id.rl_help:
                startActivity(new Intent(this, HelpAndFeedbackActivity.class));
                break;
            case R.id.rl_delete_user:
                Intent intent = new Intent(this, DeleteUserActivity.class);
                AccountBean account = (AccountBean) CacheUtils.getInstance().loadCache("account");
                if (account != null) {
                    intent.putExtra("phone", account.getPhone());
                }
                startActivity(intent);
                break;
            case R.id.tv_logout:
                showExDialog(this, "确定要退出登录吗?", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TokenOverdue(SetActivity.this);
                    }
                }, new String[]{"取消", "确定"});
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadSuccess(Object data) {
    }

    @Override
    public void onLoadFail(String error) {
    }
}
