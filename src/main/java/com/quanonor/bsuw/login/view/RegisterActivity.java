/*
 * Runs the phone registration screen. Text watchers and the agreement toggle call pd(), which sets
 * the register button's selected state only when phone, password and code are all filled and the
 * agreement tick is shown; that state gates the register request. A send-code request starts a
 * countdown, and isSendCode blocks repeat sends until it finishes. Presenter results come back
 * through onLoadSuccess, which moves from a RegisterBean to a login request and then, on a
 * LoginBean, caches the user, logs into the NetEase IM SDK and opens MainActivity.
 */
package com.quanonor.bsuw.login.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.login.model.AccountBean;
import com.quanonor.bsuw.login.model.CodeBean;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.login.model.RegisterBean;
import com.quanonor.bsuw.login.presenter.LoginPresenter;
import com.quanonor.bsuw.login.util.LoginUtils;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.view.CountTimeView;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import retrofit2.Response;

/**
 * 注册界面
 */
@CreatePresenter(LoginPresenter.class)
public class RegisterActivity extends BaseActivity<IBaseView, LoginPresenter> implements IBaseView<Response> {


    private EditText mEdPhone;
    private EditText mEdPassword;
    private ImageView mIvDel;
    private ImageView mIvShow;
    /**
     * The register button; its selected state, not its enabled state, decides whether a tap sends
     * the register request.
     */
    private TextView mTvLogin;
    private CountTimeView mTvCountTimeView;
    /**
     * Whether this icon is VISIBLE is the agreement flag that pd() and onAgree read.
     */
    private ImageView mIvAgree;
    private EditText mEdCode;

    /**
     * True from sendCode until the countdown's onFinish, so taps in between send nothing.
     */
    private boolean isSendCode;
    /**
     * Starts false, which matches the masked password set up in initView.
     */
    private boolean isShowPassword;
    private AlertDialog.Builder dialog;
    /**
     * Holds the bare area code digits, such as "852", chosen in the area dialog.
     */
    private TextView mAreaCode;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setListener();
    }

    private void setListener() {
        mEdPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty phone clears the button straight away without calling pd, because pd
                // would reach the same result.
                if (TextUtils.isEmpty(s)) {
                    mIvDel.setVisibility(View.GONE);
                    mTvLogin.setSelected(false);
                } else {
                    // Showing the clear icon only when it is GONE avoids setting visibility on
                    // every keystroke.
                    if (mIvDel.getVisibility() == View.GONE) {
                        mIvDel.setVisibility(View.VISIBLE);
                    }

                    pd();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEdPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mIvShow.setVisibility(View.GONE);
                    mTvLogin.setSelected(false);
                } else {
                    if (mIvShow.getVisibility() == View.GONE) {
                        mIvShow.setVisibility(View.VISIBLE);
                    }

                    pd();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // No icon is tied to the code field, so only the button state is updated here.
        mEdCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mTvLogin.setSelected(false);
                } else {
                    pd();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTvCountTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phone = mEdPhone.getText().toString();
                String areaCode = mAreaCode.getText().toString();

                if (TextUtils.isEmpty(phone)) {
                    ShowToast("手机号不能为空");
                } else {
                    // A countdown is still running, so a second request is ignored; the number is
                    // checked first, so an empty phone shows the toast even during the countdown.
                    if (isSendCode) {
                        return;
                    }

                    // Mainland numbers are sent with an empty zip code, and only the other regions
                    // pass their code.
                    if (areaCode.equals("86")) {
                        sendCode("", phone);
                    } else {
                        sendCode(areaCode, phone);
                    }

                }
            }
        });

        mTvCountTimeView.onDownTime(new CountTimeView.onDownTime() {
            @Override
            public void onFinish() {
                // Once the countdown ends, the send view is selected again and a new code can be
                // requested.
                mTvCountTimeView.setSelected(true);
                isSendCode = false;
            }

            @Override
            public void onDown() {

            }
        });


        // The dialog's item index maps in order to 86, 852, 886 and 853 in the switch below.
        final String[] areaItems = {"+86中国大陆", "+852中国香港", "+886中国台湾", "+853中国澳门"};
        mAreaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new AlertDialog.Builder(RegisterActivity.this)
                        .setTitle("选择区号")
                        .setItems(areaItems, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // An index outside 0 to 3 leaves the current code unchanged and
                                // only closes the dialog.
                                if (which == 0)
                                    mAreaCode.setText("86");
                                else if (which == 1)
                                    mAreaCode.setText("852");
                                else if (which == 2)
                                    mAreaCode.setText("886");
                                else if (which == 3)
                                    mAreaCode.setText("853");
                                dialog.dismiss();
                            }
                        });

                dialog.show();
            }
        });
    }

    /**
     * The request, the countdown and the flag all start at once, before any reply; a failed
     * request still locks sending until the countdown ends.
     */
    private void sendCode(String zip_code, String phone) {
        getPresenter().getCode(zip_code, phone);
        mTvCountTimeView.setSelected(false);
        mTvCountTimeView.onStart();
        isSendCode = true;
    }

    @Override
    public void initView() {
        mEdPhone = (EditText) $(R.id.ed_register_phone);
        mEdPassword = (EditText) $(R.id.ed_register_password);
        mIvDel = (ImageView) $(R.id.iv_register_del);
        mIvShow = (ImageView) $(R.id.iv_register_show);
        mTvLogin = (TextView) $(R.id.tv_register_register);
        mTvCountTimeView = (CountTimeView) $(R.id.tv_register_CountTime);
        mIvAgree = (ImageView) $(R.id.ivRegisterAgree);
        mEdCode = (EditText) $(R.id.ed_register_code);
        mAreaCode = (TextView) $(R.id.area_code);

        //配置
        mEdPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mTvCountTimeView.isAllowRun(true);
        // 60 * 1000 gives 60000, the total handed to the countdown view.
        mTvCountTimeView.setTotaltime(60 * 1000);
        // Selected marks the send view as ready, and sendCode clears it while counting.
        mTvCountTimeView.setSelected(true);
    }

    @Override
    public void onLoadSuccess(Response response) {
        System.out.println("----------onLoadSuccess-------------");
        if (response.code() == 200) {
            if (response.body() instanceof RegisterBean) {
                // The register dialog is closed and a login dialog opened, so the user is logged
                // in with the same phone and password just registered.
                hideProgreesDialog();
                ShowToast("注册成功");

                showProgreesDialog("登录中...");
                getPresenter().getLogin(mEdPhone.getText().toString(), mEdPassword.getText().toString());
            } else if (response.body() instanceof CodeBean) {
                CodeBean codeBean = (CodeBean) response.body();
                // A code reply only shows the server message; the countdown is already running
                // from sendCode.
                ShowToast(codeBean.getMessage());
            } else if (response.body() instanceof LoginBean) {
                // The login dialog stays open until the IM login callback below closes it.
                LoginBean bean = (LoginBean) response.body();
                //存储到缓存中
                CacheUtils.getInstance().saveCache("user", bean);

                //登录网易云
                LoginUtils.login(bean.getUser().getId() + "", bean.getNetease_token(), new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        System.out.println("----------onSuccess------ " + param.getAccount());
                        DemoCache.setAccount(bean.getUser().getId() + "");
                        // The account is cached with the phone number and an empty second value.
                        CacheUtils.getInstance().saveCache("account", new AccountBean(mEdPhone.getText().toString(), ""));
                        LoginUtils.saveLoginInfo(bean.getUser().getId() + "", bean.getNetease_token());
                        // 初始化消息提醒配置
                        LoginUtils.initNotificationConfig();
                        hideProgreesDialog();
                        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                        // Finishing stops Back from returning to the register form after
                        // MainActivity opens.
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        System.out.println("----------onFailed------ " + code);
                        hideProgreesDialog();
                        ShowToast("登录失败");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        System.out.println("----------onException------ " + exception.getMessage());
                        hideProgreesDialog();
                        ShowToast("登录失败");
                    }
                });
            }
        } else {
            // Any status other than 200 closes the dialog and leaves the message to
            // ErrorBean.ShowError.
            hideProgreesDialog();
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String errorMsg) {
        // A failed request only closes the dialog and shows no message.
        System.out.println("----------onLoadFail-------------");
        hideProgreesDialog();
    }

    /**
     * Recomputes the register button state from all four inputs: for example phone, password and
     * code filled but the agreement icon GONE still leaves it unselected.
     */
    private void pd() {
        String phone = mEdPhone.getText().toString();
        String password = mEdPassword.getText().toString();
        String code = mEdCode.getText().toString();

        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code) || mIvAgree.getVisibility() != View.VISIBLE) {
            mTvLogin.setSelected(false);
            return;
        }

        mTvLogin.setSelected(true);
    }

    /**
     * Toggles the agreement icon and then rechecks the button, so unticking disables registration
     * even when every field is filled.
     */
    public void onAgree(View view) {
        if (mIvAgree.getVisibility() == View.VISIBLE) {
            mIvAgree.setVisibility(View.GONE);
        } else {
            mIvAgree.setVisibility(View.VISIBLE);
        }

        pd();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register_register:
                // Registration goes ahead only when pd left the button selected; the area code
                // rule matches sendCode, with "86" sent as an empty string.
                if (mTvLogin.isSelected()) {
                    if (mAreaCode.getText().toString().equals("86")) {
                        showProgreesDialog("注册中...");
                        getPresenter().getRegister("", mEdPhone.getText().toString(), mEdPassword.getText().toString(), mEdCode.getText().toString());
                    } else {
                        showProgreesDialog("注册中...");
                        getPresenter().getRegister(mAreaCode.getText().toString(), mEdPhone.getText().toString(), mEdPassword.getText().toString(), mEdCode.getText().toString());
                    }
                }
                break;
            case R.id.iv_register_del:
                mEdPhone.setText("");
                break;
            case R.id.tv_register_service:
                Intent intent = new Intent(RegisterActivity.this, ReadAssetsTxtActivity.class);
                // Opens ReadAssetsTxtActivity with type 2 as its extra.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.iv_register_show:
                // Switches between the masked and plain password and the matching eye icon.
                if (isShowPassword) {
                    isShowPassword = false;
                    mIvShow.setImageResource(R.mipmap.no_show);
                    mEdPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isShowPassword = true;
                    mIvShow.setImageResource(R.mipmap.show);
                    mEdPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // Changing the transformation method resets the cursor, so it is moved back after
                // the last character.
                CharSequence charSequence = mEdPassword.getText().toString();
                mEdPassword.setSelection(charSequence.length());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the countdown view's timer when the activity is destroyed.
        mTvCountTimeView.clearTimer();
    }
}
