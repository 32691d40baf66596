package com.quanonor.bsuw.login.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.login.fragment.LoginFragment;
import com.quanonor.bsuw.login.model.AccountBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.im.Preferences;

/**
 * 登录页：承载登录、注册、忘记密码三个 Fragment；已登录时直接进入首页
 */
public class LoginActivity extends BaseActivity implements IBaseView {

    public String accounts;

    /**
     * @param type 3：登录已过期，需重新登录
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        initUserInfo();
        if (userToken != null && userInfo != null && !TextUtils.isEmpty(Preferences.getUserAccount())) {
            startActivity(MainActivity.class);
            finish();
            return;
        }
        AccountBean account = (AccountBean) CacheUtils.getInstance().loadCache("account");
        if (account != null) {
            accounts = account.getPhone();
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_operate, new LoginFragment()).commit();
        }
    }

    /**
     * 旧版忘记密码页的"去登录"：0 回到登录页
     */
    public void setCurrentItem(int item) {
        if (item == 0) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onLoadSuccess(Object o) {
    }

    @Override
    public void onLoadFail(String error) {
    }
}
