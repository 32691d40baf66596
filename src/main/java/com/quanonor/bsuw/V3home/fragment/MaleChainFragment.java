/*
 * Hosts three child list pages in a ViewPager under a custom header of three clickable rows, where
 * the selected row shows its indicator image and a bold label. onCreateView runs initView, init
 * and setListener in that order; init reads the cached token, user info and settings and returns
 * early when no user info is cached, which leaves the pager without an adapter and the child
 * fragments null. The public refresh, Delete and ChangeLike methods forward to whichever child
 * sits at the pager's current index. The publish button toggles a popup: one choice checks the
 * user's level against the cached threshold and offers a saved draft, the other opens the business
 * publish screen.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.PublishBusinessActivity;
import com.quanonor.bsuw.V3home.activity.PublishMyWorldActivity;
import com.quanonor.bsuw.V3home.adapter.TabLayoutAdapter;
import com.quanonor.bsuw.V3model.DraftBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.SettingBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.V3util.PopupWindowUtil;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页的公链热帖
 */
public class MaleChainFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager vpMaleChain;
    private ImageView ivHot, ivNews, ivBusin;

    /**
     * Filled in init from the cache; when it is null no pages are built.
     */
    public UserDetailsBean userInfo;
    private TextView tvHot, tvNews, tvBusin;

    private RelativeLayout rlPublish;

    /**
     * The three children stay null until init creates them, which is why every forwarding method
     * checks for null.
     */
    private HotPostFragment hotPostFragment;
    private NewsFlashFragment newsFlashFragment;
    private BusinessFragment businessFragment;

    /**
     * Created on the first publish click and reused afterwards.
     */
    private PopupWindow publishPop;
    private View publishPopView;

    /**
     * May be null when nothing is cached; getSettings fills it on demand.
     */
    private SettingBean settingBean;
    /**
     * Supplies the Authorization header and is updated in place when a response carries a new
     * access token.
     */
    private LoginTokenBean token;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before init, because init sets the adapter on the pager that initView
        // looks up.
        View view = inflater.inflate(R.layout.fragment_male_chain, container, false);
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View v) {
        vpMaleChain = v.findViewById(R.id.vp_malechain);

        rlPublish = v.findViewById(R.id.rl_publish);

        RelativeLayout rlHot = v.findViewById(R.id.rl_hot);
        RelativeLayout rlNews = v.findViewById(R.id.rl_news);
        RelativeLayout rlBusin = v.findViewById(R.id.rl_busin);

        ivHot = v.findViewById(R.id.iv_hot);
        ivNews = v.findViewById(R.id.iv_news);
        ivBusin = v.findViewById(R.id.iv_busin);

        tvHot = v.findViewById(R.id.tv_hot);
        tvNews = v.findViewById(R.id.tv_news);
        tvBusin = v.findViewById(R.id.tv_busin);

        rlHot.setOnClickListener(this);
        rlNews.setOnClickListener(this);
        rlBusin.setOnClickListener(this);

        // Page 0 is the pager's starting item, so the header starts with the first row marked.
        resetChoice();
        ivHot.setVisibility(View.VISIBLE);
        tvHot.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void init() {
        token = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        userInfo = (UserDetailsBean) CacheUtils.getInstance().loadCache("userInfo");

        // Without cached user info the session is treated as expired and the pages are never set
        // up.
        if (userInfo == null) {
            TokenOverdue(getContext());
            return;
        }

        settingBean = (SettingBean) CacheUtils.getInstance().loadCache("setting");

        newsFlashFragment = new NewsFlashFragment();
        hotPostFragment = new HotPostFragment();
        businessFragment = new BusinessFragment();

        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();

        // The list order fixes the page indices 0, 1 and 2 that refresh, Delete, ChangeLike,
        // onClick and onPageSelected all rely on, and each title must sit at the same index as its
        // page.
        fragmentList.add(hotPostFragment);
        fragmentList.add(newsFlashFragment);
        fragmentList.add(businessFragment);

        titleList.add("金流量");
        titleList.add("快讯");
        titleList.add("商务");

        TabLayoutAdapter tabLayoutAdapter = new TabLayoutAdapter(getChildFragmentManager(),
                1, fragmentList, titleList);
        vpMaleChain.setAdapter(tabLayoutAdapter);
    }

    public void refresh() {
        // For example, with current item 1 only newsFlashFragment.refreshList runs; if the child
        // at the current index is null, no other branch matches and nothing happens.
        if (hotPostFragment != null && vpMaleChain.getCurrentItem() == 0) {
            hotPostFragment.refreshList();
        } else if (newsFlashFragment != null && vpMaleChain.getCurrentItem() == 1) {
            newsFlashFragment.refreshList();
        } else if (businessFragment != null && vpMaleChain.getCurrentItem() == 2) {
            businessFragment.refreshList();
        }
    }

    /**
     * Uses the same index dispatch as refresh and passes the position through unchanged.
     */
    public void Delete(int postion) {
        if (hotPostFragment != null && vpMaleChain.getCurrentItem() == 0) {
            hotPostFragment.deleteList(postion);
        } else if (newsFlashFragment != null && vpMaleChain.getCurrentItem() == 1) {
            newsFlashFragment.deleteList(postion);
        } else if (businessFragment != null && vpMaleChain.getCurrentItem() == 2) {
            businessFragment.deleteList(postion);
        }
    }

    /**
     * Uses the same dispatch, passing position, id and good unchanged to the visible child.
     */
    public void ChangeLike(int postion, String id, int good) {
        if (hotPostFragment != null && vpMaleChain.getCurrentItem() == 0) {
            hotPostFragment.changeLike(postion, id, good);
        } else if (newsFlashFragment != null && vpMaleChain.getCurrentItem() == 1) {
            newsFlashFragment.changeLike(postion, id, good);
        } else if (businessFragment != null && vpMaleChain.getCurrentItem() == 2) {
            businessFragment.changeLike(postion, id, good);
        }
    }

    private void setListener() {
        rlPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPublishPop(rlPublish);
            }
        });

        // Keeps the header in step when the user swipes between pages rather than tapping a row.
        vpMaleChain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clearing all three first leaves exactly one row marked after the switch.
                resetChoice();
                switch (position) {
                    case 0:
                        ivHot.setVisibility(View.VISIBLE);
                        tvHot.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 1:
                        ivNews.setVisibility(View.VISIBLE);
                        tvNews.setTypeface(Typeface.DEFAULT_BOLD);
                        break;
                    case 2:
                        ivBusin.setVisibility(View.VISIBLE);
                        tvBusin.setTypeface(Typeface.DEFAULT_BOLD);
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
        // The header is set here directly as well as in onPageSelected, so it is right even when
        // the tapped row's page is already showing.
        resetChoice();
        switch (v.getId()) {
            case R.id.rl_hot:
                vpMaleChain.setCurrentItem(0);
                ivHot.setVisibility(View.VISIBLE);
                tvHot.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.rl_news:
                vpMaleChain.setCurrentItem(1);
                ivNews.setVisibility(View.VISIBLE);
                tvNews.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case R.id.rl_busin:
                vpMaleChain.setCurrentItem(2);
                ivBusin.setVisibility(View.VISIBLE);
                tvBusin.setTypeface(Typeface.DEFAULT_BOLD);
                break;
        }
    }

    /**
     * Hides every indicator and sets every label to the normal typeface; callers then mark one
     * row.
     */
    private void resetChoice() {
        ivHot.setVisibility(View.GONE);
        tvHot.setTypeface(Typeface.DEFAULT);
        ivNews.setVisibility(View.GONE);
        tvNews.setTypeface(Typeface.DEFAULT);
        ivBusin.setVisibility(View.GONE);
        tvBusin.setTypeface(Typeface.DEFAULT);
    }

    private void getSettings() {
        // The header value joins the token type and access token with a space, e.g. type "Bearer"
        // and token "abc" give "Bearer abc".
        ApiFactoryV3.getwApi().getSettings(token.getToken_type() + " " + token.getAccess_token())
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                    if (response.headers().get("authorization") != null) {
                        // refreshed token arrives with a 7-character type prefix
                        token.setAccess_token(response.headers().get("authorization").substring(7));
                        // Only the access token is replaced, and the type is kept; re-caching lets
                        // later loads of "userToken" see the new value.
                        CacheUtils.getInstance().saveCache("userToken", token);
                    }
                    // This path only stores the settings or shows a message; it does not open the
                    // publish flow, so a second tap is needed, which then finds settingBean set.
                    if (response.code() == 200) {
                        settingBean = response.body();
                        CacheUtils.getInstance().saveCache("setting", settingBean);
                        if (userInfo.getData().getLevel() < settingBean.getOrder().getLevel()) {
                            ShowToast("Token值达到" + settingBean.getOrder().getLevel() + "分才能发送公链");
                        }
                    } else {
                        // Non-200 responses are handed to ErrorBean for display.
                        ErrorBean.ShowError(response, getActivity());
                    }
                }, throwable -> ShowToast("请求有误，请稍后再试"));
    }

    private void showDraftDialog(String type) {
        // Drafts are keyed by user id followed by type, e.g. user id 42 and type "order" give
        // "42order"; the stored type is also checked before the draft is offered.
        DraftBean draftBean = (DraftBean) CacheUtils.getInstance().loadCache(userInfo.getData().getUser_id() + type);
        if (draftBean != null && draftBean.getType().equals(type)) {
            // The first listener discards the cached draft and opens the editor with false; the
            // second keeps it and passes true.
            showExDialog("您有未发布的文章,是否打开", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CacheUtils.getInstance().removeCache(userInfo.getData().getUser_id() + type);
                    PublishMyWorldActivity.actionStart(getActivity(), type, false);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublishMyWorldActivity.actionStart(getActivity(), type, true);
                }
            });
        } else {
            // With no matching draft the editor opens with false.
            PublishMyWorldActivity.actionStart(getActivity(), type, false);
        }
    }

    private void initPublishPop(View parent) {
        // Views and listeners are built only on the first call; later calls reuse the same popup.
        if (publishPop == null) {
            publishPopView = View.inflate(getActivity(), R.layout.myworld_choice_publish_pop, null);

            View llPublishPost = publishPopView.findViewById(R.id.ll_publish_news);
            View llPublishArticle = publishPopView.findViewById(R.id.ll_publish_business);

            llPublishPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before any dialog, toast or request follows.
                    publishPop.dismiss();
                    if (settingBean != null) {
                        // Equality passes: with a threshold of 60, level 60 may publish while
                        // level 59 gets the toast.
                        if (userInfo.getData().getLevel() >= settingBean.getOrder().getLevel()) {
                            showDraftDialog("order");
                        } else {
                            ShowToast("Token值达到" + settingBean.getOrder().getLevel() + "分才能发送公链");
                        }
                    } else {
                        // With no settings cached, they are fetched instead of the publish flow
                        // being opened.
                        getSettings();
                    }
                }
            });

            llPublishArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishPop.dismiss();
                    Intent intent = new Intent(getActivity(), PublishBusinessActivity.class);
                    startActivity(intent);
                }
            });

            // Sized to its content so the position calculation below can use the content view.
            publishPop = new PopupWindow(publishPopView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // These settings are applied on every call; focusable plus outside-touchable lets a touch
        // outside the popup close it.
        publishPop.setFocusable(true);
        publishPop.setOutsideTouchable(true);
        publishPop.update();
        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout is
        // visible.
        ColorDrawable dw = new ColorDrawable(0);
        publishPop.setBackgroundDrawable(dw);
        publishPop.setAnimationStyle(R.style.AnimationPreview);

        // Acts as a toggle: a shown popup is closed and a hidden one is shown.
        if (!publishPop.isShowing()) {
            int[] location = PopupWindowUtil.calculatePopWindowPos(parent, publishPopView);
            // The computed x is moved 24 pixels left, e.g. 300 becomes 276.
            location[0] = location[0] - 24;

            // START | TOP makes the offsets count from the top-left corner of the window.
            publishPop.showAtLocation(parent, Gravity.START | Gravity.TOP, location[0], location[1]);
        } else {
            publishPop.dismiss();
        }
    }
}
