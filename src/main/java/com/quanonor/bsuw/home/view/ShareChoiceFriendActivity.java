package com.quanonor.bsuw.home.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.ShareChoiceALLFriendAdapter;
import com.quanonor.bsuw.home.adapter2.ShareChoiceFriendAdapter;
import com.quanonor.bsuw.home.im.snapchatcustom.ShareUrlAttachment;
import com.quanonor.bsuw.home.model.ShareDataBean;
import com.quanonor.bsuw.util.im.FriendDataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享给好友：选一个区块或好友，把分享的标题和链接作为消息发过去。
 * 内容来自 shareData（应用内的分享），或 title 与 url（其它应用分享进来的链接）
 */
public class ShareChoiceFriendActivity extends BaseActivity implements IBaseView {
    private String name;
    private String url;
    private List<Team> teams;
    private List<NimUserInfo> friends;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_share_choice_friend;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        ((TextView) findViewById(R.id.tv_title)).setText("选择好友");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ShareDataBean data = (ShareDataBean) getIntent().getSerializableExtra("shareData");
        if (data != null) {
            name = data.getContent();
            url = data.getUrl();
        } else {
            CharSequence title = getIntent().getCharSequenceExtra("title");
            name = title == null ? "" : title.toString().trim();
            url = getIntent().getStringExtra("url");
        }
        ((TextView) findViewById(R.id.tv_share_title)).setText(name);

        teams = new ArrayList<>(NIMClient.getService(TeamService.class).queryTeamListBlock());
        RecyclerView rvTeam = findViewById(R.id.rv_team);
        ShareChoiceFriendAdapter teamAdapter = new ShareChoiceFriendAdapter(R.layout.share_choice_friend_item, teams);
        rvTeam.setLayoutManager(new LinearLayoutManager(this));
        rvTeam.setAdapter(teamAdapter);
        teamAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                confirm(teams.get(position).getId(), SessionTypeEnum.Team, teams.get(position).getName());
            }
        });

        friends = new ArrayList<>(NIMClient.getService(UserService.class)
                .getUserInfoList(FriendDataCache.getInstance().getMyFriendAccounts()));
        RecyclerView rvFriend = findViewById(R.id.rv_friend);
        ShareChoiceALLFriendAdapter friendAdapter = new ShareChoiceALLFriendAdapter(R.layout.share_choice_friend_item, friends);
        rvFriend.setLayoutManager(new LinearLayoutManager(this));
        rvFriend.setAdapter(friendAdapter);
        friendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NimUserInfo user = friends.get(position);
                String alias = FriendDataCache.getInstance().getFriendByAccount(user.getAccount()) == null ? null
                        : FriendDataCache.getInstance().getFriendByAccount(user.getAccount()).getAlias();
                confirm(user.getAccount(), SessionTypeEnum.P2P, TextUtils.isEmpty(alias) ? user.getName() : alias);
            }
        });
    }

    private void confirm(String account, SessionTypeEnum type, String who) {
        showExDialog(this, "确定分享给" + who + "吗?", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createCustomMessage(account, type,
                        "[分享] " + name, new ShareUrlAttachment(name, url)), false).setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        if (code == ResponseCode.RES_SUCCESS) {
                            ShowToast("分享成功");
                            finish();
                        } else {
                            ShowToast("分享失败");
                        }
                    }
                });
            }
        }, new String[]{"取消", "确定"});
    }

    @Override
    public void onLoadSuccess(Object data) {
    }

    @Override
    public void onLoadFail(String msg) {
    }
}
