package com.quanonor.bsuw.V3home.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.FriendListAdapter;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.V3model.SearchBean;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 添加好友：按手机号或ID搜索用户；手机通讯录、高级搜索
 */
@CreatePresenter(UserPresenter.class)
public class AddFriendActivity extends BaseActivity<IBaseView, UserPresenter> implements IBaseView<Response> {

    private static final int REQUEST_CODE_CONTACTS = 1023;
    private EditText etSearch;
    private RecyclerView rvSearch;
    private List<UserInfoBean.DataBean> list;
    private FriendListAdapter adapter;
    private View emptyView;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        ((TextView) findViewById(R.id.tv_title)).setText("添加好友");
        etSearch = findViewById(R.id.et_search);
        rvSearch = findViewById(R.id.rv_search);
        emptyView = LayoutInflater.from(this).inflate(R.layout.error_empty_view, null);
        ((TextView) emptyView.findViewById(R.id.tv_empty)).setText("暂无好友信息");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        list = new ArrayList<>();
        adapter = new FriendListAdapter(R.layout.friend_list_item, list);
        rvSearch.setLayoutManager(new LinearLayoutManager(this));
        rvSearch.setAdapter(adapter);

        findViewById(R.id.tv_search).setOnClickListener(v -> search());
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                search();
                return true;
            }
            return false;
        });
        //搜索结果 -> 对方资料（可加好友）
        adapter.setOnItemClickListener((adapter, view, position) ->
                FriendInfoActivity.actionStart(this, list.get(position).getUser_id(), false, true));
        //手机通讯录
        findViewById(R.id.rl_address_book).setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                startActivity(AddressBookActivity.class);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_CONTACTS);
            }
        });
        //高级搜索
        findViewById(R.id.rl_advanced_search).setOnClickListener(v -> startActivity(AdvancedSearchActivity.class));
    }

    private void search() {
        String key = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ShowToast("请输入内容");
            return;
        }
        getPresenter().SearchFriend(userToken.getToken_type() + " " + userToken.getAccess_token(), key, null, null, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(AddressBookActivity.class);
            } else {
                ShowToast("没有通讯录权限，请在设置中打开后重试");
            }
        }
    }

    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200 && response.body() instanceof SearchBean) {
            list.clear();
            list.addAll(((SearchBean) response.body()).getData());
            if (list.isEmpty()) {
                adapter.setEmptyView(emptyView);
            }
            adapter.notifyDataSetChanged();
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String error) {
        ShowToast("网络好像出了点问题");
    }
}
