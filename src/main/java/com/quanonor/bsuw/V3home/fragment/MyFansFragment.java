/*
 * Shows the signed-in user's followers as a paged list, 20 at a time. A pull-down reloads page 1,
 * and reaching the bottom fetches the next page. The first load in init, the refresh and the
 * load-more listener all call getDataPr. getDataPr passes each reply to onLoadSuccess, which first
 * saves any renewed access token and then acts on the status code. The onPullDownToRefresh flag,
 * set before each request, tells a 200 whether to replace the rows or add to them.
 * attentionListBean keeps the last page's meta for the next page number.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.FriendInfoActivity;
import com.quanonor.bsuw.V3home.adapter.MyFansAdapter;
import com.quanonor.bsuw.V3model.AttentionListBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MyFansFragment extends BaseFragment {
    private RecyclerView rvFans;
    private SwipeRefreshLayout swipeRefresh;
    private LoginTokenBean userToken;
    /**
     * Same list object the adapter draws from; it is only cleared and refilled, then the adapter
     * is notified.
     */
    private List<AttentionListBean.DataBean> list;
    private MyFansAdapter adapter;
    /**
     * Parentless view used as the adapter's empty view; tvEx switches its message between
     * no-network, no-fans and generic error.
     */
    private View ErrorView;
    private TextView tvEx;
    /**
     * True for the first load and for pull-down, so a 200 replaces the rows; false after a
     * load-more so they are appended.
     */
    private boolean onPullDownToRefresh = true;
    /**
     * Last successful page, read by load-more for its page number.
     */
    private AttentionListBean attentionListBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_fans, container, false);
        // Views must be found before init builds the adapter, and the adapter must exist before
        // setListener attaches to it.
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View view) {
        rvFans = (RecyclerView) view.findViewById(R.id.rv_fans);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        ErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        tvEx = (TextView) ErrorView.findViewById(R.id.tv_ex);
    }

    private void init() {
        // Cached login token; requests build their authorization value from it and responses may
        // renew its access token.
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        list = new ArrayList<>();
        adapter = new MyFansAdapter(R.layout.my_fans_item, list);
        rvFans.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvFans.setAdapter(adapter);

        swipeRefresh.setRefreshing(true);
        getDataPr(1, 20);

    }

    /**
     * Fetches one page of followers. A failure on page 1 puts the network message in the empty
     * view; on a later page it only fails the footer.
     */
    private void getDataPr(int page, int per_page) {
        ApiFactoryV3.getwApi()
                .getFansList(userToken.getToken_type() + " " + userToken.getAccess_token(), page, per_page)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                            onLoadSuccess(response);
                        }, throwable -> {
                            swipeRefresh.setRefreshing(false);
                            if (page == 1) {
                                tvEx.setText("网络好像出了点问题");
                                adapter.setEmptyView(ErrorView);
                            } else {
                                adapter.loadMoreFail();
                            }

                        }
                );
    }


    private void onLoadSuccess(Response response) {
        if (response.headers().get("authorization") != null) {
            // Keeps the header text after its first seven characters, e.g. "Bearer xyz" gives
            // "xyz", and caches the updated token.
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {
            attentionListBean = null;
            attentionListBean = ((AttentionListBean) response.body());
            // A refresh empties the list first; a load-more instead completes the footer before
            // the new rows are appended.
            if (onPullDownToRefresh) {
                list.clear();
            } else {
                adapter.loadMoreComplete();
            }
            list.addAll(attentionListBean.getData());
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        } else if (response.code() == 404) {
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (list.size() == 0) {
                tvEx.setText("您还没有粉丝");
                adapter.setEmptyView(ErrorView);
            }
        } else if (response.code() == 401) {
            // A 401 goes to TokenOverdue with the hosting activity.
            TokenOverdue(getActivity());
        } else {
            // Any other status stops the spinner, fails the footer and shows the generic
            // retry-later message.
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(ErrorView);
        }
    }

    private void setListener() {
        //下拉刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the request so its 200 clears the old rows; load-more is switched
                // back on for the fresh list.
                onPullDownToRefresh = true;
                getDataPr(1, 20);
                adapter.setEnableLoadMore(true);
            }
        });
        //点击item，进入朋友页
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the friend page for the tapped follower's user id.
                FriendInfoActivity.actionStart(getActivity(), list.get(position).getUser_id(), false, false);
            }
        });
        //加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onPullDownToRefresh = false;
                // Requests the page after the last one received, e.g. 3 after 2.
                getDataPr(attentionListBean.getMeta().getPage() + 1, 20);
            }
        }, rvFans);
    }


}
