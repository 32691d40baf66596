/*
 * Shows whether the account has a pending deletion and lets the user either start one or withdraw
 * it. On start it asks the server for the deletion plan, and the reply sets the label of tvDelete.
 * The click listener reads that label to choose between opening the SMS verification screen and
 * sending a restore request. After the verification screen returns RESULT_OK, the plan is fetched
 * again so the label and stop time match the new state. Each successful reply also refreshes the
 * cached access token from its authorization header.
 */
package com.quanonor.bsuw.V3home.mineActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.CancelPlanBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.util.DrawableUtil;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import retrofit2.Response;

/**
 * 账号注销页
 */

@CreatePresenter(UserPresenter.class)
public class DeleteUserActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {
    private LinearLayout llDeleteUser;
    private TextView tvDelete, tvDeleteTime;
    /**
     * Phone number passed in by the caller; it is only forwarded to the verification screen.
     */
    private String phone;

    @Override
    public void initView() {
        // 状态栏着色问题
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();

        TextView Title = (TextView) findViewById(R.id.tv_title);
        Title.setText("注销帐号");

        llDeleteUser = (LinearLayout) findViewById(R.id.ll_delete_user);
        tvDeleteTime = (TextView) findViewById(R.id.tv_delete_time);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // phone is read and initToken runs before setListener and CancelPlan, because the click
        // handler and the request both use them.
        phone = getIntent().getStringExtra("phone");
        initToken();
        setListener();
        getPresenter().CancelPlan(userToken.getToken_type() + " " + userToken.getAccess_token());
    }

    private void setListener() {
        llDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible label doubles as the screen state. The text set for a 204 reply
                // leads here, the text set for a waiting plan leads to the restore branch, and any
                // other text makes the tap do nothing.
                if (tvDelete.getText().toString().equals("同意并注销")) {
                    Intent intent = new Intent(DeleteUserActivity.this, DeleteUserVerifyActivity.class);
                    intent.putExtra("phone", phone);
                    // Request code 9 is the value onActivityResult matches.
                    startActivityForResult(intent, 9);
                } else if (tvDelete.getText().toString().equals("恢复账号")) {
                    // The progress dialog opened here is closed by either onLoadSuccess or
                    // onLoadFail.
                    showProgreesDialog("恢复中");
                    getPresenter().CancelCancel(userToken.getToken_type() + " " + userToken.getAccess_token());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are required; leaving the verify screen without a successful submit gives no
        // RESULT_OK, so the plan is not reloaded.
        if (resultCode == RESULT_OK && requestCode == 9) {
            getPresenter().CancelPlan(userToken.getToken_type() + " " + userToken.getAccess_token());
        }
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // Called for every reply, including CancelPlan replies that never opened a dialog.
        hideProgreesDialog();
        if (response.code() == 200) {
            // 有注销计划
            CancelPlanBean bean = (CancelPlanBean) response.body();
            // A 200 whose status is anything other than wait leaves all views unchanged.
            if (bean.getData().getStatus().equals("wait")) {
                tvDeleteTime.setVisibility(View.VISIBLE);
                tvDeleteTime.setText("您的账号将于" + bean.getData().getClean_time() + "停用");
                // Removes the right-hand drawable so the label reads as the restore action.
                DrawableUtil.setDrawableRightWithIntrinsicBounds((Drawable) null, tvDelete);
                tvDelete.setText("恢复账号");
                tvDelete.setTextColor(Color.parseColor("#3DEF4E"));
            }
        } else if (response.code() == 204) {
            // 没有注销计划
            tvDeleteTime.setVisibility(View.GONE);
            // Restores the left icon and the start-deletion label, undoing the look set for a
            // waiting plan.
            DrawableUtil.setLeftDrawable(this, tvDelete, R.mipmap.delete_user, true);
            tvDelete.setText("同意并注销");
            tvDelete.setTextColor(Color.parseColor("#333333"));
        } else if (response.code() == 404) {
            // 404 不提示

        } else {
            // Only codes other than 200, 204 and 404 reach the shared error display; a 404 changes
            // nothing and shows nothing.
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String error) {
        hideProgreesDialog();
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_delete_user;
    }
}
