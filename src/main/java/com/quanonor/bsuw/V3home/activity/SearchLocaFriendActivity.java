package com.quanonor.bsuw.V3home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.FriendListAdapter;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.FriendListBean;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 搜索好友：在自己的好友里按昵称或ID查找
 */
@CreatePresenter(UserPresenter.class)
public class SearchLocaFriendActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {

    private EditText etSearch;
    private RecyclerView rvFriend;
    private final List<UserInfoBean.DataBean> friends = new ArrayList<>();
    private final List<UserInfoBean.DataBean> list = new ArrayList<>();
    private FriendListAdapter adapter;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_search_loca_friend;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        ((TextView) findViewById(R.id.tv_title)).setText("搜索好友");
        etSearch = findViewById(R.id.et_search);
        rvFriend = findViewById(R.id.rv_friend);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        adapter = new FriendListAdapter(R.layout.friend_list_item, list);
        rvFriend.setLayoutManager(new LinearLayoutManager(this));
        rvFriend.setAdapter(adapter);
        findViewById(R.id.tv_search).setOnClickListener(v -> search());
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                search();
                return true;
            }
            return false;
        });
        adapter.setOnItemClickListener((adapter, view, position) ->
                FriendInfoActivity.actionStart(this, list.get(position).getUser_id(), false, false));
        //好友列表（与好友页同一来源）
        getPresenter().getFriendList(userToken.getToken_type() + " " + userToken.getAccess_token(), 1, 1000);
    }

    private void search() {
        String key = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ShowToast("请输入好友的昵称");
            return;
        }
        list.clear();
        for (UserInfoBean.DataBean friend : friends) {
            if ((friend.getUsername() != null && friend.getUsername().contains(key)) || String.valueOf(friend.getUser_id()).equals(key)) {
                list.add(friend);
            }
        }
        if (list.isEmpty()) {
            ShowToast(friends.isEmpty() ? "暂无好友" : "暂无相关用户信息");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200 && response.body() instanceof FriendListBean) {
            friends.clear();
            friends.addAll(((FriendListBean) response.body()).getData());
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else if (response.code() != 404) {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String error) {
        ShowToast("网络好像出了点问题");
    }
}
