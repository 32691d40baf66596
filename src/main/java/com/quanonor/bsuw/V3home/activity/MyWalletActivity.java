/*
 * Shows the wallet balance and the latest bills, with links to bill details, the full bill list,
 * the card bag and withdrawal. initData starts two independent requests: the balance through
 * UserPresenter, answered in onLoadSuccess, and the bill list straight through ApiFactoryV3,
 * answered in its own lambda. Either reply may arrive first, and each refreshes the cached access
 * token from an authorization header before using its body.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.MoneyBillAdapter;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.MoneyBean;
import com.quanonor.bsuw.V3model.MoneyBillBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.view.VIPCardBagActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(UserPresenter.class)
public class MyWalletActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {

    private TextView tvMoney;
    private TextView tvSure;
    private TextView tvCard;
    private RecyclerView rvBill;
    private MoneyBillAdapter adapter;
    /**
     * Same list object handed to the adapter; bills are added here and the adapter is told to
     * redraw, so item positions index straight into it.
     */
    private List<MoneyBillBean.DataBean> list;
    private MoneyBillBean billBean;
    private TextView tvMoreBill;

    /**
     * Stays null until the balance reply succeeds; it is also what the withdraw screen receives.
     */
    private MoneyBean moneyBean;


    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("钱包");

        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        tvCard = (TextView) findViewById(R.id.tv_card);
        rvBill = (RecyclerView) findViewById(R.id.rv_bill);
        tvMoreBill = (TextView) findViewById(R.id.tv_more_bill);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        list = new ArrayList<>();
        adapter = new MoneyBillAdapter(R.layout.money_bill_item, list, false);
        rvBill.setLayoutManager(new LinearLayoutManager(this));
        rvBill.setAdapter(adapter);

        // Called after the adapter is created because it registers the item click listener on that
        // adapter.
        setListener();


        getPresenter().getMoneyShow(userToken.getToken_type() + " " + userToken.getAccess_token());

        // Loads bills directly with the fixed arguments null, 1 and 10 instead of through the
        // presenter, so the reply is handled in the lambda below rather than in onLoadSuccess.
        ApiFactoryV3.getwApi().getMoneyBill(userToken.getToken_type() + " " + userToken.getAccess_token(), null, 1, 10)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                    if (response.headers().get("authorization") != null) {
                        userToken.setAccess_token(response.headers().get("authorization").substring(7));
                        CacheUtils.getInstance().saveCache("userToken", userToken);
                    }
                    if (response.code() == 200) {
                        billBean = response.body();
                        // Adds to, rather than replaces, the shared list the adapter draws from.
                        list.addAll(billBean.getData());
                        adapter.notifyDataSetChanged();
                    }else {
                        hideProgreesDialog();
                        ErrorBean.ShowError(response,MyWalletActivity.this);
                    }
                }, e -> {});
    }

    private void setListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(MyWalletActivity.this, BillDetailsActivity.class);
                // The clicked position indexes the shared list directly, which holds because no
                // header is added to this adapter; the bill is passed as a Serializable extra.
                intent.putExtra("billDetails", (Serializable) list.get(position));
                startActivity(intent);
            }
        });

        tvMoreBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyWalletActivity.this, MoneyMoreBillActivity.class);
                startActivity(intent);
            }
        });

        tvCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyWalletActivity.this, VIPCardBagActivity.class);
                startActivity(intent);
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyWalletActivity.this, WithdrawActivity.class);
                // If tapped before the balance reply succeeds, moneyBean is still null and the
                // extra carries null.
                intent.putExtra("moneyBean", moneyBean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {
            // The balance is the only request this activity sends through the presenter, so a 200
            // body is cast straight to MoneyBean.
            moneyBean = (MoneyBean) response.body();
            tvMoney.setText(moneyBean.getData().getAmount());
        }else {
            hideProgreesDialog();
            ErrorBean.ShowError(response,this);
        }
    }

    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_my_wallet;
    }
}
