/*
 * Shows a paged list of bill records fetched for the cached user, with pull-to-refresh and
 * load-more, filtered by the "include" argument. onCreateView reads that argument, finds the
 * views, then init loads the token and requests page 1 before the listeners are attached.
 * getDataPr sends each request and passes responses to onLoadSuccess. The shared
 * onPullDownToRefresh flag tells onLoadSuccess whether to replace the list or append to it. The
 * last response's pagination in bean decides whether another page is requested.
 */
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.IntegrateDetailAdapter;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.MoneyBillBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class IntegrateExchangeFragment extends BaseFragment {
    private RecyclerView rvIntegrate;
    //明细数据
    private MoneyBillBean bean;
    //模型数据
    private List<MoneyBillBean.DataBean> list;

    private LoginTokenBean token;
    private View errorView;
    private TextView tvEx;
    /**
     * Starts true so the first load from init clears the list rather than appending to it.
     */
    private boolean onPullDownToRefresh = true;
    private SwipeRefreshLayout swipeRefresh;
    private IntegrateDetailAdapter adapter;

    private String include;

    public IntegrateExchangeFragment() {
    }

    /**
     * Stores include in the arguments bundle so a fragment rebuilt through the no-arg constructor
     * can still read it back in onCreateView.
     */
    public IntegrateExchangeFragment(String include) {
        this.include = include;
        Bundle args = new Bundle();
        args.putString("include", include);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments to have been set, as the one-argument constructor does.
        include = getArguments().getString("include");
        View view = inflater.inflate(R.layout.fragment_integrate_exchange, container, false);
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View view){
        rvIntegrate = view.findViewById(R.id.rv_integrate);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Inflated without a parent because the adapter holds it as its empty view; tvEx is reused
        // to show different messages.
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_empty_view,null);
        tvEx = errorView.findViewById(R.id.tv_empty);
        ((ImageView)errorView.findViewById(R.id.iv_empty)).setImageResource(R.mipmap.null_report);

    }

    private void init(){
        // getDataPr reads the token type and access token from this cached object on every
        // request.
        token = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        list = new ArrayList<>();
        adapter = new IntegrateDetailAdapter(R.layout.integrate_detail_item, list);
        rvIntegrate.setLayoutManager(new LinearLayoutManager(getContext()));
        rvIntegrate.setAdapter(adapter);
        swipeRefresh.setRefreshing(true);

        getDataPr(1);
    }

    private void setListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullDownToRefresh = true;
                getDataPr(1);
                adapter.setEnableLoadMore(true);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onPullDownToRefresh = false;
                // Uses the pagination from the last successful response, e.g. current page 2 of 3
                // requests page 3, while page 3 of 3 ends loading more.
                if (bean.getMeta().getPagination().getTotal_pages()>bean.getMeta().getPagination().getCurrent_page())
                    getDataPr(bean.getMeta().getPagination().getCurrent_page()+1);
                    else{
                    adapter.loadMoreEnd();
                    swipeRefresh.setRefreshing(false);
                }
            }
        },rvIntegrate);

    }

    /**
     * 请求数据
     */
    private void getDataPr(int page){
        // Requests 20 items per page, with an authorization value of token type, a space, then
        // access token.
        ApiFactoryV3.getwApi()
                .getIntegrateDetail(token.getToken_type()+" "+token.getAccess_token(), page,include,20)
                .compose(ApiUtils.getScheduler())
                .subscribe(s -> {
                    onLoadSuccess(s);
                }, throwable -> {
                    swipeRefresh.setRefreshing(false);
                    // A failed first page shows the network message in the empty view, while a
                    // failed later page only marks load-more as failed so the existing rows stay.
                    if (page==1){
                        tvEx.setText("网络好像出了点问题");
                        adapter.setEmptyView(errorView);
                    }else{
                        adapter.loadMoreFail();
                    }
                });
    }

    private void onLoadSuccess(Response s){
        // Keeps the header value after its first seven characters as the new access token and
        // caches it, so later requests send it.
        if (s.headers().get("authorization")!=null){
            token.setAccess_token(s.headers().get("authorization").substring(7));

            //保存token
            CacheUtils.getInstance().saveCache("userToken", token);
        }
        if (s.code()==200){
            bean = null;
            bean = (MoneyBillBean) s.body();
            // A refresh replaces the rows; a load-more appends them after telling the adapter that
            // loading finished.
            if(onPullDownToRefresh) {
                list.clear();
            }else{
                adapter.loadMoreComplete();
            }
            list.addAll(bean.getData());
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
            // The empty message appears only when no rows exist at all, not when a later page is
            // empty.
            if (list.size()==0){
                tvEx.setText("还没有记录");
                adapter.setEmptyView(errorView);
            }
        }else if(s.code()==401){
            TokenOverdue(getActivity());
        }else{
            // Any other status stops the spinner and shows a retry message in the empty view.
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(errorView);
        }
    }
}
