/*
 * Lists a team's members, showing the team creator in a header view and every other member as a
 * selectable row, and lets the creator remove selected members through the NIM TeamService.
 * initData must create the three lists and the adapter before initHead adds its header and before
 * getDate fills the rows. memberAccounts backs the adapter, and removes holds the accounts
 * currently ticked; getDate resets both and refills the rows from the team cache. The delete
 * entry, the complete button and the remove bar are toggled together to switch the adapter in and
 * out of delete mode.
 */
package com.quanonor.bsuw.home.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.adapter.NewTeamMemberAdapter;
import com.quanonor.bsuw.home.im.bean.ContactSelectBean;
import com.quanonor.bsuw.home.im.listener.SimpleCallback;
import com.quanonor.bsuw.home.im.util.TeamNotificationHelper;
import com.quanonor.bsuw.home.presenter.FriendsPresenter;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.TeamDataCache;
import com.quanonor.bsuw.view.im.HeadImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AdvancedTeamMember2Activity extends BaseActivity<IBaseView, FriendsPresenter> implements IBaseView<Response> {

    /**
     * Intent key for the team id; startActivityForResult writes it and initData reads it back.
     */
    private static final String EXTRA_ID = "EXTRA_ID";


    private RecyclerView rvMember;
    private String teamId;
    private String creator;
    private LinearLayout llRemove;
    private RelativeLayout rlDelete;
    private TextView tvRemove;
    private TextView tvComplete;
    private TextView tvNumber;

    /**
     * teamMembers keeps the full fetched list including the creator, while memberAccounts excludes
     * the creator, and removes mirrors which memberAccounts entries are selected.
     */
    private List<TeamMember> teamMembers;
    private NewTeamMemberAdapter adapter;
    private List<ContactSelectBean> memberAccounts;
    private List<String> removes;
    private TextView tvName;
    private HeadImageView civHead;

    /**
     * Starts this screen for a result, passing the team id under EXTRA_ID.
     */
    public static void startActivityForResult(Activity activity, String teamid, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, teamid);
        intent.setClass(activity, AdvancedTeamMember2Activity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
        rvMember = findViewById(R.id.rv_member);
        rlDelete = findViewById(R.id.rl_delete);
        tvComplete = findViewById(R.id.tv_complete);
        llRemove = findViewById(R.id.ll_remove);
        tvRemove = findViewById(R.id.tv_remove);
        tvNumber = findViewById(R.id.tv_number);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        teamId = getIntent().getStringExtra(EXTRA_ID);
        // The team may be missing from the cache, in which case creator stays null and the next
        // check hides the delete entry.
        Team team = TeamDataCache.getInstance().getTeamById(teamId);
        if (team != null) {
            creator = team.getCreator();
        }
        // The delete entry stays visible only when the logged-in account equals the team creator.
        if (creator == null || !creator.equals(DemoCache.getAccount())) {
            //不是群主时隐藏删除按钮
            rlDelete.setVisibility(View.GONE);
        }
        removes = new ArrayList<>();
        teamMembers = new ArrayList<>();
        memberAccounts = new ArrayList<>();
        // The rows are driven by memberAccounts, which getDate and the click handler change in
        // place before calling notifyDataSetChanged rather than handing the adapter new data.
        adapter = new NewTeamMemberAdapter(R.layout.team_member_list_item, memberAccounts, teamId);
        // Must follow adapter creation, because initHead attaches its header to the adapter.
        initHead();
        rvMember.setLayoutManager(new LinearLayoutManager(this));
        rvMember.setAdapter(adapter);
        getDate();
        setListener();
    }

    private void initHead() {
        View headView = View.inflate(this, R.layout.team_member_list_head, null);
        civHead = headView.findViewById(R.id.civ_head);
        tvName = headView.findViewById(R.id.tv_name);
        tvName.setText(TeamNotificationHelper.getTeamMemberDisplayName(teamId, creator));
        civHead.loadBuddyAvatar(creator);
        adapter.addHeaderView(headView);
    }

    /**
     * Clears the lists at once, then refills them asynchronously in the fetch callback; if the
     * fetch fails or returns nothing, no rows are added and no refresh is triggered.
     */
    private void getDate() {
        teamMembers.clear();
        memberAccounts.clear();
        // Clearing removes drops any earlier selection, so the count starts again after a reload.
        removes.clear();
        TeamDataCache.getInstance().fetchTeamMemberList(teamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int code) {
                if (success && result != null && !result.isEmpty()) {
                    teamMembers.addAll(result);
                    for (TeamMember teamMember : teamMembers) {
                        // The creator is skipped because the header already shows them; for
                        // members A (creator), B and C, memberAccounts becomes [B, C].
                        if (!teamMember.getAccount().equals(creator)) {
                            ContactSelectBean contactSelectBean = new ContactSelectBean(teamMember.getAccount());
                            memberAccounts.add(contactSelectBean);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setListener() {
        //删除群成员
        rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering delete mode swaps the delete entry for the complete button and shows
                // the remove bar with the counter.
                rlDelete.setVisibility(View.GONE);
                tvComplete.setVisibility(View.VISIBLE);
                adapter.alterDelete(true);
                llRemove.setVisibility(View.VISIBLE);
            }
        });

        //完成选择
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving delete mode restores the buttons but keeps removes and the select flags,
                // so re-entering resumes the same selection.
                rlDelete.setVisibility(View.VISIBLE);
                tvComplete.setVisibility(View.GONE);
                adapter.alterDelete(false);
                llRemove.setVisibility(View.GONE);
            }
        });

        //成员选择并更新数量
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Toggles the row's select flag and keeps removes in step with it; selecting B
                // then C gives removes [B, C] and the counter shows 2, and tapping B again leaves
                // [C] and 1.
                if (memberAccounts.get(position).isSelect()) {
                    memberAccounts.get(position).setSelect(false);
                    removes.remove(memberAccounts.get(position).getAccount());
                } else {
                    memberAccounts.get(position).setSelect(true);
                    removes.add(memberAccounts.get(position).getAccount());
                }
                adapter.notifyDataSetChanged();
                tvNumber.setText(removes.size() + "");
            }
        });

        //删除好友
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExDialog(AdvancedTeamMember2Activity.this, "确定要将好友移除吗？", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends every account in removes at once; on success getDate reloads the
                        // members and clears removes, and the counter is reset to 0, while on
                        // failure or exception only a toast is shown and the selection stays.
                        NIMClient.getService(TeamService.class).removeMembers(teamId, removes).setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                getDate();
                                tvNumber.setText("0");
                            }

                            @Override
                            public void onFailed(int code) {
                                ShowToast("移除成员失败");
                            }

                            @Override
                            public void onException(Throwable exception) {
                                ShowToast("移除成员失败");
                            }
                        });
                    }
                }, new String[]{"取消", "确定"});
            }
        });
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_advanced_team_member2;
    }

    /**
     * IBaseView callbacks; no presenter result is handled on this screen.
     */
    @Override
    public void onLoadFail(String s) {

    }

    @Override
    public void onLoadSuccess(Response response) {

    }
}
