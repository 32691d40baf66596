/*
 * Screen for the verification-code step of resetting or changing a password. It collects a phone
 * number, an area code and a code, asks LoginPresenter to send a code, then passes all three plus
 * the mode flag to ChangePasswordActivity. initView binds the widgets and sets up the countdown
 * view. initData must run after it, because it writes to those widgets and installs the listeners.
 * When the intent carries isForget=false, the phone and area come from the cached account and user
 * instead of the area picker. The area field and the isSendCode flag are shared by the click
 * handlers, the picker dialog and the countdown callback.
 */
package com.quanonor.bsuw.login.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.AccountBean;
import com.quanonor.bsuw.login.model.CodeBean;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.login.presenter.LoginPresenter;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.view.CountTimeView;

import retrofit2.Response;

/**
 * 忘记密码
 */
@CreatePresenter(LoginPresenter.class)
public class ForgetActivity extends BaseActivity<IBaseView, LoginPresenter> implements IBaseView<Response> {


    private TextView mTvTitle;
    private EditText mEdPhone;
    private ImageView mIvDel;
    private EditText mEdCode;
    private CountTimeView mTvCountTimeView;
    /**
     * True from the moment a code request is sent until the countdown reports onFinish; while it
     * is true, taps on the countdown view send nothing.
     */
    private boolean isSendCode;

    /**
     * Mode flag read from the intent, defaulting to true when the extra is absent; it picks the
     * title and is forwarded unchanged to ChangePasswordActivity.
     */
    private boolean isForget;
    private AlertDialog.Builder dialog;

    /**
     * Area code sent with requests; it stays null until it is set from the cached user, from the
     * picker, or from the label text on the first code request.
     */
    private String area = null;
    private TextView mAreaCodeForget;
    private RelativeLayout mRlArea;

    @Override
    public void initView() {

        mTvTitle = (TextView) $(R.id.title);
        mEdPhone = (EditText) $(R.id.ed_forget_phone);
        mIvDel = (ImageView) $(R.id.iv_forget_del);
        mEdCode = (EditText) $(R.id.ed_forget_code);
        mTvCountTimeView = (CountTimeView) $(R.id.tv_forget_CountTime);
        mAreaCodeForget = (TextView) $(R.id.area_code_forget);
        mRlArea = (RelativeLayout) $(R.id.rl_area);

        //初始化
        mTvCountTimeView.isAllowRun(true);
        // 60 * 1000 = 60000 is passed as the countdown's total time.
        mTvCountTimeView.setTotaltime(60 * 1000);
        mTvCountTimeView.setFinishColor("#3677f7");

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_forget;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        isForget = getIntent().getBooleanExtra("isForget", true);
        mTvTitle.setText(isForget ? "重置密码" : "修改密码");
        // In change mode the phone is prefilled and the area row hidden, but only when both cache
        // entries exist; otherwise the user types the phone and picks the area as in reset mode.
        if (!isForget) {
            AccountBean accountBean = (AccountBean) CacheUtils.getInstance().loadCache("account");
            LoginBean loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
            if (accountBean != null && loginBean != null) {
                mEdPhone.setText(accountBean.getPhone());
                // The text watcher is installed only later by setListener, so this setText does
                // not trigger it and the clear icon has to be shown directly.
                mIvDel.setVisibility(View.VISIBLE);
                mRlArea.setVisibility(View.GONE);
                area = loginBean.getUser().getZipcode();
            }
        }

        setListener();
    }

    private void setListener() {
        mEdPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the clear icon when the field becomes empty and shows it otherwise; the
                // visibility check skips redundant calls.
                if (TextUtils.isEmpty(s)) {
                    mIvDel.setVisibility(View.GONE);
                    return;
                }

                if (mIvDel.getVisibility() == View.GONE) {
                    mIvDel.setVisibility(View.VISIBLE);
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

                // Falls back to the label text only when area is unset or empty, so a zip code
                // loaded from the cache or chosen in the picker is kept.
                if (area == null || area.equals("")) {
                    area = mAreaCodeForget.getText().toString();
                }

                if (TextUtils.isEmpty(phone)) {
                    ShowToast("手机号不能为空");
                } else {
                    // Ignores taps while the countdown from a previous request is still running.
                    if (isSendCode) {
                        return;
                    }

                    // Mainland numbers are sent with an empty zip code and others with their
                    // digits; for example, picking +852 sends zip_code "852".
                    if (area.equals("86")) {
                        sendCode("", phone);
                    } else {
                        sendCode(area, phone);
                    }

                }
            }
        });

        mTvCountTimeView.onDownTime(new CountTimeView.onDownTime() {
            @Override
            public void onFinish() {
                // When the countdown ends, the view is selected again and isSendCode is cleared so
                // another code can be requested.
                mTvCountTimeView.setSelected(true);
                isSendCode = false;
            }

            @Override
            public void onDown() {

            }
        });

        // Labels map by position to the codes written below: index 0 gives 86, 1 gives 852, 2
        // gives 886 and 3 gives 853.
        final String[] areaItems = {"+86中国大陆", "+852中国香港", "+886中国台湾", "+853中国澳门"};
        mAreaCodeForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new AlertDialog.Builder(ForgetActivity.this)
                        .setTitle("选择区号")
                        .setItems(areaItems, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0)
                                    mAreaCodeForget.setText("86");
                                else if (which == 1)
                                    mAreaCodeForget.setText("852");
                                else if (which == 2)
                                    mAreaCodeForget.setText("886");
                                else if (which == 3)
                                    mAreaCodeForget.setText("853");
                                // Copying the label into area here lets a later pick replace a
                                // value that is already set, which the fallback in the countdown
                                // click would not do.
                                area = mAreaCodeForget.getText().toString();
                                dialog.dismiss();
                            }
                        });

                dialog.show();
            }
        });
    }

    private void sendCode(String zip_code, String phone) {
        // The countdown starts and the flag is set as soon as the request is issued, without
        // waiting for the server's reply.
        getPresenter().getCode(zip_code, phone);
        mTvCountTimeView.onStart();
        isSendCode = true;
    }

    @Override
    public void onLoadSuccess(Response response) {
        // Only a 200 response with a CodeBean body shows its message; other 200 bodies are
        // ignored, and non-200 responses go to ErrorBean.ShowError.
        if (response.code() == 200) {
            if (response.body() instanceof CodeBean) {
                CodeBean codeBean = (CodeBean) response.body();
                ShowToast(codeBean.getMessage());
            }
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String errorMsg) {
    }

    /**
     * Dispatches on the view id. The delete icon clears the phone field, and the next button
     * checks that phone and code are non-empty before starting ChangePasswordActivity.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_forget_del:
                mEdPhone.setText("");
                break;
            case R.id.tv_forget_next:
                String phone = mEdPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ShowToast("请输入手机号");
                    return;
                }
                String code = mEdCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ShowToast("请输入验证码");
                    return;
                }
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                // area is passed as it stands, which is null if it was never set by the cache, the
                // picker or a code request.
                intent.putExtra("zip_code", area);
                intent.putExtra("phone", phone);
                intent.putExtra("code", code);
                intent.putExtra("isForget", isForget);
                startActivity(intent);
                break;
        }
    }
}
