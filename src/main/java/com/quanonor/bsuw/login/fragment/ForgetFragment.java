/*
 * Drives a reset-password form made of a phone number with an area code, an SMS verification code
 * with a 60-second countdown, and a new password entered twice. Text watchers on the four inputs
 * set the submit view's selected state through pd, and the submit click checks that state before
 * it validates the input and calls the API. The code request and the reset request both go through
 * ApiFactoryTest with ApiUtils.getScheduler, and their successful responses meet in onLoadSuccess.
 * isSendCode is shared by the code click, sendCode and the countdown's finish callback, so further
 * code requests are ignored while a countdown runs.
 */
package com.quanonor.bsuw.login.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.api.ApiFactoryTest;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.login.model.ChangePasswordBean;
import com.quanonor.bsuw.login.model.CodeBean;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.view.LoginActivity;
import com.quanonor.bsuw.view.CountTimeView;

import retrofit2.Response;

public class ForgetFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores its index argument; this class never reads it
     * back.
     */
    private static final String INDEX_KEY = "index_key";

    /**
     * Passes the index through setArguments rather than a constructor, because Android restores a
     * fragment's arguments when it recreates the fragment.
     */
    public static ForgetFragment newInstance(int index) {
        ForgetFragment forgetFragment = new ForgetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INDEX_KEY, index);
        forgetFragment.setArguments(bundle);
        return forgetFragment;
    }

    private EditText mEdForgetPhone;//手机号
    private TextView mAreaForgetCode;//国家区号
    private EditText mEdForgetCode;//验证码
    private CountTimeView mTvForgetCountTime;//计时器
    private EditText mEdForgetPassword;//密码
    private EditText mEdAffirmPassword;//确认密码
    private TextView mTvForgetAffirm;//提交
    private TextView mTvForgetLogin;//登录
    private ImageView mIvForgetDel;//删除
    private ImageView mIvForgetShow;//查看密码
    private ImageView mIvAffirmShow;//查看确认密码
    /**
     * Assigned by casting getActivity() in initView, so this fragment must be hosted by a
     * LoginActivity or that cast throws ClassCastException.
     */
    private LoginActivity loginActivity;
    /**
     * False means the password is masked; the click handler flips it together with the icon and
     * the transformation method so the three stay in step.
     */
    private boolean isShowPassword;
    private boolean isShowAffirmPassword;
    /**
     * Set to true by sendCode and back to false only by the countdown's onFinish, so it is true
     * exactly while a countdown is running.
     */
    private boolean isSendCode;
    /**
     * A new builder is created on every click of the area view, so this field only holds the most
     * recent one.
     */
    private AlertDialog.Builder dialog;//弹出框

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_forget, container, false);
        // initView must run before setListener, since the listeners use the fields that initView
        // assigns.
        initView(view);
        setListener();
        return view;
    }

    public void initView(View view) {
        mAreaForgetCode = (TextView) $(view, R.id.area_forget_code);
        mTvForgetAffirm = (TextView) $(view, R.id.tv_forget_affirm);
        mEdForgetPhone = (EditText) $(view, R.id.ed_forget_phone);
        mEdForgetCode = (EditText) $(view, R.id.ed_forget_code);
        mEdForgetPassword = (EditText) $(view, R.id.ed_forget_password);
        mEdAffirmPassword = (EditText) $(view, R.id.ed_affirm_password);
        mIvForgetDel = (ImageView) $(view, R.id.iv_forget_del);
        mIvForgetShow = (ImageView) $(view, R.id.iv_forget_show);
        mIvAffirmShow = (ImageView) $(view, R.id.iv_affirm_show);
        mTvForgetCountTime = (CountTimeView) $(view, R.id.tv_forget_CountTime);
        mTvForgetLogin = (TextView) $(view, R.id.tv_forget_login);
        loginActivity = (LoginActivity) getActivity();
        //密文
        mEdForgetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEdAffirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //设置开始
        mTvForgetCountTime.isAllowRun(true);
        mTvForgetCountTime.setTotaltime(60000);
        mTvForgetCountTime.setSelected(true);
    }

    @SuppressLint("CheckResult")
    public void setListener() {
        //区号弹窗
        final String[] areas = new String[]{"+86中国大陆", "+852中国香港", "+886中国台湾", "+853中国澳门"};
        mAreaForgetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("选择区号")
                        .setItems(areas, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores only the digits without the plus sign; for example,
                                // tapping the second entry "+852中国香港" gives which == 1 and sets
                                // the text to "852".
                                if (which == 0) {
                                    mAreaForgetCode.setText("86");
                                } else if (which == 1) {
                                    mAreaForgetCode.setText("852");
                                } else if (which == 2) {
                                    mAreaForgetCode.setText("886");
                                } else if (which == 3) {
                                    mAreaForgetCode.setText("853");
                                }
                                // This dialog is the callback parameter, which shadows the builder
                                // field, so the call dismisses the shown dialog.
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
        //手机号的监听
        mEdForgetPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断手机号是否为空
                if (TextUtils.isEmpty(s)) {
                    mIvForgetDel.setVisibility(View.GONE);
                    mTvForgetAffirm.setSelected(false);
                } else {
                    // The delete icon is visible only while the phone field holds text.
                    if (mIvForgetDel.getVisibility() == View.GONE) {
                        mIvForgetDel.setVisibility(View.VISIBLE);
                    }
                    pd();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //密码的监听
        mEdForgetPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断密码是否为空
                if (TextUtils.isEmpty(s)) {
                    mIvForgetShow.setVisibility(View.GONE);
                    mTvForgetAffirm.setSelected(false);
                } else {
                    //判断当前状态是否可见，不可见为其设置可见
                    if (mIvForgetShow.getVisibility() == View.GONE) {
                        mIvForgetShow.setVisibility(View.VISIBLE);
                    }
                    pd();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //确认密码的监听
        mEdAffirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断确认密码是否为空
                if (TextUtils.isEmpty(s)) {
                    mIvAffirmShow.setVisibility(View.GONE);
                    mTvForgetAffirm.setSelected(false);
                } else {
                    //判断当前状态是否可见，不可见为其设置可见
                    if (mIvAffirmShow.getVisibility() == View.GONE) {
                        mIvAffirmShow.setVisibility(View.VISIBLE);
                    }
                    pd();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //验证码的监听
        mEdForgetCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断验证码是否为空
                if (TextUtils.isEmpty(s)) {
                    // Unlike the other fields, the code field has no icon to toggle, so only the
                    // submit state changes.
                    mTvForgetAffirm.setSelected(false);
                } else {
                    pd();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //获取验证码
        mTvForgetCountTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is only checked for emptiness here; no format check happens
                // before the code request.
                String phone = mEdForgetPhone.getText().toString();
                String areaCode = mAreaForgetCode.getText().toString();
                //判断手机号是否为空
                if (TextUtils.isEmpty(phone)) {
                    ShowToast("手机号不能为空");
                    return;
                }
                //计时未结束时不重复发送，区号86时传空
                if (!isSendCode) {
                    if (areaCode.equals("86")) {
                        sendCode("", phone);
                    } else {
                        sendCode(areaCode, phone);
                    }
                }
            }
        });
        //计时器监听完成后
        mTvForgetCountTime.onDownTime(new CountTimeView.onDownTime() {
            @Override
            public void onFinish() {
                // Makes the view selectable again and clears isSendCode, so the next tap sends a
                // new code.
                mTvForgetCountTime.setSelected(true);
                isSendCode = false;
            }

            @Override
            public void onDown() {

            }
        });
        //手机号的清除
        mIvForgetDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires the phone watcher with empty text, which hides this icon and
                // deselects submit.
                mEdForgetPhone.setText("");
            }
        });
        //密码进行查看隐藏选择
        mIvForgetShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断查看密码状态
                if (isShowPassword) {
                    isShowPassword = false;
                    mIvForgetShow.setImageResource(R.mipmap.no_show);
                    mEdForgetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isShowPassword = true;
                    mIvForgetShow.setImageResource(R.mipmap.show_2);
                    mEdForgetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the caret back at the end of the text after the transformation method is
                // switched.
                mEdForgetPassword.setSelection(mEdForgetPassword.getText().toString().length());
            }
        });
        //确认密码进行查看隐藏选择
        mIvAffirmShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断查看确认密码状态
                if (isShowAffirmPassword) {
                    isShowAffirmPassword = false;
                    mIvAffirmShow.setImageResource(R.mipmap.no_show);
                    mEdAffirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isShowAffirmPassword = true;
                    mIvAffirmShow.setImageResource(R.mipmap.show_2);
                    mEdAffirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Same caret handling as for the password field, applied to the confirmation
                // field.
                mEdAffirmPassword.setSelection(mEdAffirmPassword.getText().toString().length());
            }
        });
        //重置密码
        mTvForgetAffirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否可点击
                if (mTvForgetAffirm.isSelected()) {
                    //判断密码格式是否正确
                    if (!isLetterDigit(mEdForgetPassword.getText().toString())) {
                        ShowToast("请设置6至16位数字字母组合的密码");
                    } else if (!mEdForgetPassword.getText().toString().equals(mEdAffirmPassword.getText().toString())) {
                        ShowToast("两次密码不一致");
                    } else {
                        // The progress dialog is hidden either in onLoadSuccess or in the error
                        // callback of ChangePassword.
                        showProgreesDialog("修改中...");
                        ChangePassword(mAreaForgetCode.getText().toString(), mEdForgetPhone.getText().toString(),
                                mEdForgetPassword.getText().toString(), mEdForgetCode.getText().toString());
                    }
                }
            }
        });
        //登录
        mTvForgetLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host LoginActivity to page index 0.
                loginActivity.setCurrentItem(0);
            }
        });
    }

    //发送验证码操作
    private void sendCode(String areaCode, String phone) {
        // The request is fired and the countdown starts right away, without waiting for the
        // server's answer, so a failed request still locks the button for 60 s.
        getCode(areaCode, phone);
        mTvForgetCountTime.setSelected(false);
        mTvForgetCountTime.onStart();
        isSendCode = true;
    }

    @SuppressLint("CheckResult")
    public void getCode(String areaCode, String phone) {

        // A failure is only printed to standard output; isSendCode and the countdown are left as
        // they are.
        ApiFactoryTest.getwApi().getCode(areaCode, phone)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> onLoadSuccess(response),
                        throwable -> {
                            System.out.println(throwable.getMessage());
                        });
    }

    @SuppressLint("CheckResult")
    public void ChangePassword(String areaCode, String phone, String password, String code) {

        // Parameter order here is area code, phone, password, code, which the submit handler
        // follows when it reads the four fields.
        ApiFactoryTest.getwApi().ChangePassword(areaCode, phone, password, code)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> onLoadSuccess(response),
                        throwable -> {
                            // Hides the progress dialog on failure so the form does not stay
                            // behind it.
                            hideProgreesDialog();
                            System.out.println(throwable.getMessage());
                        });
    }

    /**
     * Shared success callback for both requests; it tells them apart by the runtime type of the
     * response body.
     */
    private void onLoadSuccess(Response response) {
        // Only HTTP 200 counts as success; any other code, such as 400, hides the progress dialog
        // and hands the response to ErrorBean.ShowError.
        if (response.code() == 200) {
            // A CodeBean body shows the server's message, a ChangePasswordBean body shows a fixed
            // success text, and any other body type at 200 does nothing.
            if (response.body() instanceof CodeBean) {
                ShowToast(((CodeBean) response.body()).getMessage());
            } else if (response.body() instanceof ChangePasswordBean) {
                hideProgreesDialog();
                ShowToast("修改成功");
            }
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(response, getActivity());
        }
    }

    //判断按钮是否可点击
    private void pd() {
        // All four fields must be non-empty; for example, with phone, code and password filled but
        // the confirmation empty, submit is not selected here.
        if (!TextUtils.isEmpty(mEdForgetPhone.getText().toString())
                && !TextUtils.isEmpty(mEdForgetPassword.getText().toString())
                && !TextUtils.isEmpty(mEdForgetCode.getText().toString())
                && !TextUtils.isEmpty(mEdAffirmPassword.getText().toString())) {
            mTvForgetAffirm.setSelected(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the countdown timer when the fragment is destroyed, so it does not keep running
        // and call onFinish after the fragment is gone.
        mTvForgetCountTime.clearTimer();
    }
}
