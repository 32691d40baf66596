package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.ReportRecordAdapter;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.ReportRecordBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 举报记录：我提交的举报及处理进度，点开看详情
 */
@CreatePresenter(UserPresenter.class)
public class ReportRecordActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {
    /**
     * Page size. A reply with fewer rows than this is taken as the last page.
     */
    private static final int LIMIT = 20;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvReport;
    private View errorView;
    private TextView tvEx;
    private List<ReportRecordBean.DataBean> list;
    private ReportRecordAdapter adapter;
    private int page = 1;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_report_record;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        ((TextView) findViewById(R.id.tv_title)).setText("举报记录");
        swipeRefresh = findViewById(R.id.swipe_refresh);
        rvReport = findViewById(R.id.rv_report);
        errorView = LayoutInflater.from(this).inflate(R.layout.error_view, null);
        tvEx = errorView.findViewById(R.id.tv_ex);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        list = new ArrayList<>();
        adapter = new ReportRecordAdapter(R.layout.report_record_item, list);
        rvReport.setLayoutManager(new LinearLayoutManager(this));
        rvReport.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ReportRecordActivity.this, ReportDetailsActivity.class);
                intent.putExtra("report_id", String.valueOf(list.get(position).getId()));
                startActivity(intent);
            }
        });
        // Load-more always asks for the page after the last one requested.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                load(page + 1);
            }
        }, rvReport);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }
        });
        swipeRefresh.setRefreshing(true);
        load(1);
    }

    /**
     * The requested page is stored first, so the reply handlers know whether to replace or append
     * and which page to roll back.
     */
    private void load(int page) {
        this.page = page;
        getPresenter().ReportRecord(userToken.getToken_type() + " " + userToken.getAccess_token(), page, LIMIT);
    }

    @Override
    public void onLoadSuccess(Response response) {
        // A refreshed token can arrive in the authorization header. The first seven characters (a
        // scheme such as "Bearer ") are dropped, and the cache is updated so later requests use
        // the new token.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        swipeRefresh.setRefreshing(false);
        if (response.code() == 200) {
            List<ReportRecordBean.DataBean> data = ((ReportRecordBean) response.body()).getData();
            // Page 1 replaces the list; later pages append to it.
            if (page == 1) {
                list.clear();
            }
            list.addAll(data);
            if (list.isEmpty()) {
                tvEx.setText("您还没有举报记录");
                adapter.setEmptyView(errorView);
            }
            adapter.notifyDataSetChanged();
            // A short page ends paging; a full page lets the adapter ask for the next one.
            if (data.size() < LIMIT) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
            }
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else {
            // Roll back to the last loaded page so the next load-more retries the failed page.
            if (page > 1) {
                page--;
            }
            adapter.loadMoreFail();
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {
        swipeRefresh.setRefreshing(false);
        // A failed first page shows the error view. A failed later page rolls back the page number
        // and lets the user retry.
        if (page == 1) {
            tvEx.setText("网络好像出了点问题");
            adapter.setEmptyView(errorView);
        } else {
            page--;
            adapter.loadMoreFail();
        }
    }
}
