/*
 * Full-screen friend picker that loads friends in pages of 25 and lets the user toggle rows. On
 * completion it either creates an advanced team with the chosen accounts (type 1) or posts a
 * ChoiceFriendEvent on EventBus (any other type). list backs the adapter, subList holds the chosen
 * user ids as strings, and choiceNumber counts chosen rows. The item click listener updates all
 * three together. For type 0, ids passed in "Choice" preselect matching rows as each page arrives.
 * Every reply refreshes the cached token from its authorization header before its status code is
 * handled.
 */
package com.quanonor.bsuw.V3util.fragmentDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.ChoiceFriendAdapter;
import com.quanonor.bsuw.V3model.FriendListBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;
import com.quanonor.bsuw.V3model.eventBean.ChoiceFriendBean;
import com.quanonor.bsuw.V3model.eventBean.ChoiceFriendEvent;
import com.quanonor.bsuw.V3util.AbsDialogFragment;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.home.im.activity.TeamMessageActivity;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.im.DemoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class ChoiceFriendDialog extends AbsDialogFragment {

    private RecyclerView rvChoiceFriend;
    private RelativeLayout rlCancel,rlComplete;
    private View ErrorView;
    private TextView tvEx;
    /**
     * Counts the rows marked chosen, including rows preselected from choiceList; zero blocks
     * rl_complete.
     */
    private int choiceNumber;
    /**
     * User ids as strings, used only as the invitee list when type is 1.
     */
    private List<String> subList;
    /**
     * Earlier selection passed in the arguments; read only when type is 0.
     */
    private List<ChoiceFriendEvent.Bean> choiceList;
    private List<ChoiceFriendBean> list;
    private ChoiceFriendAdapter adapter;
    private FriendListBean friendListBean;
    public LoginTokenBean userToken;
    /**
     * Defaults to 0; 1 creates a team, and any other value posts the chosen friends as an event.
     */
    private int type;
    /**
     * Starts at 0 and grows by one per 200 reply, so after the first page loads, load-more asks
     * for page 2.
     */
    private int page;

    @Override
    protected void setWindowAttributes(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.white);
    }

    @Override
    protected boolean canCancel() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.choice_friend_list;
    }

    @Override
    protected int getDialogStyle() {
        return 0;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.BottomDialog_Animation;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rvChoiceFriend = mRootView.findViewById(R.id.rv_choice_friend);
        rlCancel = mRootView.findViewById(R.id.rl_cancel);
        rlComplete= mRootView.findViewById(R.id.rl_complete);

        ErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_empty_view, null);
        ImageView ivNull=ErrorView.findViewById(R.id.iv_empty);
        ivNull.setImageResource(R.mipmap.null_friend);
        tvEx=ErrorView.findViewById(R.id.tv_empty);
        Bundle bundle=getArguments();
        if(bundle!=null){
            type=bundle.getInt("type",0);
            if(type==0)
                choiceList = bundle.getParcelableArrayList("Choice");
        }
        // init must run first: setListener registers on the adapter it creates, and getFriendList
        // needs the token it loads.
        init();
        setListener();
        getFriendList(1);
    }


    private void init() {
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        subList = new ArrayList<>();
        list = new ArrayList<>();
        adapter = new ChoiceFriendAdapter(R.layout.choice_friend_item, list);
        rvChoiceFriend.setLayoutManager(new LinearLayoutManager(mContext));
        rvChoiceFriend.setAdapter(adapter);
    }

    private void setListener() {
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //选择好友
        rlComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(choiceNumber==0){
                    Toast.makeText(mContext,"请选择最少一个好友",Toast.LENGTH_SHORT).show();
                }else if(type==1){
                    String groupName;
                    Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
                    NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(DemoCache.getAccount());
                    // The team name is the current account's name plus a fixed suffix; the chat
                    // opened below gets the same string.
                    groupName = userInfo.getName()+"创建的区块";
                    fields.put(TeamFieldEnum.Name, groupName);
                    NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, "", subList).setCallback(new RequestCallback<CreateTeamResult>() {
                        @Override
                        public void onSuccess(final CreateTeamResult result) {
                            ArrayList<String> tidList = result.getFailedInviteAccounts();
                            // If any invitee failed, only a toast naming them is shown; the dialog
                            // stays open and no chat is started.
                            if (tidList != null && !tidList.isEmpty()) {
                                onMemberTeamNumOverrun(tidList);
                            } else {
                                Toast.makeText(mContext, "创建成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(mContext, TeamMessageActivity.class);
                                intent.putExtra("account", result.getTeam().getId());
                                intent.putExtra("name", userInfo.getName()+"创建的区块");
                                startActivity(intent);
                                dismiss();
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                            Toast.makeText(mContext, "邀请失败", Toast.LENGTH_SHORT).show();
                            System.out.println("邀请失败-----------》" + code);
                        }

                        @Override
                        public void onException(Throwable exception) {
                        }
                    });
                }else {
                    // Built by scanning list rather than subList, so preselected rows are included
                    // with both username and id.
                    List<ChoiceFriendEvent.Bean>list =new ArrayList<>();
                    for (ChoiceFriendBean bean : ChoiceFriendDialog.this.list){
                        if(bean.isChoice()){
                            list.add(new ChoiceFriendEvent.Bean(bean.getUserInfoBean().getUsername(),
                                    bean.getUserInfoBean().getUser_id()));
                        }
                    }
                    ChoiceFriendEvent event = new ChoiceFriendEvent();
                    event.setList(list);
                    EventBus.getDefault().post(event);
                    dismiss();
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Toggles the row. remove() takes out the first equal id string, keeping subList
                // in step with choiceNumber.
                if (list.get(position).isChoice()) {
                    choiceNumber--;
                    list.get(position).setChoice(false);
                    subList.remove(list.get(position).getUserInfoBean().getUser_id() + "");
                } else {
                    choiceNumber++;
                    list.get(position).setChoice(true);
                    subList.add(list.get(position).getUserInfoBean().getUser_id() + "");
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the page after the last one that loaded successfully.
                getFriendList(page + 1);
            }
        }, rvChoiceFriend);
    }

    private void getFriendList(final int pageNum) {
        ApiFactoryV3
                .getwApi()
                .getFriendList("Bearer " + userToken.getAccess_token(),pageNum,25)
                .compose(ApiUtils.getScheduler())
                .subscribe(this::onLoadSuccess, throwable -> {
                    // A failure on page 1 shows the empty view with a network message; later pages
                    // only mark load-more as failed.
                    if (pageNum == 1) {
                        tvEx.setText("网络好像出了点问题");
                        adapter.setEmptyView(ErrorView);
                    } else {
                        adapter.loadMoreFail();
                    }
                });
    }

    private void onLoadSuccess(Response value) {
        if (value.headers().get("authorization") != null) {
            userToken.setAccess_token(value.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        if (value.code() == 200) {
            friendListBean=null;
            friendListBean = (FriendListBean) value.body();
            // page advances only here, so a failed or 404 page is requested again with the same
            // number.
            page++;
            for (UserInfoBean.DataBean bean : friendListBean.getData()) {
                ChoiceFriendBean choice = new ChoiceFriendBean(bean);
                // Each row is compared with the passed-in ids; break ensures a row adds at most
                // one to choiceNumber.
                if(choiceList!=null&&choiceList.size()>0) {
                    for (ChoiceFriendEvent.Bean i : choiceList) {
                        if (i.getId() == choice.getUserInfoBean().getUser_id()) {
                            choiceNumber++;
                            choice.setChoice(true);
                            break;
                        }
                    }
                }
                list.add(choice);
            }
            adapter.loadMoreComplete();
            adapter.notifyDataSetChanged();
        } else if (value.code() == 404) {
            adapter.loadMoreEnd();
            if(list.size()==0){
                tvEx.setText("您还没有好友哦");
                adapter.setEmptyView(ErrorView);
            }
        }else if(value.code() == 401){
            // 401 is handed to the inherited TokenOverdue with the hosting activity.
            TokenOverdue(getActivity());
        } else {
            // Any other code fails the load-more and covers the list with an unknown-error empty
            // view.
            adapter.loadMoreFail();
            tvEx.setText("未知错误，请稍后再试");
            adapter.setEmptyView(ErrorView);
        }
    }

    /**
     * 群成员达到上限，邀请失败提醒
     */
    private void onMemberTeamNumOverrun(List<String> tidList) {
        // 邀请失败的成员提示
        if (tidList != null && !tidList.isEmpty()) {
            // Joins the display names with "、" and no trailing separator, so accounts a and b give
            // prefix + "a、b" + suffix.
            StringBuilder sb = new StringBuilder("好友：");
            for (int i = 0; i < tidList.size(); i++) {
                sb.append(getUserDisplayName(tidList.get(i)));
                if (i != tidList.size() - 1) {
                    sb.append("、");
                }
            }
            sb.append("所在群组数量达到上限，邀请失败");
            Toast.makeText(mContext, sb.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取用户昵称，没有昵称时返回帐号
     *
     * @param account 用户的帐号
     */
    private String getUserDisplayName(String account) {
        // Falls back to the raw account when there is no user info or its name is empty.
        String member = account;
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
            member = userInfo.getName();
        }
        return member;
    }
}
