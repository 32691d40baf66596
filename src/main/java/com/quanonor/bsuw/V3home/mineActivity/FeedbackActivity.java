/*
 * Collects feedback text and posts it to the server as a multipart form with a single body part.
 * The submit listener set up in initData refuses empty input and otherwise sends the request with
 * the cached token type and access token. onLoadSuccess saves any access token returned in the
 * authorization header. It then confirms on status 201 while the screen stays open, or shows the
 * server error. A failed request shows its error text as a toast.
 */
package com.quanonor.bsuw.V3home.mineActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import okhttp3.MultipartBody;

import retrofit2.Response;

/**
 * 意见反馈页面
 */

@CreatePresenter(UserPresenter.class)
public class FeedbackActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {

    private EditText etFeedContent;
    private LinearLayout llCommit;

    @Override
    public void initView() {
        // 状态栏着色问题
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        TextView Title = (TextView) findViewById(R.id.tv_title);
        Title.setText("意见反馈");

        etFeedContent = (EditText) findViewById(R.id.et_feed_content);
        llCommit = (LinearLayout) findViewById(R.id.ll_commit);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Loads userToken, which the click handler reads on each submit.
        initToken();

        llCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty string is blocked; text made only of spaces passes and is sent.
                if (TextUtils.isEmpty(etFeedContent.getText().toString())){
                    ShowToast("请输入内容");
                    return;
                }

                MultipartBody.Builder multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                multipartBody.addFormDataPart("body", etFeedContent.getText().toString());

                getPresenter().feedBack(userToken.getToken_type()+" "+userToken.getAccess_token(),multipartBody.build());
            }
        });
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onLoadSuccess(Response response) {
        // Drops the header's first seven characters and caches the rest as the new access token
        // before the status is checked, so the token is kept even when the reply is an error.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // On 201 only a toast appears; the text stays in the field and the screen stays open, so
        // another tap sends it again.
        if (response.code()==201){
            ShowToast("发送成功");
        }else {
            ErrorBean.ShowError(response,this);
        }
    }

    @Override
    public void onLoadFail(String error) {
        ShowToast(error);
    }
}
