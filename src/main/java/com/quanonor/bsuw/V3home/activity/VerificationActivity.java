/*
 * Shows the messaging SDK's stored system messages (friend requests, team invitations, join
 * applications) as a paged list and lets the user open a handling screen for those still pending.
 * loadMessages reads batches from SystemMessageService starting at loadOffset, drops repeated ids
 * and repeated friend verification requests from one account, and stops once ten messages are
 * accepted; pulling at the list end loads the next page. Live messages reach onIncomingMessage
 * through systemMessageObserver and go to the top of items. The handling result returns as an
 * EventBus VerifyMessageBean, which stores the new status and redraws the list.
 */
package com.quanonor.bsuw.V3home.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.eventBean.VerifyMessageBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.adapter.SystemMessageAdapter;
import com.quanonor.bsuw.home.im.view.AutoRefreshListView;
import com.quanonor.bsuw.home.im.view.MessageListView;
import com.quanonor.bsuw.util.im.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VerificationActivity extends BaseActivity implements IBaseView, AutoRefreshListView.OnRefreshListener, SystemMessageAdapter.MessageItemClick {
    private SystemMessageAdapter adapter;
    private MessageListView mListView;
    /**
     * Backing list of the adapter; the same instance is handed to SystemMessageAdapter, so any add
     * or remove here followed by refresh() changes what is shown.
     */
    private List<SystemMessage> items = new ArrayList<>();
    /**
     * Ids of messages already seen by loadMessages, filled by duplicateFilter.
     */
    private Set<Long> itemIds = new HashSet<>();
    /**
     * Stays true until the first loadMessages call finishes, so only that first load scrolls the
     * list to the top.
     */
    private boolean firstLoad = true;
    /**
     * Page size for each storage query, and also the most messages one loadMessages call will
     * accept.
     */
    private static final int LOAD_MESSAGE_COUNT = 10;
    /**
     * With this true, addFriendVerifyFilter keeps only the first verification request met per
     * account.
     */
    private static final boolean MERGE_ADD_FRIEND_VERIFY = true; // 是否合并好友请求消息
    /**
     * The same observer instance is passed when registering and unregistering, so the SDK can
     * match the two calls.
     */
    Observer<SystemMessage> systemMessageObserver = new Observer<SystemMessage>() {
        @Override
        public void onEvent(SystemMessage systemMessage) {
            onIncomingMessage(systemMessage);
        }
    };
    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).fitsSystemWindows(true).init();
        mListView = findViewById(R.id.listView);
        rlInform = findViewById(R.id.rl_inform);


    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new SystemMessageAdapter(items, this);
        // END mode makes the list call onRefreshFromEnd when the user pulls at the bottom, which
        // loads the next page.
        mListView.setMode(AutoRefreshListView.Mode.END);
        if (Build.VERSION.SDK_INT >= 9) {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        loadMessages();
        setListener();
        EventBus.getDefault().register(this);

        //通知信息
        rlInform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerificationActivity.this, InformActivity.class);
                startActivity(intent);


            }
        });
    }

    /**
     * Count of stored messages already consumed by the storage query; the next query starts here,
     * and onIncomingMessage adds one per live message.
     */
    private int loadOffset = 0;
    /**
     * Set when a pending message is clicked and consumed by onGetMessage when the handling result
     * arrives.
     */
    private SystemMessage dealingMessage; // 正在详情页处理的消息
    /**
     * Accounts whose verification request is already kept; later requests from the same account
     * are hidden.
     */
    private Set<String> addFriendVerifyRequestAccounts = new HashSet<>();

    @Override
    public void onResume() {
        super.onResume();

        // 重置消息未读数
        NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();
        // The observer is registered on every resume and unregistered only in onDestroy.
        registerSystemObserver(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // 重置消息未读数
        NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        registerSystemObserver(false);
        EventBus.getDefault().unregister(this);
    }

    private void registerSystemObserver(boolean register) {
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, register);
    }

    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one ahead of the message's index in items, hence
                // position - 1; only messages that need handling and are still in init status open
                // a handling screen, other clicks do nothing.
                if (isVerifyMessageNeedDeal(items.get(position - 1)) && items.get(position - 1).getStatus() == SystemMessageStatus.init) {
                    dealingMessage = items.get(position - 1);
                    if (items.get(position - 1).getType() == SystemMessageType.TeamInvite) {
                        //处理群邀请
                        Intent intent = new Intent(VerificationActivity.this, BlockInviteActivity.class);
                        intent.putExtra("SystemMessage", (Serializable) items.get(position - 1));
                        // The index goes with the message so the result can later be matched
                        // through bean.getPosition() in onGetMessage.
                        intent.putExtra("position", position - 1);
                        startActivity(intent);
                    } else {
                        // The sender account is parsed as an int, so a non-numeric account throws
                        // NumberFormatException here.
                        FriendInfoActivity.actionStart(VerificationActivity.this, Integer.parseInt(items.get(position - 1).getFromAccount()), true, items.get(position - 1), position - 1);
                    }
                }
            }
        });


    }

    public void loadMessages() {
        mListView.onRefreshStart(AutoRefreshListView.Mode.END);
        int count = 0;
        List<String> unknownUserAccounts = new ArrayList<>(LOAD_MESSAGE_COUNT);
        boolean endLoad = false;

        while (!endLoad) {
            List<SystemMessage> loadItems = NIMClient.getService(SystemMessageService.class).querySystemMessagesBlock(
                    loadOffset, LOAD_MESSAGE_COUNT);
            // A null result from storage ends loading at once.
            if (loadItems == null) {
                break;
            }
            loadOffset += loadItems.size();
            // A batch shorter than the page size means storage has no more messages.
            endLoad = loadItems.size() < LOAD_MESSAGE_COUNT;
            int batchCount = 0; // 本批次加入列表的消息数
            for (SystemMessage item : loadItems) {
                if (duplicateFilter(item))
                    continue;

                if (addFriendVerifyFilter(item))
                    continue;

                items.add(item);
                count++;
                batchCount++;
                // Distinct sender accounts are gathered so their user info can be fetched after
                // loading.
                if (!unknownUserAccounts.contains(item.getFromAccount())) {
                    unknownUserAccounts.add(item.getFromAccount());
                }
                if (count >= LOAD_MESSAGE_COUNT) {
                    endLoad = true;
                    // Rewinds the offset to the batch start plus the accepted count, so the next
                    // page resumes inside this batch. Example: offset 20 after a 10-item batch in
                    // which 3 were accepted gives 20 - 10 + 3 = 13. Messages re-read after a
                    // rewind are dropped again by duplicateFilter or addFriendVerifyFilter.
                    loadOffset -= loadItems.size();
                    loadOffset += batchCount;
                    break;
                }
            }
        }
        refresh();
        boolean firstEnter = firstLoad; // 记录是否是第一次加载
        firstLoad = false; // 第一次加载后，不再设置first tag
        if (firstEnter) {
            // 第一次进入，定位到顶部
            scrollToPosition(mListView, 0, 0);
        }
        mListView.onRefreshComplete(count, LOAD_MESSAGE_COUNT, true);
        collectAndRequestUnknownUserInfo(unknownUserAccounts);
    }

    /**
     * Posts to the UI thread because it is also reached from SDK callbacks.
     */
    private void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns true for an id already seen; otherwise records the id and returns false, so the id
     * is marked even if a later filter drops the message.
     */
    private boolean duplicateFilter(SystemMessage item) {
        if (itemIds.contains(item.getMessageId())) {
            return true;
        } else {
            itemIds.add(item.getMessageId());
            return false;
        }
    }

    /**
     * Posting defers the selection until the list has laid out its rows.
     */
    @TargetApi(11)
    private void scrollToPosition(final ListView messageListView, final int position, final int offset) {
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                messageListView.setSelectionFromTop(position, offset);
            }
        });
    }

    /**
     * Returns true to hide a message: an AddFriend message with no attachment, or a verification
     * request from an account already recorded. The first request per account is recorded and
     * kept; other AddFriend events and other types are never hidden. Example: two requests from
     * account A give false, then true.
     */
    private boolean addFriendVerifyFilter(SystemMessage item) {
        if (!MERGE_ADD_FRIEND_VERIFY) {
            return false;
        }

        if (item.getType() != SystemMessageType.AddFriend) {
            return false;
        }

        AddFriendNotify attachObject = (AddFriendNotify) item.getAttachObject();

        if (attachObject == null) {
            return true;
        }

        if (attachObject.getEvent() != AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST) {
            return false;
        }

        if (addFriendVerifyRequestAccounts.contains(item.getFromAccount())) {
            return true;
        }

        addFriendVerifyRequestAccounts.add(item.getFromAccount());
        return false;
    }

    /**
     * Keeps only accounts missing from the cache and fetches them in one batch; getUserInfo has
     * already asked the server for each missing account one by one.
     */
    private void collectAndRequestUnknownUserInfo(List<String> userAccounts) {
        List<String> unknownUserAccounts = new ArrayList<>();
        for (String account : userAccounts) {
            if (getUserInfo(account) == null) {
                unknownUserAccounts.add(account);
            }
        }

        if (!unknownUserAccounts.isEmpty()) {
            requestUnknownUser(unknownUserAccounts);
        }
    }

    /**
     * Returns the cached info or null; on null it also starts a remote fetch with no callback.
     */
    private NimUserInfo getUserInfo(String account) {
        NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(account);
        if (userInfo == null) {
            // 缓存中没有，从服务器获取
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
        }

        return userInfo;
    }

    private void requestUnknownUser(List<String> userAccounts) {
        NimUserInfoCache.getInstance().getUserInfoFromRemote(userAccounts, new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> list, Throwable throwable) {
                // The list is redrawn only when the batch fetch returns code 200 with a non-empty
                // list.
                if (code == 200 && (list != null && !list.isEmpty())) {
                    refresh();
                }
            }
        });
    }

    /**
     * AddFriend messages need handling only when their attachment is a verification request; team
     * invitations and join applications always need it; other types never do.
     */
    private boolean isVerifyMessageNeedDeal(SystemMessage message) {
        if (message.getType() == SystemMessageType.AddFriend) {
            if (message.getAttachObject() != null) {
                // 对方直接添加你为好友，不需要处理。
                AddFriendNotify attachData = (AddFriendNotify) message.getAttachObject();
                if (attachData.getEvent() != AddFriendNotify.Event.RECV_ADD_FRIEND_DIRECT) {
                    // 对方同意或拒绝加你为好友，不需要处理
                    if (attachData.getEvent() != AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND && attachData.getEvent() != AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND) {
                        // 对方请求加你好友，需要处理。
                        if (attachData.getEvent() == AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return message.getType() == SystemMessageType.TeamInvite || message.getType() == SystemMessageType.ApplyJoinTeam; // 群邀请和入群申请需要处理
        }
    }

    /**
     * When the filter reports an earlier request from this sender, the first matching older
     * verification request in items is removed, so only the newest one stays at the top.
     */
    private void onIncomingMessage(SystemMessage message) {
        if (addFriendVerifyFilter(message)) {
            SystemMessage oldMessage = null;
            for (SystemMessage systemMessage : items) {
                if (systemMessage.getFromAccount().equals(message.getFromAccount()) && systemMessage.getType() == SystemMessageType.AddFriend) {
                    AddFriendNotify addFriendNotify = (AddFriendNotify) systemMessage.getAttachObject();
                    if (addFriendNotify != null) {
                        if (addFriendNotify.getEvent() == AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST) {
                            oldMessage = systemMessage;
                            break;
                        }
                    }
                }
            }
            if (oldMessage != null) {
                items.remove(oldMessage);
            }
        }
        // Storage has one more message ahead of the already-loaded ones, so the paging offset
        // moves by one.
        loadOffset++;
        items.add(0, message);
        refresh();

        // Fetches the sender's info if it is not cached yet.
        List<String> unknownUserAccounts = new ArrayList<>(1);
        unknownUserAccounts.add(message.getFromAccount());
        collectAndRequestUnknownUserInfo(unknownUserAccounts);
    }

    @Override
    public void onRefreshFromStart() {

    }

    @Override
    public void onRefreshFromEnd() {
        loadMessages();
    }

    /**
     * Runs on the main thread; the clicked message is preferred, otherwise the bean's position
     * indexes into items. dealingMessage is cleared so a later result cannot reuse it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(VerifyMessageBean bean) {
        SystemMessage message = dealingMessage != null ? dealingMessage : items.get(bean.getPosition());
        dealingMessage = null;
        if (bean.isSuccess()) {
            boolean isPass = bean.isPass();
            onProcessSuccess(isPass, message);
        } else {
            // Any failed result marks the message expired.
            onProcessFailed(0, message);
        }

    }

    /**
     * The new status is written both to SDK storage and to the in-memory message, so the list and
     * later queries agree.
     */
    private void onProcessSuccess(boolean pass, SystemMessage message) {
        SystemMessageStatus status = pass ? SystemMessageStatus.passed : SystemMessageStatus.declined;
        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(message.getMessageId(), status);
        message.setStatus(status);
        refreshViewHolder(message);
    }

    private void onProcessFailed(int code, SystemMessage message) {
        SystemMessageStatus status = SystemMessageStatus.expired;
        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(message.getMessageId(), status);
        message.setStatus(status);

        refreshViewHolder(message);
    }

    /**
     * Redraws the whole list rather than a single row.
     */
    private void refreshViewHolder(SystemMessage message) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_verification;
    }

    @Override
    public void onLoadFail(String error) {

    }

    @Override
    public void onLoadSuccess(Object data) {

    }

    private RelativeLayout rlInform;

    @Override
    public void onItemClickCancel(int position, SystemMessage message) {

    }

    @Override
    public void onItemClickSure(int position, SystemMessage message) {

    }
}
