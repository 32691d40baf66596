/*
 * Drives a password-reset screen: on creation it binds the views, wires the click handlers and
 * requests an image captcha. To send an SMS code, the phone number must pass a check against the
 * selected area code. The request then posts the captcha answer and the key from the last captcha
 * response, and starts a 60-second countdown that blocks resending until it ends. The reset button
 * checks the form locally before posting the phone, the new password and the SMS code. All three
 * requests share one result handler that routes by HTTP status and uses the ApiType field to tell
 * the SMS reply apart.
 */
package com.quanonor.bsuw.login.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.CaptchaBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.MobileUtils;
import com.quanonor.bsuw.view.CountTimeView;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

import retrofit2.Response;

public class ForgetPasswordFragment extends BaseFragment {
    /**
     * mEdForgetCaptcha holds the typed answer to the image captcha, while mEdForgetCode holds the
     * code received by SMS.
     */
    private EditText mEdForgetPhone, mEdForgetCaptcha, mEdForgetCode, mEdForgetPassword, mEdAffirmPassword;
    private ImageView ivCaptcha,ivService;
    private CountTimeView mTvForgetCountTime;

    private FrameLayout btnChange;
    /**
     * Set when an SMS request is made and cleared only in the countdown's onFinish, so taps on the
     * countdown view during those 60 seconds send nothing.
     */
    private boolean isSendCode;
    private AlertDialog.Builder dialog;
    private TextView tvAreaCode;
    private RelativeLayout rlBack;
    /**
     * Latest captcha response; its key goes with the SMS request so the server can match the typed
     * answer. It stays null if no captcha has loaded.
     */
    private CaptchaBean captchaBean;
    /**
     * Name of the most recent request; onLoadSuccess reads it so the sent-SMS toast appears only
     * for a 201 that answers the SMS call.
     */
    private String ApiType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
        initView(view);
        setListener();
        // The captcha is requested only after initView, because onLoadSuccess writes its image
        // into ivCaptcha.
        getCaptcha();
        return view;
    }

    private void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText("忘记密码");
        rlBack = view.findViewById(R.id.rl_back);
        mEdForgetPhone = view.findViewById(R.id.ed_forget_phone);
        mEdForgetCaptcha = view.findViewById(R.id.ed_forget_captcha);
        mEdForgetCode = view.findViewById(R.id.ed_forget_code);
        mEdForgetPassword = view.findViewById(R.id.ed_forget_password);
        mEdAffirmPassword = view.findViewById(R.id.ed_affirm_password);
        mTvForgetCountTime = view.findViewById(R.id.tv_forget_CountTime);
        ivCaptcha = view.findViewById(R.id.iv_captcha);
        tvAreaCode = view.findViewById(R.id.tv_area_code);
        btnChange = view.findViewById(R.id.btn_change);
        ivService = view.findViewById(R.id.iv_service);
        // The countdown lasts 60000 ms. The selected state marks it as ready to tap, and the click
        // listener clears it while counting.
        mTvForgetCountTime.isAllowRun(true);
        mTvForgetCountTime.setTotaltime(60000);
        mTvForgetCountTime.setSelected(true);
    }

    /**
     * 获取验证码
     */
    private void getCaptcha() {
        ApiType = "Captcha";
        // ApiUtils.getScheduler sets the threading, and results arrive in onLoadSuccess. Any
        // error, network or otherwise, shows the same network-unavailable toast.
        ApiFactoryV3.getwApi().getCaptcha(null)
                .compose(ApiUtils.getScheduler())
                .subscribe(this::onLoadSuccess, e -> {
                    hideProgreesDialog();
                    ShowToast("当前网络不可用，请检查网络设置");
                });
    }

    /**
     * 获取短信验证码
     */
    private void getSms() {
        ApiType = "Sms";
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("captcha", mEdForgetCaptcha.getText().toString());
        // Sends an empty key when no captcha has arrived yet, rather than dereferencing null.
        builder.addFormDataPart("captcha_key", captchaBean == null ? "" : captchaBean.getKey());
        builder.addFormDataPart("debug", String.valueOf(true));
        builder.addFormDataPart("mobile", mEdForgetPhone.getText().toString());
        // The area code text holds bare digits set by the picker, for example "852" after choosing
        // the second entry.
        builder.addFormDataPart("area_code", tvAreaCode.getText().toString());
        ApiFactoryV3.getwApi().getSms(null, builder.build())
                .compose(ApiUtils.getScheduler())
                .subscribe(this::onLoadSuccess, e -> {
                    hideProgreesDialog();
                    ShowToast("当前网络不可用，请检查网络设置");
                });
    }

    /**
     * 重设密码
     */
    private void ChangePassword() {
        ApiType = "ChangePassword";
        // Form-encoded, unlike the multipart SMS body. Only the phone, the new password and the
        // SMS code are sent, with no captcha fields.
        FormBody body = new FormBody.Builder()
                .add("mobile",mEdForgetPhone.getText().toString())
                .add("password",mEdForgetPassword.getText().toString())
                .add("sms",mEdForgetCode.getText().toString())
                .build();
        ApiFactoryV3.getwApi().AmendPassword(null,body)
                .compose(ApiUtils.getScheduler())
                .subscribe(this::onLoadSuccess, e -> {
                    hideProgreesDialog();
                    ShowToast("当前网络不可用，请检查网络设置");
                });

    }

    /**
     * Shared result handler for all three requests. A 200 with a CaptchaBean body shows the
     * captcha image, 201 counts as SMS sent and 204 as password changed. Every other status is
     * passed to ErrorBean.ShowError.
     */
    private void onLoadSuccess(Response response) {
        hideProgreesDialog();
        switch (response.code()) {
            case 200:
                if (response.body() instanceof CaptchaBean) {
                    captchaBean = (CaptchaBean) response.body();
                    // The captcha image arrives as a string and is turned into a bitmap before
                    // display.
                    ivCaptcha.setImageBitmap(stringToBitmap(captchaBean.getImg()));
                }
                break;
            case 201:
                if (ApiType.equals("Sms")) {
                    ShowToast("短信已发送");
                }
                break;
            case 204:
                ShowToast("修改成功，快去登录吧");
                break;
            default:
                ErrorBean.ShowError(response, getActivity());
                break;
        }
    }

    private void setListener() {
        ivService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010-00000000"));
                startActivity(intent);
            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty phone, empty SMS code,
                // either password empty, mismatch, then length. For example, phone "12345" with
                // matching passwords "abcdef" fails only at the last check, because the phone has
                // five characters.
                if (TextUtils.isEmpty(mEdForgetPhone.getText().toString())) {
                    ShowToast("请输入手机号");
                } else if (TextUtils.isEmpty(mEdForgetCode.getText().toString())) {
                    ShowToast("请输入验证码");
                } else if (TextUtils.isEmpty(mEdForgetPassword.getText().toString())||TextUtils.isEmpty(mEdAffirmPassword.getText().toString())) {
                    ShowToast("请输入密码");
                } else if (!mEdForgetPassword.getText().toString().equals(mEdAffirmPassword.getText().toString())) {
                    ShowToast("两次输入的密码不一致");
                } else if (mEdForgetPhone.getText().length() < 6 || mEdForgetPassword.getText().length() < 6) {
                    ShowToast("为了保证您的安全，帐号或密码最少输入六位");
                }else {
                    ChangePassword();
                }
            }
        });
        // Picker labels. Their index order must match the which branches below, since the label
        // text itself is never parsed.
        String[] str = {"+86中国大陆", "+852中国香港", "+886中国台湾", "+853中国澳门"};
        tvAreaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("选择区号")
                        .setItems(str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Maps the chosen row to its bare code, so row 2 sets "886". The
                                // label's leading plus sign and region name are dropped.
                                if (which == 0) {
                                    tvAreaCode.setText("86");
                                } else if (which == 1) {
                                    tvAreaCode.setText("852");
                                } else if (which == 2) {
                                    tvAreaCode.setText("886");
                                } else if (which == 3) {
                                    tvAreaCode.setText("853");
                                }
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager can return null once the fragment is detached, so it is
                // checked before popping the back stack.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        mTvForgetCountTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mEdForgetPhone.getText().toString())) {
                    ShowToast("手机号不能为空");
                } else {
                    // The number is validated against the currently selected area code, so
                    // changing the area code can change the outcome for the same digits.
                    if (!MobileUtils.isMobileForArea(tvAreaCode.getText().toString(), mEdForgetPhone.getText().toString())) {
                        ShowToast("手机格式不正确，请重新输入");
                    } else {
                        // Only the first valid tap sends. The request, the countdown start and the
                        // flag are set together, so the flag and the timer stay in step.
                        if (!isSendCode) {
                            getSms();
                            mTvForgetCountTime.setSelected(false);
                            mTvForgetCountTime.onStart();
                            isSendCode = true;
                        }
                    }
                }
            }
        });
        mTvForgetCountTime.onDownTime(new CountTimeView.onDownTime() {
            @Override
            public void onDown() {

            }

            @Override
            public void onFinish() {
                // Restores the tappable look and clears the flag, allowing the next SMS request.
                mTvForgetCountTime.setSelected(true);
                isSendCode = false;// 倒计时结束，使能按钮
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown's timer when the fragment is destroyed.
        mTvForgetCountTime.clearTimer();
    }
}
