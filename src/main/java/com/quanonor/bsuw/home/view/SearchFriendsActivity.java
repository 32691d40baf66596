/*
 * Searches the user's existing friends by nickname and opens the profile of a chosen result. A
 * search runs when the search button is tapped or the keyboard's send or enter key is pressed. It
 * fetches user info for every cached friend account from the NIM UserService, keeps those whose
 * name contains the typed text, and shows them in a list. The list also backs the adapter, so
 * list.get(position) in the click handler is the profile that was tapped.
 */
package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter.CommunicationListAdapter;
import com.quanonor.bsuw.home.im.activity.FriendsInfoActivity;
import com.quanonor.bsuw.home.im.util.KeyboardUtil;
import com.quanonor.bsuw.home.model.SearchFriendsBean;
import com.quanonor.bsuw.home.presenter.FriendsPresenter;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@CreatePresenter(FriendsPresenter.class)
public class SearchFriendsActivity extends BaseActivity<IBaseView, FriendsPresenter> implements IBaseView<Response<SearchFriendsBean>> {

    private EditText edSearch;
    private TextView mTvSearch, mTvTitle;
    private ListView listView;
    private ArrayList<NimUserInfo> list;
    private CommunicationListAdapter adapter;

    @Override
    public void initView() {
        mTvTitle = $(R.id.title);
        listView = $(R.id.listView);
        edSearch = $(R.id.ed_add_friends_name);
        mTvSearch = $(R.id.tv_add_friends_search);
        mTvTitle.setText("搜索现有好友");
    }

    @Override
    public void initData(Bundle bundle) {
        init();
        setListener();
    }

    private void setListener() {
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.closeSoftKeybord(edSearch, edSearch.getContext());
                // Empty input shows a prompt and does not start a search.
                if (!TextUtils.isEmpty(edSearch.getText().toString())) {
                    search(edSearch.getText().toString());
                } else {
                    ShowToast("请输入好友的昵称");
                }
            }
        });
        edSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Handles both the soft keyboard's send action and a hardware enter key. Returning
            // true consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEND ||
                    (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                if (!TextUtils.isEmpty(v.getText().toString())) {
                    search(v.getText().toString());
                } else {
                    ShowToast("请输入好友的昵称");
                }
                return true;
            }
            return false;
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, FriendsInfoActivity.class);
            intent.putExtra("account", list.get(position).getAccount());
            startActivity(intent);
        });
    }

    private void init() {
        list = new ArrayList<>();
        adapter = new CommunicationListAdapter(list);
        listView.setAdapter(adapter);
    }

    private void search(final String name) {
        showProgreesDialog("搜索中...");
        // Searches only accounts in the local friend cache, with no server-side name search.
        List<String> friendList = FriendDataCache.getInstance().getMyFriendAccounts();
        // With no friends, the list is cleared and a toast is shown, but the fetch below still
        // runs with the empty list.
        if (friendList.size() == 0){
            list.clear();
            adapter.notifyDataSetChanged();
            ShowToast("暂无好友");
        }
        NIMClient.getService(UserService.class).fetchUserInfo(friendList).setCallback(new RequestCallback<List<NimUserInfo>>() {

            @Override
            public void onSuccess(List<NimUserInfo> param) {
                hideProgreesDialog();
                list.clear();
                for (NimUserInfo info : param) {
                    // The match is a plain substring test, so "an" matches any name that contains
                    // "an".
                    if (info.getName().contains(name)) {
                        list.add(info);
                    }
                }
                if (list.size() == 0) {
                    ShowToast("暂无相关用户信息");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
                hideProgreesDialog();
                ShowToast("搜索失败");
            }

            @Override
            public void onException(Throwable exception) {
                hideProgreesDialog();
                ShowToast("搜索异常");
            }
        });
    }

    @Override
    public void onLoadSuccess(Response<SearchFriendsBean> searchFriendsBeanResponse) {

    }

    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_search_friends;
    }
}
