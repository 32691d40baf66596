/*
 * Lists the user's collected messages page by page and, once a pick is confirmed, forwards it to
 * the account and session type given in the intent, then closes. initData builds the adapter over
 * the shared data list and asks the presenter for page 1 of 20. onLoadSuccess appends each page to
 * that list, and the load-more listener asks for the page after the one held in bean. A text item
 * is sent as a text message; any other item is sent as an image made from the image loader's
 * disk-cache copy of its url. The message is handed to whichever static chat activity instance
 * matches the session type.
 */
package com.quanonor.bsuw.home.im.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.CollectUWAdapter;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3model.CollectUWBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(ArticlePresenter.class)
public class CollectImActivity extends BaseActivity<IBaseView,ArticlePresenter> implements IBaseView<Response> {

    private RecyclerView rvCollect;
    private TextView title;
    private String account;
    public SessionTypeEnum sessionType;
    /**
     * The adapter is built over this same list, so rows appear only after addAll followed by
     * notifyDataSetChanged.
     */
    private List<CollectUWBean.DataBeanX> data;
    private CollectUWAdapter adapter;
    /**
     * Last successful page; its meta page number drives the next load-more request, and it stays
     * null until a 200 response arrives.
     */
    private CollectUWBean bean;
    private TextView tvEx;
    private View ErrorView;
    private ImageLoader loader;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_collect_im;
    }

    @Override
    public void initView() {
        rvCollect = $(R.id.rv_collect);
        title = $(R.id.title);
        // Inflated once with no parent; it becomes the adapter's empty view only when a 404
        // arrives while the list is still empty.
        ErrorView = LayoutInflater.from(this).inflate(R.layout.error_view, null);
        tvEx = ErrorView.findViewById(R.id.tv_ex);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        title.setText("收藏");
        account = getIntent().getStringExtra("account");
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("SessionType");
        initToken();
        loader = ImageLoader.getInstance();
        data = new ArrayList<>();
        adapter = new CollectUWAdapter(data);
        rvCollect.setLayoutManager(new LinearLayoutManager(this));
        rvCollect.setAdapter(adapter);
        // Listeners are attached before the first request so load-more paging is active when page
        // 1 arrives.
        setListener();
        // 拉取数据
        getPresenter().getCollectIM("Bearer " + userToken.getAccess_token(), 1, 20, "user_info", null);
    }

    @Override
    public void onLoadSuccess(Response response) {
        // 200 appends a page, 404 is read as no more pages, 401 goes to TokenOverdue, and any
        // other code marks the load as failed and shows the server error.
        if (response.code() == 200){
            if ((response.body() instanceof CollectUWBean)){
                bean = null;
                bean = (CollectUWBean) response.body();
                // Pages accumulate rather than replace: after pages 1 and 2 of 20 each, the list
                // holds up to 40 items.
                data.addAll(bean.getData());
                adapter.loadMoreComplete();
                adapter.notifyDataSetChanged();
            }
        } else if (response.code() == 404){
            adapter.loadMoreEnd();
            // The "no collections" text shows only when the very first page returns 404; a 404 on
            // a later page just ends paging.
            if (data.size() == 0){
                tvEx.setText("您还没有收藏商信哦");
                adapter.setEmptyView(ErrorView);
            }
        } else if (response.code() == 401){
            TokenOverdue(this);
        } else {
            adapter.loadMoreFail();
            ErrorBean.ShowError(response,this);
        }
    }

    @Override
    public void onLoadFail(String error) {

    }

    private void setListener() {
        // 点击item事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                showExDialog(CollectImActivity.this, "发送该消息", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A "text" item's body is a plain string; every other type's body is read
                        // as a Gson LinkedTreeMap.
                        if (data.get(position).getData().getType().equals("text")){
                            IMMessage message = MessageBuilder.createTextMessage(account, sessionType, (String) data.get(position).getData().getBody());
                            if (sessionType == SessionTypeEnum.P2P){
                                if (P2PMessageActivity.p2PMessageActivity != null){
                                    P2PMessageActivity.p2PMessageActivity.sendMessage(message);
                                }
                            } else {
                                if (TeamMessageActivity.teamMessageActivity != null){
                                    TeamMessageActivity.teamMessageActivity.sendMessage(message);
                                }
                            }
                        } else {
                            LinkedTreeMap body = (LinkedTreeMap) data.get(position).getData().getBody();
                            String url = "";
                            // Scans the map for the "url" key; if none is present, url stays the
                            // empty string.
                            for (Object keyArrays : body.keySet()) {
                                if (((String) keyArrays).equals("url")){
                                    url = (String) body.get(keyArrays);
                                }
                            }
                            // The file path comes from the image loader's disk cache, so this
                            // depends on that url having been cached earlier.
                            String path = loader.getDiskCache().get(url).getPath();
                            File file = new File(path);
                            IMMessage message = MessageBuilder.createImageMessage(account, sessionType, file, "");
                            if (sessionType == SessionTypeEnum.P2P){
                                if (P2PMessageActivity.p2PMessageActivity != null){
                                    P2PMessageActivity.p2PMessageActivity.sendMessage(message);
                                }
                            } else {
                                if (TeamMessageActivity.teamMessageActivity != null){
                                    TeamMessageActivity.teamMessageActivity.sendMessage(message);
                                }
                            }
                        }
                        // The screen closes after the send attempt, even when no matching chat
                        // activity instance exists.
                        finish();
                    }
                }, "取消", "确认");
            }
        });
        // 加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() { //开始加载更多
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one received, with the same size and filter:
                // after page 1 this requests page 2 of 20.
                getPresenter().getCollectIM("Bearer " + userToken.getAccess_token(), bean.getMeta().getPage() + 1, 20, "user_info", null);
            }
        }, rvCollect);

    }
}
