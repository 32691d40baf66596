package com.quanonor.bsuw.V3home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.adapter2.ChatListAdapter2;
import com.quanonor.bsuw.home.im.activity.P2PMessageActivity;
import com.quanonor.bsuw.home.im.activity.TeamMessageActivity;
import com.quanonor.bsuw.home.im.util.TeamMemberAitHelper;
import com.quanonor.bsuw.home.view.MainActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.StickTopSessionInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * =====================消息Fragment===============================================
 */
public class ChatFragment extends BaseFragment {

    private RecyclerView mRlChat;
    private View empty;
    private ChatListAdapter2 adapter2;
    private List<RecentContact> list;
    private Map<String, Set<IMMessage>> cacheMessages = new HashMap<>();
    private TextView online_status;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_chat, container, false);
        initView(inflate);
        init();
        setListener();
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerObservers(true);
    }

    private void init() {
        list = new ArrayList<>();
        adapter2 = new ChatListAdapter2(R.layout.chat_list_item, list);
        mRlChat.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRlChat.setAdapter(adapter2);

        // 拉取会话列表
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable e) {
                        // recents参数即为最近联系人列表（最近会话列表）
                        if (code == ResponseCode.RES_SUCCESS && recents != null) {
                            if (recents.size()==0){
                                adapter2.setEmptyView(empty);
                            }
                            for (RecentContact r : recents) {
                                if (r.getSessionType() == SessionTypeEnum.Team) {
                                    updateOfflineContactAited(r);
                                }
                            }
                            list.clear();
                            list.addAll(recents);
                            refreshMessages(true);
                        }
                    }
                });
    }

    private void setListener() {
        adapter2.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.content:
                        Intent intent;
                        if (list.get(position).getSessionType()==SessionTypeEnum.P2P){
                            intent = new Intent(getContext(), P2PMessageActivity.class);
                        }else{
                            intent = new Intent(getContext(), TeamMessageActivity.class);
                        }
                        intent.putExtra("position",position);
                        intent.putExtra("account", list.get(position).getContactId());
                        intent.putExtra("name",((TextView)view.findViewById(R.id.tv_item_name)).getText().toString());
                        startActivityForResult(intent,1,true);
                        break;
                    case R.id.right_delete:
                        NIMClient.getService(MsgService.class).deleteRecentContact2(list.get(position).getContactId(),
                                list.get(position).getSessionType());
                        NIMClient.getService(MsgService.class).deleteRecentContact(list.get(position));// 删除与这个人的最近联系会话记录
                        NIMClient.getService(MsgService.class).clearChattingHistory(list.get(position).getContactId(),
                                list.get(position).getSessionType());// 删除和这个人的消息
                        adapter.remove(position);
                        refreshMessages(true);
                        break;
                    case R.id.right_top:
                        final String contact = list.get(position).getContactId();
                        final SessionTypeEnum sessionType = list.get(position).getSessionType();
                        if (NIMClient.getService(MsgService.class).isStickTopSession(contact, sessionType)) {
                            NIMClient.getService(MsgService.class).removeStickTopSession(contact, sessionType, "")
                                    .setCallback(new RequestCallbackWrapper<Void>() {
                                        @Override
                                        public void onResult(int code, Void result, Throwable exception) {
                                            if (ResponseCode.RES_SUCCESS == code) {
                                                refreshMessages(false);
                                            }
                                        }
                                    });
                        } else {
                            NIMClient.getService(MsgService.class).addStickTopSession(contact, sessionType, "")
                                    .setCallback(new RequestCallbackWrapper<StickTopSessionInfo>() {
                                        @Override
                                        public void onResult(int code, StickTopSessionInfo stickTopSessionInfo, Throwable exception) {
                                            if (ResponseCode.RES_SUCCESS == code) {
                                                refreshMessages(false);
                                            }
                                        }
                                    });
                        }
                        break;
                }
            }
        });
    }

    private void initView(View inflate) {
        mRlChat = $(inflate, R.id.rl_chat);
        empty = LayoutInflater.from(getActivity()).inflate(R.layout.error_empty_view, null);
        online_status = $(inflate,R.id.online_status);
    }

    /*
     * ***************************** 监听在线消息中是否有@消息 ****************************
     */
    private void onRecentContactChanged(List<RecentContact> recentContacts) {
        int index;
        for (RecentContact r : recentContacts) {
            index = -1;
            for (int i = 0; i < list.size(); i++) {
                if (r.getContactId().equals(list.get(i).getContactId()) && r.getSessionType() == (list.get(i).getSessionType())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                list.remove(index);
            }
            list.add(r);
            if (r.getSessionType() == SessionTypeEnum.Team) {
                cacheMessages.get(r.getContactId());
            }
        }
        cacheMessages.clear();
        refreshMessages(true);
    }

    /**
     * 刷新最近联系人
     */
    private void refreshMessages(boolean unreadChanged) {
        sortRecentContacts(list);
        adapter2.notifyDataSetChanged();

        if (unreadChanged) {

            // 累加每个最近联系人的未读数，免打扰的群不计入
            int unreadNum = 0;
            for (RecentContact r : list) {
                int unread = 0;
                if (r.getSessionType() == SessionTypeEnum.Team) {
                    Team team = NIMClient.getService(TeamService.class).queryTeamBlock(r.getContactId());
                    if (team == null || team.getMessageNotifyType() != TeamMessageNotifyTypeEnum.Mute) {
                        unread = unread + r.getUnreadCount();
                    }
                } else {
                    unread = r.getUnreadCount();
                }
                unreadNum += unread;
            }
            if (MainActivity.mainActivity != null){
                MainActivity.mainActivity.setUnreadNumber(unreadNum);
            }
        }
    }

    // 根据会话是否置顶和会话时间排序
    private void sortRecentContacts(List<RecentContact> list) {
        if (list.size() == 0) {
            return;
        }
        Collections.sort(list, comp);
    }

    private static Comparator<RecentContact> comp = (o1, o2) -> {
        // 先比较置顶tag
        boolean stickTop1 = NIMClient.getService(MsgService.class).isStickTopSession(o1.getContactId(), o1.getSessionType());
        boolean stickTop2 = NIMClient.getService(MsgService.class).isStickTopSession(o2.getContactId(), o2.getSessionType());
        if (stickTop1 ^ stickTop2) {
            return stickTop1 ? -1 : 1;
        } else {
            long time = o1.getTime() - o2.getTime();
            return time == 0 ? 0 : (time > 0 ? -1 : 1);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        registerObservers(false);
    }

    private void registerObservers(boolean register) {
        // 监听用户状态变化
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
        // 注册/注销云信SDK提供的用户信息更新事件
        NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoUpdateObserver, register);
        // 注册/注销最近联系人消息动态变化监听
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, register);
        // 注册/注销消息删除监听
        NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(messageContactDeleted, register);
        // 注册/注销云信SDK消息到来观察者
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageReceiverObserver, register);
    }

    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            if (code==StatusCode.LOGINED){
                online_status.setVisibility(View.GONE);
            }else if (code == StatusCode.NET_BROKEN){
                online_status.setVisibility(View.VISIBLE);
            }
        }
    };

    Observer<List<NimUserInfo>> userInfoUpdateObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> nimUserInfos) {
        }
    };

    Observer<List<RecentContact>> messageObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> messages) {
            onRecentContactChanged(messages);
        }
    };

    Observer<RecentContact> messageContactDeleted = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recentContact) {
            System.out.println("------------------- recentContact");
            list.remove(recentContact);
            adapter2.notifyDataSetChanged();
        }
    };

    Observer<List<IMMessage>> messageReceiverObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            if (imMessages != null) {
                for (IMMessage imMessage : imMessages) {
                    if (!TeamMemberAitHelper.isAitMessage(imMessage)) {
                        continue;
                    }

                    Set<IMMessage> cache = cacheMessages.get(imMessage.getSessionId());
                    if (cache == null) {
                        cache = new HashSet<>();
                        cacheMessages.put(imMessage.getSessionId(), cache);
                    }
                    cache.add(imMessage);
                }
            }
        }
    };


    // 群会话有未读消息时，查询未读消息中是否有@消息
    private void updateOfflineContactAited(RecentContact r) {
        if (r == null || r.getSessionType() != SessionTypeEnum.Team || r.getUnreadCount() <= 0) {
            return;
        }
        List<String> uuids = new ArrayList<>(1);
        uuids.add(r.getRecentMessageId());
        List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
        if (messages == null || messages.size() < 1) {
            return;
        }
        final IMMessage anchor = messages.get(0);
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, r.getUnreadCount() - 1, false)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        if (code != ResponseCode.RES_SUCCESS || messages == null) {
                            return;
                        }
                        messages.add(0, anchor);
                        Set<IMMessage> aitMsgs = null;
                        for (IMMessage msg : messages) {
                            if (TeamMemberAitHelper.isAitMessage(msg)) {
                                if (aitMsgs == null) {
                                    aitMsgs = new HashSet<>();
                                }
                                aitMsgs.add(msg);
                            }
                        }
                        if (aitMsgs != null) {
                            TeamMemberAitHelper.setRecentContactAited(r, aitMsgs);
                            adapter2.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isDeleteGroup = data.getBooleanExtra("isDeleteGroup", true);
                int position = data.getIntExtra("position", 0);
                if (isDeleteGroup) {
                    NIMClient.getService(MsgService.class).deleteRecentContact2(list.get(position).getContactId(),
                            list.get(position).getSessionType());
                    NIMClient.getService(MsgService.class).deleteRecentContact(list.get(position));// 删除与这个人的最近联系会话记录
                    NIMClient.getService(MsgService.class).clearChattingHistory(list.get(position).getContactId(),
                            list.get(position).getSessionType());// 删除和这个人的消息
                    adapter2.remove(position);
                    refreshMessages(true);
                }
            }
        }
    }
}
