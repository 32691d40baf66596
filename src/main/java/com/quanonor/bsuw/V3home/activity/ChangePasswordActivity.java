/*
 * Drives a change-password screen: it shows the cached account phone partly masked, loads a
 * captcha image on tap, sends an SMS code with that captcha under a 60-second countdown, and
 * submits the new password with the SMS code. Every request goes through UserPresenter with a
 * header built from the token type and access token. All replies come back to onLoadSuccess, which
 * branches on the HTTP status. A 204 reply clears cached user data, logs out of the IM service and
 * restarts at the login screen.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.CaptchaBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.AccountBean;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.util.LoginUtils;
import com.quanonor.bsuw.login.view.LoginActivity;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.quanonor.bsuw.util.im.NimUserInfoCache;
import com.quanonor.bsuw.util.im.TeamDataCache;
import com.quanonor.bsuw.view.CountTimeView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

import retrofit2.Response;

//修改密码
@CreatePresenter(UserPresenter.class)
public class ChangePasswordActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {
        private TextView Title;

    private TextView tvPhone;

   private ImageView verificationCode;

    private EditText etCaptcha;

    private EditText etCode;

    private EditText etPassword;

    private EditText etAffPassword;

    private FrameLayout flChange;

    private CountTimeView getCode;

    /**
     * Last captcha returned by the server. It stays null until the image is tapped and loaded, and
     * in that case the SMS request sends an empty captcha key.
     */
    private CaptchaBean captchaBean;

    /**
     * True from an SMS request until the countdown finishes, blocking repeat sends in that window.
     */
    private boolean isSendCode;


    /**
     * Marks which request a 201 reply answers. Only the SMS request sets it, so other 201 replies
     * show no toast.
     */
    private String ApiType  = "";

    @Override public int getViewLayoutId() {
        return R.layout.activity_change_password2;
    }

    /**
     * Branches on status: 200 with a CaptchaBean body updates the image, 201 confirms the SMS when
     * ApiType is "Sms", 204 means the password changed, and any other code is shown through
     * ErrorBean.
     */
    @Override public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            if (response.body() instanceof CaptchaBean){
                captchaBean = (CaptchaBean) response.body();
                verificationCode.setImageBitmap(stringToBitmap(captchaBean.getImg()));
            }

        } else if (response.code() == 201) {
            if (ApiType.equals("Sms")) {
                ShowToast("短信已发送");
                ApiType = "";
            }
        } else if (response.code() == 204) {
            ShowToast("修改成功,请重新登录");
          // Cached user and account, saved login info and the three IM data caches are all cleared
          // before the IM logout, so no stored session remains.
          CacheUtils.getInstance().removeCache("user");
            CacheUtils.getInstance().removeCache("account");
            DemoCache.setAccount("");
            LoginUtils.saveLoginInfo("","");
           FriendDataCache.getInstance().clear();
            TeamDataCache.getInstance().clear();
            NimUserInfoCache.getInstance().clear();
            NIMClient.getService(AuthService.class).logout();
                startActivity(new Intent(this, LoginActivity.class));
            // finishAffinity closes every activity in this task, so Back cannot return to screens
            // of the old session.
            finishAffinity();
        } else {
            ErrorBean.ShowError(response,this);
        }
    }

    /**
     * Expects a "header,payload" string and Base64-decodes the part after the first comma. With no
     * comma or a null input the exception is caught and null is returned, so the image view gets
     * no bitmap.
     */
    public static Bitmap stringToBitmap(String image) {
        Bitmap bitmap = null;
        try {
            // Index 1 is the payload; any further comma-separated part is dropped.
            String string = image.split(",")[1];

            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            bitmap =  BitmapFactory.decodeByteArray(bytes,0,bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override public void onLoadFail(String error) {
    }

    @Override public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true)
                .statusBarColor(R.color.white).init();
        Title = findViewById(R.id.tv_title);
        Title.setText("修改密码");
        flChange = findViewById(R.id.fl_change);
        tvPhone = findViewById(R.id.tv_phone);
        verificationCode = findViewById(R.id.verification_code);
        etCaptcha = findViewById(R.id.et_captcha);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        etAffPassword = findViewById(R.id.et_aff_password);
        getCode = findViewById(R.id.get_code);
        // The countdown runs for 60000 ms; the selected state marks the button as ready to send.
        getCode.isAllowRun(true);
        getCode.setTotaltime(60000);
        getCode.setSelected(true);
    }


    @Override public void initData(Bundle savedInstanceState) {
        // initToken runs before the listeners are set, since every click builds its auth header
        // from userToken.
        initToken();
       AccountBean account = (AccountBean) CacheUtils.getInstance().loadCache("account");
       if (account!=null){
           // Masks the 4th to 7th characters: for "13812345678" this takes "1234", so the label
           // shows "138****5678". replace swaps every occurrence of that substring, and a phone
           // shorter than 7 characters makes substring throw.
           String replace = account.getPhone().substring(3, 7);
           String s2 = account.getPhone().replace(replace,"****");
           tvPhone.setText(s2);
       }
        setListener();
    }

    private void setListener() {
        verificationCode.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getPresenter().getCaptcha(userToken.getToken_type() + " " + userToken.getAccess_token());
            }
        });
        flChange.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Checks run in order and return at the first failure, so only one toast appears
                // per tap.
                if (TextUtils.isEmpty(etCode.getText().toString())) {
                    ShowToast("请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(etPassword.getText().toString())|| TextUtils.isEmpty(etAffPassword.getText().toString())) {
                    ShowToast("请输入密码");
                    return;
                }
                if (!etPassword.getText().toString().equals(etAffPassword.getText().toString())){
                    ShowToast("两次输入的密码不一致");
                    return;
                }
                // The form sends the label text, the new password and the SMS code typed by the
                // user.
                FormBody build = new FormBody.Builder()
                        .add("mobile",tvPhone.getText().toString())
                        .add("password",etPassword.getText().toString())
                        .add("sms",etCode.getText().toString()).build();
                getPresenter().AmendPassword(userToken.getToken_type() + " " +userToken.getAccess_token(),build);
            }
        });
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Ignores taps while a countdown is running.
                if (!isSendCode) {
                    ApiType = "Sms";
                    MultipartBody.Builder builder =
                            new MultipartBody.Builder().setType(MultipartBody.FORM);
                    builder.addFormDataPart("captcha", etCaptcha.getText().toString());
                    builder.addFormDataPart("captcha_key", captchaBean == null ? "" : captchaBean.getKey());
                    builder.addFormDataPart("debug", String.valueOf(true));
                    builder.addFormDataPart("mobile", tvPhone.getText().toString());
                    getPresenter().getSms(userToken.getToken_type() + " " + userToken.getAccess_token(),
                            builder.build());
                    // The countdown starts as soon as the request is sent, not when the 201
                    // arrives, so a failed send still locks the button until onFinish.
                    getCode.setSelected(false);
                    getCode.onStart();
                    isSendCode = true;
                }
            }
        });
        getCode.onDownTime(new CountTimeView.onDownTime() {
            @Override public void onDown() {

            }

            // Re-enables sending once the 60 seconds have passed.
            @Override public void onFinish() {
                getCode.setSelected(true);
                isSendCode = false;
            }
        });
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Clears the countdown timer so it stops running once the screen is destroyed.
        getCode.clearTimer();
    }
}
