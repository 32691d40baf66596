/*
 * Shows the points balance passed in by the caller and hosts two swipeable tabs, one for point
 * history and one for exchange history. Both tabs are IntegrateExchangeFragment instances, told
 * apart by the constructor argument: null for the first and "1" for the second. A button opens
 * IntegrateExchangeActivity. The presenter callbacks are empty because this screen makes no
 * requests of its own.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.TabLayoutAdapter;
import com.quanonor.bsuw.V3home.fragment.IntegrateExchangeFragment;
import com.quanonor.bsuw.V3home.presenter.IntegratePresenter;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(IntegratePresenter.class)
public class IntegrateDetailActivity extends BaseActivity<IBaseView, IntegratePresenter> implements IBaseView<Response> {

    private TabLayout tlCollect;
    private ViewPager vpDetail;
    private int point;
    private TextView tvIntegrate;
    private TextView tvExchange;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_integrate_detail;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarView(R.id.top_view)
                .init();
        tlCollect = (TabLayout) findViewById(R.id.tl_collect);
        vpDetail = (ViewPager) findViewById(R.id.vp_detail);
        tvIntegrate = (TextView) findViewById(R.id.tv_integrate);
        tvExchange = (TextView) findViewById(R.id.tv_exchange);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The balance comes only from the intent extra "point" and is 0 when the extra is missing.
        point = getIntent().getIntExtra("point", 0);
        tvIntegrate.setText("" + point);
        List<Fragment> fragments = new ArrayList<>();
        List<String> TabList = new ArrayList<>();
        TabList.add("积分明细");
        TabList.add("兑换明细");
        // Fragments and titles are matched by index, so both lists must be kept in the same order.
        IntegrateExchangeFragment integrateListFragment = new IntegrateExchangeFragment(null);
        IntegrateExchangeFragment exchangeListFragment = new IntegrateExchangeFragment("1");
        fragments.add(integrateListFragment);
        fragments.add(exchangeListFragment);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible tab, and
        // setupWithViewPager takes the tab titles from this adapter.
        TabLayoutAdapter topTabAdapter = new TabLayoutAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments, TabList);
        vpDetail.setAdapter(topTabAdapter);
        tlCollect.setupWithViewPager(vpDetail);
        tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntegrateDetailActivity.this, IntegrateExchangeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLoadSuccess(Response bean) {

    }

    @Override
    public void onLoadFail(String msg) {

    }
}
