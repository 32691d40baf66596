/*
 * Lists the user's favourited items in pages of 20, with pull to refresh, load more, a details
 * screen for text items and delete on long press. Page loads and deletes both send their responses
 * through onLoadSuccess, which tells them apart by status code: 200 carries a page and 204
 * confirms a delete. The index field links a confirmed delete to its 204 response.
 * onPullDownToRefresh separates a refresh from load more. Any authorization header on a response
 * replaces the cached access token.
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
import com.quanonor.bsuw.V3home.activity.CollectUWDetailsActivity;
import com.quanonor.bsuw.V3home.adapter.CollectUWAdapter;
import com.quanonor.bsuw.V3model.CollectUWBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class CollectUWFragment extends BaseFragment {
    private RecyclerView rvCollectUw;
    private SwipeRefreshLayout swipeRefresh;
    private CollectUWAdapter adapter;
    private CollectUWBean collectUWBean;
    private List<CollectUWBean.DataBeanX> list;
    private View ErrorView;
    private TextView tvEx;
    public LoginTokenBean userToken;
    private boolean onPullDownToRefresh = true;
    /**
     * Row position of the favourite being deleted. It is set when the user confirms and read when
     * the 204 arrives.
     */
    private int index;


    public CollectUWFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_uw, container, false);
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View view) {
        rvCollectUw = view.findViewById(R.id.rv_collect_uw);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        ErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        tvEx = ErrorView.findViewById(R.id.tv_ex);
    }

    private void init() {
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        list = new ArrayList<>();
        adapter = new CollectUWAdapter(list);
        rvCollectUw.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCollectUw.setAdapter(adapter);
        // Shows the spinner for the first load. onLoadSuccess or the error handler turns it off.
        swipeRefresh.setRefreshing(true);
        getData(1);
    }

    private void setListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullDownToRefresh = true;
                getData(1);
                // Turns paging back on after loadMoreEnd may have ended it on an earlier 404.
                adapter.setEnableLoadMore(true);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                onPullDownToRefresh = false;
                // Asks for one past the last loaded page, so 1 gives 2. This needs collectUWBean
                // to have been set by an earlier successful load.
                getData(collectUWBean.getMeta().getPage() + 1);
            }
        }, rvCollectUw);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only items whose data type is "text" open a details screen. Taps on other types
                // do nothing.
                if (list.get(position).getData().getType().equals("text")) {
                    CollectUWDetailsActivity.actionStart(getActivity(), list.get(position));
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                // Nothing is deleted until the user confirms in the dialog.
                showExDialog("确定要删除这条收藏吗?", false, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stored before the request so that the 204 branch knows which row to
                        // remove.
                        index = position;
                        CancelCollectIM(list.get(position).getId());
                    }
                });
                return true;
            }
        });
    }

    /**
     * The delete response goes to onLoadSuccess like a page response, so it can also update the
     * cached token.
     */
    private void CancelCollectIM(String id) {
        ApiFactoryV3.getwApi()
                .CancelCollectIM(id, userToken.getToken_type() + " " + userToken.getAccess_token())
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> onLoadSuccess(response),
                        throwable -> {
                        });
    }

    /**
     * Requests one page of 20 with user_info. If the request fails, page 1 shows the network error
     * view and later pages mark the footer as failed.
     */
    private void getData(final int page) {
        ApiFactoryV3.getwApi()
                .getCollectIM(userToken.getToken_type() + " " + userToken.getAccess_token(),
                        page, 20, "user_info", null)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> onLoadSuccess(response),
                        throwable -> {
                            swipeRefresh.setRefreshing(false);
                            if (page == 1) {
                                tvEx.setText("网络好像出了点问题");
                                adapter.setEmptyView(ErrorView);
                            } else {
                                adapter.loadMoreFail();
                            }
                        });
    }

    private void onLoadSuccess(Response response) {
        // Drops the first seven characters of the header value and saves the rest as the new
        // access token.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {
            collectUWBean = null;
            collectUWBean = (CollectUWBean) response.body();
            // A refresh replaces the rows. Load more releases the footer and appends.
            if (onPullDownToRefresh) {
                list.clear();
            } else {
                adapter.loadMoreComplete();
            }
            list.addAll(collectUWBean.getData());
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        } else if (response.code() == 204) {
            list.remove(index);
            adapter.notifyDataSetChanged();
        } else if (response.code() == 404) {
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (list.size() == 0) {
                tvEx.setText("您还没有收藏商信哦");
                adapter.setEmptyView(ErrorView);
            }
        } else if (response.code() == 401) {
            TokenOverdue(getActivity());
        } else {
            // Any other status turns off the spinner, marks the footer as failed and shows the
            // general error message.
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(ErrorView);
        }
    }

}
