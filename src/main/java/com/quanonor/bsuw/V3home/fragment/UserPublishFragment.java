/*
 * Shows a paged list of one user's posts in one category, fetched from the remote API with the
 * cached login token, and keeps it in step with pull-to-refresh, load-more, item clicks, deletes
 * and bus events. onCreateView reads the arguments, builds the views, then init either requests
 * page one or, for a hidden "moment" list, shows a notice instead. Every request (page loads,
 * link-post details and deletes) sends its response to onLoadSuccess, which branches on the status
 * code and body type. The list, the page counter, onPullDownToRefresh and the saved delete index
 * are shared by these callbacks.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.ArticleDetailsActivity;
import com.quanonor.bsuw.V3home.activity.BusinessDetailsActivity;
import com.quanonor.bsuw.V3home.activity.DynamicDetailsActivity;
import com.quanonor.bsuw.V3home.adapter.UserPublishAdapter;
import com.quanonor.bsuw.V3model.ArticleDetailsBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.UserDetailsBean;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3model.eventBean.ArticleOperate;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class UserPublishFragment extends BaseFragment {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvPublish;
    private UserPublishAdapter adapter;
    /**
     * True makes the next successful page replace the list contents; false appends to them and
     * completes the load-more spinner.
     */
    private boolean onPullDownToRefresh = true;
    /**
     * Reset to 1 on every refresh; load-more computes the next value from the last response's
     * meta.
     */
    private int page = 1;
    private View errorView;
    private TextView tvEx;
    private ImageView ivEmpty;
    private PostListBean postListBean;
    public LoginTokenBean userToken;
    private List<PostListBean.DataBeanXX> list;
    /**
     * Set to "Share" before a link-post detail request and cleared back to empty once a response
     * or an error arrives.
     */
    private String ApiType = "";
    public int user_id;
    public String class_id;
    /**
     * Row position whose delete was confirmed; the 204 branch of onLoadSuccess removes this row.
     */
    private int index;
    private UserDetailsBean userInfo;

    public UserPublishFragment() {
    }

    /**
     * Passes a null userInfo, while init reads userInfo's relationship and settings when class_id
     * is "moment", so this form fits the other categories.
     */
    public UserPublishFragment(int user_id, String class_id) {
        this(user_id, class_id, null);
    }

    /**
     * The values also go into the arguments bundle, so they survive when the system recreates the
     * fragment through the empty constructor.
     */
    public UserPublishFragment(int user_id, String class_id, UserDetailsBean userInfo) {
        this.user_id = user_id;
        this.class_id = class_id;
        this.userInfo = userInfo;
        Bundle args = new Bundle();
        args.putInt("user_id", user_id);
        args.putString("class_id", class_id);
        args.putSerializable("userInfo", userInfo);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read back from the arguments rather than the fields, because after recreation only the
        // bundle still holds them.
        user_id = getArguments().getInt("user_id");
        class_id = getArguments().getString("class_id");
        userInfo = (UserDetailsBean) getArguments().getSerializable("userInfo");
        View root = inflater.inflate(R.layout.fragment_user_publish, container, false);

        initView(root);

        init();
        setListener();
        return root;
    }

    private void initView(View root) {
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        rvPublish = root.findViewById(R.id.rv_publish);
        // Inflated once and reused as the adapter's empty view in every empty or error case; only
        // tvEx's text changes between cases.
        errorView = LayoutInflater.from(getContext()).inflate(R.layout.error_empty_view, null);
        tvEx = errorView.findViewById(R.id.tv_empty);
        ivEmpty = errorView.findViewById(R.id.iv_empty);
        ivEmpty.setImageResource(R.mipmap.null_publish);
    }


    private void init() {
        // Paired with the unregister in onDestroy, so that onChange receives events only while the
        // fragment exists.
        EventBus.getDefault().register(this);
        // Every request builds its header from this token as token_type, a space, then
        // access_token, so the token must already be cached.
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        list = new ArrayList<>();
        adapter = new UserPublishAdapter(list);
        rvPublish.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPublish.setAdapter(adapter);
        swipeRefresh.setRefreshing(true);
        // Owners and friends always see moments. Otherwise the owner's moment_view decides: "all"
        // lets anyone see them, "fansAndFocus" needs isFocus and isFans, and "fans" needs isFocus.
        // Example: when isFocus is true and isFans is false, "fans" loads the list but
        // "fansAndFocus" blocks it.
        if (class_id.equals("moment")) {
            if (userInfo.getMeta().getRelationship().isOneself() || userInfo.getMeta().getRelationship().isFriend()) {
                getData(page);
            } else {
                if (userInfo.getData().getSetting().getData().getMoment_view().equals("all")) {
                    getData(page);
                } else if (userInfo.getData().getSetting().getData().getMoment_view().equals("fansAndFocus") && userInfo.getMeta().getRelationship().isFocus() && userInfo.getMeta().getRelationship().isFans()) {
                    getData(page);
                } else if (userInfo.getData().getSetting().getData().getMoment_view().equals("fans") && userInfo.getMeta().getRelationship().isFocus()) {
                    getData(page);
                } else {
                    // When blocked, no request is made: the spinner stops, pull-to-refresh is
                    // disabled and the permission notice becomes the empty view.
                    adapter.loadMoreEnd();
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setEnabled(false);
                    tvEx.setText("该用户设置了动态权限");
                    adapter.setEmptyView(errorView);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            getData(page);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void alterDelete(boolean deleted) {
        adapter.alterDelete(deleted);
    }

    /**
     * Events carry an index into list, the same position that was passed to the detail activities
     * along with the "UserPublish" tag. Like and cancelLike move the count by one and redraw only
     * that row, Delete removes the row, and Refresh reloads from page one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(ArticleOperate articleOperate) {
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


    /**
     * Does the same as a pull-down, but also shows the spinner itself because no swipe started it.
     */
    private void getRefresh() {
        page = 1;
        onPullDownToRefresh = true;
        swipeRefresh.setRefreshing(true);
        getData(page);
        adapter.setEnableLoadMore(true);
    }

    private void getData(int page) {
        // Asks for 20 items per page for class_id, with "attached" data included; every response,
        // whatever its status, goes to onLoadSuccess.
        ApiFactoryV3.getwApi().getUserWorld(user_id, userToken.getToken_type() + " " + userToken.getAccess_token(), page, 20, "attached", class_id)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> onLoadSuccess(response), e -> {
                    ApiType = "";
                    swipeRefresh.setRefreshing(false);
                    // A failure on page one shows the network message as the empty view; on a
                    // later page, load-more is marked failed so that the adapter can offer a
                    // retry.
                    if (page == 1) {
                        tvEx.setText("网络好像出了点问题");
                        adapter.setEmptyView(errorView);
                    } else {
                        adapter.loadMoreFail();
                    }
                });
    }

    private void getMaleChainDetails(String id) {
        // On success onLoadSuccess receives an ArticleDetailsBean, which it handles by opening the
        // reader instead of touching the list.
        ApiFactoryV3.getwApi().getMaleChainDetails(id, userToken.getToken_type() + " " + userToken.getAccess_token(), "content,attached,user_info")
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> onLoadSuccess(response), e -> {
                    ApiType = "";
                });
    }

    public void onLoadSuccess(Response response) {
        // A renewed token may come back in this header; the first seven characters are dropped,
        // and the result is cached so that later requests use it.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {
            // A 200 body is either a PostListBean page or the ArticleDetailsBean from
            // getMaleChainDetails, and the instanceof check picks which.
            if (!(response.body() instanceof ArticleDetailsBean)) {
                postListBean = null;
                postListBean = ((PostListBean) response.body());

                // A refresh replaces the old rows, while a load-more keeps them and only closes
                // the load-more footer.
                if (onPullDownToRefresh) {
                    list.clear();
                } else {
                    adapter.loadMoreComplete();
                }

                list.addAll(postListBean.getData());
                adapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
            } else {
                ArticleDetailsBean articleDetailsBean = ((ArticleDetailsBean) response.body());
                Intent intent = new Intent(getContext(), ReadAssetsTxtActivity.class);
                intent.putExtra("type", 3);
                // Opens the reader with type 3 and the URL of the first content block, which is
                // cast to ContentBody.
                intent.putExtra("url", ((ContentBody) articleDetailsBean.getData().getContent().getData().getContent().get(0)).getUrl());
                startActivity(intent);
            }
            ApiType = "";
        } else if (response.code() == 204) {
            // A 204 is treated as a finished delete: the row at the index saved in the confirm
            // click is removed.
            adapter.remove(index);
        } else if (response.code() == 404) {
            ApiType = "";
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (onPullDownToRefresh) {
                list.clear();
                tvEx.setText("尚未发布此类文章");
                adapter.setEmptyView(errorView);
                adapter.notifyDataSetChanged();
            }
        } else if (response.code() == 401) {
            ApiType = "";
            // Handling of an expired or rejected token is left to TokenOverdue.
            TokenOverdue(getContext());
        } else {
            ApiType = "";
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(errorView);
        }
    }

    private void setListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-enables load-more because an earlier 404 may have ended it for this list.
                page = 1;
                onPullDownToRefresh = true;
                getData(page);
                adapter.setEnableLoadMore(true);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Link posts fetch their details first. Other posts open an activity chosen by
                // class_id and receive their position so that later events can find the row. A
                // class_id that matches none of these does nothing.
                if (list.get(position).getType().equals("url")) {
                    ApiType = "Share";
                    getMaleChainDetails(list.get(position).getId());
                } else {
                    String cls_id = list.get(position).getClass_id();
                    if (cls_id.equals("order") || cls_id.equals("order_admin") || cls_id.equals("order_money") || cls_id.equals("order_ads") || cls_id.equals("order_diary")) {
                        ArticleDetailsActivity.actionStart(getContext(), list.get(position).getId(), position, "UserPublish");
                    } else if (cls_id.equals("moment_share") || cls_id.equals("diary")) {
                        DynamicDetailsActivity.actionStart(getContext(), list.get(position).getId(), position, "UserPublish");

                    } else if (cls_id.equals("moment_bisynes")) {
                        BusinessDetailsActivity.actionStart(getContext(), list.get(position).getId(), position, "UserPublish");
                    }
                }

            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_delete:
                        showExDialog("确定要删除吗?", false, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Saved before the request so that the 204 branch knows which row
                                // to drop.
                                index = position;
                                ApiFactoryV3.getwApi().deleteArticle(list.get(position).getId(),
                                        userToken.getToken_type() + " " + userToken.getAccess_token())
                                        .compose(ApiUtils.getScheduler())
                                        .subscribe(response -> onLoadSuccess(response),
                                                e -> {

                                                });
                            }
                        });
                        break;
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The next page is derived from the last response's meta, for example meta page 2
                // gives a request for page 3; this relies on a 200 page response having set
                // postListBean.
                page = postListBean.getMeta().getPage() + 1;
                onPullDownToRefresh = false;
                getData(page);
            }
        }, rvPublish);
    }
}
