/*
 * A friend picker that loads the user's friend accounts from FriendDataCache, fetches their
 * profiles from NIM, tags each with a pinyin initial, sorts them and feeds a SideBar letter index.
 * The "type" extra picks the mode. Type 1 preselects the friends passed in "choice" and posts the
 * picks as a ChoiceFriendEvent. Type 2 first removes accounts already in the team and then invites
 * the picks. Any other value creates an advanced team and opens its chat. Selection state lives on
 * each ContactSelectBean and in choiceNumber, both changed by the adapter's item clicks, and
 * onSure reads them.
 */
package com.quanonor.bsuw.home.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.promeg.pinyinhelper.Pinyin;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.adapter.ContactSelectListAdapter;
import com.quanonor.bsuw.home.im.adapter.PinyinComparator;
import com.quanonor.bsuw.home.im.bean.ContactSelectBean;
import com.quanonor.bsuw.home.im.listener.SimpleCallback;
import com.quanonor.bsuw.home.im.util.TeamHelper;
import com.quanonor.bsuw.home.im.view.SideBar;
import com.quanonor.bsuw.home.model.eventBean.ChoiceFriendEvent;
import com.quanonor.bsuw.login.presenter.LoginPresenter;
import com.quanonor.bsuw.util.im.DemoCache;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.quanonor.bsuw.util.im.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ContactSelectActivity extends BaseActivity<IBaseView, LoginPresenter> implements IBaseView<Object> {

    private TextView mTvContactTitle;

    private ListView mListView;

    private SideBar sideBar;

    /**
     * 排序（A-Z）
     */
    private PinyinComparator pinyinComparator;

    private ContactSelectListAdapter mAdapter;

    /**
     * Number of entries currently marked selected; incremented by preselection and clicks,
     * decremented by deselecting clicks, and onSure refuses to continue while it is zero.
     */
    private int choiceNumber;

    /**
     * Backing list of the adapter; the same instance is handed to ContactSelectListAdapter, so
     * mutating it and calling notifyDataSetChanged redraws the list.
     */
    private List<ContactSelectBean> SourceDateList;

    /**
     * Entries hidden by the current filterData call; they are moved back into SourceDateList
     * before the next filter and are merged back in onSure so hidden selections still count.
     */
    List<ContactSelectBean> mSortList = new ArrayList<>();

    /**
     * One initial per friend, duplicates included, appended by filledData; getSingle removes
     * repeats before it reaches the SideBar.
     */
    private List<String> sideBarList = new ArrayList<>();

    /**
     * Accounts selected by tapping, in tap order; only the create-team branch of onSure reads it.
     */
    private List<String> subList;

    private String teamId;

    /**
     * 1 = pick friends, 2 = invite into teamId, anything else (including the default 0) = create a
     * new team.
     */
    private int type;

    /**
     * Creator of the team when loadTeamInfo finds it in TeamDataCache; stays null otherwise.
     */
    private String creator;

    private List<ChoiceFriendEvent.bean> friendEventList;

    /**
     * Friends chosen earlier, passed in as "choice" in mode 1; matched by id against account to
     * preselect rows.
     */
    private List<ChoiceFriendEvent.bean> choiceFriendList;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_contact_select2;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).fitsSystemWindows(true).init();
        mTvContactTitle = $(R.id.tv_contact_title);
        mListView = $(R.id.listView);
        sideBar = $(R.id.sidebar);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        type = getIntent().getIntExtra("type", 0);

        if (type == 1) {
            mTvContactTitle.setText("选择好友");
            friendEventList = new ArrayList<>();
            choiceFriendList = getIntent().getParcelableArrayListExtra("choice");
        } else if (type == 2) {
            teamId = getIntent().getStringExtra("teamId");
            mTvContactTitle.setText("邀请好友");
            friendEventList = new ArrayList<>();
            // Reads the team from the local cache synchronously, so teamId must be set first.
            loadTeamInfo();
        }

        subList = new ArrayList<>();
        SourceDateList = new ArrayList<>();
        pinyinComparator = new PinyinComparator();
        mAdapter = new ContactSelectListAdapter(SourceDateList);
        mListView.setAdapter(mAdapter);
        // Starts an asynchronous load; the list stays empty until the user-info callback fills
        // SourceDateList.
        getData();
        setListener();
    }

    private void setListener() {

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection gives -1 when no row has this initial, in which case the
                // list does not move; otherwise it scrolls to one past that position.
                if (position != -1) {
                    mListView.setSelection(position + 1);
                }
            }
        });
        mAdapter.setOnItemClickListener(new ContactSelectListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(boolean isSelect, int pos, String account) {
                // isSelect is the row's state before the tap, so true means the tap deselects: a
                // selected row with choiceNumber 3 drops to 2 and its account leaves subList. pos
                // indexes the currently visible SourceDateList.
                if (isSelect) {
                    choiceNumber--;
                    SourceDateList.get(pos).setSelect(false);
                    subList.remove(account);
                } else {
                    choiceNumber++;
                    SourceDateList.get(pos).setSelect(true);
                    subList.add(account);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 按名字或拼音过滤列表
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        //过滤后侧边栏显示的字母
        List<String> filterBar = new ArrayList<>();

        // An empty filter restores every hidden entry and the full letter set.
        if (TextUtils.isEmpty(filterStr)) {
            SourceDateList.addAll(mSortList);
            mSortList.clear();
            filterBar.addAll(sideBarList);
        } else {
            // Hidden entries are restored first so each new filter is applied to the whole list,
            // not to the result of the previous one.
            if (mSortList.size() > 0) {
                SourceDateList.addAll(mSortList);
                mSortList.clear();
            }
            for (int i = 0; i < SourceDateList.size(); i++) {
                String name = SourceDateList.get(i).getUserInfo().getName();

                // A row stays when its name contains the filter ignoring case, or when its pinyin
                // starts with the upper-cased filter; e.g. filter "zh" keeps a name whose pinyin
                // begins with "ZH".
                if (name.toUpperCase().indexOf(
                        filterStr.toString().toUpperCase()) == -1 &&
                        !Pinyin.toPinyin(SourceDateList.get(i).getUserInfo().getName(), "").
                                startsWith(filterStr.toString().toUpperCase())) {
                    mSortList.add(SourceDateList.get(i));
                    // After removing index i the next element shifts into slot i, so i is stepped
                    // back to avoid skipping it.
                    SourceDateList.remove(i);
                    i--;
                } else {
                    filterBar.add(SourceDateList.get(i).getSortLetters());
                }
            }
        }
        // No matches hides the letter index entirely.
        if (filterBar.size() <= 0) {
            sideBar.setVisibility(View.GONE);
        } else {
            filterBar = getSingle(filterBar);
            // 排序
            Collections.sort(filterBar, Collator.getInstance(Locale.CHINA));
            sideBar.setData(filterBar);

            if (sideBar.getVisibility() == View.GONE) {
                sideBar.setVisibility(View.VISIBLE);
            }
        }
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, new PinyinComparator());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 加载好友列表
     */
    private void getData() {

        showProgreesDialog("加载中...");
        //获取通讯录好友
        List<String> contactsName = FriendDataCache.getInstance().getMyFriendAccounts();

        // With no friends the list is cleared, a toast is shown and nothing is fetched.
        if (contactsName.size() == 0) {
            SourceDateList.clear();
            mAdapter.notifyDataSetChanged();
            hideProgreesDialog();
            ShowToast("您还没有任何好友");
            return;
        }

        // Invite mode first drops accounts already in the team; other modes fetch profiles for
        // every friend.
        if (type == 2) {
            //先排除已在群内的成员
            requestMembers(contactsName);
        } else {
            //直接获取好友
            getFriends(contactsName);
        }
    }

    private void getFriends(List<String> contactsName) {
        NIMClient.getService(UserService.class).fetchUserInfo(contactsName).setCallback(new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> param) {

                // Cleared so a repeated load does not duplicate rows.
                SourceDateList.clear();

                List<ContactSelectBean> contactSelectBeanArrayList = new ArrayList<>();

                for (NimUserInfo userInfo : param) {

                    ContactSelectBean bean = new ContactSelectBean(userInfo);
                    // Mode 1 later reads only isSelect, so preselection sets the bean flag and the
                    // counter and leaves subList alone; each profile matches at most one entry
                    // because of the break.
                    if (choiceFriendList != null && choiceFriendList.size() > 0) {
                        for (ChoiceFriendEvent.bean b : choiceFriendList) {
                            if (b.getId().equals(bean.getUserInfo().getAccount())) {
                                choiceNumber++;
                                bean.setSelect(true);
                                break;
                            }
                        }
                    }

                    contactSelectBeanArrayList.add(bean);
                }

                // 填充首字母
                SourceDateList.addAll(filledData(contactSelectBeanArrayList));
                // 根据a-z进行排序源数据
                Collections.sort(SourceDateList, pinyinComparator);
                // 排序
                List<String> barList = getSingle(sideBarList);
                Collections.sort(barList, Collator.getInstance(Locale.CHINA));
                hideProgreesDialog();
                sideBar.setData(barList);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code) {
                hideProgreesDialog();
                ShowToast("获取好友失败");
            }

            @Override
            public void onException(Throwable exception) {
                hideProgreesDialog();
                ShowToast("获取好友失败");
            }
        });
    }

    /**
     * 为ListView填充数据
     *
     * @param list
     * @return
     */
    private List<ContactSelectBean> filledData(List<ContactSelectBean> list) {

        for (int i = 0; i < list.size(); i++) {
            //汉字转换成拼音
            String pinyin = Pinyin.toPinyin(TextUtils.isEmpty(list.get(i).getUserInfo().getName()) ? "" : list.get(i).getUserInfo().getName(), "");
            // The initial is the first character of the pinyin string.
            String sortString = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1);

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sideBarList.add(sortString.toUpperCase());
                list.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                sideBarList.add("#");
                list.get(i).setSortLetters("#");
            }
        }

        return list;

    }

    /**
     * Keeps the first occurrence of each element in order, e.g. [B, A, B, #] gives [B, A, #];
     * contains makes it quadratic in the list size.
     */
    private List getSingle(List list) {
        List tempList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (!tempList.contains(obj)) {
                tempList.add(obj);
            }
        }
        return tempList;
    }

    @Override
    public void onLoadSuccess(Object response) {

    }

    @Override
    public void onLoadFail(String s) {

    }

    public void onSure(View view) {

        // At least one selection is required in every mode.
        if (choiceNumber == 0) {
            ShowToast("请选择最少一个好友");
            return;
        }

        if (type == 1) {

            // Visible and filtered-out rows are combined so a selection hidden by a filter is
            // still included.
            List<ContactSelectBean> totalSource = new ArrayList<>();
            totalSource.addAll(SourceDateList);
            totalSource.addAll(mSortList);
            friendEventList.clear();
            for (ContactSelectBean bean : totalSource) {
                if (bean.isSelect()) {
                    friendEventList.add(new ChoiceFriendEvent.bean(bean.getUserInfo().getName(), bean.getUserInfo().getAccount()));
                }
            }
            ChoiceFriendEvent event = new ChoiceFriendEvent();
            event.setList(friendEventList);
            // The picks reach their receiver only through EventBus; no activity result is set in
            // this mode.
            EventBus.getDefault().post(event);

            finish();
        } else if (type == 2) {

            List<ContactSelectBean> totalSource = new ArrayList<>();
            totalSource.addAll(SourceDateList);
            totalSource.addAll(mSortList);
            friendEventList.clear();
            List<String> inviteAccounts = new ArrayList<>();
            for (ContactSelectBean bean : totalSource) {
                if (bean.isSelect()) {
                    inviteAccounts.add(bean.getUserInfo().getAccount());
                }
            }

            // Invites every selected account. A non-empty list in onSuccess is passed to
            // TeamHelper as members who hit their team-count limit.
            NIMClient.getService(TeamService.class).addMembers(this.teamId, inviteAccounts).setCallback(new RequestCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> accounts) {
                    if (accounts == null || accounts.isEmpty()) {
                        ShowToast("添加群成员成功");
                    } else {
                        TeamHelper.onMemberTeamNumOverrun(accounts, ContactSelectActivity.this);
                    }
                }

                @Override
                public void onFailed(int code) {
                    // Code 810 shows the team_invite_members_success string; any other code shows
                    // the raw code.
                    if (code == 810) {
                        Toast.makeText(ContactSelectActivity.this,
                                R.string.team_invite_members_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ContactSelectActivity.this, "invite members failed, code=" + code,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onException(Throwable exception) {
                }
            });

            // The result is set and the screen closes right away, without waiting for addMembers;
            // its callbacks only show toasts.
            Intent intent = new Intent();
            intent.putExtra("data", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {

            HashMap<TeamFieldEnum, Serializable> map = new HashMap<>();

            // Profile of the logged-in account from the local user cache; its name builds the team
            // name.
            NimUserInfo info = NIMClient.getService(UserService.class).getUserInfo(DemoCache.getAccount());

            map.put(TeamFieldEnum.Name, info.getName() + "创建的区块");

            // Members are taken from subList, i.e. the accounts tapped in this screen.
            NIMClient.getService(TeamService.class).createTeam(map, TeamTypeEnum.Advanced, "", subList).setCallback(new RequestCallback<CreateTeamResult>() {
                @Override
                public void onSuccess(CreateTeamResult param) {
                    // Any account that could not be invited keeps the user on this screen with a
                    // message; only a fully successful invite opens the team chat.
                    ArrayList<String> failedList = param.getFailedInviteAccounts();
                    if (failedList == null || failedList.isEmpty()) {
                        Toast.makeText(ContactSelectActivity.this, "创建成功", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(ContactSelectActivity.this, TeamMessageActivity.class);
                        intent.putExtra("account", param.getTeam().getId());
                        intent.putExtra("name", info.getName() + "创建的区块");
                        startActivity(intent);
                        finish();
                    } else {
                        onMemberTeamNumOverrun(failedList);
                    }
                }

                @Override
                public void onFailed(int code) {
                    ShowToast("邀请失败");
                    System.out.println("邀请失败-----------》" + code);
                }

                @Override
                public void onException(Throwable exception) {

                }
            });
        }
    }

    /**
     * Builds one message listing every failed account, joined with "、" and no separator after the
     * last; e.g. [a, b] gives "好友：A、B所在群组数量达到上限，邀请失败".
     */
    private void onMemberTeamNumOverrun(List<String> idList) {
        if (idList == null || idList.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("好友：");
        for (int i = 0; i < idList.size(); i++) {
            builder.append(getUserDisplayName(idList.get(i)));
            if (i == idList.size() - 1) {
                break;
            } else {
                builder.append("、");
            }
        }

        builder.append("所在群组数量达到上限，邀请失败");

        Toast.makeText(this, builder.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the locally cached profile name and falls back to the raw account when the profile is
     * missing or its name is empty.
     */
    private String getUserDisplayName(String userAccount) {
        NimUserInfo friendInfo = NIMClient.getService(UserService.class).getUserInfo(userAccount);
        String name = null;
        if (friendInfo != null) {
            if (!TextUtils.isEmpty(friendInfo.getName())) {
                name = friendInfo.getName();
            }
        }

        if (TextUtils.isEmpty(name)) {
            name = userAccount;
        }
        return name;
    }

    private void loadTeamInfo() {
        // 获取群信息
        final Team team = TeamDataCache.getInstance().getTeamById(teamId);
        if (team != null) {
            creator = team.getCreator();
        }
    }

    private void requestMembers(List<String> contactsName) {

        TeamDataCache.getInstance().fetchTeamMemberList(teamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int code) {
                // Failure or an empty member list ends the load silently, leaving the list empty.
                if (!success || result == null || result.isEmpty()) {
                    hideProgreesDialog();
                    return;
                }

                for (TeamMember member : result) {

                    // Removes current members from contactsName in place, so getFriends receives
                    // only friends outside the team.
                    if (member != null && contactsName.contains(member.getAccount())) {
                        contactsName.remove(member.getAccount());
                    }
                }

                // Every friend is already a member, so there is no one to invite.
                if (contactsName.size() == 0) {
                    hideProgreesDialog();
                    ShowToast("暂无可邀请的好友");
                    return;
                }

                getFriends(contactsName);
            }
        });
    }
}
