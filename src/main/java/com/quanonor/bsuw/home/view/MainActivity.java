package com.quanonor.bsuw.home.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.TabLayoutAdapter;
import com.quanonor.bsuw.V3home.fragment.FriendNavigationFragment;
import com.quanonor.bsuw.V3home.fragment.MaleChainFragment;
import com.quanonor.bsuw.V3home.fragment.MineFragment;
import com.quanonor.bsuw.V3home.fragment.UWFragment;
import com.quanonor.bsuw.V3util.NoScrollViewPager;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页：公链、消息、好友、我的 四个标签
 */
public class MainActivity extends BaseActivity implements IBaseView, View.OnClickListener {

    public static MainActivity mainActivity;

    private final TextView[] tabs = new TextView[4];
    private final List<Fragment> fragments = new ArrayList<>();
    private NoScrollViewPager vpMain;
    private TextView tvUnread;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        mainActivity = this;
        vpMain = findViewById(R.id.vp_main);
        tabs[0] = findViewById(R.id.tv_tab_malechain);
        tabs[1] = findViewById(R.id.tv_tab_uw);
        tabs[2] = findViewById(R.id.tv_tab_friend);
        tabs[3] = findViewById(R.id.tv_tab_mine);
        tvUnread = findViewById(R.id.tv_unread_number);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 资料页按 id 显示行业、城市名的表：第一版代码里没有生成它们的地方，没有时先放空表（显示“未设置”）
        for (String key : new String[]{"industry", "city"}) {
            if (CacheUtils.getInstance().loadCache(key) == null) {
                CacheUtils.getInstance().saveCache(key, new HashMap<Integer, String>());
            }
        }
        fragments.add(new MaleChainFragment());
        fragments.add(new UWFragment());
        fragments.add(new FriendNavigationFragment());
        fragments.add(new MineFragment());
        // 重建时沿用已恢复的Fragment
        for (int i = 0; i < fragments.size(); i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":" + i);
            if (restored != null) {
                fragments.set(i, restored);
            }
        }
        List<String> titles = new ArrayList<>();
        for (TextView tab : tabs) {
            titles.add(tab.getText().toString());
        }
        vpMain.setScroll(false);
        // 四页都保留：消息页的会话列表一直在算未读数
        vpMain.setOffscreenPageLimit(fragments.size() - 1);
        vpMain.setAdapter(new TabLayoutAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments, titles));
        showTab(0);
    }

    @Override
    public void onLoadSuccess(Object data) {
    }

    @Override
    public void onLoadFail(String error) {
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    public void showTab(int index) {
        vpMain.setCurrentItem(index, false);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTypeface(i == index ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /**
     * 详情页点赞、取消点赞、删除后，更新公链当前显示的列表
     *
     * @param type "Like"、"cancelLike" 或 "Delete"
     */
    public void refreshData(int index, String type, int n) {
        MaleChainFragment maleChain = (MaleChainFragment) fragments.get(0);
        if (type.equals("Delete")) {
            maleChain.Delete(index);
        } else {
            maleChain.ChangeLike(index, type, n);
        }
    }

    /**
     * 旧版发布预览页：发布完成后关掉发布流程的页面，回到首页
     */
    public static void finish(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** 发布成功后刷新公链当前显示的列表 */
    public void refreshList() {
        ((MaleChainFragment) fragments.get(0)).refresh();
    }

    /** 聊天未读数，显示在消息标签上 */
    public void setUnreadNumber(int number) {
        if (number <= 0) {
            tvUnread.setVisibility(View.GONE);
        } else {
            tvUnread.setText(number > 99 ? "99+" : String.valueOf(number));
            tvUnread.setVisibility(View.VISIBLE);
        }
        ((UWFragment) fragments.get(1)).setUnread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainActivity == this) {
            mainActivity = null;
        }
    }
}
