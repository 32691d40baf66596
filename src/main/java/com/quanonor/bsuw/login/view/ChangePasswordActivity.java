/*
 * Lets the user enter a new password twice and submit it together with the phone, zip code and
 * verification code that the launching Intent carries. The change result comes back to
 * onLoadSuccess. In the forgot-password flow the app then opens the login screen; otherwise it
 * logs in again with the phone and the new password. A LoginBean reply is cached and used for the
 * NetEase IM login. On success RefreshToken reloads the login data; on failure every user cache is
 * cleared, IM is logged out and the app restarts at LoginActivity.
 */
package com.quanonor.bsuw.login.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.AccountBean;
import com.quanonor.bsuw.login.model.ChangePasswordBean;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.login.presenter.LoginPresenter;
import com.quanonor.bsuw.login.util.LoginUtils;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.quanonor.bsuw.util.im.NimUserInfoCache;
import com.quanonor.bsuw.util.im.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import retrofit2.Response;

/**
 * onLoadSuccess receives both the change-password reply and the re-login reply, and tells them
 * apart only by the type of the response body.
 */
@CreatePresenter(LoginPresenter.class)
public class ChangePasswordActivity extends BaseActivity<IBaseView, LoginPresenter> implements IBaseView<Response> {
    private TextView mTvTitle;
    private EditText mEdPassword;
    private ImageView mIvDel;
    private EditText mEdPasswordSure;
    private ImageView mIvDel2;
    private String phone;
    private String zip_code;
    private String code;
    private boolean isForget;
    /**
     * Set in onClick when the submit checks pass, and read again by getLogin after the change
     * succeeds, so it must still hold the submitted value when that reply arrives.
     */
    private String password;

    @Override
    public void initView() {
        mTvTitle = $(R.id.title);
        mEdPassword = $(R.id.ed_changePassword_password);
        mIvDel = $(R.id.iv_changePassword_del);
        mIvDel2 = $(R.id.iv_changePassword_del2);
        mEdPasswordSure = $(R.id.ed_changePassword_password_sure);
        mTvTitle.setText("修改登录密码");
    }

    @Override
    public void initData(Bundle bundle) {
        init();
        setListener();
    }

    private void init() {
        zip_code = getIntent().getStringExtra("zip_code");
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        // With no "isForget" extra this defaults to true, so a missing flag leads back to the
        // login screen rather than to an automatic re-login.
        isForget = getIntent().getBooleanExtra("isForget", true);
    }

    private void setListener() {
        mEdPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each watcher shows its delete icon only while its field has text; the icon's
                // click empties the field, which fires this branch and hides the icon again.
                if (TextUtils.isEmpty(charSequence)) {
                    mIvDel.setVisibility(View.GONE);
                } else {
                    if (mIvDel.getVisibility() == View.GONE) {
                        mIvDel.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEdPasswordSure.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)) {
                    mIvDel2.setVisibility(View.GONE);
                } else {
                    if (mIvDel2.getVisibility() == View.GONE) {
                        mIvDel2.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onLoadSuccess(Response response) {
        // Any status other than 200 goes to the else branch, which hides the dialog and lets
        // ErrorBean report the response.
        if (response.code() == 200) {
            if (response.body() instanceof ChangePasswordBean) {

                ShowToast("修改密码成功");
                // In the re-login branch the progress dialog stays open; one of the IM login
                // callbacks hides it later.
                if (isForget) {
                    hideProgreesDialog();
                    startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                } else {
                    getPresenter().getLogin(phone, password);
                }

            } else if (response.body() instanceof LoginBean) {
                LoginBean bean = (LoginBean) response.body();
                // The user is cached before the IM login starts, so both failure callbacks must
                // remove it again.
                CacheUtils.getInstance().saveCache("user", bean);
                LoginUtils.login(bean.getUser().getId(), bean.getNetease_token(), new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        DemoCache.setAccount(bean.getUser().getId());
                        LoginUtils.saveLoginInfo(bean.getUser().getId(), bean.getNetease_token());
                        hideProgreesDialog();
                        // The account is cached with the phone and an empty second value, and only
                        // after the IM login has succeeded.
                        CacheUtils.getInstance().saveCache("account", new AccountBean(phone, ""));
                        RefreshToken();
                    }

                    @Override
                    public void onFailed(int i) {
                        hideProgreesDialog();
                        ShowToast("登录失败");
                        CacheUtils.getInstance().removeCache("user");
                        CacheUtils.getInstance().removeCache("account");
                        FriendDataCache.getInstance().clear();
                        TeamDataCache.getInstance().clear();
                        NimUserInfoCache.getInstance().clear();
                        NIMClient.getService(AuthService.class).logout();
                        // finishAffinity closes this task's activities before LoginActivity
                        // starts, so the login screen is left on its own.
                        finishAffinity();
                        Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        hideProgreesDialog();
                        CacheUtils.getInstance().removeCache("user");
                        CacheUtils.getInstance().removeCache("account");
                        FriendDataCache.getInstance().clear();
                        TeamDataCache.getInstance().clear();
                        NimUserInfoCache.getInstance().clear();
                        NIMClient.getService(AuthService.class).logout();
                        finishAffinity();
                        Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });

            }
        } else {
            // A failed reply can arrive while the progress dialog shown in onClick is still open,
            // so it is closed before the error is shown.
            hideProgreesDialog();
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {
        // A network failure only closes the dialog and shows the user no message.
        hideProgreesDialog();
    }

    /**
     * Chooses the action by view id. Ids that are not listed do nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.iv_changePassword_del:
                mEdPassword.setText("");
                break;
            case R.id.iv_changePassword_del2:
                mEdPasswordSure.setText("");
                break;
            case R.id.tv_changePassword_sure:
                // The value is stored in the field before validation, so a rejected attempt still
                // overwrites it. Only a passing submit reaches the request.
                password = mEdPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ShowToast("请输入新密码");
                    return;
                }

                String passwordSure = mEdPasswordSure.getText().toString();
                if (TextUtils.isEmpty(passwordSure)) {
                    ShowToast("请再次输入新密码");
                    return;
                }

                // An exact, case-sensitive comparison. For example "abc" and "ABC" are rejected as
                // a mismatch.
                if (!password.equals(passwordSure)) {
                    ShowToast("两次密码不一致");
                    return;
                }

                // This dialog is closed by onLoadFail, by a non-200 reply, by the forgot-password
                // branch or by one of the IM login callbacks.
                showProgreesDialog("修改中...");
                getPresenter().getChangePassword(zip_code, phone, password, code);
                break;
        }
    }

    // 重新登录后刷新本页持有的登录信息
    private void RefreshToken() {
        // It runs only from the IM login success callback, after the "user" and "account" caches
        // have been written.
        initToken();
        initId();
        initUserInfo();
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_change_password;
    }
}
