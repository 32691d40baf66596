/*
 * Sends an SMS code to the account's phone and submits that code to request account deletion. A
 * single CountTimeView serves as both the send button and the countdown. A successful send starts
 * the countdown and sets isSendCode, which blocks further sends until the countdown's onFinish
 * clears it. ApiType records which request was sent last, because both replies arrive in the same
 * onLoadSuccess. When the deletion request returns 201, the screen sets RESULT_OK and finishes,
 * which tells the caller to reload the deletion plan.
 */
package com.quanonor.bsuw.V3home.mineActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.view.CountTimeView;

import okhttp3.FormBody;
import okhttp3.MultipartBody;

import retrofit2.Response;

/**
 * 账号注销时的短信验证页面
 */

@CreatePresenter(UserPresenter.class)
public class DeleteUserVerifyActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {
    private CountTimeView getCode;
    private TextView tvPhone;
    private String phone;
    private FrameLayout flDeleteCommit;
    private EditText etCode;
    /**
     * Set to Sms or Cancel just before each request; while it is still empty, a 201 reply matches
     * neither branch and does nothing.
     */
    private String ApiType = "";
    /**
     * True from a successful send until the countdown finishes; while it is true, taps on getCode
     * send nothing.
     */
    private boolean isSendCode;

    @Override
    public void initView() {
        // 状态栏着色问题
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();

        TextView Title = (TextView) findViewById(R.id.tv_title);
        Title.setText("身份验证");

        etCode = (EditText) findViewById(R.id.et_code);
        getCode = (CountTimeView) findViewById(R.id.get_code);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        flDeleteCommit = (FrameLayout) findViewById(R.id.fl_delete_commit);

        // The view is selected while a code can be requested; onLoadSuccess clears the selection
        // when counting starts and onFinish sets it again.
        getCode.isAllowRun(true);
        getCode.setTotaltime(60000);
        getCode.setSelected(true);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_delete_user_verify;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            // 隐藏第 4 到 7 位
            String phoneStr = phone.substring(0, 3) + "****" + phone.substring(7);
            tvPhone.setText(phoneStr);
        }

        // 获取短信
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSendCode) {
                    ApiType = "Sms";
                    MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    // The multipart form carries a debug field with the string true and the mobile
                    // number from the intent.
                    multipartBody.addFormDataPart("debug", String.valueOf(true));
                    multipartBody.addFormDataPart("mobile", phone);
                    getPresenter().getSms(userToken.getToken_type() + " " + userToken.getAccess_token(), multipartBody.build());
                }
            }
        });

        //监听读秒是否完成
        getCode.onDownTime(new CountTimeView.onDownTime() {
            @Override
            public void onFinish() {
                // Restores the idle look and allows sending again once the countdown ends.
                getCode.setSelected(true);
                isSendCode = false;
            }

            @Override
            public void onDown() {
            }
        });

        // 注销
        flDeleteCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etCode.getText().toString())){
                    ShowToast("请填写短信验证码");
                    return;
                }
                ApiType = "Cancel";
                // Sent as a URL-encoded form with a single sms field, unlike the multipart SMS
                // request.
                FormBody formBody = new FormBody.Builder().add("sms", etCode.getText().toString()).build();
                getPresenter().Cancel(userToken.getToken_type() + " " + userToken.getAccess_token(),formBody);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the countdown's timer after the base class teardown.
        getCode.clearTimer();
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // Both requests report success with 201, and ApiType picks the branch. Any other code
        // shows the server error and leaves the countdown and isSendCode as they were.
        if (response.code() == 201) {
            if (ApiType.equals("Sms")) {
                getCode.setSelected(false);
                getCode.onStart();
                isSendCode = true;
                ShowToast("短信已发送");
            }else if (ApiType.equals("Cancel")){
                ShowToast("提交成功");
                // RESULT_OK is what DeleteUserActivity checks, together with request code 9,
                // before it reloads the plan.
                setResult(RESULT_OK);
                finish();
            }
        }else {
            ErrorBean.ShowError(response,this);
        }
    }

    @Override
    public void onLoadFail(String error) {

    }
}
