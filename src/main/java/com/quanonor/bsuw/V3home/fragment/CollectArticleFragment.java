/*
 * Lists the user's favourited articles in pages of 20, using the token cached under "userToken".
 * onCreateView runs initView, then init, then setListener, because init builds the adapter that
 * setListener attaches listeners to, and init also starts loading page 1. Pull to refresh and load
 * more both call getDataPr. The shared onPullDownToRefresh flag tells onLoadSuccess whether to
 * replace the rows or append to them. onLoadSuccess also saves any new token from the response and
 * merges each page's favourite times into a map that the adapter reads.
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
import com.quanonor.bsuw.V3home.activity.ArticleDetailsActivity;
import com.quanonor.bsuw.V3home.adapter.CollectArticleAdapter;
import com.quanonor.bsuw.V3model.CollectArticleBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class CollectArticleFragment extends BaseFragment {
    private RecyclerView rvCollectArticle;
    private SwipeRefreshLayout swipeRefresh;
    private CollectArticleAdapter adapter;
    private CollectArticleBean collectArticleBean;
    private List<CollectArticleBean.DataBeanXX> list;
    /**
     * Favourite times keyed by string. The adapter shares this map by reference, and entries are
     * merged page by page so earlier pages keep theirs.
     */
    private Map<String, Integer> times;
    private View ErrorView;
    private TextView tvEx;
    public LoginTokenBean userToken;
    /**
     * True for a first load or a refresh, false for load more.
     */
    private boolean onPullDownToRefresh = true;

    public CollectArticleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_article, container, false);
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View view) {
        rvCollectArticle = view.findViewById(R.id.rv_collect_article);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Inflated with no parent so it can be given to the adapter as its empty view. tvEx holds
        // the message for each case.
        ErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        tvEx = ErrorView.findViewById(R.id.tv_ex);
    }

    private void init() {
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        list = new ArrayList<>();
        times = new HashMap<>();
        adapter = new CollectArticleAdapter(list, times);
        rvCollectArticle.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCollectArticle.setAdapter(adapter);
        // setRefreshing only shows the spinner and does not start a load itself. The response
        // handlers turn the spinner off.
        swipeRefresh.setRefreshing(true);
        getDataPr("attached,user_info", 1, 20);
    }

    private void setListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullDownToRefresh = true;
                getDataPr("attached,user_info", 1, 20);
                // Turns paging back on, so a list that hit its end on a 404 can page again after a
                // refresh.
                adapter.setEnableLoadMore(true);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // the list holds every loaded page, the bean only the latest one
                ArticleDetailsActivity.actionStart(getActivity(), list.get(position).getId(), position, "Collect");
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                onPullDownToRefresh = false;
                // The next page is one past the last response's meta page, so after page 2 loads
                // this asks for page 3. A page must have loaded successfully first.
                getDataPr("attached,user_info", collectArticleBean.getMeta().getPage() + 1, 20);
            }
        }, rvCollectArticle);
    }

    private void getDataPr(String include, final int page, int page_size) {
        ApiFactoryV3.getwApi()
                .getCollectArticle(userToken.getToken_type() + " " + userToken.getAccess_token(),
                        include, page, page_size, null)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> onLoadSuccess(response),
                        throwable -> {
                            swipeRefresh.setRefreshing(false);
                            // If page 1 fails there is nothing to show, so the error view replaces
                            // the list. A later page marks the footer as failed instead, so the
                            // user can retry.
                            if (page == 1) {
                                tvEx.setText("网络好像出了点问题");
                                adapter.setEmptyView(ErrorView);
                            } else {
                                adapter.loadMoreFail();
                            }
                        });
    }

    private void onLoadSuccess(Response response) {
        // When a response carries an authorization header, its first seven characters are dropped
        // and the rest replaces the cached access token, which later requests then use.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200) {
            collectArticleBean = null;
            collectArticleBean = (CollectArticleBean) response.body();
            // A refresh clears the old rows and times before adding the new page. Load more
            // releases the footer and appends the page.
            if (onPullDownToRefresh) {
                list.clear();
                times.clear();
            } else {
                adapter.loadMoreComplete();
            }
            list.addAll(collectArticleBean.getData());
            // Copies each favourite time into the shared map. A key that is already present is
            // overwritten by the newer value.
            for (Map.Entry<String, Integer> entry : collectArticleBean.getMeta().getFavorite_time().entrySet()) {
                String key = entry.getKey();
                Integer value = entry.getValue();
                times.put(key, value);
            }
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        } else if (response.code() == 404) {
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (onPullDownToRefresh) {
                list.clear();
                times.clear();
                tvEx.setText("您还没有收藏文章哦");
                adapter.setEmptyView(ErrorView);
                adapter.notifyDataSetChanged();
            }
        } else if (response.code() == 401) {
            TokenOverdue(getActivity());
        } else {
            // Any other status shows the retry footer and the general error message.
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(ErrorView);
        }
    }
}
