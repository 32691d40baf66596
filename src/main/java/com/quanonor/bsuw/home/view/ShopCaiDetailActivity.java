package com.quanonor.bsuw.home.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.model.ShopCaiDetailBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.ImageUtils;

import retrofit2.Response;

/**
 * 菜品详情（点赞）
 */
@CreatePresenter(ShopsPresenter.class)
public class ShopCaiDetailActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {
    private ImageView ivCai, ivCaiZan;
    private TextView tvCai, tvMiaoshu, tvGoodCount, tvShopName;
    private String cai_id;
    private ShopCaiDetailBean.Data cai;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_shop_cai_detail;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).fitsSystemWindows(true).init();
        ((TextView) $(R.id.tv_title)).setText("菜品详情");
        ivCai = $(R.id.iv_cai);
        ivCaiZan = $(R.id.iv_cai_zan);
        tvCai = $(R.id.tv_cai);
        tvMiaoshu = $(R.id.tv_miaoshu);
        tvGoodCount = $(R.id.tv_good_count);
        tvShopName = $(R.id.tv_shop_name);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        cai_id = getIntent().getStringExtra("cai_id");
        initToken();
        getPresenter().getShopCaiPinDetails("Bearer " + userToken.getAccess_token(), cai_id);
        $(R.id.ll_good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cai == null) {
                    return;
                }
                if (!cai.isIs_vote()) {
                    getPresenter().ShopCaiPinLike("Bearer " + userToken.getAccess_token(), cai_id);
                } else {
                    ShowToast("你已经点过赞了");
                }
            }
        });
    }

    private void show() {
        tvCai.setText(cai.getTitle());
        tvMiaoshu.setText(cai.getDescription());
        tvGoodCount.setText(cai.getGood_count() + "");
        tvShopName.setText(cai.getMerchant().getShop_name());
        ivCaiZan.setImageResource(cai.isIs_vote() ? R.mipmap.likenew : R.mipmap.like);
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            if (response.body() instanceof ShopCaiDetailBean) {
                cai = ((ShopCaiDetailBean) response.body()).getData();
                ImageUtils.LoadImage(ivCai, cai.getImg());
                show();
            }
        } else if (response.code() == 204) {
            ShowToast("点赞成功");
            cai.setGood_count(cai.getGood_count() + 1);
            cai.setIs_vote(true);
            show();
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {

    }
}
