package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.VipJiFenAdapter;
import com.quanonor.bsuw.home.model.JiFenListBean;
import com.quanonor.bsuw.home.model.VipCardListBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 会员卡详情：积分、余额及其明细，积分兑换优惠券
 */
@CreatePresenter(ShopsPresenter.class)
public class VIPDetailsActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response>, View.OnClickListener {
    private ImageView civShopIcon, ivVipCard;
    private TextView tvShopName, tvLevel, tvCardNo, tvCredit, tvBalance;
    private TextView tvCreditList, tvBalanceList, tvExchange;
    private RecyclerView rvList;
    private VipJiFenAdapter adapter;
    private List<JiFenListBean.Data> list;
    private String card_no, merchant_id;
    private boolean showBalance;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_vip_details;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        ((TextView) $(R.id.tv_title)).setText("会员卡详情");
        civShopIcon = $(R.id.civ_shop_icon);
        ivVipCard = $(R.id.iv_vip_card);
        tvShopName = $(R.id.tv_shop_name);
        tvLevel = $(R.id.tv_level);
        tvCardNo = $(R.id.tv_card_no);
        tvCredit = $(R.id.tv_credit);
        tvBalance = $(R.id.tv_balance);
        tvCreditList = $(R.id.tv_credit_list);
        tvBalanceList = $(R.id.tv_balance_list);
        tvExchange = $(R.id.tv_exchange);
        rvList = $(R.id.rv_list);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        card_no = getIntent().getStringExtra("card_no");
        initToken();
        list = new ArrayList<>();
        adapter = new VipJiFenAdapter(R.layout.vip_jifen_item, list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        tvCreditList.setOnClickListener(this);
        tvBalanceList.setOnClickListener(this);
        tvExchange.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //积分兑换回来后刷新
        getPresenter().getVipDetail("Bearer " + userToken.getAccess_token(), card_no);
        loadList();
    }

    private void loadList() {
        tvCreditList.setTypeface(showBalance ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        tvBalanceList.setTypeface(showBalance ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (showBalance) {
            getPresenter().getBalanceList("Bearer " + userToken.getAccess_token(), card_no, "20", "1");
        } else {
            getPresenter().getJiFenList("Bearer " + userToken.getAccess_token(), card_no, "20", "1");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_exchange) {
            if (merchant_id == null) {
                return;
            }
            Intent intent = new Intent(this, JiFenExChangeActivity.class);
            intent.putExtra("card_no", card_no);
            intent.putExtra("merchant_id", merchant_id);
            startActivity(intent);
        } else {
            showBalance = id == R.id.tv_balance_list;
            loadList();
        }
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            if (response.body() instanceof VipCardListBean.VipDetailBean) {
                VipCardListBean.Data data = ((VipCardListBean.VipDetailBean) response.body()).getData();
                merchant_id = data.getCard().getMerchant().getMerchant_id();
                tvShopName.setText(data.getCard().getMerchant().getShop_name());
                tvLevel.setText(data.getLevel());
                tvCardNo.setText(data.getCard_no());
                tvCredit.setText(data.getCredit());
                tvBalance.setText(data.getBalance());
                ImageUtils.LoadImage(civShopIcon, data.getCard().getMerchant().getShop_logo().getUrl());
                ImageUtils.LoadImage(ivVipCard, data.getCard().getImg());
            } else if (response.body() instanceof JiFenListBean) {
                list.clear();
                list.addAll(((JiFenListBean) response.body()).getData());
                adapter.notifyDataSetChanged();
            }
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
