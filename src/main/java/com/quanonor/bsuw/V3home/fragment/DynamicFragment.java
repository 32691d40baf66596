/*
 * Shows a paginated, pull-to-refresh feed of "moment" posts, 20 per page. Taps open
 * DynamicDetailsActivity tagged "MaleChain", except for posts of type "url": for those, the post
 * details are fetched first and the first content item's url is opened in ReadAssetsTxtActivity.
 * The public methods refreshList, deleteList and changeLike let other code reload the feed or
 * patch single rows without a full request. Replies are handled by status: 200 loads rows, 404
 * ends paging, 401 expires the session, and anything else shows an error. The access token is
 * refreshed from any authorization response header.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.DynamicDetailsActivity;
import com.quanonor.bsuw.V3home.adapter.MaleChainAdapter;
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

public class DynamicFragment extends BaseFragment {


    private RecyclerView rvNewsFlash;
    private SwipeRefreshLayout swipeRefresh;
    private View ErrorView;
    private TextView tvEx;
    private MaleChainAdapter adapter;
    /**
     * Backing list for the adapter, mutated in place so changes made by deleteList and changeLike
     * show after a notify.
     */
    private List<PostListBean.DataBeanXX> list;
    /**
     * True makes the next 200 reply replace the rows; false makes it append them.
     */
    private boolean onPullDownToRefresh = true;
    /**
     * Last page received; load-more asks for its meta page number plus one.
     */
    private PostListBean postListBean;
    private LoginTokenBean token;

    /**
     * Kept so refreshList can jump back to the top.
     */
    private LinearLayoutManager LayoutManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dynamic, container, false);
        initView(root);
        init();
        setListener();
        return root;
    }

    private void initView(View root) {
        rvNewsFlash = root.findViewById(R.id.rv_news_flash);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);

        // Detached empty view with an image; tvEx holds its message.
        ErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_empty_view,null);
        tvEx = ErrorView.findViewById(R.id.tv_empty);
        ImageView iv_empty = ErrorView.findViewById(R.id.iv_empty);
        iv_empty.setImageResource(R.mipmap.null_article);

    }

    private void init() {
        token = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");

        list = new ArrayList<>();

        // The adapter is given the screen width in pixels from ScreenSizeUtils.
        adapter = new MaleChainAdapter(list, ScreenSizeUtils.getInstance(getContext()).getScreenWidth());

        LayoutManager = new LinearLayoutManager(getActivity());
        rvNewsFlash.setLayoutManager(LayoutManager);
        rvNewsFlash.setAdapter(adapter);

        swipeRefresh.setRefreshing(true);
        getDataPr(1);
    }

    /**
     * Reloads from page 1 in replace mode, shows the spinner, scrolls to the first row and
     * re-enables load-more that a 404 may have ended.
     */
    public void refreshList(){
        getDataPr(1);
        swipeRefresh.setRefreshing(true);
        onPullDownToRefresh = true;
        LayoutManager.scrollToPositionWithOffset(0, 0);
        adapter.setEnableLoadMore(true);
    }

    /**
     * position must be a valid index into list, or remove throws. The whole list is redrawn
     * afterwards.
     */
    public void deleteList(int position){
        list.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * "Like" adds like to the stored count and "cancelLike" subtracts it, e.g. 5 with like 1
     * becomes 6 or 4. Any other type leaves the count unchanged but still redraws the row.
     */
    public void changeLike(int position, String type, int like){
        if (type.equals("Like")){
            list.get(position).getAttached().getData().setLike(list.get(position).getAttached().getData().getLike() + like);
        }else if (type.equals("cancelLike")){
            list.get(position).getAttached().getData().setLike(list.get(position).getAttached().getData().getLike() - like);
        }
        adapter.notifyItemChanged(position);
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
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // "url" posts take an extra request to get their link; all others open the details
                // screen directly.
                if (list.get(position).getType().equals("url")){
                    getShareDetails(list.get(position).getId());
                }else {
                    DynamicDetailsActivity.actionStart(getActivity(), list.get(position).getId(), position, "MaleChain");
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onPullDownToRefresh = false;
                getDataPr(postListBean.getMeta().getPage() + 1);
            }
        },rvNewsFlash);
    }

    private void getShareDetails(String id){
        // Asks for content, attached and user_info. On 200, the first content entry is cast to
        // ContentBody and its url is passed with type 3. Other statuses go to ErrorBean.ShowError,
        // and network errors are ignored.
        ApiFactoryV3.getwApi().getMaleChainDetails(id,token.getToken_type()+" "+token.getAccess_token(),"content,attached,user_info")
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                    if ((response.headers().get("authorization") != null)) {
                        // Drops the header's first seven characters, e.g. "Bearer xyz" becomes
                        // "xyz", and saves the token for later requests.
                        token.setAccess_token(response.headers().get("authorization").substring(7));
                        CacheUtils.getInstance().saveCache("userToken", token);
                    }
                    if (response.code() == 200){
                        ArticleDetailsBean articleDetailsBean = response.body();
                        Intent intent = new Intent(getContext(), ReadAssetsTxtActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("url", ((ContentBody) articleDetailsBean.getData().getContent().getData().getContent().get(0)).getUrl());
                        startActivity(intent);
                    }else {
                        ErrorBean.ShowError(response,getContext());
                    }
                },throwable -> {
                });
    }

    private void getDataPr(int page) {
        // Fetches "moment" posts with attached and user_info included, 20 per page.
        ApiFactoryV3.getwApi().getMyWorldList(token.getToken_type()+" "+token.getAccess_token(),"attached,user_info","moment",page,20)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> {
                    onLoadSuccess(response);
                }, throwable -> {
                    swipeRefresh.setRefreshing(false);
                    // A failed first page shows the error view; a failed later page only marks the
                    // footer as failed.
                    if (page == 1){
                        tvEx.setText("网络好像出了点问题");
                        adapter.setEmptyView(ErrorView);
                    }else {
                        adapter.loadMoreFail();
                    }
                });
    }
    private void onLoadSuccess(Response response) {
        if ((response.headers().get("authorization") != null)) {
            token.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", token);
        }
        if (response.code() == 200){
            postListBean = null;
            postListBean = (PostListBean) response.body();
            // A refresh clears the rows before adding; a load-more closes the footer and appends.
            if (onPullDownToRefresh){
                list.clear();
            }else {
                adapter.loadMoreComplete();
            }
            list.addAll(postListBean.getData());
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        }
        else if (response.code() == 404) {
            // 404 means no more posts. The empty message appears only when no rows are loaded, so
            // a refresh that gets 404 keeps the rows already shown.
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (list.size() == 0){
                tvEx.setText("您和您的好友还没有发布文章\n快去发布一条吧");
                adapter.setEmptyView(ErrorView);
            }
        } else if (response.code() == 401) {
            // 401 hands off to the base fragment's expired-token handling.
            TokenOverdue(getActivity());
        }else{
            // Any other status shows the generic error as both a failed footer and the empty view.
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(ErrorView);
        }
    }

}
