/*
 * Shows a paged, pull-to-refresh list of hot posts. The posts are fetched through PublishPresenter
 * with the cached user's bearer token, and posts that share a creation date are grouped by giving
 * each one an item type. initData requests page 1 and wires the listeners, and every successful
 * response lands in onLoadSuccess, which either replaces or extends list depending on
 * onPullDownToRefresh and then advances page. Tapping a post opens one of three detail screens and
 * remembers its index in position, so that a later IsLikeEvent posted over EventBus updates the
 * vote state of that same row. The like button toggles the vote through a direct API call and
 * patches the row in place.
 */
package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.api.ApiFactoryTest;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.HotTieAdapter;
import com.quanonor.bsuw.home.model.HotTieBean;
import com.quanonor.bsuw.home.model.eventBean.IsLikeEvent;
import com.quanonor.bsuw.home.presenter.PublishPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@CreatePresenter(PublishPresenter.class)
public class HotArticleActivity extends BaseActivity<IBaseView, PublishPresenter> implements IBaseView<Response>{

    private TextView title;
    private RecyclerView rvHot;
    private HotTieAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    private List<HotTieBean.Data> list;
    private LoginBean loginBean;
    private SwipeRefreshLayout refreshHot;
    /**
     * True when the next successful response should replace the list (first load and swipe
     * refresh), false when it should be appended (load more).
     */
    private boolean onPullDownToRefresh = true;
    /**
     * Number of the next page to request; onLoadSuccess increments it after every 200 response, so
     * after the first load it is 2.
     */
    private int page = 1;
    /**
     * Index of the row last opened from the list, read by onEventIsLike when a like change is
     * reported back.
     */
    private int position;
    private HotTieBean bbsBean;
    private StaggeredGridLayoutManager gridLayoutManager;

    @Override
    public void initView() {
        title = $(R.id.title);
        refreshHot = $(R.id.refresh_hot);
        rvHot = $(R.id.rv_hot);
        // Matched by the unregister call in onDestroy; without this registration onEventIsLike
        // would never run.
        EventBus.getDefault().register(this);//注册eventBus
    }

    @Override
    public void initData(Bundle bundle) {
        title.setText("热帖");
        // The cached user must exist, since every request below reads its token.
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        list = new ArrayList<>();
        adapter = new HotTieAdapter(list);
        gridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        rvHot.setLayoutManager(gridLayoutManager);
        rvHot.setAdapter(adapter);
        // This first request runs while onPullDownToRefresh is still true, so its result replaces
        // the empty list.
        getPresenter().getHotTie("Bearer " + loginBean.getToken(),1);
        setListener();
    }

    private void setListener(){
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Type 1 opens a text reader with the post URL, type 2 an image detail screen, and
                // any other type the advisory detail screen; the last two receive the post id and
                // row index.
                if (list.get(position).getType() == 1){
                    Intent intent = new Intent(HotArticleActivity.this,ReadAssetsTxtActivity.class);
                    intent.putExtra("type",3);
                    intent.putExtra("url",list.get(position).getUrl());
                    startActivity(intent);
                }else if (list.get(position).getType() == 2){
                    Intent intent = new Intent(HotArticleActivity.this, MoreImgDetailsActivity.class);
                    intent.putExtra("orderId",list.get(position).get_id());
                    intent.putExtra("position",position);
                    intent.putExtra("intentType","no1");
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(HotArticleActivity.this, AdvisoryDetailActivity.class);
                    intent.putExtra("orderId",list.get(position).get_id());
                    intent.putExtra("position",position);
                    startActivity(intent);
                }
                // Remembered so that the like result sent back through EventBus is applied to this
                // row.
                HotArticleActivity.this.position = position;
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a 200 reply changes local state; a failed call leaves the row as it was.
                ApiFactoryTest.getwApi().setAdvisoryZan("Bearer " + loginBean.getToken(),list.get(position).get_id(),"1").compose(ApiUtils.getScheduler()).subscribe(response -> {
                    int good_count = list.get(position).getGood_count();
                    if (response.code() == 200){
                        ShowToast(response.body().getMessage());
                        // The current vote flag decides the direction: a voted row becomes unvoted
                        // with good_count minus one, otherwise it becomes voted with plus one.
                        // Only the tapped view's background is changed, without notifying the
                        // adapter.
                        if (list.get(position).isIs_vote()){
                            view.setBackgroundResource(R.mipmap.unlike);
                            list.get(position).setIs_vote(false);
                            list.get(position).setGood_count(good_count-1);
                        }else {
                            view.setBackgroundResource(R.mipmap.likenew);
                            list.get(position).setIs_vote(true);
                            list.get(position).setGood_count(good_count+1);
                        }
                    }else {
                        ErrorBean.ShowError(response,HotArticleActivity.this);
                    }
                },throwable -> {

                });
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Marks this request as an append so onLoadSuccess keeps the existing rows.
                onPullDownToRefresh = false;
                // Because page is incremented after each successful load, page 20 is the last one
                // requested; once page passes 20 the list is marked as finished.
                if (page > 20)
                    adapter.loadMoreEnd();
                else
                    getPresenter().getHotTie("Bearer " + loginBean.getToken(),page);

            }
        },rvHot);
        refreshHot.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both fields makes the response replace the list and restarts paging,
                // so the next load-more asks for page 2.
                page = 1;
                onPullDownToRefresh = true;
                getPresenter().getHotTie("Bearer " + loginBean.getToken(),1);
            }
        });
    }

    /**
     * Runs on the main thread because it touches the adapter. It applies the reported like state
     * to the row stored in position and moves good_count by one in the reported direction, which
     * relies on position still indexing the same row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventIsLike(IsLikeEvent isLikeEvent){
        list.get(position).setIs_vote(isLikeEvent.isLike());
        int good_count = list.get(position).getGood_count();
        if (isLikeEvent.isLike()){
            list.get(position).setGood_count(good_count+1);
        }else {
            list.get(position).setGood_count(good_count-1);
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadFail(String exception) {

    }

    @Override
    public void onLoadSuccess(Response response) {
        // A response may carry a renewed token in its authorization header; substring(7) drops the
        // 7-character "Bearer " prefix, so the stored token matches how requests rebuild the
        // header, and the user is cached again.
        if (response.headers().get("authorization") != null){
            loginBean.setToken(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("user",loginBean);
        }
        if (response.code() == 200) {
            page++;
            if ( response.body() instanceof HotTieBean) {
                bbsBean = null;
                bbsBean = (HotTieBean) response.body();
                // An empty or null data page ends paging without touching the list.
                if (bbsBean.getData() == null || bbsBean.getData().size() == 0){
                    adapter.loadMoreEnd();
                }else {
                    if (onPullDownToRefresh) {
                        list.clear();
                    }
                    // Each post gets an item type by comparing the date part of created_at (the
                    // text before the first space) with its neighbours: 1 starts a run of same-day
                    // posts, 3 is inside a run, 2 ends a run, and 4 stands alone. Example: dates
                    // D1, D1, D2 become 1, 2, 4.
                    for (int i = 0; i < bbsBean.getData().size(); i++) {
                        HotTieBean.Data data = bbsBean.getData().get(i);
                        String[] create_time = data.getCreated_at().split(" ");
                        // The first post of a page is compared with the last row already in the
                        // list instead of with a previous post of the page, so a run can continue
                        // across pages.
                        if (i == 0) {
                            if (list.size() != 0) {
                                if (i + 1 == bbsBean.getData().size()) {//只有一条数据
                                    // A single-post page that continues the previous date closes
                                    // the run. The new post becomes 2, and the old last row turns
                                    // from an end (2) into a middle (3), or from a lone post (4)
                                    // into a start (1).
                                    if (create_time[0].equals(list.get(list.size() - 1).getCreated_at().split(" ")[0])) {//和上一条重复了添加底部
                                        data.setItemType(2);
                                        if (list.get(list.size() - 1).getItemType() == 2){
                                            list.get(list.size() - 1).setItemType(3);
                                        }else if (list.get(list.size() - 1).getItemType() == 4){
                                            list.get(list.size() - 1).setItemType(1);
                                        }
                                    }else {//未查询到重复的数据
                                        data.setItemType(4);
                                    }
                                } else if (create_time[0].equals(list.get(list.size() - 1).getCreated_at().split(" ")[0]) && !create_time[0].equals(bbsBean.getData().get(i + 1).getCreated_at().split(" ")[0])) {
                                    data.setItemType(2);
                                    if (list.get(list.size() - 1).getItemType() == 2){
                                        list.get(list.size() - 1).setItemType(3);
                                    }else if (list.get(list.size() - 1).getItemType() == 4){
                                        list.get(list.size() - 1).setItemType(1);
                                    }
                                } else if (create_time[0].equals(list.get(list.size() - 1).getCreated_at().split(" ")[0]) && create_time[0].equals(bbsBean.getData().get(i + 1).getCreated_at().split(" ")[0])) {
                                    data.setItemType(3);
                                    if (list.get(list.size() - 1).getItemType() == 2){
                                        list.get(list.size() - 1).setItemType(3);
                                    }else if (list.get(list.size() - 1).getItemType() == 4){
                                        list.get(list.size() - 1).setItemType(1);
                                    }
                                } else if (!create_time[0].equals(list.get(list.size() - 1).getCreated_at().split(" ")[0]) && !create_time[0].equals(bbsBean.getData().get(i + 1).getCreated_at().split(" ")[0])){
                                    data.setItemType(4);
                                } else if (!create_time[0].equals(list.get(list.size() - 1).getCreated_at().split(" ")[0]) && create_time[0].equals(bbsBean.getData().get(i + 1).getCreated_at().split(" ")[0])){
                                    data.setItemType(1);
                                }
                                list.add(data);
                            } else {//原本集合里面没有元素
                                // With an empty list (first page or refresh), the first post only
                                // looks ahead to the next post.
                                if (i + 1 == bbsBean.getData().size()) {//只有一条数据
                                    data.setItemType(4);
                                } else {
                                    if (create_time[0].equals(bbsBean.getData().get(i + 1).getCreated_at().split(" ")[0])) {//判断和底下一条数据是否是同一天
                                        data.setItemType(1);//头部类型
                                    } else {
                                        data.setItemType(4);
                                    }
                                }
                                list.add(data);
                            }
                        } else {
                            // The last post of a page only looks back, so it either ends a run (2)
                            // or stands alone (4); a following page may later promote it.
                            if (i + 1 == bbsBean.getData().size()) {
                                if (create_time[0].equals(bbsBean.getData().get(i - 1).getCreated_at().split(" ")[0])) {//和上一条重复了直接添加底部
                                    data.setItemType(2);
                                }else {
                                    data.setItemType(4);
                                }
                                list.add(data);
                            } else {
                                // Middle posts compare with both neighbours within the page, and
                                // the four branches cover every combination of the two
                                // comparisons, so each post is added.
                                if (!create_time[0].equals(bbsBean.getData().get(i + 1).getCreated_at().split(" ")[0]) && create_time[0].equals(bbsBean.getData().get(i - 1).getCreated_at().split(" ")[0])) {//新数据中和上一条重复了添加底部
                                    data.setItemType(2);
                                    list.add(data);
                                } else if (create_time[0].equals(bbsBean.getData().get(i + 1).getCreated_at().split(" ")[0]) && create_time[0].equals(bbsBean.getData().get(i - 1).getCreated_at().split(" ")[0])){//添加中间类型
                                    data.setItemType(3);
                                    list.add(data);
                                } else if (!create_time[0].equals(bbsBean.getData().get(i + 1).getCreated_at().split(" ")[0]) && !create_time[0].equals(bbsBean.getData().get(i - 1).getCreated_at().split(" ")[0])){//直接添加底部头部类型
                                    data.setItemType(4);
                                    list.add(data);
                                } else if ( create_time[0].equals(bbsBean.getData().get(i + 1).getCreated_at().split(" ")[0]) && !create_time[0].equals(bbsBean.getData().get(i - 1).getCreated_at().split(" ")[0])){//添加头部
                                    data.setItemType(1);
                                    list.add(data);
                                }
                            }
                        }
                    }
                    // Reached only for a non-empty page. It stops the load-more and swipe
                    // indicators and redraws all rows, since rows already in the list may have
                    // changed type.
                    adapter.loadMoreComplete();
                    adapter.notifyDataSetChanged();
                    refreshHot.setRefreshing(false);
                }
            }
        }else if(response.code() == 401){
            // A 401 goes to TokenOverdue without resetting the load-more or refresh indicators.
            TokenOverdue(this);
        }else {
            // Any other status marks load-more as failed, and the server error is shown only when
            // a body was parsed.
            adapter.loadMoreFail();
            if (response.body() != null)
                ErrorBean.ShowError(response,this);
            refreshHot.setRefreshing(false);
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_hot_article;
    }
}
