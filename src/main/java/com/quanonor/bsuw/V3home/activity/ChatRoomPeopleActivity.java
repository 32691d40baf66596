/*
 * Shows the members of a chat room and lets the current user change their own nickname in it.
 * Members are fetched from the NIM ChatRoomService in pages of 20 in MemberQueryType.GUEST_DESC
 * order into a list shared with the adapter. Pull-to-refresh reloads the first page, and load-more
 * continues from the last loaded member. Tapping a member stores its account and asks the
 * presenter for that member's online status; onLoadSuccess then opens FriendInfoActivity. The
 * nickname dialog fills in the current nick, and confirming it updates the user's room role and
 * reloads the list.
 */
package com.quanonor.bsuw.V3home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.ChatRoomPeopleAdapter;
import com.quanonor.bsuw.V3home.presenter.ChatRoomPresenter;
import com.quanonor.bsuw.V3model.ChatRoomOnlineBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMemberUpdate;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The presenter answers only the online-status request made on a member tap. Its replies come back
 * through onLoadSuccess and onLoadFail as raw retrofit Responses, so headers and status code are
 * read directly.
 */
@CreatePresenter(ChatRoomPresenter.class)
public class ChatRoomPeopleActivity extends BaseActivity<IBaseView,ChatRoomPresenter> implements IBaseView<Response>{

    private RecyclerView rvPeople;
    private TextView tvSetNick;
    private SwipeRefreshLayout srlPeople;
    /**
     * Filled from the intent extra "account" and passed as the room id to every chat room call.
     */
    private String roomid;
    /**
     * The same list instance the adapter displays, so every change is made in place and followed
     * by notifyDataSetChanged.
     */
    private List<ChatRoomMember> list;
    private ChatRoomPeopleAdapter adapter;
    /**
     * Non-null only while the nickname dialog exists; the dismiss listener sets it and AlderView
     * back to null.
     */
    private Dialog mAlterDialog;
    View AlderView = null;
    /**
     * Not cleared on dismiss, so the confirm handler can still read the typed text after the
     * dialog has closed.
     */
    private EditText dialogEt;
    /**
     * Account of the most recently tapped member, kept because onLoadSuccess needs it and parses
     * it as an int.
     */
    private String user_id;

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).fitsSystemWindows(true).init();
        ((TextView)findViewById(R.id.tv_title)).setText("成员列表");
        rvPeople = (RecyclerView) findViewById(R.id.rv_people);
        tvSetNick = (TextView) findViewById(R.id.tv_set_nick);
        srlPeople = (SwipeRefreshLayout) findViewById(R.id.srl_people);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initId();
        initToken();
        roomid = getIntent().getStringExtra("account");
        list=new ArrayList<>();
        adapter=new ChatRoomPeopleAdapter(R.layout.chat_room_people_list_item, list);
        rvPeople.setLayoutManager(new LinearLayoutManager(this));
        rvPeople.setAdapter(adapter);
        setListener();
        // First page on open: offset 0, 20 members, appended without clearing.
        getChatPeopleList(0,20,false);
    }

    private void setListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The progress dialog is hidden in onLoadSuccess or onLoadFail, whichever the
                // presenter calls.
                showProgreesDialog("加载中");
                user_id = list.get(position).getAccount();
                getPresenter().getChatRoomUserOnline("Bearer "+userToken.getAccess_token(), roomid, list.get(position).getAccount());
            }
        });

        tvSetNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlterDialog("设置昵称", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatRoomMemberUpdate roomMemberUpdate = new ChatRoomMemberUpdate();
                        // By the time this runs the dialog has already been dismissed, but
                        // dialogEt still refers to its text field.
                        roomMemberUpdate.setNick(dialogEt.getText().toString());
                        NIMClient.getService(ChatRoomService.class).updateMyRoomRole(roomid, roomMemberUpdate, false, null).setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                ShowToast("修改成功");
                                // Reloads from the first page with refresh on, so the list is
                                // replaced and the new nick shows.
                                getChatPeopleList(0,20,true);
                            }

                            @Override
                            public void onFailed(int i) {
                                ShowToast("修改失败");
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                ShowToast("修改失败");
                            }
                        });
                    }
                });
            }
        });

        srlPeople.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getChatPeopleList(0,20,true);
            }
        });

        //上拉加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Pages by the enter time of the last loaded member rather than by offset, so this
                // needs at least one member already in the list.
                NIMClient.getService(ChatRoomService.class).fetchRoomMembers(roomid, MemberQueryType.GUEST_DESC,list.get(list.size()-1).getEnterTime(), 20).setCallback(new RequestCallback<List<ChatRoomMember>>() {
                    @Override
                    public void onSuccess(List<ChatRoomMember> members) {
                        list.addAll(members);
                        adapter.notifyDataSetChanged();
                        // Fewer than 20 results means the last page was reached and load-more is
                        // switched off; exactly 20 leaves it enabled.
                        if (members.size()<20){
                            adapter.loadMoreEnd();
                        }else{
                            adapter.loadMoreComplete();
                        }
                    }
                    @Override
                    public void onFailed(int i) {
                        adapter.loadMoreFail();
                    }
                    @Override
                    public void onException(Throwable throwable) {
                        adapter.loadMoreFail();
                    }
                });
            }
        },rvPeople);

    }


    /**
     * Fetches one page from offset start; isRefresh decides whether it replaces the list or
     * extends it.
     */
    private void getChatPeopleList(int start, int limit, boolean isRefresh) {
        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(roomid, MemberQueryType.GUEST_DESC, start, limit).setCallback(new RequestCallback<List<ChatRoomMember>>() {
            @Override
            public void onSuccess(List<ChatRoomMember> members) {
                if (isRefresh){
                    list.clear();
                }
                list.addAll(members);
                adapter.notifyDataSetChanged();

                // The check uses 20, the limit every caller passes: a reply of 13 members ends
                // paging, 20 keeps it open.
                if (members.size()<20){
                    adapter.loadMoreEnd();
                }else{
                    adapter.loadMoreComplete();
                }
                // The refresh spinner is stopped in the success, failure and exception paths
                // alike.
                srlPeople.setRefreshing(false);
            }
            @Override
            public void onFailed(int i) {
                srlPeople.setRefreshing(false);
                ShowToast("获取失败,请稍后再试");
            }
            @Override
            public void onException(Throwable throwable) {
                srlPeople.setRefreshing(false);
                ShowToast("获取失败,请稍后再试");
            }
        });
    }

    /**
     * Looks up the current user's own member entry in this room to fill the nickname field.
     * Failures do nothing, which leaves the field empty.
     */
    private void getNickName() {
        List<String> accounts = new ArrayList<>();
        accounts.add(userId.getUser_id()+"");
        NIMClient.getService(ChatRoomService.class).fetchRoomMembersByIds(roomid, accounts).setCallback(new RequestCallback<List<ChatRoomMember>>() {
            @Override
            public void onSuccess(List<ChatRoomMember> members) {
                // Runs asynchronously, so it relies on dialogEt having been set before this
                // request was sent.
                dialogEt.setText(members.get(0).getNick());
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    @Override
    public void onLoadSuccess(Response response) {
        //服务器返回新token时更新缓存
        if (response.headers().get("authorization")!=null){
            // The header value starts with the 7-character "Bearer " prefix that the item click
            // adds. substring(7) strips it so only the raw token is stored and cached.
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        hideProgreesDialog();
        // Only status 200 carries a ChatRoomOnlineBean body; the online flag and the parsed
        // user_id are handed to FriendInfoActivity.
        if (response.code()==200){
            ChatRoomOnlineBean chatRoomOnlineBean = (ChatRoomOnlineBean) response.body();
            FriendInfoActivity.actionStart(this,Integer.parseInt(user_id),roomid,chatRoomOnlineBean.getData().isOnlineStat());
        }else {
            // Non-200 responses are passed to ErrorBean to show the server error.
            ErrorBean.ShowError(response,this);
        }
    }

    @Override
    public void onLoadFail(String error) {
        // Only closes the progress dialog; no message is shown on failure.
        hideProgreesDialog();
    }

    /**
     * 弹出对话框修改昵称
     */
    public void showAlterDialog(String title,View.OnClickListener sureListener) {
        // Stops a second dialog from being stacked while one is already visible.
        if (mAlterDialog != null && mAlterDialog.isShowing()) {
            return;
        }
        mAlterDialog = new Dialog(this, R.style.dialog);
        AlderView = View.inflate(this, R.layout.amend_dialog_layout, null);
        ((TextView)AlderView.findViewById(R.id.title)).setText(title);
        ((TextView)AlderView.findViewById(R.id.tv_ex)).setText("可输入2-8个汉字，英文和数字");
        dialogEt = (EditText)AlderView.findViewById(R.id.et_amend);
        // Caps input at 8 characters. The 2-character lower bound in the hint is not enforced
        // here.
        dialogEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // Called after dialogEt is assigned, because the async callback writes the current nick
        // into it.
        getNickName();
        AlderView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before running the caller's action, so the action can start work
                // without the dialog in the way.
                mAlterDialog.dismiss();
                if (sureListener!=null){
                    sureListener.onClick(view);
                }
            }
        });
        mAlterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing these lets the guard at the top pass next time and a fresh dialog be
                // built.
                mAlterDialog = null;
                AlderView = null;
            }
        });
        mAlterDialog.addContentView(AlderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAlterDialog.setCanceledOnTouchOutside(false);
        // Showing a dialog for an activity that is finishing can fail with a window error, so it
        // is skipped then.
        if (!isFinishing()) {
            mAlterDialog.show();
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_chat_room_people;
    }

}
