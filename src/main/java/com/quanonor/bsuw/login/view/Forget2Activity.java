/*
 * Lets a signed-in user request a verification code for the cached phone and set a new password. A
 * CountTimeView runs a 60-second countdown on the code button. The isSendCode flag blocks new
 * requests until the countdown's onFinish clears it. The confirm button validates the code, both
 * password fields and the letter-digit rule before sending the change-password request. Results
 * arrive in onLoadSuccess by body type. A successful change wipes every cached login and logs out
 * of the IM SDK before returning to the login screen. A LoginBean answer instead logs into the IM
 * SDK, caches the session and closes this screen.
 */
package com.quanonor.bsuw.login.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.AccountBean;
import com.quanonor.bsuw.login.model.ChangePasswordBean;
import com.quanonor.bsuw.login.model.CodeBean;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.login.presenter.LoginPresenter;
import com.quanonor.bsuw.login.util.LoginUtils;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.quanonor.bsuw.util.im.NimUserInfoCache;
import com.quanonor.bsuw.util.im.TeamDataCache;
import com.quanonor.bsuw.view.CountTimeView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import retrofit2.Response;

@CreatePresenter(LoginPresenter.class)
public class Forget2Activity extends BaseActivity<IBaseView, LoginPresenter> implements IBaseView<Response> {
    private TextView Title;
    private TextView mTvForgetPhone;
    private EditText mEtForgetCode;
    private EditText mEtForgetImport;
    private EditText mEtForgetAffirm;
    private CountTimeView mTvForgetGet;
    /**
     * True from the moment a code is requested until the countdown finishes; while true, taps on
     * the code button send nothing.
     */
    private boolean isSendCode;
    /**
     * Zip code of the cached user. When it equals "86" the code request sends an empty zone
     * instead.
     */
    private String area;
    private String phone;
    private Button mBtnForgetAffirm;
    /**
     * Copied from the confirmation field after validation. Only the LoginBean branch reads it,
     * when caching the AccountBean.
     */
    private String password;

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true).init();
        Title = $(R.id.title);
        mTvForgetPhone = $(R.id.tv_forget_phone);

        mEtForgetCode = $(R.id.et_forget_code);
        mEtForgetImport = $(R.id.et_forget_import);
        mEtForgetAffirm = $(R.id.et_forget_affirm);
        mTvForgetGet = $(R.id.tv_forget_get);
        mBtnForgetAffirm = $(R.id.btn_forget_affirm);

        // The total time of 60000 is in milliseconds. The button is selected whenever a code may
        // be requested and deselected while the countdown runs.
        mTvForgetGet.isAllowRun(true);
        mTvForgetGet.setTotaltime(60000);
        mTvForgetGet.setSelected(true);
    }

    @Override
    public void initData(Bundle bundle) {
        Title.setText("修改密码");

        // Phone and area are filled only when both caches load. Otherwise the phone label stays
        // empty, and the code button stops at its empty check with a toast.
        AccountBean accountBean = (AccountBean) CacheUtils.getInstance().loadCache("account");
        LoginBean userCache = (LoginBean) CacheUtils.getInstance().loadCache("user");
        if (accountBean != null && userCache != null) {
            mTvForgetPhone.setText(accountBean.getPhone());
            phone = accountBean.getPhone();
            area = userCache.getUser().getZipcode();
        }

        mTvForgetGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(mTvForgetPhone.getText().toString())) {
                    ShowToast("缓存有误，请稍后再试");
                    return;
                }
                // A second tap during the countdown falls through here and does nothing.
                if (isSendCode == false) {
                    // Mainland numbers are sent without an area code
                    if (area.equals("86")) {
                        sendCode("", mTvForgetPhone.getText().toString());
                    } else {
                        sendCode(area, mTvForgetPhone.getText().toString());
                    }
                }
            }
        });
        mBtnForgetAffirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: code, new password, confirmation, the letter-digit rule,
                // then equality of the two entries. The first failure shows a toast and returns.
                // For example, "abcdef" passes the empty checks but fails isLetterDigit because it
                // has no digit.
                if (TextUtils.isEmpty(mEtForgetCode.getText().toString())) {
                    ShowToast("请输入验证码");
                    return;
                }

                if (TextUtils.isEmpty(mEtForgetImport.getText().toString())) {
                    ShowToast("请输入新密码");
                    return;
                }

                if (TextUtils.isEmpty(mEtForgetAffirm.getText().toString())) {
                    ShowToast("请输入确认密码");
                    return;
                }
                if (!isLetterDigit(mEtForgetImport.getText().toString())) {
                    ShowToast("请设置6至16位数字字母组合的密码");
                    return;
                }
                if (!mEtForgetImport.getText().toString().equals(mEtForgetAffirm.getText().toString())) {
                    ShowToast("两次密码输入不一致，请重新输入");
                    return;
                }

                password = mEtForgetAffirm.getText().toString();

                showProgreesDialog("修改中...");
                // The cached area is sent as is here, including "86", unlike the code request. The
                // dialog is hidden by onLoadSuccess or onLoadFail.
                getPresenter().getChangePassword(area, mTvForgetPhone.getText().toString(), mEtForgetImport.getText().toString(), mEtForgetCode.getText().toString());

            }
        });
        mTvForgetGet.onDownTime(new CountTimeView.onDownTime() {
            @Override
            public void onFinish() {
                // Restores the selected state and clears the flag so the next tap can request a
                // new code.
                mTvForgetGet.setSelected(true);
                isSendCode = false;
            }

            @Override
            public void onDown() {

            }
        });
    }

    /**
     * The request is sent first, then the button is deselected, the countdown started and the flag
     * set. A second tap is therefore ignored even before the server answers.
     */
    private void sendCode(String zone, String phone) {
        getPresenter().getCode(zone, phone);
        mTvForgetGet.setSelected(false);
        mTvForgetGet.onStart();
        isSendCode = true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            // A code answer only shows the server's message. sendCode shows no dialog, so there is
            // nothing to hide.
            if (response.body() instanceof CodeBean) {
                ShowToast(((CodeBean) response.body()).getMessage());
            } else if (response.body() instanceof ChangePasswordBean) {
                hideProgreesDialog();
                ShowToast("修改成功,请重新登录");

                // Clears the user and account caches, empties the stored IM account and login
                // info, clears the three IM data caches and logs out. The user must then sign in
                // with the new password.
                CacheUtils.getInstance().removeCache("user");
                CacheUtils.getInstance().removeCache("account");
                DemoCache.setAccount("");
                LoginUtils.saveLoginInfo("", "");
                FriendDataCache.getInstance().clear();
                TeamDataCache.getInstance().clear();
                NimUserInfoCache.getInstance().clear();
                NIMClient.getService(AuthService.class).logout();

                startActivity(new Intent(Forget2Activity.this, LoginActivity.class));
                // The login screen is started before every activity in the task is finished, so it
                // is left as the only screen.
                finishAffinity();

            } else if (response.body() instanceof LoginBean) {
                // The bean is cached before the IM login finishes, so both failure callbacks
                // remove it again.
                LoginBean bean = (LoginBean) response.body();
                CacheUtils.getInstance().saveCache("user", bean);
                LoginUtils.login(bean.getUser().getId(), bean.getNetease_token(), new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        DemoCache.setAccount(bean.getUser().getId());
                        LoginUtils.saveLoginInfo(bean.getUser().getId(), bean.getNetease_token());
                        CacheUtils.getInstance().saveCache("account", new AccountBean(phone, password));
                        // Session, login info and account are cached before RefreshToken runs and
                        // the screen finishes.
                        RefreshToken();
                        hideProgreesDialog();
                        finish();
                    }

                    @Override
                    public void onFailed(int i) {
                        // Failure and exception share the same cleanup: both caches and the three
                        // IM data caches are cleared, the SDK is logged out, the task is finished
                        // and the login screen opened.
                        hideProgreesDialog();
                        ShowToast("登录失败");
                        CacheUtils.getInstance().removeCache("user");
                        CacheUtils.getInstance().removeCache("account");
                        FriendDataCache.getInstance().clear();
                        TeamDataCache.getInstance().clear();
                        NimUserInfoCache.getInstance().clear();
                        NIMClient.getService(AuthService.class).logout();
                        finishAffinity();
                        Intent intent = new Intent(Forget2Activity.this, LoginActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        hideProgreesDialog();
                        ShowToast("登录失败");
                        CacheUtils.getInstance().removeCache("user");
                        CacheUtils.getInstance().removeCache("account");
                        FriendDataCache.getInstance().clear();
                        TeamDataCache.getInstance().clear();
                        NimUserInfoCache.getInstance().clear();
                        NIMClient.getService(AuthService.class).logout();
                        finishAffinity();
                        Intent intent = new Intent(Forget2Activity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });
            }
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {
        // Failures show the presenter's message as well as hiding the dialog.
        hideProgreesDialog();
        ShowToast(msg);
    }

    // At least six characters, containing both a letter and a digit
    public static boolean isLetterDigit(String str) {
        // Passes only when all three tests hold: some ASCII letter, some digit, and at least six
        // characters. For example, "abc12" fails on length, "123456" fails for lacking a letter,
        // and "abc123" passes.
        return str.matches(".*[a-zA-Z].*")
                && str.matches(".*[0-9].*") && str.length() >= 6;
    }


    // 重新登录后刷新本页持有的登录信息
    private void RefreshToken() {
        initToken();
        initId();
        initUserInfo();
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_forget2;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown timer when the activity is destroyed.
        mTvForgetGet.clearTimer();
    }
}
