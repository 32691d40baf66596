/*
 * Registers a new account on the second step of the login flow. The user sends an SMS code, then
 * submits the nickname, phone, area code, password and code. getSms and Register both route their
 * responses to one handler, onLoadSuccess. The handler uses the ApiType field to tell which
 * request it is answering. A CountTimeView button sends the code and then counts down; the
 * isSendCode flag blocks repeat sends until the countdown's onFinish clears it. The area code is
 * picked from a fixed dialog list and sent without the plus sign.
 */
package com.quanonor.bsuw.V3login.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.MobileUtils;
import com.quanonor.bsuw.view.CountTimeView;

import okhttp3.MultipartBody;

import retrofit2.Response;

public class RegisterFragment extends BaseFragment {
    private TextView tvToLogin, tvAreaCode, tvService, tvPrivacy;
    private EditText mEdPhone, mEdCode, mEdPassword, mEdNickname;
    private Button btnRegister;
    /**
     * Set just before each request and read when a response arrives, so it reflects whichever
     * request was started last.
     */
    private String ApiType = "";
    /**
     * True from sending an SMS until the countdown finishes, so taps during the countdown do
     * nothing.
     */
    private boolean isSendCode;
    private CountTimeView mTvCountTimeView;
    private boolean isChoice;
    private ImageView ivChoice;
    private AlertDialog.Builder dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register2, container, false);
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View view) {
        tvToLogin = view.findViewById(R.id.tv_to_login);
        tvAreaCode = view.findViewById(R.id.tv_area_code);
        mEdPhone = view.findViewById(R.id.ed_register_phone);
        mEdCode = view.findViewById(R.id.ed_register_code);
        mEdPassword = view.findViewById(R.id.ed_register_password);
        btnRegister = view.findViewById(R.id.btn_register);
        mEdNickname = view.findViewById(R.id.ed_register_nickname);
        tvService = view.findViewById(R.id.tv_service);
        tvPrivacy = view.findViewById(R.id.tv_privacy);
        ivChoice = view.findViewById(R.id.iv_choice);
        mTvCountTimeView = (CountTimeView) view.findViewById(R.id.tv_register_CountTime);
        // Sets up the countdown button with a total time of 60000 and the selected state. The
        // click handler clears selected while counting, and onFinish sets it again.
        mTvCountTimeView.isAllowRun(true);
        mTvCountTimeView.setTotaltime(60000);
        mTvCountTimeView.setSelected(true);
    }

    private void init() {

    }

    private void getSms() {
        ApiType = "Sms";
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The captcha and captcha_key parts are sent empty, together with a debug flag of true.
        builder.addFormDataPart("captcha", "");
        builder.addFormDataPart("captcha_key", "");
        builder.addFormDataPart("debug", String.valueOf(true));
        builder.addFormDataPart("mobile", mEdPhone.getText().toString());
        builder.addFormDataPart("area_code", tvAreaCode.getText().toString());
        ApiFactoryV3.getwApi().getSms(null, builder.build()).compose(ApiUtils.getScheduler())
                .subscribe(this::onLoadSuccess, e -> {
                    hideProgreesDialog();
                    ShowToast("当前网络不可用，请检查网络设置");
                });
    }

    private void Register() {
        ApiType = "Register";
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("username", mEdNickname.getText().toString());
        builder.addFormDataPart("mobile", mEdPhone.getText().toString());
        builder.addFormDataPart("area_code", tvAreaCode.getText().toString());
        builder.addFormDataPart("password", mEdPassword.getText().toString());
        builder.addFormDataPart("sms", mEdCode.getText().toString());
        ApiFactoryV3.getwApi().Register(builder.build()).compose(ApiUtils.getScheduler())
                .subscribe(this::onLoadSuccess, e -> {
                    hideProgreesDialog();
                    ShowToast("当前网络不可用，请检查网络设置");
                });
    }

    private void onLoadSuccess(Response response) {
        // Hides the progress dialog first for every response code. Only the register path shows
        // one, and hiding is harmless for the SMS path.
        hideProgreesDialog();
        if (response.code() == 200) {

        } else if (response.code() == 201) {
            if (ApiType.equals("Sms")) {
                // 短信发送成功
                ShowToast("短信已发送");
            } else if (ApiType.equals("Register")) {
                ShowToast("注册成功，去登陆");
            }
        } else {
            ErrorBean.ShowError(response, getActivity());
        }
    }


    private void setListener() {
        btnRegister.setOnClickListener(v -> {
            // Password format is checked before the agreement box, and neither failure sends a
            // request.
            if (!isLetterDigit(mEdPassword.getText().toString())) {
                ShowToast("请设置6至16位数字字母组合的密码");
                return;
            }
            if (!isChoice) {
                ShowToast("请勾选服务条款完成注册");
                return;
            }
            showProgreesDialog("注册中...");
            Register();
        });
        mTvCountTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone must be non-empty and valid for the chosen area code before an SMS is
                // sent.
                if (TextUtils.isEmpty(mEdPhone.getText().toString())) {
                    ShowToast("手机号不能为空");
                    return;
                } else if (!MobileUtils.isMobileForArea(tvAreaCode.getText().toString(), mEdPhone.getText().toString())) {
                    ShowToast("手机格式不正确，请重新输入");
                    return;
                }
                if (!isSendCode) {
                    getSms();
                    // Clears the selected state and starts the countdown right after the request
                    // is issued, not after it succeeds, so a failed send still locks the button
                    // until onFinish.
                    mTvCountTimeView.setSelected(false);
                    mTvCountTimeView.onStart();
                    isSendCode = true;
                }
            }
        });
        mTvCountTimeView.onDownTime(new CountTimeView.onDownTime() {
            @Override
            public void onDown() {

            }

            @Override
            public void onFinish() {
                mTvCountTimeView.setSelected(true);
                isSendCode = false;
            }
        });
        // The list order must match the index checks below: index 0 gives "86", 1 gives "852", 2
        // gives "886" and 3 gives "853". A new entry needs its own branch, or picking it leaves
        // the code unchanged.
        final String[] items = {"+86中国大陆", "+852中国香港", "+886中国台湾", "+853中国澳门"};
        tvAreaCode.setOnClickListener(v -> {
            dialog = new AlertDialog.Builder(getActivity()).setTitle("选择区号")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == 0) {
                                tvAreaCode.setText("86");
                            } else if (i == 1) {
                                tvAreaCode.setText("852");
                            } else if (i == 2) {
                                tvAreaCode.setText("886");
                            } else if (i == 3) {
                                tvAreaCode.setText("853");
                            }
                            dialogInterface.dismiss();
                        }
                    });
            dialog.show();
        });

        // LoginFragment added this fragment with addToBackStack, so popping returns to it.
        tvToLogin.setOnClickListener(v -> getFragmentManager().popBackStack());
        tvService.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ReadAssetsTxtActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        });
        tvPrivacy.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ReadAssetsTxtActivity.class);
            intent.putExtra("type", 0);
            startActivity(intent);
        });
        ivChoice.setOnClickListener(v -> {
            if (isChoice) {
                isChoice = false;
                ivChoice.setImageResource(R.mipmap.choice_box_false);
            } else {
                isChoice = true;
                ivChoice.setImageResource(R.mipmap.choice_box_white_true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that its callbacks do not run after the fragment is destroyed.
        mTvCountTimeView.clearTimer();
    }
}
