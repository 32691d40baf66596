package com.quanonor.bsuw.V3home.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.TabLayoutAdapter;
import com.quanonor.bsuw.V3home.fragment.MyAttentionFragment;
import com.quanonor.bsuw.V3home.fragment.MyFansFragment;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 关注与粉丝：我关注的人、我的粉丝两个列表
 */
public class AttentionAndFansActivity extends BaseActivity implements IBaseView {

    private TextView tvAttention, tvFans;
    private ViewPager vpAttention;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_attention_and_fans;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        ((TextView) findViewById(R.id.tv_title)).setText("关注与粉丝");
        tvAttention = findViewById(R.id.tv_attention);
        tvFans = findViewById(R.id.tv_fans);
        vpAttention = findViewById(R.id.vp_attention);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MyAttentionFragment());
        fragments.add(new MyFansFragment());
        vpAttention.setAdapter(new TabLayoutAdapter(getSupportFragmentManager(), 1, fragments, Arrays.asList("关注", "粉丝")));
        vpAttention.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                choice(position);
            }
        });
        tvAttention.setOnClickListener(v -> vpAttention.setCurrentItem(0, false));
        tvFans.setOnClickListener(v -> vpAttention.setCurrentItem(1, false));
        choice(0);
    }

    private void choice(int position) {
        tvAttention.setTypeface(position == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        tvFans.setTypeface(position == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @Override
    public void onLoadSuccess(Object data) {
    }

    @Override
    public void onLoadFail(String error) {
    }
}
