/*
 * Lets the user exchange points for money by choosing one preset amount from a grid. initData
 * loads the balance and options with getIntegrateYue; a grid tap records the chosen item's point
 * value; the exchange button sends that value through IntegrateExYuE. Both requests report to
 * onLoadSuccess, which tells them apart by body type: a balance body rebuilds the grid, and an
 * exchange body shows success and reloads the balance.
 */
package com.quanonor.bsuw.V3home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.IntegrateExchangeAdapter;
import com.quanonor.bsuw.V3home.presenter.IntegratePresenter;
import com.quanonor.bsuw.V3model.IntegrateYuEBean;
import com.quanonor.bsuw.V3model.TokenTaskAwardBean;
import com.quanonor.bsuw.V3util.ScreenSizeUtils;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(IntegratePresenter.class)
public class IntegrateExchangeActivity extends BaseActivity<IBaseView, IntegratePresenter> implements IBaseView<Response> {

    private MyGridView mgvExc;
    private TextView tvIntegrate;
    private IntegrateExchangeAdapter adapter;
    private List<IntegrateYuEBean.ExInfoBean> list;
    private FrameLayout flExchange;
    /**
     * Full authorization value, token type plus access token, built once in initData and reused
     * for every request.
     */
    private String token;
    /**
     * Point value of the selected option; it stays null until a grid item is tapped, which blocks
     * the exchange.
     */
    private String point;
    private IntegrateYuEBean yuEbean;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_integrate_exchange;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        ((TextView) findViewById(R.id.tv_title)).setText("兑换");
        mgvExc = (MyGridView) findViewById(R.id.mgv_exc);
        tvIntegrate = (TextView) findViewById(R.id.tv_integrate);
        flExchange = (FrameLayout) findViewById(R.id.fl_exchange);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        token = userToken.getToken_type() + " " + userToken.getAccess_token();
        list = new ArrayList<>();
        adapter = new IntegrateExchangeAdapter(list, ScreenSizeUtils.getInstance(IntegrateExchangeActivity.this).getScreenWidth());
        mgvExc.setAdapter(adapter);
        setListener();
        getPresenter().getIntegrateYue(token, "tomoney");
    }

    private void setListener() {
        adapter.setOnChoiceListener(new IntegrateExchangeAdapter.OnChoiceListener() {
            @Override
            public void ChoiceItem(int position) {
                // The adapter is refreshed so the grid redraws its selection state before the
                // chosen item's point value is stored.
                adapter.notifyDataSetChanged();
                point = list.get(position).getPoint();
            }
        });

        flExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (point != null) {
                    showProgreesDialog("兑换中");
                    getPresenter().IntegrateExYuE(token, point);
                } else
                    ShowToast("请选择兑换金额");
            }
        });
    }

    @Override
    public void onLoadSuccess(Response resp) {
        if (resp.headers().get("authorization") != null) {
            userToken.setAccess_token(resp.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // Runs for every response, including the first balance load, which shows no dialog.
        hideProgreesDialog();
        if (resp.code() == 200) {
            if (resp.body() instanceof IntegrateYuEBean) {
                yuEbean = (IntegrateYuEBean) resp.body();
                // Points are converted at 100 per unit and rounded half-up to two decimals; for
                // example 1234 points shows as "1234=12.34元".
                double money = new BigDecimal(yuEbean.getData().getPoint() / 100f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                tvIntegrate.setText(yuEbean.getData().getPoint() +
                        "=" + money + "元");
                list.clear();
                // First-time options go before the regular ones, and only while the server's
                // first-exchange flag is set.
                if (yuEbean.getData().getTomoney().isTo_money_first())
                    list.addAll(yuEbean.getData().getTomoney().getTo_money_setiing().getFirst());
                list.addAll(yuEbean.getData().getTomoney().getTo_money_setiing().getLater());
                adapter.notifyDataSetChanged();
            } else if (resp.body() instanceof TokenTaskAwardBean) {
                ShowToast("兑换成功");
                // Reloading the balance rebuilds the grid, so the shown balance and options
                // reflect the completed exchange.
                getPresenter().getIntegrateYue(token, "tomoney");
            }
        } else {
            ErrorBean.ShowError(resp, IntegrateExchangeActivity.this);
        }
    }

    @Override
    public void onLoadFail(String msg) {
        hideProgreesDialog();
        ShowToast("出现了点问题");

    }
}
