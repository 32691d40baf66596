/*
 * Shows the signed-in user's diary posts in a pull-to-refresh list that loads 20 at a time.
 * initData builds the adapter over the shared list and asks the presenter for page 1. The
 * presenter answers through onLoadSuccess or onLoadFail, which branch on the HTTP status code. The
 * onPullDownToRefresh flag decides whether a successful page replaces the list or is appended to
 * it, and postListBean keeps the last page's meta for the next load-more. ArticleOperate events
 * patch rows by index, a result of RESULT_OK from request code 9 reloads the list, and a confirmed
 * delete is answered by a 204 that removes the row saved in index.
 */
package com.quanonor.bsuw.V3home.mineActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.MyNoteDetailsActivity;
import com.quanonor.bsuw.V3home.activity.PublishNoteActivity;
import com.quanonor.bsuw.V3home.adapter.MyNoteAdapter;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.eventBean.ArticleOperate;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * 我的笔记
 */
@CreatePresenter(UserPresenter.class)
public class MyNoteActivity extends BaseActivity<IBaseView,UserPresenter> implements IBaseView<Response>{

    private RecyclerView rvMyworld;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout llWriteNote;
    private RelativeLayout rlDelete;
    private TextView tvComplete;

    /**
     * True means the next successful response replaces the list; load-more sets it to false so the
     * response is appended instead.
     */
    private boolean onPullDownToRefresh = true;

    /**
     * The same list object is handed to the adapter, so changes made here followed by a notify
     * call are what the list shows.
     */
    private List<PostListBean.DataBeanXX> list;
    private MyNoteAdapter adapter;
    /**
     * Last successful page; its meta page is read by the load-more listener, so load-more depends
     * on at least one 200 response having arrived.
     */
    private PostListBean postListBean;
    /**
     * Set to 1 on refresh and to the requested page on load-more; onLoadFail uses it to tell a
     * failed refresh from a failed load-more.
     */
    private int page = 1;

    private View errorView;
    private TextView tvEx;

    /**
     * Position of the row whose delete was confirmed, read when the server answers 204.
     */
    private int index;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_my_note;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .init();
        rvMyworld = findViewById(R.id.rv_myworld);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        llWriteNote = findViewById(R.id.ll_write_note);
        rlDelete = findViewById(R.id.rl_delete);
        tvComplete = findViewById(R.id.tv_complete);
        // Inflated once with no parent and reused as the adapter's empty view for every empty or
        // error case; only the tvEx text changes.
        errorView = LayoutInflater.from(this).inflate(R.layout.error_view,null);
        tvEx = errorView.findViewById(R.id.tv_ex);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        initId();
        // Paired with the unregister in onDestroy; without it onChange receives no events.
        EventBus.getDefault().register(this);

        list = new ArrayList<>();
        adapter = new MyNoteAdapter(R.layout.my_note_item,list);
        rvMyworld.setLayoutManager(new LinearLayoutManager(this));
        rvMyworld.setAdapter(adapter);

        setListener();
        swipeRefresh.setRefreshing(true);
        getRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getRefresh(){
        page = 1;
        onPullDownToRefresh = true;
        swipeRefresh.setRefreshing(true);
        // Always requests page 1 with 20 items, with the auth header built as token type, a space,
        // then the access token; load-more is re-enabled because a 404 turns it off with
        // loadMoreEnd.
        getPresenter().getUserWorld(userId.getUser_id(),userToken.getToken_type()+" "+userToken.getAccess_token(),1,20,"attached,user_info","diary");
        adapter.setEnableLoadMore(true);
    }

    /**
     * Runs on the main thread so the list and adapter can be changed directly; the event index is
     * a list position, e.g. Like on index 2 with 5 likes sets 6 and redraws only row 2, while
     * Delete redraws everything since later positions shift.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChange(ArticleOperate operate){
        if (operate.getType().equals("Delete")){
            list.remove(operate.getIndex());
            adapter.notifyDataSetChanged();
        }else if (operate.getType().equals("cancelLike")){
            list.get(operate.getIndex()).getAttached().getData().setLike(list.get(operate.getIndex()).getAttached().getData().getLike() -1);
            adapter.notifyItemChanged(operate.getIndex());
        }else if (operate.getType().equals("Like")){
            list.get(operate.getIndex()).getAttached().getData().setLike(list.get(operate.getIndex()).getAttached().getData().getLike() +1);
            adapter.notifyItemChanged(operate.getIndex());
        }else if (operate.getType().equals("Refresh")){
            getRefresh();
        }
    }

    @Override
    public void onLoadSuccess(Response postListBeanResponse) {
        // A renewed token may come back in the authorization header; everything after its first
        // seven characters becomes the access token and is cached under userToken.
        if (postListBeanResponse.headers().get("authorization") != null){
            userToken.setAccess_token(postListBeanResponse.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken",userToken);
        }
        if (postListBeanResponse.code() == 200){
            postListBean =null;
            postListBean = (PostListBean) postListBeanResponse.body();
            // On a refresh the old rows are dropped; on a load-more the loading footer is finished
            // before the new rows are appended.
            if (onPullDownToRefresh){
                list.clear();
            }else {
                adapter.loadMoreComplete();
            }
            list.addAll(postListBean.getData());
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        }else if (postListBeanResponse.code() == 204){
            adapter.remove(index);
        }else if (postListBeanResponse.code() == 404){
            adapter.loadMoreEnd();
            swipeRefresh.setRefreshing(false);
            if (onPullDownToRefresh){
                list.clear();
                tvEx.setText("我的笔记是空的");
                adapter.setEmptyView(errorView);
                adapter.notifyDataSetChanged();
            }
        }else if (postListBeanResponse.code() == 401){
            // An expired token is handed to TokenOverdue; the spinner and footer are left as they
            // are.
            TokenOverdue(this);
        }else {
            // Any other code stops the spinner, marks load-more as failed and puts a generic error
            // text in the empty view.
            swipeRefresh.setRefreshing(false);
            adapter.loadMoreFail();
            tvEx.setText("好像出了点问题，请稍等再试");
            adapter.setEmptyView(errorView);
        }
    }

    @Override
    public void onLoadFail(String fail) {
        swipeRefresh.setRefreshing(false);
        // page is 1 only for a refresh or the first load, so the network error goes into the empty
        // view; otherwise the load-more footer shows the failure.
        if (page == 1){
            tvEx.setText("网络好像出了点问题");
            adapter.setEmptyView(errorView);
        }else {
            adapter.loadMoreFail();
        }
    }

    private void setListener(){
        rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the delete button for the complete button and switches the adapter into
                // delete mode; the complete button reverses both.
                rlDelete.setVisibility(View.GONE);
                tvComplete.setVisibility(View.VISIBLE);
                adapter.alterDelete(true);
            }
        });
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlDelete.setVisibility(View.VISIBLE);
                tvComplete.setVisibility(View.GONE);
                adapter.alterDelete(false);
            }
        });
        llWriteNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyNoteActivity.this,PublishNoteActivity.class);
                // Shares request code 9 with the detail screen, so returning with RESULT_OK from
                // either reloads the list.
                startActivityForResult(intent,9);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same request as getRefresh, but the spinner is not set because the pull gesture
                // already shows it.
                page = 1;
                onPullDownToRefresh = true;
                getPresenter().getUserWorld(userId.getUser_id(),userToken.getToken_type()+" "+userToken.getAccess_token(),1,20,"attached,user_info","diary");
                adapter.setEnableLoadMore(true);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(MyNoteActivity.this, MyNoteDetailsActivity.class);
                intent.putExtra("post_id",list.get(position).getId());
                startActivityForResult(intent,9);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter1, View view, final int position1) {
                switch (view.getId()){
                    case R.id.ll_delete:
                        showExDialog(MyNoteActivity.this, "确定要删除这条日记吗?",null,  new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Saved so the 204 branch in onLoadSuccess removes the same row
                                // that was confirmed here.
                                index = position1;
                                getPresenter().deleteArticle(list.get(position1).getId(),userToken.getToken_type()+" "+userToken.getAccess_token());
                            }
                        },new String[]{"取消","确认"});
                        break;
                    default:
                        break;
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Next page comes from the last response's meta, e.g. meta page 2 requests page 3;
                // page is updated too, so a failure is reported on the footer.
                page = postListBean.getMeta().getPage() +1;
                onPullDownToRefresh = false;
                getPresenter().getUserWorld(userId.getUser_id(),userToken.getToken_type()+" "+userToken.getAccess_token(),postListBean.getMeta().getPage() +1,20,"attached,user_info","diary");
            }
        },rvMyworld);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9 is handled; other results are ignored.
        switch (requestCode){
            case 9:
                if (resultCode == Activity.RESULT_OK){
                    getRefresh();
                }
                break;
        }
    }
}
