/*
 * Shows the user's own posts, 20 per page, filtered by a post type picked from a popup, with
 * pull-to-refresh and load-more through ArticlePresenter. Each request sends an authorization
 * value built from userToken's token type and access token. The presenter answers in onLoadSuccess
 * or onLoadFail, where onPullDownToRefresh decides whether results replace list or extend it.
 * Tapping a "url" post fetches its details and opens a reader, while other posts open
 * ArticleDetailsActivity with their position. EventBus ArticleOperate events then change list at
 * that position.
 */
package com.quanonor.bsuw.V3home.mineActivity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.ArticleDetailsActivity;
import com.quanonor.bsuw.V3home.activity.PublishMyWorldActivity;
import com.quanonor.bsuw.V3home.adapter.MaleChainAdapter;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3model.ArticleDetailsBean;
import com.quanonor.bsuw.V3model.DraftBean;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3model.eventBean.ArticleOperate;
import com.quanonor.bsuw.V3util.PopupWindowUtil;
import com.quanonor.bsuw.V3util.ScreenSizeUtils;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@CreatePresenter(ArticlePresenter.class)
public class MyWorldActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response> {

    private RecyclerView rvMyworld;
    private ImageView ivChoiceType;
    private ImageView ivChoicePublish;
    private SwipeRefreshLayout swipeRefresh;
    private View errorView;
    private TextView tvEx;
    private MaleChainAdapter adapter;
    /**
     * True means the next successful response replaces list; false means it is appended after the
     * adapter's load-more is marked complete.
     */
    private boolean onPullDownToRefresh = true;
    /**
     * Written on refresh and load-more, but read only in onLoadFail, to choose between the empty
     * view (page 1) and a load-more failure.
     */
    private int page = 1;
    /**
     * Post-type filter sent with every list request; the popup changes it, and it starts as
     * "moment_diary".
     */
    private String type = "moment_diary";
    private List<PostListBean.DataBeanXX> list;
    private PopupWindow typePop;
    private View typePopView;
    /**
     * Last list response; its meta page is the base for the next load-more request.
     */
    private PostListBean postListBean;
    /**
     * Set to "Share" before a detail request and reset to "" on every response path.
     */
    private String ApiType = "";

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_my_world;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.main).init();
        rvMyworld = findViewById(R.id.rv_myworld);
        ivChoiceType = findViewById(R.id.iv_choice_type);
        ivChoicePublish = findViewById(R.id.iv_choice_publish);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        // Inflated once with no parent and reused as the adapter's empty view; only tvEx's text
        // changes from case to case.
        errorView = LayoutInflater.from(this).inflate(R.layout.error_view, null);
        tvEx = errorView.findViewById(R.id.tv_ex);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        initId();
        // Paired with the unregister in onDestroy so events stop once the screen is gone.
        EventBus.getDefault().register(this);
        list = new ArrayList<>();
        // The adapter is bound to this list instance, so every later change edits list in place
        // and then notifies the adapter.
        adapter = new MaleChainAdapter(list, ScreenSizeUtils.getInstance(this).getScreenWidth());
        rvMyworld.setLayoutManager(new LinearLayoutManager(this));
        rvMyworld.setAdapter(adapter);
        setListener();
        swipeRefresh.setRefreshing(true);
        getRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新
     */
    private void getRefresh() {
        // Always asks for page 1 with size 20. Load-more is switched back on because an earlier
        // 404 may have called loadMoreEnd.
        page = 1;
        onPullDownToRefresh = true;
        swipeRefresh.setRefreshing(true);
        // The header is the token type, a space, then the token; for example, type "Bearer" and
        // token "abc" give "Bearer abc".
        getPresenter().getMyWorldList(userToken.getToken_type() + " " + userToken.getAccess_token(), "attached,user_info", type, 1, 20);
        adapter.setEnableLoadMore(true);
    }

    /**
     * 动态改变本页数据
     *
     * @param articleOperate 操作信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(ArticleOperate articleOperate) {
        // The event's index is used directly as a position in list. Delete removes the row and
        // redraws everything because later positions shift. Like and cancelLike change the count
        // by one and redraw only that row. Refresh reloads page 1.
        if (articleOperate.getType().equals("Delete")) {
            list.remove(articleOperate.getIndex());
            adapter.notifyDataSetChanged();
        } else if (articleOperate.getType().equals("cancelLike")) {
            list.get(articleOperate.getIndex()).getAttached().getData().setLike(list.get(articleOperate.getIndex()).getAttached().getData().getLike() - 1);
            adapter.notifyItemChanged(articleOperate.getIndex());
        } else if (articleOperate.getType().equals("Like")) {
            list.get(articleOperate.getIndex()).getAttached().getData().setLike(list.get(articleOperate.getIndex()).getAttached().getData().getLike() + 1);
            adapter.notifyItemChanged(articleOperate.getIndex());
        } else if (articleOperate.getType().equals("Refresh")) {
            getRefresh();
        }
    }

    @Override
    public void onLoadSuccess(Response response) {
        String auth;
        // A token returned in the header replaces the stored one. substring(7) drops the first
        // seven characters, so "Bearer xyz" stores "xyz", and the token is cached so later
        // sessions use it.
        if ((auth = response.headers().get("authorization")) != null) {
            userToken.setAccess_token(auth.substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {//获取信息成功
            // Detail responses arrive as ArticleDetailsBean; any other body is handled as a
            // PostListBean page.
            if (!(response.body() instanceof ArticleDetailsBean)) {
                postListBean = null;
                postListBean = (PostListBean) response.body();
                // A refresh clears the list before addAll so page 1 replaces old rows; a load-more
                // keeps them and appends.
                if (onPullDownToRefresh) {//下拉刷新
                    list.clear();
                } else {
                    adapter.loadMoreComplete();//上拉加载
                }
                list.addAll(postListBean.getData());
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
            } else {
                ArticleDetailsBean articleDetailsBean = (ArticleDetailsBean) response.body();
                Intent intent = new Intent(this, ReadAssetsTxtActivity.class);
                intent.putExtra("type", 3);
                // Opens the reader in mode 3 with the URL of the first content block, cast to
                // ContentBody.
                intent.putExtra("url", ((ContentBody) articleDetailsBean.getData().getContent().getData().getContent().get(0)).getUrl());
                startActivity(intent);
            }

            ApiType = "";
        } else if (response.code() == 404) {//为空
            ApiType = "";
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (onPullDownToRefresh) {//下拉刷新
                list.clear();
                tvEx.setText("我的世界是空的");
                adapter.setEmptyView(errorView);
                adapter.notifyDataSetChanged();
            }
        } else if (response.code() == 401) {
            ApiType = "";
            // An expired token is handed to TokenOverdue from BaseActivity; the spinner is not
            // stopped here.
            TokenOverdue(this);
        } else {
            // Any other status keeps the current rows, stops the spinner, marks load-more as
            // failed and sets the empty view with a "try again later" text.
            ApiType = "";
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(errorView);
        }
    }

    @Override
    public void onLoadFail(String errMsg) {
        ApiType = "";
        swipeRefresh.setRefreshing(false);
        // page is 1 after any refresh, so a failed first page shows the network-error empty view,
        // while a failed later page lets the adapter offer load-more again.
        if (page == 1) {
            tvEx.setText("网络好像出了点问题");
            adapter.setEmptyView(errorView);
        } else {
            adapter.loadMoreFail();
        }
    }

    private void setListener() {
        // Same request as getRefresh, without calling setRefreshing, because the swipe gesture
        // already shows the spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                onPullDownToRefresh = true;
                getPresenter().getMyWorldList(userToken.getToken_type() + " " + userToken.getAccess_token(), "attached,user_info", type, 1, 20);
                adapter.setEnableLoadMore(true);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // For "url" posts the details are fetched, and the ArticleDetailsBean branch of
                // onLoadSuccess opens the reader.
                if (list.get(position).getType().equals("url")) {
                    ApiType = "Share";
                    getPresenter().getMaleChainDetails(list.get(position).getId(), userToken.getToken_type() + " " + userToken.getAccess_token(), "content,attached,user_info");
                } else {
                    // The position and the "MyWorld" tag are passed on; onChange treats event
                    // indexes as positions in this list.
                    ArticleDetailsActivity.actionStart(MyWorldActivity.this, list.get(position).getId(), position, "MyWorld");
                }

            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page comes from the last response's meta; for example, meta page 2
                // gives a request for page 3. This needs a list response to have arrived first.
                page = postListBean.getMeta().getPage() + 1;
                onPullDownToRefresh = false;
                getPresenter().getMyWorldList(userToken.getToken_type() + " " + userToken.getAccess_token(), "attached,user_info", type, postListBean.getMeta().getPage() + 1, 20);
            }
        }, rvMyworld);
        ivChoiceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initTypePop toggles the popup; if it is now showing the arrow points up, and the
                // dismiss listener turns it back down.
                initTypePop(ivChoiceType);
                if (typePop.isShowing()) {
                    ivChoiceType.setImageResource(R.mipmap.myworld_pullup);

                }
            }
        });
        ivChoicePublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing always uses "moment_diary", whatever filter is selected.
                showDraftDialog("moment_diary");
            }
        });
    }

    private void initTypePop(View v) {
        // The popup and its four option listeners are built once; each option dismisses it, sets
        // type and reloads page 1.
        if (typePop == null) {
            typePopView = View.inflate(this, R.layout.myworld_type_pop, null);
            typePop = new PopupWindow(typePopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvMoment = typePopView.findViewById(R.id.tv_moment);
            TextView tvMomentShare = typePopView.findViewById(R.id.tv_moment_share);
            TextView tvMomentBisynes = typePopView.findViewById(R.id.tv_moment_bisynes);
            TextView tvMomentDiary = typePopView.findViewById(R.id.tv_moment_diary);
            tvMoment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typePop.dismiss();
                    type = "moment";
                    getRefresh();
                }
            });
            tvMomentShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typePop.dismiss();
                    type = "moment_share";
                    getRefresh();
                }
            });
            tvMomentBisynes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typePop.dismiss();
                    type = "moment_bisynes";
                    getRefresh();
                }
            });
            tvMomentDiary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    typePop.dismiss();
                    type = "moment_diary";
                    getRefresh();
                }
            });
        }
        // These settings and the dismiss listener are applied again on every tap.
        typePop.setFocusable(true);
        typePop.setOutsideTouchable(true);
        typePop.update();
        // A fully transparent background drawable, so the popup draws nothing behind its own
        // layout.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        typePop.setBackgroundDrawable(dw);
        typePop.setAnimationStyle(R.style.AnimationPreview);
        typePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivChoiceType.setImageResource(R.mipmap.myworld_pulldown);
            }
        });


        // Toggle: if hidden, it is shown centred horizontally at the y offset in popPos[1], and
        // the x value is ignored; if showing, it is dismissed.
        if (!typePop.isShowing()) {
            int[] popPos = PopupWindowUtil.calculatePopWindowPos(v, typePopView);
            typePop.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, popPos[1]);
        } else {
            typePop.dismiss();
        }
    }

    private void showDraftDialog(String type) {
        // The draft cache key is the user id followed by the type, for example "42" and
        // "moment_diary" give "42moment_diary".
        DraftBean draftBean = (DraftBean) CacheUtils.getInstance().loadCache(userId.getUser_id() + type);
        // The type is checked again, so a cached draft of another type is ignored and a fresh
        // publish screen opens.
        if (draftBean != null && draftBean.getType().equals(type)) {
            showExDialog(MyWorldActivity.this, "您有未发布的文章,是否打开", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first listener deletes the cached draft and opens the publish screen
                    // with false; the second keeps the draft and passes true.
                    CacheUtils.getInstance().removeCache(userId.getUser_id() + type);
                    PublishMyWorldActivity.actionStart(MyWorldActivity.this, type, false);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublishMyWorldActivity.actionStart(MyWorldActivity.this, type, true);
                }
            }, new String[]{"取消", "打开"});
        } else {
            PublishMyWorldActivity.actionStart(MyWorldActivity.this, type, false);
        }
    }
}
