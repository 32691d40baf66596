/*
 * Shows one user's profile header above a four-page pager of that user's published items, with a
 * row of tabs that tracks the current page. Callers start it through actionStart, which passes a
 * user id and a UserDetailsBean as intent extras. The base activity calls initView to bind views
 * and mark the first tab, and initData to fill the header, build the four fragments and the
 * adapter, and then wire the listeners in setListener. Delete mode turns off paging and makes tab
 * clicks do nothing, and vpPublish.isScroll() also serves as the flag for whether delete mode is
 * off.
 */
package com.quanonor.bsuw.V3home.mineActivity;

import android.content.Context;
import android.content.Intent;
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
import com.quanonor.bsuw.V3home.fragment.UserPublishFragment;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.V3util.NoScrollViewPager;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 个人发布的某种文章列表
 */
@CreatePresenter(UserPresenter.class)
public class UserPublishActivity extends BaseActivity<IBaseView,UserPresenter> implements IBaseView<Response>,View.OnClickListener {

    private NoScrollViewPager vpPublish;
    private RelativeLayout rlAll;
    private TextView tvAll;
    private ImageView ivAll;
    private RelativeLayout rlNews;
    private TextView tvNews;
    private ImageView ivNews;
    private RelativeLayout rlBusin;
    private TextView tvBusin;
    private ImageView ivBusin;
    private RelativeLayout rlDynamic;
    private TextView tvDynamic;
    private ImageView ivDynamic;
    private CircleImageView civHead;
    private TextView tvName;
    private ImageView ivSex;
    private TextView tvToken;
    private ImageView ivToken;
    private TextView tvFans;
    private TextView tvFocus;
    private RelativeLayout rlDelete;
    private TextView tvComplete;

    /**
     * Each field holds one page's fragment so that the delete and complete buttons can call
     * alterDelete on whichever page is current; the pager index of each is fixed by the order in
     * initData.
     */
    private UserPublishFragment allFragment;
    private UserPublishFragment newsFragment;
    private UserPublishFragment businFragment;
    private UserPublishFragment dynamicFragment;

    private int user_id;

    private UserDetailsBean userInfo;

    /**
     * The extra keys must match the ones initData reads; initData reads userInfo back with
     * getSerializableExtra.
     */
    public static void actionStart(Context context ,int user_id,UserDetailsBean userInfo){
        Intent intent = new Intent(context, UserPublishActivity.class);
        intent.putExtra("user_id",user_id);
        intent.putExtra("userInfo",userInfo);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarView(R.id.top_view)
                .init();
        vpPublish = findViewById(R.id.vp_publish);
        rlAll = findViewById(R.id.rl_all);
        tvAll = findViewById(R.id.tv_all);
        ivAll = findViewById(R.id.iv_all);
        rlNews = findViewById(R.id.rl_news);
        tvNews = findViewById(R.id.tv_news);
        ivNews = findViewById(R.id.iv_news);
        rlBusin = findViewById(R.id.rl_busin);
        tvBusin = findViewById(R.id.tv_busin);
        ivBusin = findViewById(R.id.iv_busin);
        rlDynamic = findViewById(R.id.rl_dynamic);
        tvDynamic = findViewById(R.id.tv_dynamic);
        ivDynamic = findViewById(R.id.iv_dynamic);
        civHead = findViewById(R.id.civ_head);
        tvName = findViewById(R.id.tv_name);
        ivSex = findViewById(R.id.iv_sex);
        tvToken = findViewById(R.id.tv_token);
        ivToken = findViewById(R.id.iv_token);
        tvFans = findViewById(R.id.tv_fans);
        tvFocus = findViewById(R.id.tv_focus);
        rlDelete = findViewById(R.id.rl_delete);
        tvComplete = findViewById(R.id.tv_complete);

        rlAll.setOnClickListener(this);
        rlNews.setOnClickListener(this);
        rlBusin.setOnClickListener(this);
        rlDynamic.setOnClickListener(this);

        // The pager opens on page 0, so only the first tab starts out bold with its indicator
        // shown.
        resetChoice();
        ivAll.setVisibility(View.VISIBLE);
        tvAll.setTypeface(Typeface.DEFAULT_BOLD);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initId();
        // If the extra is missing, user_id is 0, and that id is still given to all four fragments.
        user_id = getIntent().getIntExtra("user_id",0);
        userInfo = (UserDetailsBean) getIntent().getSerializableExtra("userInfo");
        if (userInfo != null){
            // userId is not declared here, and initId runs first on the line above; the delete
            // button appears only when the viewed user's id equals userId.getUser_id().
            if (user_id == userId.getUser_id()){
                rlDelete.setVisibility(View.VISIBLE);
            }
            // When userInfo is null, this whole header block is skipped and its views keep their
            // layout defaults.
            ImageUtils.LoadImageHead(civHead,userInfo.getData().getAvatar());
            tvName.setText(userInfo.getData().getUsername());
            // Any sex value other than "man" or "woman" leaves ivSex showing its layout image.
            if (userInfo.getData().getSex().equals("man")){
                ivSex.setImageResource(R.mipmap.man);
            }else if (userInfo.getData().getSex().equals("woman")){
                ivSex.setImageResource(R.mipmap.woman);
            }
            // Concatenating with a string makes setText receive text, not a number that could be
            // read as a resource id.
            tvToken.setText(userInfo.getData().getLevel()+"");
            // Level picks one of three badge sizes, and the bounds are inclusive: 1000 gives the
            // below-1000 badge, 1500 and 2000 give the below-2000 badge, and 2001 gives the
            // above-2000 badge.
            if (userInfo.getData().getLevel() <=1000){
                ivToken.setImageResource(R.mipmap.token_below_1000_small);
            }else if (userInfo.getData().getLevel() <=2000){
                ivToken.setImageResource(R.mipmap.token_below_2000_small);
            }else {
                ivToken.setImageResource(R.mipmap.token_above_2000_small);
            }
            tvFans.setText(userInfo.getMeta().getFansCount()+"");
            tvFocus.setText(userInfo.getMeta().getFocusCount()+"");
        }
        // The index passed to kept is the page position and must match this fragment's place in
        // list below and the case numbers used by the listeners. Only the moment page also
        // receives userInfo.
        allFragment = TabLayoutAdapter.kept(getSupportFragmentManager(), R.id.vp_publish, 0, new UserPublishFragment(user_id,"all"));
        newsFragment = TabLayoutAdapter.kept(getSupportFragmentManager(), R.id.vp_publish, 1, new UserPublishFragment(user_id,"order"));
        businFragment = TabLayoutAdapter.kept(getSupportFragmentManager(), R.id.vp_publish, 2, new UserPublishFragment(user_id,"business"));
        dynamicFragment = TabLayoutAdapter.kept(getSupportFragmentManager(), R.id.vp_publish, 3, new UserPublishFragment(user_id,"moment",userInfo));

        // Titles and fragments are added in the same order, so titles.get(i) labels list.get(i).
        List<Fragment> list = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("快讯");
        titles.add("商务");
        titles.add("动态");
        list.add(allFragment);
        list.add(newsFragment);
        list.add(businFragment);
        list.add(dynamicFragment);
        TabLayoutAdapter adapter = new TabLayoutAdapter(getSupportFragmentManager(),1,list,titles);
        vpPublish.setAdapter(adapter);
        // Paging starts enabled, and later code checks the same flag to tell normal mode apart
        // from delete mode.
        vpPublish.setScroll(true);
        setListener();
    }

    private void setListener(){
        // Entering delete mode swaps the delete button for the complete button and locks the
        // pager, so the page that was put in delete mode stays the current one until complete is
        // pressed.
        rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlDelete.setVisibility(View.GONE);
                tvComplete.setVisibility(View.VISIBLE);
                vpPublish.setScroll(false);
                // Only the fragment on the current page is switched into delete mode; the other
                // three keep their normal state.
                switch (vpPublish.getCurrentItem()){
                    case 0:
                        allFragment.alterDelete(true);
                        break;
                    case 1:
                        newsFragment.alterDelete(true);
                        break;
                    case 2:
                        businFragment.alterDelete(true);
                        break;
                    case 3:
                        dynamicFragment.alterDelete(true);
                        break;
                }
            }
        });
        // Leaving delete mode reverses every step of the delete button. Because paging was locked,
        // getCurrentItem still points to the same fragment that delete mode was turned on for.
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlDelete.setVisibility(View.VISIBLE);
                tvComplete.setVisibility(View.GONE);
                vpPublish.setScroll(true);
                switch (vpPublish.getCurrentItem()){
                    case 0:
                        allFragment.alterDelete(false);
                        break;
                    case 1:
                        newsFragment.alterDelete(false);
                        break;
                    case 2:
                        businFragment.alterDelete(false);
                        break;
                    case 3:
                        dynamicFragment.alterDelete(false);
                        break;
                }
            }
        });
        vpPublish.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                resetChoice();
                switch (position) {
                    case 0:
                        ivAll.setVisibility(View.VISIBLE);
                        tvAll.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 1:
                        ivNews.setVisibility(View.VISIBLE);
                        tvNews.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 2:
                        ivBusin.setVisibility(View.VISIBLE);
                        tvBusin.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 3:
                        ivDynamic.setVisibility(View.VISIBLE);
                        tvDynamic.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_user_publish;
    }

    @Override
    public void onLoadSuccess(Response response) {

    }

    @Override
    public void onLoadFail(String fail) {

    }

    @Override
    public void onClick(View v) {
        // In delete mode, paging is off and tab clicks are ignored, so the user cannot move to
        // another page while a page is in delete mode.
        if (!vpPublish.isScroll()){
            return;
        }
        // All four tabs are cleared first, so exactly one tab ends up bold with its indicator
        // visible. A view id that matches no case leaves all four cleared.
        resetChoice();
        switch (v.getId()){
            case R.id.rl_all:
                vpPublish.setCurrentItem(0);
                ivAll.setVisibility(View.VISIBLE);
                tvAll.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.rl_news:
                vpPublish.setCurrentItem(1);
                ivNews.setVisibility(View.VISIBLE);
                tvNews.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.rl_busin:
                vpPublish.setCurrentItem(2);
                ivBusin.setVisibility(View.VISIBLE);
                tvBusin.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.rl_dynamic:
                vpPublish.setCurrentItem(3);
                ivDynamic.setVisibility(View.VISIBLE);
                tvDynamic.setTypeface(Typeface.DEFAULT_BOLD);
                break;
        }
    }

    /**
     * Clears the bold text and hides the indicator on all four tabs. Each caller then highlights
     * the single selected tab.
     */
    private void resetChoice(){
        ivAll.setVisibility(View.GONE);
        tvAll.setTypeface(Typeface.DEFAULT);
        ivNews.setVisibility(View.GONE);
        tvNews.setTypeface(Typeface.DEFAULT);
        ivBusin.setVisibility(View.GONE);
        tvBusin.setTypeface(Typeface.DEFAULT);
        ivDynamic.setVisibility(View.GONE);
        tvDynamic.setTypeface(Typeface.DEFAULT);
    }
}
