/*
 * Shows the wallet's income and expense bills as two MoneyBillFragment pages in a ViewPager, under
 * two tappable headers. A tap sets the page, and a swipe updates the headers through
 * onPageSelected. Both paths call resetChoice first, then bold the selected header's text and show
 * its indicator. The first header is selected at startup, matching the pager's first page.
 */
package com.quanonor.bsuw.V3home.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.TabLayoutAdapter;
import com.quanonor.bsuw.V3home.fragment.MoneyBillFragment;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

import java.util.ArrayList;
import java.util.List;

public class MoneyMoreBillActivity extends BaseActivity implements IBaseView, View.OnClickListener {
    /**
     * Each header is a layout, a label and an indicator image, paired by In/Out.
     */
    private RelativeLayout rlIn, rlOut;
    private TextView tvIn, tvOut;
    private ImageView ivIn, ivOut;
    private ViewPager vpBill;

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        TextView title = findViewById(R.id.tv_title);
        title.setText("钱包");
        rlIn = findViewById(R.id.rl_in);
        rlOut = findViewById(R.id.rl_out);
        tvIn = findViewById(R.id.tv_in);
        tvOut = findViewById(R.id.tv_out);
        ivIn = findViewById(R.id.iv_in);
        ivOut = findViewById(R.id.iv_out);
        vpBill = findViewById(R.id.vp_bill);
        rlIn.setOnClickListener(this);
        rlOut.setOnClickListener(this);
        // The income header starts selected because the pager opens on page 0.
        resetChoice();
        ivIn.setVisibility(View.VISIBLE);
        tvIn.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The "In"/"Out" argument tells each fragment which bills to show.
        Fragment MoneyInBillFragment = new MoneyBillFragment("In");
        Fragment MoneyOutBillFragment = new MoneyBillFragment("Out");

        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        titleList.add("收入");
        titleList.add("支出");
        fragmentList.add(MoneyInBillFragment);
        fragmentList.add(MoneyOutBillFragment);
        // Fragments and titles share one order: 0 is income and 1 is expense, matching onClick and
        // onPageSelected. Only the visible fragment is resumed.
        TabLayoutAdapter tabLayoutAdapter = new TabLayoutAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragmentList, titleList);
        vpBill.setAdapter(tabLayoutAdapter);
        setListener();
    }

    private void setListener() {
        vpBill.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the header highlight in step with the page.
                resetChoice();
                switch (position) {
                    case 0:
                        ivIn.setVisibility(View.VISIBLE);
                        tvIn.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 1:
                        ivOut.setVisibility(View.VISIBLE);
                        tvOut.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        resetChoice();
        int id = v.getId();
        if (id == R.id.rl_in) {
            // The highlight is also set here, because selecting the page that is already current
            // does not fire onPageSelected.
            vpBill.setCurrentItem(0);
            ivIn.setVisibility(View.VISIBLE);
            tvIn.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (id == R.id.rl_out) {
            vpBill.setCurrentItem(1);
            ivOut.setVisibility(View.VISIBLE);
            tvOut.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Clears both headers, so only the one the caller marks next stays highlighted.
     */
    private void resetChoice() {
        ivIn.setVisibility(View.GONE);
        tvIn.setTypeface(Typeface.DEFAULT);

        ivOut.setVisibility(View.GONE);
        tvOut.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onLoadSuccess(Object data) {

    }

    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_money_more_bill;
    }
}
