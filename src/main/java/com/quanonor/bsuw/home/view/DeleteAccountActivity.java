/*
 * Lets the user request deletion of their account or withdraw a pending request. On start it asks
 * the presenter for the current deletion status; the single button then sends either deleteAccount
 * or cancelDeleteAccount depending on isLogout. Every reply comes back through onLoadSuccess,
 * which tells the three requests apart by the class of the response body and updates the button
 * text, its background, the stop-date notice and isLogout to match.
 */
package com.quanonor.bsuw.home.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.model.DeleteAccountBean;
import com.quanonor.bsuw.home.presenter.UserPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.TimeSwichUtils;

import retrofit2.Response;

@CreatePresenter(UserPresenter.class)
public class DeleteAccountActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {

    private TextView title;
    private Button mBtnDeleteAccount;
    private TextView tvPro;
    /**
     * True while a deletion is pending; it decides which request the button sends.
     */
    private boolean isLogout = false;
    private LoginBean loginBean;

    @Override
    public void initView() {
        title=$(R.id.title);
        mBtnDeleteAccount = $(R.id.btn_delete_account);
        tvPro = $(R.id.tv_pro);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        title.setText("注销账号");
        setListener();
        // Status query; its ProBean reply sets the button's starting state.
        getPresenter().getDeleteAccountPro("Bearer "+loginBean.getToken());
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_delete_account;
    }

    private void setListener() {
        mBtnDeleteAccount.setOnClickListener(view -> {
            if (isLogout){
                getPresenter().cancelDeleteAccount("Bearer "+loginBean.getToken());
            }else {
                getPresenter().deleteAccount("Bearer " + loginBean.getToken());
            }
        });
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code()==200){
            // A DeleteAccountBean body answers deleteAccount; the notice shows the stop date taken
            // from data's clean_time, formatted by TimeSwichUtils.
            if (response.body() instanceof DeleteAccountBean) {
                ShowToast(((DeleteAccountBean) response.body()).getMessage());
                mBtnDeleteAccount.setText("恢复帐号");
                mBtnDeleteAccount.setBackgroundResource(R.drawable.change_userinfo_selected);
                tvPro.setVisibility(View.VISIBLE);
                tvPro.setText("您的蓝海账号将于"+ TimeSwichUtils.getTime(((DeleteAccountBean) response.body()).getData().getClean_time())+"停用");
                isLogout=true;
            }else if(response.body() instanceof DeleteAccountBean.ProBean){
                // Only state 3 is treated as a pending deletion; any other state leaves the
                // default button and isLogout false.
                if (((DeleteAccountBean.ProBean) response.body()).getState()==3){
                    tvPro.setVisibility(View.VISIBLE);
                    tvPro.setText("您的蓝海账号将于"+TimeSwichUtils.getTime(((DeleteAccountBean.ProBean) response.body()).getClean_time())+"停用");
                    mBtnDeleteAccount.setText("恢复帐号");
                    mBtnDeleteAccount.setBackgroundResource(R.drawable.change_userinfo_selected);
                    isLogout=true;
                }
            }else if (response.body() instanceof DeleteAccountBean.CancelBean){
                ShowToast(((DeleteAccountBean.CancelBean) response.body()).getMessage());
                mBtnDeleteAccount.setText("注销蓝海帐号");
                mBtnDeleteAccount.setBackgroundResource(R.drawable.set_btn_circle);
                tvPro.setText("");
                tvPro.setVisibility(View.GONE);
                isLogout=false;
            }
        }else {
            // On any non-200 code the UI and isLogout are left unchanged.
            ErrorBean.ShowError(response,this);
        }

    }

    @Override
    public void onLoadFail(String error) {

    }
}
