/*
 * Lets the user type a free-text message and post it to the server as a multipart form. initData
 * wires the submit button, which rejects empty text with a toast and otherwise sends the text in a
 * form part named body, with the cached authorization string. onLoadSuccess first stores any
 * refreshed access token from the response header. It then closes the screen on status 201 or
 * shows the server error.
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
 * 商务洽谈页面
 */
@CreatePresenter(UserPresenter.class)
public class BusinessTalkActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {
    private EditText etFeedContent;
    private LinearLayout llCommit;
    private TextView Title;
    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        Title = (TextView) findViewById(R.id.tv_title);
        Title.setText("商务洽谈");
        llCommit=(LinearLayout) findViewById(R.id.ll_commit);
        etFeedContent=(EditText) findViewById(R.id.et_feed_content);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_business_talk;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Loads userToken, which the submit handler reads each time it builds the authorization
        // string.
        initToken();

        llCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected; whitespace-only text passes and is sent.
                if (TextUtils.isEmpty(etFeedContent.getText().toString())){
                    ShowToast("请输入内容");
                    return;
                }
                MultipartBody.Builder multipartBody=new MultipartBody.Builder().setType(MultipartBody.FORM);
                multipartBody.addFormDataPart("body",etFeedContent.getText().toString());
                getPresenter().BusTalk(userToken.getToken_type()+" "+userToken.getAccess_token(),multipartBody.build());
            }
        });
    }

    @Override
    public void onLoadSuccess(Response result) {
        // When the reply carries an authorization header, its first seven characters are dropped
        // and the rest replaces the access token, which is then cached under userToken so later
        // requests use it.
        if (result.headers().get("authorization") != null) {
            userToken.setAccess_token(result.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // 201 is the only success code here; finish closes this screen and returns the user to the
        // previous one.
        if (result.code()==201){
            ShowToast("发送成功");
            finish();
        }else {
            ErrorBean.ShowError(result,this);
        }
    }

    @Override
    public void onLoadFail(String error) {

    }
}
