/*
 * Shows a paged list of money bill records, incoming or outgoing depending on the "InOrOut"
 * argument, in a pull-to-refresh RecyclerView. init picks the query value and the adapter mode,
 * then requests page 1. Pull-to-refresh and the adapter's load-more callback both call getBill,
 * and the onPullDownToRefresh flag tells onLoadSuccess whether to replace the shared list or
 * append to it. Each response may carry a renewed token, which is cached before the body is read.
 * Paging uses the meta data of the last page that loaded, kept in billBean.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.BillDetailsActivity;
import com.quanonor.bsuw.V3home.adapter.MoneyBillAdapter;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.MoneyBillBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.util.CacheUtils;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MoneyBillFragment extends BaseFragment {
    private RecyclerView rvBill;
    private SwipeRefreshLayout swipeRefresh;

    private MoneyBillBean billBean;
    private List<MoneyBillBean.DataBean> list;
    private MoneyBillAdapter adapter;
    private LoginTokenBean userToken;
    private boolean onPullDownToRefresh = true;
    private String InOrOut;
    private String pm;

    public MoneyBillFragment() {
    }

    /**
     * The value also goes into the arguments bundle because onCreateView reads it back from there,
     * not from the field.
     */
    public MoneyBillFragment(String InOrOut) {
        this.InOrOut = InOrOut;
        Bundle args = new Bundle();
        args.putString("InOrOut", InOrOut);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InOrOut = getArguments().getString("InOrOut");
        View view = inflater.inflate(R.layout.fragment_money_in, container, false);
        initView(view);
        init();
        return view;
    }

    private void initView(View view) {
        rvBill = view.findViewById(R.id.rv_bill);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
    }


    private void init() {
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        list = new ArrayList<>();
        // Any value other than "In" is treated as outgoing, so pm becomes "expenditure" and the
        // adapter receives true.
        if (InOrOut.equals("In")) {
            pm = "take";
            adapter = new MoneyBillAdapter(R.layout.money_bill_item, list, false);
        } else {
            pm = "expenditure";
            adapter = new MoneyBillAdapter(R.layout.money_bill_item, list, true);
        }
        rvBill.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvBill.setAdapter(adapter);
        // The spinner is shown before the first request. The error path and the success and
        // other-status paths in onLoadSuccess turn it off, but the unauthorized path does not.
        swipeRefresh.setRefreshing(true);
        getBill(1);
        setListener();

    }

    private void setListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), BillDetailsActivity.class);
                intent.putExtra("billDetails", (Serializable) list.get(position));
                startActivity(intent);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the flag makes onLoadSuccess clear the list before adding page 1.
                // Re-enabling load more undoes an earlier loadMoreEnd.
                onPullDownToRefresh = true;
                getBill(1);
                adapter.setEnableLoadMore(true);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onPullDownToRefresh = false;
                // Pages are compared using the last successful response. For example, total 3 and
                // current 2 requests page 3, while total 3 and current 3 ends load more.
                if (billBean.getMeta().getPagination().getTotal_pages() > billBean.getMeta().getPagination().getCurrent_page()) {
                    getBill(billBean.getMeta().getPagination().getCurrent_page() + 1);
                } else {
                    adapter.loadMoreEnd();
                    swipeRefresh.setRefreshing(false);
                }
            }
        }, rvBill);
    }


    private void getBill(int page) {
        // The Authorization header is the token type, a space, then the access token. The page
        // size is fixed at 20.
        ApiFactoryV3.getwApi().getMoneyBill(userToken.getToken_type() + " " + userToken.getAccess_token(),
                pm, page, 20)
                .compose(ApiUtils.<Response<MoneyBillBean>>getScheduler())
                .subscribe(
                        response -> onLoadSuccess(response),
                        e -> {
                            swipeRefresh.setRefreshing(false);
                        }
                );
    }

    private void onLoadSuccess(Response response) {
        // When the server returns an "authorization" header, its first seven characters are cut
        // off. The rest is stored as the access token and cached, so later requests send it.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == HttpURLConnection.HTTP_OK) {
            billBean = null;
            billBean = (MoneyBillBean) response.body();
            // A refresh replaces the list. After a load-more, the adapter is told loading finished
            // and the new page is appended.
            if (onPullDownToRefresh) {
                list.clear();
            } else {
                adapter.loadMoreComplete();
            }
            list.addAll(billBean.getData());
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            TokenOverdue(getActivity());
        } else {
            swipeRefresh.setRefreshing(false);
            // Any other status stops the spinner and marks load more as failed, so the adapter can
            // offer a retry.
            adapter.loadMoreFail();
        }
    }
}
