/*
 * Shows a paged feed of hot posts in a swipe-refreshable RecyclerView, requesting twenty items per
 * page with the cached login token. onCreateView builds the views, then init creates the adapter
 * and requests page one, then setListener wires pull-to-refresh, load-more and item taps. Every
 * page request goes through getDataPr, whose success path onLoadSuccess either replaces or appends
 * to the shared list depending on onPullDownToRefresh, and stores any new token the server sends
 * back. The list is the same object the adapter renders, so refreshList, deleteList and changeLike
 * change it in place and then notify the adapter.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.content.Intent;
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
import com.quanonor.bsuw.V3home.activity.ArticleDetailsActivity;
import com.quanonor.bsuw.V3home.adapter.MaleChainAdapter;
import com.quanonor.bsuw.V3model.ADSBean;
import com.quanonor.bsuw.V3model.ArticleDetailsBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3util.ScreenSizeUtils;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class HotPostFragment extends BaseFragment {
    private RecyclerView rvHotPost;
    /**
     * Last successful page response; load-more reads its meta page number to choose the next page,
     * so it stays null until page one has loaded.
     */
    private PostListBean postListBean;
    //模型数据
    private List<PostListBean.DataBeanXX> list;

    /**
     * Loaded once from the cache; each request sends its token type and access token joined by a
     * space as the authorization value.
     */
    private LoginTokenBean token;
    private View errorView;
    private TextView tvEx;
    /**
     * True makes the next successful page replace the list, false makes it append; refresh and
     * load-more set it just before they request.
     */
    private boolean onPullDownToRefresh = true;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager LayoutManager;

    private MaleChainAdapter adapter;

    public HotPostFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_post, container, false);
        // Order matters: init needs the views found by initView, and setListener needs the adapter
        // that init creates.
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View view){
        rvHotPost = view.findViewById(R.id.rv_hot_post);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Inflated without a parent so it can be handed to the adapter as its empty view; only
        // tvEx's text changes between the empty and error cases.
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_empty_view,null);
        tvEx = errorView.findViewById(R.id.tv_empty);
        ((ImageView)errorView.findViewById(R.id.iv_empty)).setImageResource(R.mipmap.null_article);
    }

    private void init(){

        token = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        list = new ArrayList<>();
        adapter = new MaleChainAdapter(list, ScreenSizeUtils.getInstance(getContext()).getScreenWidth());
        LayoutManager = new LinearLayoutManager(getActivity());
        rvHotPost.setLayoutManager(LayoutManager);
        rvHotPost.setAdapter(adapter);
        swipeRefresh.setRefreshing(true);//显示加载动画
        getDataPr("attached,user_info",1,20);
        getAds(); //获取男人圈广告位数据
    }

    /**
     * Resets to page one and scrolls to the top, and turns load-more back on because an earlier
     * 404 may have ended it.
     */
    public void refreshList(){
        getDataPr("attached,user_info",1,20);
        swipeRefresh.setRefreshing(true);
        onPullDownToRefresh = true;
        LayoutManager.scrollToPositionWithOffset(0,0);
        adapter.setEnableLoadMore(true);
    }

    /**
     * Takes an adapter position, not a post id, and redraws the whole list.
     */
    public void deleteList(int position){
        list.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * id is used as a list position; count is added for "Like" and subtracted for "cancelLike",
     * while any other type only redraws that row.
     */
    public void changeLike(int id,String type,int count) {
        if (type.equals("Like")){
            list.get(id).getAttached().getData().setLike(list.get(id).getAttached().getData().getLike()+count);//该文章点赞数增加
        }else if (type.equals("cancelLike")){
            list.get(id).getAttached().getData().setLike(list.get(id).getAttached().getData().getLike()-count);//该文章点赞数减少
        }
        adapter.notifyItemChanged(id);
    }

    private void setListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullDownToRefresh = true;
                getDataPr("attached,user_info",1,20);
                getAds(); //获取男人圈广告位数据
                adapter.setEnableLoadMore(true);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Posts of type "url" first fetch their share address and open it in a viewer; all
                // others open the detail screen with the post id, the position and a "MaleChain"
                // tag.
                if (list.get(position).getType().equals("url")){
                    getShareDetails(list.get(position).getId());  //获取分享地址

                }else{
                    ArticleDetailsActivity.actionStart(getActivity(),list.get(position).getId(),position,"MaleChain");
                }
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onPullDownToRefresh = false;
                // Next page is the last loaded page plus one, e.g. meta page 3 requests page 4.
                getDataPr("attached,user_info",postListBean.getMeta().getPage()+1,20);
            }
        },rvHotPost);
    }

    /**
     * 男人圈广告位
     */
    private void getAds() {
        // Refreshes the stored token from the response headers; on 200 it copies each ad's image
        // address into a local list.
        ApiFactoryV3.getwApi()
                .getMaleChainAds(token.getToken_type()+" "+token.getAccess_token())
                .compose(ApiUtils.getScheduler())
                .subscribe(s -> {
                    if (s.headers().get("authorization")!=null){
                        // Drops the first seven characters of the header so only the raw access
                        // token is stored, ready to be prefixed with the token type again.
                        token.setAccess_token(s.headers().get("authorization").substring(7));
                        //保存token
                        CacheUtils.getInstance().saveCache("userToken", token);
                    }
                    if(s.code()==200){
                        ADSBean bean = s.body();
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i<bean.getData().size();i++){
                            list.add(i,bean.getData().get(i).getImg());
                        }
                    }
                }, throwable -> {

                });
    }

    /**
     *  获取分享地址
     */
    private void getShareDetails(String id){
        ApiFactoryV3.getwApi()
                .getMaleChainDetails(id,token.getToken_type()+" "+token.getAccess_token(),"content,attached,user_info")
                .compose(ApiUtils.getScheduler())
                .subscribe(s -> {

                    if (s.headers().get("authorization")!=null){
                        token.setAccess_token(s.headers().get("authorization").substring(7));
                        //保存token
                        CacheUtils.getInstance().saveCache("userToken", token);
                    }
                    if(s.code()==200){
                        ArticleDetailsBean bean = s.body();
                        Intent intent = new Intent(getContext(), ReadAssetsTxtActivity.class);
                        intent.putExtra("type",3);
                        // The first content block of the post is cast to ContentBody and its url
                        // is passed with type 3 to ReadAssetsTxtActivity.
                        intent.putExtra("url",((ContentBody) bean.getData().getContent().getData().getContent().get(0)).getUrl());
                        startActivity(intent);
                    }else{
                        ErrorBean.ShowError(s,getContext());
                    }

                }, throwable -> {

                });
    }

    /**
     * 请求数据
     */
    private void getDataPr(String include,int page,int per_page){
        // With no cached token no request is made, and the spinner is stopped so it does not keep
        // running.
        if (token == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        ApiFactoryV3.getwApi()
                .getHotList(token.getToken_type()+" "+token.getAccess_token(),include, page,per_page)
                .compose(ApiUtils.getScheduler())
                .subscribe(s -> {
                    onLoadSuccess(s);
                }, throwable -> {
                    swipeRefresh.setRefreshing(false);
                    // On a network failure, page one shows the error view in place of the list,
                    // while later pages only mark load-more as failed so the adapter can offer a
                    // retry.
                    if (page==1){
                        tvEx.setText("网络好像出了点问题");
                        adapter.setEmptyView(errorView);
                    }else{
                        adapter.loadMoreFail();
                    }
                });
    }

    private void onLoadSuccess(Response s){
        if (s.headers().get("authorization")!=null){
            token.setAccess_token(s.headers().get("authorization").substring(7));

            //保存token
            CacheUtils.getInstance().saveCache("userToken", token);
        }
        if (s.code()==200){
            postListBean = null;
            postListBean = (PostListBean) s.body();
            if(onPullDownToRefresh) {
                list.clear();
            }else{
                adapter.loadMoreComplete();
            }
            list.addAll(postListBean.getData());
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        }else if(s.code()==404){
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (list.size()==0){
                tvEx.setText("您和您的好友还没有发布文章\n快去发布一条吧");
                adapter.setEmptyView(errorView);
            }
        }else if(s.code()==401){
            // Handled by BaseFragment's TokenOverdue; the spinner is not stopped on this path.
            TokenOverdue(getActivity());
        }else{
            // Any other code stops the spinner, fails load-more and shows the generic error view.
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(errorView);
        }
    }
}
