package com.quanonor.bsuw.home.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.TabLayoutAdapter;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.fragment.CouponFragment;
import com.quanonor.bsuw.home.fragment.VipCardFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡包：会员卡、优惠券
 */
public class VIPCardBagActivity extends BaseActivity implements IBaseView, View.OnClickListener {
    private TextView tvVipCard, tvCoupon;
    private ViewPager vpCardBag;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_vip_card_bag;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        ((TextView) findViewById(R.id.tv_title)).setText("卡包");
        tvVipCard = findViewById(R.id.tv_vip_card);
        tvCoupon = findViewById(R.id.tv_coupon);
        vpCardBag = findViewById(R.id.vp_card_bag);
        tvVipCard.setOnClickListener(this);
        tvCoupon.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        fragmentList.add(new VipCardFragment());
        fragmentList.add(new CouponFragment());
        titleList.add("会员卡");
        titleList.add("优惠券");
        vpCardBag.setAdapter(new TabLayoutAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragmentList, titleList));
        vpCardBag.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                choose(position);
            }
        });
        choose(0);
    }

    @Override
    public void onClick(View v) {
        vpCardBag.setCurrentItem(v.getId() == R.id.tv_coupon ? 1 : 0);
    }

    private void choose(int position) {
        tvVipCard.setTypeface(position == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        tvCoupon.setTypeface(position == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @Override
    public void onLoadSuccess(Object data) {

    }

    @Override
    public void onLoadFail(String msg) {

    }
}
