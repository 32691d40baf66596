/*
 * Sends a free-text message to the server as help feedback, or as a business inquiry when the
 * starting Intent carries the String extra type "BTalk", which changes only the title and the
 * hint. The submit button rejects empty text; otherwise it shows a progress dialog and calls
 * setFeedBack. onLoadSuccess or onLoadFail hides the dialog and reports the result, clearing the
 * input after HTTP 200.
 */
package com.quanonor.bsuw.home.view;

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
import com.quanonor.bsuw.home.model.CollectResultsBean;
import com.quanonor.bsuw.home.presenter.FriendsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;

import retrofit2.Response;

@CreatePresenter(FriendsPresenter.class)
public class FeedbackActivity extends BaseActivity<IBaseView, FriendsPresenter> implements IBaseView<Response<CollectResultsBean>> {

    private EditText mEtFeedContent;
    private Button mBtnFeedSubmit;
    private LoginBean loginBean;
    private TextView mTvTitle;
    private String type;

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).fitsSystemWindows(true).init();
        mTvTitle = $(R.id.title);
        mEtFeedContent = $(R.id.et_feed_content);
        mBtnFeedSubmit = $(R.id.btn_feed_submit);
        mTvTitle.setText("帮助与反馈");
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_feed_back2;
    }


    /**
     * Has the public void (View) form that an XML android:onClick handler needs; it passes type as
     * an int extra, unlike the String extra this activity reads.
     */
    public void onClick(View view){
       Intent intent= new Intent(this, ReadAssetsTxtActivity.class);
       intent.putExtra("type",1);
       startActivity(intent);
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        // Without the extra, the help and feedback title set in initView stays.
        if (type!=null){
            if (type.equals("BTalk")){
                mTvTitle.setText("商务洽谈");
                mEtFeedContent.setHint("请输入您的商务意向......");
            }
        }
        mBtnFeedSubmit.setOnClickListener(view -> {
            // TextUtils.isEmpty only rejects zero-length text, so input made of spaces is still
            // submitted.
            if (TextUtils.isEmpty(mEtFeedContent.getText().toString())) {
                ShowToast("请填写内容再提交");
            } else {
                showProgreesDialog("提交中...");
                getPresenter().setFeedBack(loginBean.getToken(), mEtFeedContent.getText().toString());
            }
        });

    }

    @Override
    public void onLoadSuccess(Response<CollectResultsBean> response) {
        hideProgreesDialog();
       if (response.code()==200){
           ShowToast("提交成功");
           // The input is cleared only on success, so after an error the user can resend the same
           // text.
           mEtFeedContent.setText("");
       }else {
           ErrorBean.ShowError(response,this);
       }

    }

    @Override
    public void onLoadFail(String error) {
        hideProgreesDialog();
        // The error string from the presenter is shown to the user as it is.
        ShowToast(error);
    }
}
