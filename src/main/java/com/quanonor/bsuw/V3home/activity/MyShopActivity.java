/*
 * Shows the user's shop name, logo and review status, and opens EnterApplyForActivity when the
 * shop row is tapped. initData requests the status through ShopsPresenter, and onLoadSuccess
 * refreshes the cached token from the reply header, then fills the views from a ShopStatusBean
 * body or shows the error for a non-200 code.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.ShopStatusBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.home.view.EnterApplyForActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;

import retrofit2.Response;

/**
 * @description 我的店铺
 */
@CreatePresenter(ShopsPresenter.class)
public class MyShopActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {
    private TextView Title;
    private TextView tvStatus;
    private TextView shopName;
    private ImageView shopLogo;
    private RelativeLayout rlShop;
    private ShopStatusBean shopStatusBean;
    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
        Title = findViewById(R.id.tv_title);
        Title.setText("我的店铺");
        tvStatus = findViewById(R.id.tv_status);
        shopName = findViewById(R.id.shop_name);
        shopLogo = findViewById(R.id.shop_logo);
        rlShop = findViewById(R.id.rl_shop);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        //获取店铺状态
        getPresenter().getShopStatus(userToken.getToken_type() + " " + userToken.getAccess_token());

        // Tapping the shop row opens the entry application screen with isChange set to true.
        rlShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到入驻申请
                Intent intent = new Intent(MyShopActivity.this,EnterApplyForActivity.class);
                intent.putExtra("isChange",true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLoadSuccess(Response response) {
        // A returned authorization header, minus its first seven characters, replaces the access
        // token, which is then cached under the userToken key.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }

        if (response.code() == 200) {
            // Only a ShopStatusBean body updates the views; a 200 reply with any other body type
            // changes nothing.
            if (response.body() instanceof ShopStatusBean) {
                shopStatusBean = (ShopStatusBean) response.body();

                shopName.setText(shopStatusBean.getData().getName());
                // The logo URL is read through getLogo(), so a status reply is expected to include
                // a logo object.
                ImageUtils.LoadImage(shopLogo,shopStatusBean.getData().getLogo().getUrl());

                // Maps status codes to labels: 2 shows approved, 3 shows failed review, 5 shows
                // online; any other value leaves tvStatus unchanged.
                if (shopStatusBean.getData().getStatus() == 2) {
                    //审核通过
                    tvStatus.setText("审核通过");
                } else if (shopStatusBean.getData().getStatus() == 3) {
                    //审核驳回
                    tvStatus.setText("审核失败");
                } else if (shopStatusBean.getData().getStatus() == 5) {
                    //已上线
                    tvStatus.setText("已经上线");
                }
            }
        } else {
            // Non-200 replies go to ErrorBean.ShowError and leave the shop views as they were.
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_my_shop;
    }
}
