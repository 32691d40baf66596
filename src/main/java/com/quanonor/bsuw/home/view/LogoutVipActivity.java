/*
 * Shows the account deactivation screen and sets only its title; unlike the two coupon screens it
 * carries no CreatePresenter annotation and its code sends no requests.
 */
package com.quanonor.bsuw.home.view;

import android.os.Bundle;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;

import retrofit2.Response;

public class LogoutVipActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {

    private TextView Title;
    @Override
    public void initView() {
        Title=$(R.id.title);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Title.setText("注销账户");
    }


    @Override
    public int getViewLayoutId() {
        return R.layout.activity_logout_vip;
    }

    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    public void onLoadSuccess(Response response) {

    }
}
