/*
 * Shows a full-height dialog listing the users from a search result passed in the arguments, and
 * opens a user's profile when a row is tapped. The list is taken from the SearchBean stored under
 * "search", handed to SearchFriendListAdapter, and indexed by row position in the click listener.
 */
package com.quanonor.bsuw.V3util.fragmentDialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.FriendInfoActivity;
import com.quanonor.bsuw.V3home.adapter.SearchFriendListAdapter;
import com.quanonor.bsuw.V3model.SearchBean;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;
import com.quanonor.bsuw.V3util.AbsDialogFragment;

import java.util.List;

public class SearchFriendListDialog extends AbsDialogFragment {

    private RecyclerView rvFriendList;
    private SearchFriendListAdapter adapter;
    /**
     * The SearchBean's data list as it is, so adapter positions index straight into it.
     */
    private List<UserInfoBean.DataBean> list;


    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.BottomDialog_Animation;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.BottomDialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_friend_list;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows. The
        // width wraps the content and the height fills the screen.
        window.setBackgroundDrawable(new ColorDrawable(0));
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rvFriendList = mRootView.findViewById(R.id.rv_friend_list);
        // The arguments must hold a SearchBean under "search", since it is cast and read with no
        // check.
        list = ((SearchBean) getArguments().getSerializable("search")).getData();
        adapter = new SearchFriendListAdapter(R.layout.search_friend_list_item, list);
        rvFriendList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvFriendList.setAdapter(adapter);

        setListener();
    }

    private void setListener(){
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens FriendInfoActivity with the row's user_id as an extra. The dialog is not
                // dismissed, so it is still there when the user comes back.
                Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
                intent.putExtra("user_id", list.get(position).getUser_id());
                startActivity(intent);
            }
        });
    }


}
