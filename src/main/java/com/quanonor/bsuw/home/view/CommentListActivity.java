/*
 * Lists a merchant's comments page by page and opens the detail or publish screen. initData asks
 * the presenter for the first page of merchant_id; onLoadSuccess, on a 200, keeps the response,
 * updates the count and appends the page to the shared list. The load-more listener uses meta.next
 * from the last response as the cursor for the next request and ends paging when next is null or
 * empty or no page has loaded yet. Tapping a comment opens CommentDetailActivity, and the publish
 * button opens PublishShopCommentActivity, both with merchant_id.
 */
package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.ShopCommentAdapter;
import com.quanonor.bsuw.home.model.GetLiuYanBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 描述：评论列表
 */
@CreatePresenter(ShopsPresenter.class)
public class CommentListActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response> {
    private RecyclerView rvComment;
    private ShopCommentAdapter shopCommentAdapter;
    /**
     * Shared with the adapter and only appended to, so each loaded page adds rows below the
     * earlier ones.
     */
    private List<GetLiuYanBean.Data> comments;
    private TextView title, tvPublish;
    private TextView tvCount;
    private String merchant_id;
    /**
     * Last page received; its meta.next is the cursor for the following request.
     */
    private GetLiuYanBean getLiuYanBean;

    @Override
    public void onLoadSuccess(Response response) {
        // Only 200 counts as success here; any other code shows the error and marks load-more as
        // failed.
        if (response.code() == 200) {
            if (response.body() instanceof GetLiuYanBean) {
                getLiuYanBean = null;
                getLiuYanBean = (GetLiuYanBean) response.body();
                // Total from meta, e.g. a count of 12 shows "(12条)".
                tvCount.setText("(" + getLiuYanBean.getMeta().getCount() + "条)");
                comments.addAll(getLiuYanBean.getData());
                // Re-arms the load-more footer so scrolling to the end can request the next page.
                shopCommentAdapter.loadMoreComplete();
                shopCommentAdapter.notifyDataSetChanged();
            }
        } else {
            ErrorBean.ShowError(response, this);
            // Puts the footer into its failed state so loading can be retried.
            shopCommentAdapter.loadMoreFail();
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_comment_list;
    }

    @Override
    public void onLoadFail(String error) {

    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white)
                .fitsSystemWindows(true).init();
        title = (TextView) $(R.id.title);
        rvComment = (RecyclerView) $(R.id.rv_comment);
        tvPublish = (TextView) $(R.id.tv_publish);
        tvCount = (TextView) $(R.id.tv_count);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        merchant_id = getIntent().getStringExtra("merchant_id");
        initToken();
        title.setText("评论");
        comments = new ArrayList<>();
        shopCommentAdapter = new ShopCommentAdapter(R.layout.shop_comment_item, comments, this);
        rvComment.setLayoutManager(new LinearLayoutManager(this));
        rvComment.setAdapter(shopCommentAdapter);
        // First page: the last argument, the cursor, is null.
        getPresenter().getNewLiuYan("Bearer " + userToken.getAccess_token(), merchant_id, "", null, null);
        setListener();
    }

    private void setListener() {
        shopCommentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(CommentListActivity.this, CommentDetailActivity.class);
                // The extra keys must match the ones CommentDetailActivity reads.
                intent.putExtra("comment_id", comments.get(position).getId());
                intent.putExtra("merchant_id", merchant_id);
                startActivity(intent);
            }
        });

        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentListActivity.this, PublishShopCommentActivity.class);
                intent.putExtra("merchant_id", merchant_id);
                startActivity(intent);
            }
        });
        // Bound to rvComment; fires when the list is scrolled to its end.
        shopCommentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Before the first response arrives there is no cursor, so paging is ended.
                if (getLiuYanBean != null) {
                    // A null or empty next means the last page was already loaded.
                    if (getLiuYanBean.getMeta().getNext() == null || TextUtils.isEmpty(getLiuYanBean.getMeta().getNext())) {
                        shopCommentAdapter.loadMoreEnd();
                        return;
                    }
                    // Same request as the first page, but with the next cursor.
                    getPresenter().getNewLiuYan("Bearer " + userToken.getAccess_token(), merchant_id, "", null, getLiuYanBean.getMeta().getNext());
                } else {
                    shopCommentAdapter.loadMoreEnd();
                }

            }
        },rvComment);

    }
}
