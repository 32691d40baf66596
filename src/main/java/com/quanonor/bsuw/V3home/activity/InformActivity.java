/*
 * Shows the user's notices in a pull-to-refresh list that loads 20 items per page. Both the
 * refresh listener and the load-more listener call getNotice and set onPullDownToRefresh, which
 * decides whether onLoadSuccess replaces the list or appends to it. The last parsed response is
 * kept so that load-more can request the page after the one it reports. HTTP status decides the
 * outcome: 200 fills the list, 404 marks the end of the data, 401 hands off to TokenOverdue, and
 * anything else shows an error view.
 */
package com.quanonor.bsuw.V3home.activity;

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
import com.quanonor.bsuw.V3home.adapter.InformAdapter;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3model.ArticleNoticeBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(ArticlePresenter.class)
public class InformActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response> {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvInform;
    private TextView Title;
    /**
     * Starts true, so the first response from initData clears the list instead of appending.
     */
    private boolean onPullDownToRefresh = true;
    private InformAdapter adapter;
    private List<ArticleNoticeBean.DataBeanX> list;
    private View ErrorView;
    private TextView tvEx;
    /**
     * Latest page response; load-more reads its meta page number, so it has to be set by a
     * successful load before load-more can run.
     */
    private ArticleNoticeBean articleNoticeBean;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_inform;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rvInform = (RecyclerView) findViewById(R.id.rv_inform);
        Title = (TextView) findViewById(R.id.tv_title);
        Title.setText("通知");
        // The error view is inflated once and reused both for the empty state and for failures,
        // with only its text changed.
        ErrorView = LayoutInflater.from(this).inflate(R.layout.error_view, null);
        tvEx = ErrorView.findViewById(R.id.tv_ex);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        list = new ArrayList<>();
        adapter = new InformAdapter(R.layout.inform_list_item, list);
        rvInform.setLayoutManager(new LinearLayoutManager(this));
        rvInform.setAdapter(adapter);
        setListener();
        // The spinner is shown by hand for the first load, since no pull gesture started it.
        swipeRefresh.setRefreshing(true);
        getNotice(1);
    }

    private void getNotice(int page) {
        // The header value is the token type and access token joined by a space; the request asks
        // for page `page`, 20 items per page, of type "user_info".
        getPresenter().ArticleNotice(userToken.getToken_type()
                + " " + userToken.getAccess_token(), page, 20, "user_info");
    }

    private void setListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullDownToRefresh = true;
                getNotice(1);
                // Re-enables load-more, because a 404 earlier called loadMoreEnd and stopped
                // further paging.
                adapter.setEnableLoadMore(true);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onPullDownToRefresh = false;
                // Example: if the last response reported page 2, this requests page 3.
                getNotice(articleNoticeBean.getMeta().getPage() + 1);
            }
        }, rvInform);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ArticleDetailsActivity.actionStart(InformActivity.this, list.get(position).getPost_id(), 0, "Share");
            }
        });
    }

    @Override
    public void onLoadSuccess(Response response) {
        // A refreshed token can arrive in the "authorization" header; everything from its eighth
        // character on is stored as the new access token and cached for later requests.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {
            articleNoticeBean = null;
            articleNoticeBean = (ArticleNoticeBean) response.body();
            // A refresh replaces the list; a load-more instead ends the adapter's loading state
            // and appends.
            if (onPullDownToRefresh)
                list.clear();
            else
                adapter.loadMoreComplete();
            list.addAll(articleNoticeBean.getData());
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        } else if (response.code() == 404) {
            // 404 is treated as no more data, and the empty message is shown only when nothing was
            // loaded at all.
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (list.size() == 0) {
                tvEx.setText("还没有通知");
                adapter.setEmptyView(ErrorView);
            }
        } else if (response.code() == 401)
            TokenOverdue(this);
        else {
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(ErrorView);
        }
    }

    @Override
    public void onLoadFail(String msg) {
        swipeRefresh.setRefreshing(false);
        adapter.loadMoreFail();
        tvEx.setText("好像出了点问题，请稍等再试");
        adapter.setEmptyView(ErrorView);

    }
}
