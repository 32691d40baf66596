/*
 * Screen for writing a new team announcement. The caller passes the team id as the teamId extra,
 * and the Save button validates the title and body, merges them with the team's existing
 * announcement text and writes the result back through the NIM TeamService. On success it returns
 * RESULT_OK and closes; on failure it stays open and shows a toast with the error code. The
 * presenter view callbacks are empty.
 */
package com.quanonor.bsuw.home.im.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.util.AnnouncementHelper;
import com.quanonor.bsuw.home.model.SearchFriendsBean;
import com.quanonor.bsuw.home.presenter.FriendsPresenter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import retrofit2.Response;

/**
 * 群公告 创建
 */
public class AdvancedTeamCreateAnnounceActivity extends BaseActivity<IBaseView, FriendsPresenter> implements IBaseView<Response<SearchFriendsBean>> {
    private TextView mTvTitle;
    private TextView mTvRight;
    private String teamId, announce;
    private EditText teamAnnounceTitle, teamAnnounceContent;

    @Override
    public void initView() {
        mTvTitle = $(R.id.title);
        mTvRight = $(R.id.tv_right);
        teamAnnounceTitle = $(R.id.team_announce_title);
        teamAnnounceContent = $(R.id.team_announce_content);
        mTvTitle.setText("创建公告");
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_advanced_team_create_announce;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // teamId must be read before the listener is attached, since every save passes it to
        // updateAnnounce.
        initData();
        setListener();
    }

    private void setListener() {
        mTvRight.setOnClickListener(v -> {
            // Both fields are required; whitespace alone passes, since TextUtils.isEmpty checks
            // only for null or zero length.
            if (TextUtils.isEmpty(teamAnnounceTitle.getText().toString())) {
                ShowToast("请输入标题");
                return;
            }
            if (TextUtils.isEmpty(teamAnnounceContent.getText().toString())) {
                ShowToast("请输入内容");
                return;
            }
            updateAnnounce();
        });
    }

    private void updateAnnounce() {
        // queryTeamBlock is a blocking query on this thread; when no team is found, a null
        // previous announcement goes into makeAnnounceJson along with the new title and content.
        Team team = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        announce = team != null ? team.getAnnouncement() : null;
        String source = AnnouncementHelper.makeAnnounceJson(announce,teamAnnounceTitle.getText().toString(), teamAnnounceContent.getText().toString());
        showProgreesDialog("更新中...");
        // The Announcement field is replaced as a whole by source.
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Announcement, source).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                hideProgreesDialog();
                setResult(RESULT_OK);
                finish();
                Toast.makeText(AdvancedTeamCreateAnnounceActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(int code) {
                hideProgreesDialog();
                // update_failed is used as a format string, with the error code as its only
                // argument.
                Toast.makeText(AdvancedTeamCreateAnnounceActivity.this, String.format(getString(R.string.update_failed), code), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Throwable exception) {
                // An exception only closes the progress dialog; no message is shown and the screen
                // stays open.
                hideProgreesDialog();
            }
        });
    }

    private void initData() {
        teamId = getIntent().getStringExtra("teamId");
        mTvRight.setText("保存");
    }

    @Override
    public void onLoadSuccess(Response<SearchFriendsBean> searchFriendsBeanResponse) {

    }

    @Override
    public void onLoadFail(String fail) {

    }
}
