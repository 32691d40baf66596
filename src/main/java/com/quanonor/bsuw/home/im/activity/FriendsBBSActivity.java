/*
 * Shows a friend's profile header and a paged list of that friend's posts. The friend arrives as a
 * serialized FriendInfoBean.InfoBean under "obj", and the token from the login cached under "user"
 * goes with every FriendsPresenter request. The first page is asked for with an empty page marker.
 * Each successful response is kept in friendBBSBean and its items are appended to the list the
 * adapter shows. Its next_page value drives the next load-more request until it comes back null or
 * empty. Tapping a post opens one of three detail screens, chosen by the post's type.
 */
package com.quanonor.bsuw.home.im.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.FriendBBSListAdapter2;
import com.quanonor.bsuw.home.im.bean.FriendBBSBean;
import com.quanonor.bsuw.home.im.bean.FriendInfoBean;
import com.quanonor.bsuw.home.presenter.FriendsPresenter;
import com.quanonor.bsuw.home.view.BBSDetailActivity;
import com.quanonor.bsuw.home.view.MoreImgDetailsActivity;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(FriendsPresenter.class)
public class FriendsBBSActivity extends BaseActivity<IBaseView, FriendsPresenter> implements IBaseView<Response<FriendBBSBean>> {

    private ImageView mIvIcon;
    private TextView mTvName;
    private TextView mTvSex;
    private TextView mTvEvaluation;
    private RecyclerView mRvFbbs;

    /**
     * The friend whose posts are listed, taken from the "obj" extra in init.
     */
    private FriendInfoBean.InfoBean infoBean;
    private FriendBBSListAdapter2 mAdapter;
    /**
     * The same instance the adapter displays; pages are only ever appended, so they pile up in
     * load order.
     */
    private List<FriendBBSBean.Data> list;
    /**
     * Latest successful response; its next_page is the cursor for the next load-more request.
     */
    private FriendBBSBean friendBBSBean;
    private LoginBean loginBean;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_friend_bbs2;
    }

    @Override
    public void initView() {
        transparentStatusBar();
        mIvIcon = (ImageView) $(R.id.iv_friend_bbs_icon);
        mTvName = (TextView) $(R.id.tv_friend_bbs_nickName);
        mTvSex = (TextView) $(R.id.tv_friend_bbs_sex);
        mTvEvaluation = (TextView) $(R.id.tv_friend_bbs_evaluation);
        mRvFbbs = (RecyclerView) $(R.id.rv_fbbs);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // init must run first, because setListener attaches to the adapter that init creates.
        init();
        setListener();

    }

    private void setListener() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Type "1" opens the text reader with type 3 and the post's url. Type "2" opens
                // the multi-image detail with the post id, position and "no1". Any other type
                // opens the plain post detail. Position indexes list directly because the adapter
                // shows that same list.
                if((list.get(position).getType()).equals("1")){
                    Intent intent = new Intent(FriendsBBSActivity.this,ReadAssetsTxtActivity.class);
                    intent.putExtra("type",3);
                    intent.putExtra("url",list.get(position).getUrl());
                    startActivity(intent);
                }else if((list.get(position).getType()).equals("2")){
                    startActivity(new Intent(FriendsBBSActivity.this, MoreImgDetailsActivity.class)
                            .putExtra("orderId", list.get(position).get_id()).putExtra("mPosition", position)
                            .putExtra("intentType", "no1"));
                }else {
                    startActivity(new Intent(FriendsBBSActivity.this, BBSDetailActivity.class)
                            .putExtra("orderId", list.get(position).get_id()).putExtra("mPosition", position));
                }
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // A null or empty next_page means there are no more pages, and loadMoreEnd stops
                // further requests. For example, next_page "p2" sends a request with cursor "p2".
                if (friendBBSBean.getNext_page() != null && !friendBBSBean.getNext_page().equals("")) {
                    getPresenter().getFriendBBS(loginBean.getToken(), infoBean.getUser_id(), friendBBSBean.getNext_page());
                }else {
                    mAdapter.loadMoreEnd();
                }
            }
        }, mRvFbbs);
    }

    private void init() {
        infoBean = (FriendInfoBean.InfoBean) getIntent().getSerializableExtra("obj");

        // 设置头像
        ImageUtils.LoadImageHead(mIvIcon, infoBean.getAvatar());
        // 设置名字
        mTvName.setText(infoBean.getUsername() + "");
        // 设置等级
        mTvEvaluation.setText(infoBean.getLevel());
        // 设置性别
        String sex = infoBean.getSex();
        // Empty or null gives "未知", "1" gives "女", and any other value, such as "0" or "2", gives
        // "男".
        mTvSex.setText(TextUtils.isEmpty(sex) ? "未知" : "1".equals(sex) ? "女" : "男");




        list = new ArrayList<>();
        // The adapter wraps the list instance that onLoadSuccess appends to, so
        // notifyDataSetChanged there shows the new rows.
        mAdapter = new FriendBBSListAdapter2(list);
        mRvFbbs.setLayoutManager(new LinearLayoutManager(this));
        mRvFbbs.setAdapter(mAdapter);

        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        // 获取BBS
        showProgreesDialog("加载中...");
        // The empty page marker requests the first page; the answer comes back in onLoadSuccess.
        getPresenter().getFriendBBS(loginBean.getToken(), infoBean.getUser_id(), "");
    }

    @Override
    public void onLoadSuccess(Response<FriendBBSBean> response) {
        hideProgreesDialog();
        // Only HTTP 200 adds data. Any other code marks the load-more footer as failed and shows
        // the error through ErrorBean.
        if(response.code() == 200){
            friendBBSBean = null;
            friendBBSBean = response.body();
            // Appending, not replacing, keeps the earlier pages above a newly loaded one.
            list.addAll(friendBBSBean.getData());
            mAdapter.loadMoreComplete();
            mAdapter.notifyDataSetChanged();
        }else {
            mAdapter.loadMoreFail();
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {
        // A request failure only hides the dialog; the load-more state stays as it was.
        hideProgreesDialog();
    }

    /**
     * The arguments are not used; it only refreshes the list, and only when the list has items.
     */
    public void setItemData(int position,int nums,int favPosi) {
        if (list != null && list.size() > 0){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void transparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // A fully transparent status bar, plus layout flags that let the header draw behind
            // it.
            window.setStatusBarColor(0x00000000);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            Window window = getWindow();
            // Before Lollipop the status bar colour cannot be set, so translucent window flags are
            // used instead.
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

}
