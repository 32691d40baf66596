/*
 * Shows the user's saved articles of one category in a paged list, with pull-to-refresh, load-more
 * and per-item delete. Creation reads the category from the arguments, builds the views, starts
 * the first page request and then wires the listeners. Page loads and delete requests both hand
 * their Retrofit response to onLoadSuccess, which branches on the HTTP status code. There, the
 * onPullDownToRefresh flag decides whether a 200 result replaces or extends the shared list, and
 * index records which row a 204 removes.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.ArticleDetailsActivity;
import com.quanonor.bsuw.V3home.activity.BusinessDetailsActivity;
import com.quanonor.bsuw.V3home.activity.DynamicDetailsActivity;
import com.quanonor.bsuw.V3home.adapter.CollectArticleAdapter;
import com.quanonor.bsuw.V3model.CollectArticleBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class CollectNewsFragment extends BaseFragment {

    private String class_id;
    private RecyclerView rvCollectArticle;
    private SwipeRefreshLayout swipeRefresh;
    private View ErrorView;
    private TextView tvEx;
    private CollectArticleAdapter adapter;
    private List<CollectArticleBean.DataBeanXX> list;
    /**
     * Starts true so the first page, requested from init, replaces rather than appends; refresh
     * sets it true and load-more sets it false.
     */
    private boolean onPullDownToRefresh = true;
    /**
     * Last successful page response; its meta page number drives the next load-more request.
     */
    private CollectArticleBean collectArticleBean;
    /**
     * Favorite times keyed by string, handed to the adapter by reference and merged from each
     * page's meta.
     */
    private Map<String, Integer> times;
    public LoginTokenBean userToken;
    /**
     * Adapter position of the row whose delete was confirmed, read when the 204 response arrives.
     */
    private int index;


    public CollectNewsFragment() {
    }

    /**
     * Also stores the category in the arguments, since onCreateView reads class_id back from there
     * rather than from the field.
     */
    public CollectNewsFragment(String class_id) {
        this.class_id = class_id;
        Bundle args = new Bundle();
        args.putString("class_id", class_id);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        class_id = getArguments().getString("class_id");
        View root = inflater.inflate(R.layout.fragment_collect_article, container, false);
        initView(root);
        // init uses the views found by initView and starts the first request before setListener
        // wires refresh, click and load-more callbacks.
        init();
        setListener();
        return root;
    }

    private void initView(View root) {
        rvCollectArticle = root.findViewById(R.id.rv_collect_article);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);

        // Inflated without a parent so it can be given to the adapter as its empty view; tvEx
        // inside it carries whichever message the last outcome set.
        ErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view,null);
        tvEx = ErrorView.findViewById(R.id.tv_ex);
    }

    private void init() {
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");

        list = new ArrayList<>();
        times = new HashMap<>();
        adapter = new CollectArticleAdapter(list,times);
        rvCollectArticle.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCollectArticle.setAdapter(adapter);

        // Shows the spinner for the first page; every load outcome except 401 and 204 turns it off
        // again.
        swipeRefresh.setRefreshing(true);
        getDataPr(1);
    }

    private void setListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullDownToRefresh = true;
                getDataPr(1);
                // Re-enables load-more, which a 404 for the last page had ended.
                adapter.setEnableLoadMore(true);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item's own class_id picks the detail screen; a value matching none of these
                // lists opens nothing.
                String class_id = list.get(position).getClass_id();
                if (class_id.equals("order") || class_id.equals("order_admin") || class_id.equals("order_money") || class_id.equals("order_ads") || class_id.equals("order_diary")){
                    ArticleDetailsActivity.actionStart(getContext(),list.get(position).getId(),position,"Collect");
                }else if (class_id.equals("moment_share") || class_id.equals("diary")){
                    DynamicDetailsActivity.actionStart(getContext(),list.get(position).getId(),position,"Collect");
                }else if (class_id.equals("moment_bisynes")){
                    BusinessDetailsActivity.actionStart(getContext(),list.get(position).getId(),position,"Collect");
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                   if (view.getId() == R.id.ll_delete){
                       showExDialog("确定要删除吗?", false, null, new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               // Remembered before the request so the shared success handler knows
                               // which row a 204 removes.
                               index = position;
                               ApiFactoryV3.getwApi().CancelCollectArticle(list.get(position).getId(),userToken.getToken_type()+" "+userToken.getAccess_token())
                                       .compose(ApiUtils.getScheduler())
                                       .subscribe(response -> {
                                           onLoadSuccess(response);
                                       },error -> {

                                       });
                           }
                       });
                   }
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onPullDownToRefresh = false;
                // Asks for the page after the last one returned; once page 2 has loaded, this
                // requests page 3.
                getDataPr(collectArticleBean.getMeta().getPage() + 1);
            }
        },rvCollectArticle);
    }

    public void alterDelete(boolean isUnfolded){
        adapter.alterDelete(isUnfolded);
    }

    private void getDataPr(int page) {
        // Sends the token type and access token joined by a space, with 20 items per page,
        // filtered by the category; "user_info" is passed as given.
        ApiFactoryV3.getwApi().getCollectArticle(userToken.getToken_type()+" "+userToken.getAccess_token(),"user_info",page,20,class_id)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                    onLoadSuccess(response);
                }, throwable -> {
                    swipeRefresh.setRefreshing(false);
                    // A failed first page shows the error view with a network message; a failed
                    // later page only marks the load-more footer failed.
                    if (page == 1){
                        tvEx.setText("网络好像出了点问题");
                        adapter.setEmptyView(ErrorView);
                    }else {
                        adapter.loadMoreFail();
                    }
                });
    }

    private void onLoadSuccess(Response response) {
        // A token in the response header replaces the cached access token, with its first seven
        // characters dropped, and is saved so later requests send it.
        if ((response.headers().get("authorization") != null)) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (response.code() == 200){
            Log.e("收藏成功", "onLoadSuccess:aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa" );
            collectArticleBean = null;
            collectArticleBean = (CollectArticleBean) response.body();
            // A refresh clears old rows and times before adding; a load-more closes the loading
            // footer and appends.
            if (onPullDownToRefresh){
                list.clear();
                times.clear();
            }else {
                adapter.loadMoreComplete();
            }
            list.addAll(collectArticleBean.getData());
            // Copies each page's favorite times into the shared map, so entries from earlier pages
            // stay for rows already appended.
            Iterator<Map.Entry<String, Integer>> iterator = collectArticleBean.getMeta().getFavorite_time().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                String key = entry.getKey();
                Integer value = entry.getValue();
                times.put(key,value);
            }
            adapter.notifyDataSetChanged();

            swipeRefresh.setRefreshing(false);
        }else if (response.code() == 204){
            // 204 is the reply handled for a cancelled collection; the row saved in index is
            // removed from the adapter.
            adapter.remove(index);
        } else if (response.code() == 404) {
            Log.e("收藏失败", "onLoadSuccess:aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa" );
            // 404 ends load-more; on a refresh the list and times are emptied and the
            // no-collections message is shown.
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (onPullDownToRefresh){
                list.clear();
                times.clear();
                tvEx.setText("您还没有收藏文章哦");
                adapter.setEmptyView(ErrorView);
                adapter.notifyDataSetChanged();
            }
        } else if (response.code() == 401) {
            // 401 hands off to TokenOverdue, leaving the spinner and footer as they are.
            TokenOverdue(getActivity());
        }else{
            // Any other status stops the spinner, fails the footer and shows a try-again message
            // in the error view.
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(ErrorView);
        }
    }
}
