/*
 * Shows the user's favorites of one type as a paged, pull-to-refresh list and lets the user open
 * or delete each entry. onCreateView reads the type, builds the views, loads the cached token,
 * requests page 1 and then wires the listeners. Refresh, load-more and delete all call the server
 * and pass the response to onLoadSuccess, which branches on the HTTP status. The
 * onPullDownToRefresh flag decides whether a 200 replaces or extends the list, and index records
 * which row a 204 removes.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.CollectUWDetailsActivity;
import com.quanonor.bsuw.V3home.adapter.CollectUWAdapter;
import com.quanonor.bsuw.V3model.CollectUWBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.view.ShowBigImageActivity;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

/**
 * =====================图文收藏Fragment===============================================
 */
public class CollectImgTextFragment extends BaseFragment {

    private RecyclerView rvCollectUw;
    private SwipeRefreshLayout swipeRefresh;
    private List<CollectUWBean.DataBeanX> list;
    /**
     * Starts true so that the first page loaded in init replaces the list instead of being
     * appended.
     */
    private boolean onPullDownToRefresh = true;
    /**
     * Holds the most recent 200 body; load-more computes its next page from the meta page stored
     * here.
     */
    private CollectUWBean collectUWBean;
    private CollectUWAdapter adapter;
    private View ErrorView;
    private TextView tvEx;
    /**
     * Position chosen for deletion; onLoadSuccess removes this row when the cancel call answers
     * 204.
     */
    private int index;
    private String type;

    public LoginTokenBean userToken;

    public CollectImgTextFragment() {
    }

    /**
     * The type also goes into the arguments so that a fragment recreated by the system through the
     * no-argument constructor can read it back in onCreateView.
     */
    public CollectImgTextFragment(String type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments().getString("type");
        View inflate = inflater.inflate(R.layout.fragment_collect_img_text, container, false);
        initView(inflate);
        init();
        setListener();
        return inflate;
    }

    private void initView(View inflate) {
        rvCollectUw = inflate.findViewById(R.id.rv_collect_uw);
        swipeRefresh = inflate.findViewById(R.id.swipe_refresh);
        // Inflated once with no parent and reused as the adapter's empty view for several
        // messages; tvEx is set before each use.
        ErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        tvEx = ErrorView.findViewById(R.id.tv_ex);
    }

    private void init() {
        // Every request builds its authorization header as token type, a space, then the access
        // token from this cached object.
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        list = new ArrayList<>();
        adapter = new CollectUWAdapter(list);
        rvCollectUw.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCollectUw.setAdapter(adapter);
        // Shows the spinner before the first request; success or failure hides it again.
        swipeRefresh.setRefreshing(true);
        getData(1);
    }

    public void alterDelete(boolean alterDelete) {
        adapter.alterDelete(alterDelete);
    }

    private void setListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新重新加载数据
                onPullDownToRefresh = true;
                getData(1);
                // Load-more may have been switched off by an earlier 404 end-of-data, so refresh
                // turns it back on.
                adapter.setEnableLoadMore(true);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onPullDownToRefresh = false;
                // Appends the next page, e.g. if the last response reported page 2, this requests
                // page 3.
                getData(collectUWBean.getMeta().getPage() + 1);
            }
        }, rvCollectUw);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Text entries open the detail screen; any other type is treated as an image whose
                // body Gson parsed into a LinkedTreeMap, and its "url" value (empty if absent) is
                // passed to the full-screen viewer.
                if (list.get(position).getData().getType().equals("text")) {
                    CollectUWDetailsActivity.actionStart(getActivity(), list.get(position));
                } else {
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap) list.get(position).getData().getBody();
                    Set<String> strings = linkedTreeMap.keySet();
                    String url = "";
                    for (String key : strings) {
                        if (key.equals("url")) {
                            url = (String) linkedTreeMap.get(key);
                        }
                    }
                    Intent intent = new Intent(getActivity(), ShowBigImageActivity.class);
                    intent.putExtra("icon", url);
                    startActivity(intent);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.ll_delete) {
                    showExDialog("确定要删除吗?", false, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recorded before the request so the 204 branch removes the row the
                            // user confirmed.
                            index = position;
                            //删除收藏接口
                            CancelCollectIM(list.get(position).getId());
                        }
                    });
                }
            }
        });
    }

    private void CancelCollectIM(String cancel_ids) {
        // The cancel response shares onLoadSuccess with list loading, so a 204 there deletes the
        // row; errors are ignored.
        ApiFactoryV3.getwApi().CancelCollectIM(cancel_ids,
                        userToken.getToken_type() + " " + userToken.getAccess_token())
                .compose(ApiUtils.getScheduler())
                .subscribe(resopnse -> {
                    onLoadSuccess(resopnse);
                }, throwable -> {

                });
    }

    //请求数据
    private void getData(int number) {
        // Pages hold 20 entries; type narrows the list to the kind this fragment shows.
        ApiFactoryV3.getwApi().getCollectIM(
                userToken.getToken_type() + " " + userToken.getAccess_token(),
                number, 20, "user_info", type)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                    onLoadSuccess(response);
                }, throwable -> {
                    swipeRefresh.setRefreshing(false);
                    // A failed first page shows the network error view, while a failed later page
                    // marks load-more as failed so the footer can retry.
                    if (number == 1) {
                        tvEx.setText("网络好像出了点问题");
                        adapter.setEmptyView(ErrorView);
                    } else {
                        adapter.loadMoreFail();
                    }
                });
    }

    private void onLoadSuccess(Response response) {
        if (response.headers().get("authorization") != null) {
            // Drops the first seven characters of the header, e.g. "Bearer xyz" becomes "xyz", and
            // caches the renewed token for later calls.
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {
            collectUWBean = null;
            collectUWBean = (CollectUWBean) response.body();
            // A refresh replaces the list; a load-more keeps the rows and closes the loading
            // footer.
            if (onPullDownToRefresh) {
                list.clear();
            } else {
                adapter.loadMoreComplete();
            }
            list.addAll(collectUWBean.getData());
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        } else if (response.code() == 204) {
            // A 204 comes from the cancel call and removes the row saved in index.
            list.remove(index);
            adapter.notifyDataSetChanged();
        } else if (response.code() == 404) {
            // A 404 means no more pages; if nothing was ever loaded, the empty-favorites message
            // is shown instead.
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (list.size() == 0) {
                tvEx.setText("您还没有收藏商信哦");
                adapter.setEmptyView(ErrorView);
            }
        } else if (response.code() == 401) {
            TokenOverdue(getActivity());
        } else {
            // Any other status stops both loading indicators and shows a generic retry message.
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(ErrorView);
        }
    }
}
