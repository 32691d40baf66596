package com.quanonor.bsuw.V3home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.BusinessDetailsActivity;
import com.quanonor.bsuw.V3home.adapter.MaleChainBusinessAdapter;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 公链：商务列表
 */
public class BusinessFragment extends BaseFragment {
    private RecyclerView rvBusiness;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private MaleChainBusinessAdapter adapter;
    private List<PostListBean.DataBeanXX> list;
    private PostListBean postListBean;
    /**
     * While true, the next successful reply replaces the list instead of appending to it.
     */
    private boolean onPullDownToRefresh = true;
    private LoginTokenBean token;
    private View errorView;
    private TextView tvEx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business, container, false);
        rvBusiness = view.findViewById(R.id.rv_business);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_empty_view, null);
        tvEx = errorView.findViewById(R.id.tv_empty);
        ((ImageView) errorView.findViewById(R.id.iv_empty)).setImageResource(R.mipmap.null_article);
        init();
        setListener();
        return view;
    }

    private void init() {
        token = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        list = new ArrayList<>();
        adapter = new MaleChainBusinessAdapter(R.layout.malechain_business_item, list);
        layoutManager = new LinearLayoutManager(getActivity());
        rvBusiness.setLayoutManager(layoutManager);
        rvBusiness.setAdapter(adapter);
        swipeRefresh.setRefreshing(true);
        getDataPr(1);
    }

    /**
     * Called from outside to reload from page 1. It scrolls to the top and turns load-more back
     * on, since a 404 may have ended it.
     */
    public void refreshList() {
        getDataPr(1);
        swipeRefresh.setRefreshing(true);
        onPullDownToRefresh = true;
        layoutManager.scrollToPositionWithOffset(0, 0);
        adapter.setEnableLoadMore(true);
    }

    /**
     * position must be an index into list; the whole list is redrawn afterwards.
     */
    public void deleteList(int position) {
        list.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * "Like" adds count and "cancelLike" subtracts it. Any other type changes nothing but still
     * redraws the row.
     */
    public void changeLike(int position, String type, int count) {
        PostListBean.DataBeanXX item = list.get(position);
        if (type.equals("Like")) {
            item.getAttached().getData().setLike(item.getAttached().getData().getLike() + count);
        } else if (type.equals("cancelLike")) {
            item.getAttached().getData().setLike(item.getAttached().getData().getLike() - count);
        }
        adapter.notifyItemChanged(position);
    }

    private void setListener() {
        swipeRefresh.setOnRefreshListener(() -> {
            onPullDownToRefresh = true;
            getDataPr(1);
            adapter.setEnableLoadMore(true);
        });
        adapter.setOnItemClickListener((adapter, view, position) ->
                BusinessDetailsActivity.actionStart(getActivity(), list.get(position).getId(), position, "MaleChain"));
        adapter.setOnLoadMoreListener(() -> {
            onPullDownToRefresh = false;
            // The next page number comes from the meta of the last successful reply, so
            // postListBean must already be set by an earlier 200.
            getDataPr(postListBean.getMeta().getPage() + 1);
        }, rvBusiness);
    }

    private void getDataPr(int page) {
        // Without a cached token no request is made; only the spinner is stopped.
        if (token == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        // Pages of 20 rows, with the attached and user_info relations included.
        ApiFactoryV3.getwApi()
                .getMyBusinessList(token.getToken_type() + " " + token.getAccess_token(), "attached,user_info", page, 20)
                .compose(ApiUtils.getScheduler())
                .subscribe(this::onLoadSuccess, throwable -> {
                    swipeRefresh.setRefreshing(false);
                    // A failed first page shows the error view in place of the list; later pages
                    // only mark load-more as failed.
                    if (page == 1) {
                        tvEx.setText("网络好像出了点问题");
                        adapter.setEmptyView(errorView);
                    } else {
                        adapter.loadMoreFail();
                    }
                });
    }

    private void onLoadSuccess(Response<PostListBean> response) {
        if (response.headers().get("authorization") != null) {
            token.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", token);
        }
        if (response.code() == 200) {
            postListBean = response.body();
            // A pull-down refresh replaces the rows. An append marks the load-more as complete.
            if (onPullDownToRefresh) {
                list.clear();
            } else {
                adapter.loadMoreComplete();
            }
            list.addAll(postListBean.getData());
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        } else if (response.code() == 404) {
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (list.size() == 0) {
                tvEx.setText("还没有商务信息\n快去发布一条吧");
                adapter.setEmptyView(errorView);
            }
        } else if (response.code() == 401) {
            TokenOverdue(getActivity());
        } else {
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(errorView);
        }
    }
}
