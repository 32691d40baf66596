/*
 * Hosts a five-page pager of saved items: three CollectNewsFragment pages keyed "order",
 * "business" and "moment", then two CollectImgTextFragment pages keyed "img" and "text". initView
 * binds the tab row and marks tab 0, and initData builds the pages and then wires the listeners,
 * so it relies on the fields initView sets. Tab taps and page changes share one highlight routine:
 * clear every tab with resetChoice, then show the indicator and bold the label of the chosen
 * index. Pressing the delete area puts the current page into delete mode and turns the pager's
 * scroll flag off, and "complete" reverses both.
 */
package com.quanonor.bsuw.V3home.mineActivity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.TabLayoutAdapter;
import com.quanonor.bsuw.V3home.fragment.CollectImgTextFragment;
import com.quanonor.bsuw.V3home.fragment.CollectNewsFragment;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3util.NoScrollViewPager;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;

import java.util.ArrayList;
import java.util.List;

@CreatePresenter(ArticlePresenter.class)
public class MyCollectActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView, View.OnClickListener {
    /**
     * Shown while not in delete mode, and hidden while tvComplete is shown; the two listeners in
     * setListener swap them.
     */
    private RelativeLayout rlDelete;
    private TextView tvComplete;
    private TextView tvNews;
    private ImageView ivNews;
    private TextView tvBusin;
    private ImageView ivBusin;
    private TextView tvDynamic;
    private ImageView ivDynamic;
    private TextView tvImg;
    private ImageView ivImg;
    private TextView tvText;
    private ImageView ivText;
    private NoScrollViewPager vpCollect;

    /**
     * The five page fragments are kept as fields so the delete and complete listeners can reach
     * the page at the pager's current index.
     */
    private CollectNewsFragment newsFragment;
    private CollectNewsFragment businFragment;
    private CollectNewsFragment dynamicFragment;
    private CollectImgTextFragment imgFragment;
    private CollectImgTextFragment textFragment;


    @Override
    public int getViewLayoutId() {
        return R.layout.activity_my_collect;
    }

    @Override
    public void onLoadSuccess(Object data) {

    }

    @Override
    public void onLoadFail(String errCode) {

    }

    /**
     * Starts with tab 0 highlighted to match the pager's initial page, since onPageSelected does
     * not fire for the first page.
     */
    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true).statusBarColor(R.color.white)
                .init();
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("收藏");

        rlDelete = findViewById(R.id.rl_delete);
        tvComplete = findViewById(R.id.tv_complete);
        tvNews = findViewById(R.id.tv_news);
        ivNews = findViewById(R.id.iv_news);
        tvBusin = findViewById(R.id.tv_busin);
        ivBusin = findViewById(R.id.iv_busin);
        tvDynamic = findViewById(R.id.tv_dynamic);
        ivDynamic = findViewById(R.id.iv_dynamic);
        tvImg = findViewById(R.id.tv_img);
        ivImg = findViewById(R.id.iv_img);
        tvText = findViewById(R.id.tv_text);
        ivText = findViewById(R.id.iv_text);
        vpCollect = findViewById(R.id.vp_collect);

        // Each tab row routes to this activity's onClick, which tells the rows apart by view id.
        RelativeLayout rlNews = findViewById(R.id.rl_news);
        RelativeLayout rlBusin = findViewById(R.id.rl_busin);
        RelativeLayout rlDynamic = findViewById(R.id.rl_dynamic);
        RelativeLayout rlImg = findViewById(R.id.rl_img);
        RelativeLayout rlText = findViewById(R.id.rl_text);

        rlNews.setOnClickListener(this);
        rlBusin.setOnClickListener(this);
        rlDynamic.setOnClickListener(this);
        rlImg.setOnClickListener(this);
        rlText.setOnClickListener(this);

        resetChoice();
        ivNews.setVisibility(View.VISIBLE);
        tvNews.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Indexes 0 to 4 must agree across the kept calls, the titles list, the fragment list and
     * every switch in this class; for example, index 3 is the "img" fragment, the "图片" title, and
     * the ivImg and tvImg pair.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // The result of TabLayoutAdapter.kept is stored and used as the page for that index, not
        // the new fragment passed in.
        newsFragment = TabLayoutAdapter.kept(getSupportFragmentManager(), R.id.vp_collect, 0, new CollectNewsFragment("order"));
        businFragment = TabLayoutAdapter.kept(getSupportFragmentManager(), R.id.vp_collect, 1, new CollectNewsFragment("business"));
        dynamicFragment = TabLayoutAdapter.kept(getSupportFragmentManager(), R.id.vp_collect, 2, new CollectNewsFragment("moment"));
        imgFragment = TabLayoutAdapter.kept(getSupportFragmentManager(), R.id.vp_collect, 3, new CollectImgTextFragment("img"));
        textFragment = TabLayoutAdapter.kept(getSupportFragmentManager(), R.id.vp_collect, 4, new CollectImgTextFragment("text"));

        List<Fragment> list = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        titles.add("快讯");
        titles.add("商务");
        titles.add("动态");
        titles.add("图片");
        titles.add("文字");

        list.add(newsFragment);
        list.add(businFragment);
        list.add(dynamicFragment);
        list.add(imgFragment);
        list.add(textFragment);


        // The fragment and title lists are built in the same order, so position i of the adapter
        // pairs list.get(i) with titles.get(i).
        TabLayoutAdapter adapter = new TabLayoutAdapter(getSupportFragmentManager(), 1, list, titles);
        vpCollect.setAdapter(adapter);
        vpCollect.setScroll(true);

        setListener();
    }


    /**
     * Registers listeners on views bound in initView, so it must run after that method.
     */
    private void setListener() {
        // Enters delete mode only on the page showing at the time of the tap; other pages are not
        // told.
        rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlDelete.setVisibility(View.GONE);
                tvComplete.setVisibility(View.VISIBLE);

                // Turning the scroll flag off also makes onClick ignore tab taps until "complete"
                // is pressed.
                vpCollect.setScroll(false);
                // An index outside 0 to 4 matches no case, so no fragment is changed.
                int  current = vpCollect.getCurrentItem();
                switch (current) {
                    case 0:
                        newsFragment.alterDelete(true);
                        break;
                    case 1:
                        businFragment.alterDelete(true);
                        break;
                    case 2:
                        dynamicFragment.alterDelete(true);
                        break;
                    case 3:
                        imgFragment.alterDelete(true);
                        break;
                    case 4:
                        textFragment.alterDelete(true);
                        break;
                }

            }
        });

        // Leaves delete mode on the page that is current now, which matches the page that entered
        // it as long as the current item did not change in between.
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvComplete.setVisibility(View.GONE);
                rlDelete.setVisibility(View.VISIBLE);

                vpCollect.setScroll(true);
                int  current = vpCollect.getCurrentItem();
                switch (current) {
                    case 0:
                        newsFragment.alterDelete(false);
                        break;
                    case 1:
                        businFragment.alterDelete(false);
                        break;
                    case 2:
                        dynamicFragment.alterDelete(false);
                        break;
                    case 3:
                        imgFragment.alterDelete(false);
                        break;
                    case 4:
                        textFragment.alterDelete(false);
                        break;
                }
            }
        });

        vpCollect.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Runs after a swipe and after setCurrentItem moves to a different page, so the
            // highlight follows the pager whichever way the page changed.
            @Override
            public void onPageSelected(int i) {
                resetChoice();
                switch (i) {
                    case 0:
                        ivNews.setVisibility(View.VISIBLE);
                        tvNews.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 1:
                        ivBusin.setVisibility(View.VISIBLE);
                        tvBusin.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 2:
                        ivDynamic.setVisibility(View.VISIBLE);
                        tvDynamic.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 3:
                        ivImg.setVisibility(View.VISIBLE);
                        tvImg.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 4:
                        ivText.setVisibility(View.VISIBLE);
                        tvText.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Ignores every tab tap while the pager's scroll flag is off, which is the case while delete
     * mode is on.
     */
    @Override
    public void onClick(View view) {
        if (!vpCollect.isScroll()) {
            return;
        }

        // Highlighting here as well as in onPageSelected matters when the tapped tab is already
        // current: ViewPager does not report a page change for the same item, but resetChoice has
        // just cleared the highlight. When the page does change, both paths set the same state.
        resetChoice();
        switch (view.getId()) {
            case R.id.rl_news:
                vpCollect.setCurrentItem(0);
                ivNews.setVisibility(View.VISIBLE);
                tvNews.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.rl_busin:
                vpCollect.setCurrentItem(1);
                ivBusin.setVisibility(View.VISIBLE);
                tvBusin.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.rl_dynamic:
                vpCollect.setCurrentItem(2);
                ivDynamic.setVisibility(View.VISIBLE);
                tvDynamic.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.rl_img:
                vpCollect.setCurrentItem(3);
                ivImg.setVisibility(View.VISIBLE);
                tvImg.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.rl_text:
                vpCollect.setCurrentItem(4);
                ivText.setVisibility(View.VISIBLE);
                tvText.setTypeface(Typeface.DEFAULT_BOLD);
                break;
        }
    }

    /**
     * Clears all five tabs, hiding each indicator and setting each label to the normal typeface,
     * so exactly one tab is highlighted after a caller marks its choice.
     */
    private void resetChoice() {
        ivNews.setVisibility(View.GONE);
        tvNews.setTypeface(Typeface.DEFAULT);

        ivBusin.setVisibility(View.GONE);
        tvBusin.setTypeface(Typeface.DEFAULT);

        ivDynamic.setVisibility(View.GONE);
        tvDynamic.setTypeface(Typeface.DEFAULT);


        ivImg.setVisibility(View.GONE);
        tvImg.setTypeface(Typeface.DEFAULT);


        ivText.setVisibility(View.GONE);
        tvText.setTypeface(Typeface.DEFAULT);
    }

}
