/*
 * Shows the details of a team invitation passed in as a SystemMessage and lets the user accept or
 * decline it. initData reads the "SystemMessage" and "position" extras, then looks up the team
 * through the NIM TeamService to fill in the avatar, name, member count and latest announcement.
 * Both buttons lead to onSystemNotificationDeal, which sends acceptInvite or declineInvite and
 * shares one callback between them. When a final outcome arrives, that callback records it in a
 * VerifyMessageBean and hides the buttons. onDestroy posts that bean on EventBus only when an
 * outcome was recorded.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.eventBean.VerifyMessageBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.activity.TeamMessageActivity;
import com.quanonor.bsuw.home.im.bean.Announcement;
import com.quanonor.bsuw.home.im.util.AnnouncementHelper;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import org.greenrobot.eventbus.EventBus;

//群邀请详情通知
public class BlockInviteActivity extends BaseActivity implements IBaseView {
    private CircleImageView civHead;

    private TextView tvBlockName;

    private TextView tvBlockPepnumber;

    private TextView tvBlockNotice;

    private Button btnAgree;

    private Button btnNo;

    /**
     * Set only by the searchTeam callback, so it stays null until the lookup returns; the accept
     * path checks it before reading the name.
     */
    private Team team;

    private SystemMessage message;

    private VerifyMessageBean verifyMessageBean;

    /**
     * List index from the intent, 0 when absent; it is copied into the posted bean so the receiver
     * can find which entry was handled.
     */
    private int position;

    /**
     * Becomes true only when a final outcome is recorded, at the same moment verifyMessageBean is
     * created; onDestroy checks it so a null bean is never posted.
     */
    private boolean isOperation = false;

    @Override public int getViewLayoutId() {
        return R.layout.activity_block_invite;
    }

    @Override public void onLoadSuccess(Object o) {

    }

    @Override public void onLoadFail(String error) {

    }

    @Override public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true)
                .statusBarColor(R.color.main).init();
        civHead = findViewById(R.id.civ_head);
        tvBlockName = findViewById(R.id.tv_block_name);
        tvBlockPepnumber = findViewById(R.id.tv_block_pepnumber);
        tvBlockNotice = findViewById(R.id.tv_block_notice);
        btnAgree = findViewById(R.id.btn_agree);
        btnNo = findViewById(R.id.btn_no);
    }

    @Override public void initData(Bundle savedInstanceState) {
        // Every later step dereferences message, so the launching intent must supply this extra.
        message = (SystemMessage) getIntent().getSerializableExtra("SystemMessage");
        position = getIntent().getIntExtra("position", 0);
        getTeam();
        setListener();
    }

    /**
     * Asynchronous lookup by the message's target id; on failure or exception the views keep their
     * layout defaults.
     */
    private void getTeam() {
        NIMClient.getService(TeamService.class).searchTeam(message.getTargetId())
                .setCallback(new RequestCallback<Team>() {
                    @Override public void onSuccess(Team team) {
                        BlockInviteActivity.this.team = team;
                        ImageUtils.LoadImageTeamHead(civHead, team.getIcon());
                        tvBlockName.setText(team.getName());
                        tvBlockPepnumber.setText("成员：" + team.getMemberCount() + "人");
                        // Parses the team's raw announcement text for that team id; a null result
                        // means there is nothing to show, so a placeholder is displayed instead.
                        Announcement lastAnnouncement =
                                AnnouncementHelper.getLastAnnouncement(message.getTargetId(),
                                        team.getAnnouncement());
                        if (lastAnnouncement == null) {
                            tvBlockNotice.setText("暂未群公告");
                        } else {
                            tvBlockNotice.setText(lastAnnouncement.getContent());
                        }
                    }

                    @Override public void onFailed(int i) {

                    }

                    @Override public void onException(Throwable throwable) {

                    }
                });
    }

    private void setListener() {
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onSystemNotificationDeal(message, true);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onSystemNotificationDeal(message, false);
            }
        });
    }

    /**
     * The pass flag chooses both the service call and the branch taken in onSuccess, so one
     * callback object serves accept and decline.
     */
    private void onSystemNotificationDeal(final SystemMessage message, final boolean pass) {
        RequestCallback<Void> callback = new RequestCallback<Void>() {
            @Override public void onSuccess(Void param) {
                isOperation = true;
                verifyMessageBean = new VerifyMessageBean();
                verifyMessageBean.setSuccess(true);
                verifyMessageBean.setPosition(position);
                btnAgree.setVisibility(View.GONE);
                btnNo.setVisibility(View.GONE);
                // Accepting opens the team chat with the team id as "account", and leaves this
                // screen open. The name is empty if the team lookup has not finished. Declining
                // closes the screen at once.
                if (pass) {
                    verifyMessageBean.setPass(true);
                    Intent intent =
                            new Intent(BlockInviteActivity.this, TeamMessageActivity.class);
                    intent.putExtra("account", message.getTargetId());
                    intent.putExtra("name", team != null ? team.getName() : "");
                    startActivity(intent);
                } else {
                    verifyMessageBean.setPass(false);
                    finish();
                }
            }

            @Override public void onFailed(int errorCode) {
                Toast.makeText(BlockInviteActivity.this, "failed, error code=" + errorCode,
                        Toast.LENGTH_LONG).show();
                // Error code 408 returns early: the buttons stay visible and isOperation stays
                // false, so the user can retry and no event is posted.
                if (errorCode == 408) {
                    return;
                } else {
                    // Any other failure is recorded as unsuccessful, the buttons are hidden and
                    // the screen closes, which triggers the post in onDestroy.
                    isOperation = true;
                    verifyMessageBean = new VerifyMessageBean();
                    verifyMessageBean.setSuccess(false);
                    verifyMessageBean.setPosition(position);
                    btnAgree.setVisibility(View.GONE);
                    btnNo.setVisibility(View.GONE);
                    finish();
                }
            }

            @Override public void onException(Throwable exception) {
            }
        };

        // For any other message type, no request is sent and the buttons do nothing.
        if (message.getType() == SystemMessageType.TeamInvite) {
            if (pass) {
                NIMClient.getService(TeamService.class)
                        .acceptInvite(message.getTargetId(), message.getFromAccount())
                        .setCallback(callback);
            } else {
                NIMClient.getService(TeamService.class)
                        .declineInvite(message.getTargetId(), message.getFromAccount(), "")
                        .setCallback(callback);
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Posting on destroy means listeners receive the outcome once, after the user leaves this
        // screen, whether by finish or by back.
        if (isOperation) {
            EventBus.getDefault().post(verifyMessageBean);
        }
    }
}
