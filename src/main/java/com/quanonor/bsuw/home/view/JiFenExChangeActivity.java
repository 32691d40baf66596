/*
 * Shows the coupons one merchant offers in exchange for points and lets the user exchange points
 * for one of them. initData reads card_no and merchant_id from the launching Intent, builds the
 * list with a footer, asks ShopsPresenter for the merchant's exchangeable coupons and then
 * attaches the click listener. Responses arrive in onLoadSuccess and are told apart by body type:
 * a ShopQuanBean fills the list and the points balance, and a GetYouHuiQuanBean reports the
 * outcome of an exchange.
 */
package com.quanonor.bsuw.home.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.JiFenExchangeQuanAdapter;
import com.quanonor.bsuw.home.model.GetYouHuiQuanBean;
import com.quanonor.bsuw.home.model.ShopQuanBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(ShopsPresenter.class)
public class JiFenExChangeActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {

    private TextView Title;
    private String merchant_id,card_no;
    private RecyclerView rvJifenQuan;
    private TextView tvJifen;
    /**
     * Backs the adapter; responses are appended and the list is never cleared, so each coupon list
     * response adds to the rows already shown.
     */
    private List<ShopQuanBean.Data> list;
    private JiFenExchangeQuanAdapter adapter;


    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.main)
                .fitsSystemWindows(true)
                .init();
        Title=$(R.id.title);
        tvJifen=$(R.id.tv_jifen);
        rvJifenQuan=$(R.id.rv_jifen_quan);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        card_no=getIntent().getStringExtra("card_no");
        merchant_id=getIntent().getStringExtra("merchant_id");

        // Loads userToken, which the request below and the exchange requests need for their Bearer
        // header.
        initToken();
        Title.setText("积分兑换");

        list = new ArrayList<>();
        View inflate = LayoutInflater.from(this).inflate(R.layout.exchange_quan_list_foot, null);
        adapter = new JiFenExchangeQuanAdapter(R.layout.shop_details_quan_item,list);
        adapter.addFooterView(inflate);
        rvJifenQuan.setLayoutManager(new LinearLayoutManager(this));
        rvJifenQuan.setAdapter(adapter);

        //网络请求
        getPresenter().getJiFenExchange("Bearer "+userToken.getAccess_token(),"",merchant_id);

        setListener();
    }

    private void setListener() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Compares the balance shown in tvJifen, which is set from the coupon response's
                // meta amount, with the coupon's amount: with 80 shown and a price of 100 only a
                // toast appears, while with 120 shown the exchange request for that coupon id is
                // sent.
                if (Integer.parseInt(tvJifen.getText().toString()) < Integer.parseInt(list.get(position).getAmount())) {
                    ShowToast("积分不足");
                } else {
                    getPresenter().getYouHuiQuan("Bearer " + userToken.getAccess_token(), merchant_id, list.get(position).getId());
                }
            }
        });
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_ji_fen_ex_change;
    }

    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    public void onLoadSuccess(Response response) {
        // Any status other than 200 goes to ErrorBean.ShowError, including other success codes
        // such as 201.
        if (response.code() == 200){
            if (response.body() instanceof ShopQuanBean){
                ShopQuanBean shopQuanBean = (ShopQuanBean) response.body();
                list.addAll(shopQuanBean.getData());
                tvJifen.setText(shopQuanBean.getMeta().getAmount());
                adapter.notifyDataSetChanged();
            }else if (response.body() instanceof GetYouHuiQuanBean){
                GetYouHuiQuanBean youHuiQuanBean = (GetYouHuiQuanBean) response.body();
                ShowToast(youHuiQuanBean.getMessage());
            }
        }else {
            ErrorBean.ShowError(response,JiFenExChangeActivity.this);
        }
    }
}
