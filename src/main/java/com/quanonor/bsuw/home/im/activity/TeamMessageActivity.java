package com.quanonor.bsuw.home.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.UserPresenter;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.home.im.action.BaseAction;
import com.quanonor.bsuw.home.im.action.CameraAction;
import com.quanonor.bsuw.home.im.action.CollectAction;
import com.quanonor.bsuw.home.im.action.EmergencyAction;
import com.quanonor.bsuw.home.im.action.FileAction;
import com.quanonor.bsuw.home.im.action.HeYueAction;
import com.quanonor.bsuw.home.im.action.ImageAction;
import com.quanonor.bsuw.home.im.action.MapAction;
import com.quanonor.bsuw.home.im.action.RedEnvelopeAction;
import com.quanonor.bsuw.home.im.bean.Announcement;
import com.quanonor.bsuw.home.im.bean.ChangeUserInfoEventBean;
import com.quanonor.bsuw.home.im.util.AnnouncementHelper;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.TeamDataCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 区块（群）聊天：右上角菜单进入成员、邀请、编辑资料、公告，或退出/解散区块
 */
@CreatePresenter(UserPresenter.class)
public class TeamMessageActivity extends BaseMessageActivity {

    public static TeamMessageActivity teamMessageActivity;

    private static final int REQUEST_MEMBER = 1;
    private static final int REQUEST_INVITE = 2;

    private View llTeamMenu;

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.Team;
    }

    @Override
    protected List<BaseAction> createActions() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction());
        actions.add(new CameraAction());
        actions.add(new FileAction());
        actions.add(new MapAction());
        actions.add(new CollectAction());
        actions.add(new RedEnvelopeAction());
        actions.add(new HeYueAction());
        actions.add(new EmergencyAction());
        return actions;
    }

    @Override
    public void initView() {
        super.initView();
        llTeamMenu = findViewById(R.id.ll_team_menu);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        teamMessageActivity = this;
        super.initData(savedInstanceState);
        EventBus.getDefault().register(this);
        Team team = TeamDataCache.getInstance().getTeamById(account);
        if (team != null && team.getName() != null) {
            tvTitle.setText(team.getName());
        }
        findViewById(R.id.tv_more).setOnClickListener(v ->
                llTeamMenu.setVisibility(llTeamMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.tv_team_member).setOnClickListener(v ->
                AdvancedTeamMember2Activity.startActivityForResult(this, account, REQUEST_MEMBER));
        findViewById(R.id.tv_team_invite).setOnClickListener(v -> {
            Intent intent = new Intent(this, ContactSelectActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("teamId", account);
            startActivityForResult(intent, REQUEST_INVITE);
        });
        findViewById(R.id.tv_team_compile).setOnClickListener(v -> {
            Team t = team();
            Intent intent = new Intent(this, CompileTeamInfoActivity.class);
            intent.putExtra("account", account);
            intent.putExtra("teamIcon", t == null ? null : t.getIcon());
            intent.putExtra("teamName", t == null ? name : t.getName());
            startActivity(intent);
        });
        findViewById(R.id.tv_team_notice).setOnClickListener(v -> {
            Team t = team();
            Announcement last = t == null ? null : AnnouncementHelper.getLastAnnouncement(account, t.getAnnouncement());
            Intent intent = new Intent(this, ChangAdvancedTeamInfoActivity.class);
            intent.putExtra("type", "区块公告");
            intent.putExtra("content", last == null ? null : last.getContent());
            intent.putExtra("isChange", isCreator());
            startActivity(intent);
        });
        findViewById(R.id.tv_team_create_notice).setOnClickListener(v -> {
            Intent intent = new Intent(this, AdvancedTeamCreateAnnounceActivity.class);
            intent.putExtra("teamId", account);
            startActivity(intent);
        });
        findViewById(R.id.tv_team_quit).setOnClickListener(v -> quitOrDismiss());
    }

    private Team team() {
        return TeamDataCache.getInstance().getTeamById(account);
    }

    private boolean isCreator() {
        Team t = team();
        return t != null && t.getCreator().equals(DemoCache.getAccount());
    }

    /** 群主解散区块，成员退出区块；成功后会话列表删去这个会话 */
    private void quitOrDismiss() {
        boolean creator = isCreator();
        showExDialog(this, creator ? "确定解散该区块吗？" : "确定退出该区块吗？", null, v -> {
            TeamService service = NIMClient.getService(TeamService.class);
            (creator ? service.dismissTeam(account) : service.quitTeam(account)).setCallback(new RequestCallbackWrapper<Void>() {
                @Override
                public void onResult(int code, Void result, Throwable exception) {
                    if (code != ResponseCode.RES_SUCCESS) {
                        ShowToast(creator ? "解散失败" : "退出失败");
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("isDeleteGroup", true);
                    data.putExtra("position", position);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }, new String[]{"取消", "确定"});
    }

    /** 编辑资料界面改名、换头像、发公告后更新区块资料 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTeamInfo(ChangeUserInfoEventBean event) {
        TeamFieldEnum field;
        if ("区块昵称".equals(event.getKey())) {
            field = TeamFieldEnum.Name;
        } else if ("区块公告".equals(event.getKey())) {
            field = TeamFieldEnum.Announcement;
        } else {
            Team t = team();
            if (t != null && t.getName() != null) {
                tvTitle.setText(t.getName());
            }
            return;
        }
        NIMClient.getService(TeamService.class).updateTeam(account, field, (Serializable) event.getContent())
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        if (code != ResponseCode.RES_SUCCESS) {
                            ShowToast(getString(R.string.team_update_failed));
                            return;
                        }
                        ShowToast(getString(R.string.update_success));
                        if (field == TeamFieldEnum.Name) {
                            tvTitle.setText(event.getContent());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (teamMessageActivity == this) {
            teamMessageActivity = null;
        }
    }
}
