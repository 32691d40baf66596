package com.quanonor.bsuw;

import static com.quanonor.bsuw.Ui.allow;
import static com.quanonor.bsuw.Ui.as;
import static com.quanonor.bsuw.Ui.click;
import static com.quanonor.bsuw.Ui.find;
import static com.quanonor.bsuw.Ui.frames;
import static com.quanonor.bsuw.Ui.id;
import static com.quanonor.bsuw.Ui.logIn;
import static com.quanonor.bsuw.Ui.onScreen;
import static com.quanonor.bsuw.Ui.pick;
import static com.quanonor.bsuw.Ui.record;
import static com.quanonor.bsuw.Ui.row;
import static com.quanonor.bsuw.Ui.shown;
import static com.quanonor.bsuw.Ui.shownText;
import static com.quanonor.bsuw.Ui.tap;
import static com.quanonor.bsuw.Ui.touch;
import static com.quanonor.bsuw.Ui.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.quanonor.bsuw.V3home.activity.BlockInviteActivity;
import com.quanonor.bsuw.V3home.activity.ChatRoomPeopleActivity;
import com.quanonor.bsuw.V3home.activity.FriendInfoActivity;
import com.quanonor.bsuw.V3home.activity.VerificationActivity;
import com.quanonor.bsuw.home.im.activity.AdvancedTeamMember2Activity;
import com.quanonor.bsuw.home.im.activity.CollectImActivity;
import com.quanonor.bsuw.home.im.activity.IMMapActivity;
import com.quanonor.bsuw.home.im.activity.P2PMessageActivity;
import com.quanonor.bsuw.home.im.activity.RpDetailsActivity;
import com.quanonor.bsuw.home.im.activity.SendGroupEnvelopesActivity;
import com.quanonor.bsuw.home.im.activity.SendSingleEnvelopesActivity;
import com.quanonor.bsuw.home.im.activity.TeamMessageActivity;
import com.quanonor.bsuw.home.im.adapter.MsgAdapter;
import com.quanonor.bsuw.home.im.util.AnnouncementHelper;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.login.view.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.ChatRoutes;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Chat and teams, with red envelopes: each job from the program's start, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String AMY = "13920000001", BEN = "13920000002", CAI = "13920000003", PW = "abc12345";
    private Backend backend;
    private int amy, ben, cai;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        NIMClient.reset();
        amy = backend.seedUser(AMY, PW, "Amy");
        ben = backend.seedUser(BEN, PW, "Ben");
        cai = backend.seedUser(CAI, PW, "Cai");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void oneToOneChatFromAProfileWithTextAndEmojiReachesTheOtherAccountUnread() {
        befriend(AMY, amy, ben);
        logIn(AMY, PW);
        Ui.click("tv_tab_friend");
        click(row(shown("rv_friend_list", RecyclerView.class), "Ben"));
        Ui.click("btn_chat");
        assertTrue(Ui.screen(), Ui.current() instanceof P2PMessageActivity);

        Ui.type("et_message", "你好");
        ((EditText) Ui.view("et_message")).setSelection(2);   // the cursor after what was typed
        Ui.click("iv_emoji");
        click(find(Ui.view("emoticon_picker_view"), v -> "[微笑]".equals(v.getContentDescription())));
        assertEquals("你好[微笑]", Ui.text("et_message"));
        Ui.click("btn_send");
        assertNotNull(Ui.screen(), shownText("你好[微笑]"));
        assertEquals("", Ui.text("et_message"));

        Ui.back();   // the profile
        Ui.back();   // the main screen
        Ui.click("tv_tab_uw");
        assertNotNull(Ui.screen(), shownText("你好[微笑]"));

        logIn(BEN, PW);
        Ui.click("tv_tab_uw");
        View amyRow = row(shown("rl_chat", RecyclerView.class), "Amy");
        assertEquals("1", ((TextView) amyRow.findViewById(id("unread_number_tip"))).getText().toString());
        click(amyRow.findViewById(id("content")));
        assertTrue(Ui.current() instanceof P2PMessageActivity);
        assertNotNull(Ui.screen(), shownText("你好[微笑]"));
    }

    @Test
    public void imagesFilesVoiceFavouritesAndALocationFromTheChatsPlusPanel() throws Exception {
        befriend(AMY, amy, ben);
        allow(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        logIn(AMY, PW);
        openChatFromProfile("Ben");

        // a picture from the album, a document from the file picker
        pick(file("photo.png", 2048).getPath());
        action("相册");
        pick(file("合同.pdf", 4096).getPath());
        action("文件");
        assertNotNull(Ui.screen(), shownText("合同.pdf"));

        // a voice message: hold the record button, speak, let go
        Ui.click("iv_voice");
        record(file("voice.aac", 1024).getPath());
        Ui.click("iv_voice");

        // a text, collected by a long press, then sent again from the favourites
        Ui.type("et_message", "合作愉快");
        Ui.click("btn_send");
        assertTrue(shownText("合作愉快").performLongClick());
        Ui.settle();
        tap("收藏");
        assertEquals("收藏成功", Ui.toast());
        action("收藏");
        assertTrue(Ui.screen(), Ui.current() instanceof CollectImActivity);
        click(row(shown("rv_collect", RecyclerView.class), "合作愉快"));
        Ui.click("sure");
        assertTrue(Ui.current() instanceof P2PMessageActivity);

        // a location: the map opens, but with no AMap search server there is no place to send
        action("位置");
        assertTrue(Ui.screen(), Ui.current() instanceof IMMapActivity);
        Ui.click("tv_send");
        assertTrue(Ui.current() instanceof IMMapActivity);
        Ui.back();

        List<MsgTypeEnum> sent = types(history(ben));
        assertEquals(sent.toString(), Arrays.asList(MsgTypeEnum.image, MsgTypeEnum.file, MsgTypeEnum.audio,
                MsgTypeEnum.text, MsgTypeEnum.text), sent);

        logIn(BEN, PW);
        Ui.click("tv_tab_uw");
        click(row(shown("rl_chat", RecyclerView.class), "Amy").findViewById(id("content")));
        assertNotNull(Ui.screen(), shownText("合同.pdf"));
        assertEquals(types(history(amy)), types(((MsgAdapter) shown("rv_message", RecyclerView.class).getAdapter()).getData()));
    }

    @Test
    public void aSecretMessageIsDeletedTwentySecondsAfterItIsRead() throws Exception {
        befriend(AMY, amy, ben);
        logIn(AMY, PW);
        openChatFromProfile("Ben");
        assertTrue(Ui.screen(), Ui.view("ll_close_chat").isShown());   // friends may chat in secret
        Ui.click("tv_close_chat");
        assertEquals("关闭密聊", Ui.text("tv_close_chat"));
        Ui.type("et_message", "只给你看");
        Ui.click("btn_send");
        assertEquals(MsgTypeEnum.custom, history(ben).get(0).getMsgType());

        logIn(BEN, PW);
        Ui.click("tv_tab_uw");
        click(row(shown("rl_chat", RecyclerView.class), "Amy").findViewById(id("content")));
        View cover = find(shown("rv_message", RecyclerView.class), v -> v.getId() == id("secretBg"));
        click(cover);
        assertEquals("打开密聊才可以查看密聊内容", Ui.text("easy_dialog_message_text_view"));
        Ui.click("easy_dialog_positive_btn");
        assertEquals("关闭密聊", Ui.text("tv_close_chat"));

        cover = find(shown("rv_message", RecyclerView.class), v -> v.getId() == id("secretBg"));
        click(cover);   // the cover takes the reading tap
        click(cover);   // and opens
        assertNotNull(Ui.screen(), shownText("只给你看"));
        assertEquals(1, history(amy).size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Ui.settle();
        assertTrue(history(amy).isEmpty());
        assertNull(Ui.screen(), shownText("只给你看"));

        // a picture that burns after reading: the album opens once Ben allows the camera and storage
        pick(file("snap.png", 2048).getPath());
        action("阅后即焚");
        allow(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("[密聊图片]", history(amy).get(0).getContent());
    }

    @Test
    public void aRedEnvelopeStopsUnpaidThenOncePaidIsOpenedAndItsDetailListsWhoGotWhat() {
        befriend(AMY, amy, ben);
        logIn(AMY, PW);
        openChatFromProfile("Ben");
        action("红包");
        assertTrue(Ui.screen(), Ui.current() instanceof SendSingleEnvelopesActivity);
        Ui.type("et_amount", "5");
        assertEquals("5.00", Ui.text("tv_amount"));
        Ui.click("btn_putin");

        // WeChat pay is asked for and never answers: nothing is sent
        assertTrue(Ui.current() instanceof SendSingleEnvelopesActivity);
        assertTrue(history(ben).isEmpty());
        List<String> unpaid = ChatRoutes.unpaidRedOrders(amy);
        assertEquals(1, unpaid.size());

        ChatRoutes.paid(unpaid.get(0));   // the test's own call: the payment goes through
        Ui.back();
        assertTrue(Ui.current() instanceof P2PMessageActivity);
        assertNotNull(Ui.screen(), shownText("恭喜发财，大吉大利"));

        logIn(BEN, PW);
        Ui.click("tv_tab_uw");
        click(row(shown("rl_chat", RecyclerView.class), "Amy").findViewById(id("content")));
        click(find(shown("rv_message", RecyclerView.class), v -> v.getId() == id("message_item_content")));
        Ui.click("iv_open_rp");
        assertEquals("领取成功", Ui.toast());
        assertTrue(Ui.screen(), Ui.current() instanceof RpDetailsActivity);
        assertEquals("1个红包，已经被领完", Ui.text("number"));
        assertNotNull(Ui.screen(), shownText("5.00元"));
        assertNotNull(shownText("Ben"));

        Ui.back();
        assertNotNull(Ui.screen(), shownText("你领取了Amy的红包"));
    }

    @Test
    public void friendRequestsAndTeamInvitationsAreAcceptedOrDeclinedFromTheVerificationList() {
        as(ben, () -> NIMClient.getService(FriendService.class).addFriend(
                new AddFriendData(String.valueOf(amy), VerifyType.VERIFY_REQUEST, "我是Ben")));
        String lunch = createTeamAs(cai, "午餐群", amy);
        String golf = createTeamAs(cai, "高尔夫群", amy);
        logIn(AMY, PW);
        Ui.click("tv_tab_uw");
        assertEquals("3", Ui.text("tv_inform_unread"));
        Ui.click("rl_information");
        assertTrue(Ui.current() instanceof VerificationActivity);

        // the friend request: accepted on Ben's profile
        tap("我是Ben");
        assertTrue(Ui.screen(), Ui.current() instanceof FriendInfoActivity);
        Ui.click("btn_pass");
        assertEquals("添加成功", Ui.toast());
        assertTrue(NIMClient.getService(FriendService.class).isMyFriend(String.valueOf(ben)));
        Ui.back();
        assertTrue(Ui.current() instanceof VerificationActivity);
        assertEquals("已同意", statusOf("我是Ben"));

        // the invitations: one accepted (its chat opens), one declined
        tap(rowText(lunch));
        assertTrue(Ui.screen(), Ui.current() instanceof BlockInviteActivity);
        assertEquals("午餐群", Ui.text("tv_block_name"));
        Ui.click("btn_agree");
        assertTrue(Ui.screen(), Ui.current() instanceof TeamMessageActivity);
        assertEquals("午餐群", Ui.text("tv_title"));
        Ui.back();
        Ui.back();
        assertEquals("已同意", statusOf(rowText(lunch)));

        tap(rowText(golf));
        Ui.click("btn_no");
        assertTrue(Ui.current() instanceof VerificationActivity);
        assertEquals("已拒绝", statusOf(rowText(golf)));

        assertNotNull(NIMClient.getService(TeamService.class).queryTeamBlock(lunch));
        assertNull(NIMClient.getService(TeamService.class).queryTeamBlock(golf));
        assertEquals(SystemMessageType.DeclineTeamInvite,
                NIMClient.getService(SystemMessageService.class).inbox(String.valueOf(cai)).get(0).getType());
    }

    @Test
    public void aTeamIsCreatedFromFriendsThenChattedInManagedAndDismissed() throws Exception {
        befriend(AMY, amy, ben);
        befriend(AMY, amy, cai);
        allow(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logIn(AMY, PW);
        Ui.click("tv_tab_uw");
        click(shown("rl_more"));
        click(shown("ll_create_block"));
        click(row(shown("rv_choice_friend", RecyclerView.class), "Ben"));
        click(shown("rl_complete"));
        assertTrue(Ui.screen(), Ui.current() instanceof TeamMessageActivity);
        assertEquals("Amy创建的区块", Ui.text("tv_title"));
        String team = ((TeamMessageActivity) Ui.current()).getIntent().getStringExtra("account");
        Ui.type("et_message", "大家好");
        Ui.click("btn_send");
        assertNotNull(shownText("大家好"));

        // invite Cai too; both accept on their own devices
        Ui.click("tv_more");
        Ui.click("tv_team_invite");
        tap("Cai");
        Ui.click("tv_contact_sure");
        assertEquals("添加群成员成功", Ui.toast());
        as(ben, () -> NIMClient.getService(TeamService.class).acceptInvite(team, String.valueOf(amy)));
        as(cai, () -> NIMClient.getService(TeamService.class).acceptInvite(team, String.valueOf(amy)));

        // the member list; Cai is removed
        Ui.click("tv_team_member");
        assertTrue(Ui.screen(), Ui.current() instanceof AdvancedTeamMember2Activity);
        row(shown("rv_member", RecyclerView.class), "Ben");
        Ui.click("rl_delete");
        click(row(shown("rv_member", RecyclerView.class), "Cai").findViewById(id("iv_member_select")));
        assertEquals("1", Ui.text("tv_number"));
        Ui.click("tv_remove");
        Ui.click("sure");
        assertEquals(Arrays.asList(String.valueOf(amy), String.valueOf(ben)),
                NIMClient.getService(TeamService.class).memberAccounts(team));
        Ui.back();

        // name, icon and announcement
        Ui.click("tv_team_compile");
        Ui.click("tv_team_name");
        Ui.type("et_amend", "读书会");
        Ui.click("btn_sure");
        pick(file("icon.png", 2048).getPath());
        Ui.click("rl_team_icon");
        assertEquals("更新成功", Ui.toast());
        Ui.back();
        assertEquals("读书会", Ui.text("tv_title"));
        Team t = NIMClient.getService(TeamService.class).queryTeamBlock(team);
        assertEquals("读书会", t.getName());
        assertTrue(t.getIcon().startsWith("file://"));

        Ui.click("tv_team_create_notice");
        Ui.type("team_announce_title", "本周书目");
        Ui.type("team_announce_content", "周六读《活着》");
        Ui.click("tv_right");
        assertTrue(Ui.current() instanceof TeamMessageActivity);
        Ui.click("tv_team_notice");
        assertEquals("周六读《活着》", Ui.text("ed_content2"));
        Ui.back();

        // dismissed from its chat opened from the chat list: the list follows
        Ui.back();
        Ui.click("tv_tab_uw");
        click(row(shown("rl_chat", RecyclerView.class), "读书会").findViewById(id("content")));
        Ui.click("tv_more");
        Ui.click("tv_team_quit");
        assertEquals("确定解散该区块吗？", Ui.text("title"));
        Ui.click("sure");
        assertTrue(Ui.current() instanceof MainActivity);
        assertNull(NIMClient.getService(TeamService.class).queryTeamBlock(team));
        assertNull(shownText("读书会"));
    }

    /**
     * Both enter 新人交流 from its row in 消息 → 区块 (entering puts them in the room's member list, which the
     * backend's counts and online state follow); Amy renames herself there, then chats with Ben from his profile.
     */
    @Test
    public void aChatRoomsMembersWithANewNicknameAndATemporaryChatWithOneOfThem() {
        logIn(BEN, PW);
        Ui.click("tv_tab_uw");
        Ui.click("rl_block");
        frames();   // the pager scrolls to the blocks
        click(row(shown("rv_chat_room", RecyclerView.class), "新人交流"));
        assertTrue(Ui.screen(), Ui.current() instanceof ChatRoomPeopleActivity);
        Ui.back();
        logIn(AMY, PW);
        Ui.click("tv_tab_uw");
        Ui.click("rl_block");
        frames();
        assertEquals("1人", ((TextView) row(shown("rv_chat_room", RecyclerView.class), "新人交流").findViewById(id("tv_people_number"))).getText().toString());
        click(row(shown("rv_chat_room", RecyclerView.class), "新人交流"));
        assertTrue(Ui.screen(), Ui.current() instanceof ChatRoomPeopleActivity);
        row(shown("rv_people", RecyclerView.class), "Ben");
        row(shown("rv_people", RecyclerView.class), "Amy");

        Ui.click("tv_set_nick");
        assertEquals("Amy", Ui.text("et_amend"));
        Ui.type("et_amend", "");   // the screen checks nothing: an empty nickname is taken
        Ui.click("btn_sure");
        assertEquals("修改成功", Ui.toast());
        Ui.click("tv_set_nick");
        assertEquals("", Ui.text("et_amend"));
        Ui.type("et_amend", "阿美");
        Ui.click("btn_sure");
        assertEquals("修改成功", Ui.toast());
        row(shown("rv_people", RecyclerView.class), "阿美");

        click(row(shown("rv_people", RecyclerView.class), "Ben"));
        assertTrue(Ui.screen(), Ui.current() instanceof FriendInfoActivity);
        Ui.click("btn_temporary");
        assertTrue(Ui.screen(), Ui.current() instanceof P2PMessageActivity);
        assertFalse(Ui.current().findViewById(id("ll_close_chat")).isShown());   // no secret chat outside friends
        Ui.type("et_message", "你好，聊聊合作？");
        Ui.click("btn_send");

        logIn(BEN, PW);
        Ui.click("tv_tab_uw");
        click(row(shown("rl_chat", RecyclerView.class), "Amy").findViewById(id("content")));
        assertNotNull(Ui.screen(), shownText("你好，聊聊合作？"));
    }

    // ------------------------------------------------------------------ rules, branches, errors

    @Test
    public void redEnvelopeRulesAmountsFriendsOnlyAndTheTeamCount() {
        befriend(AMY, amy, ben);
        sendAs(cai, amy, "我是聊天室里的Cai");
        String team = createTeamAs(amy, "周末群", ben);
        as(ben, () -> NIMClient.getService(TeamService.class).acceptInvite(team, String.valueOf(amy)));
        logIn(AMY, PW);

        // a stranger's chat: no red envelope
        Ui.click("tv_tab_uw");
        click(row(shown("rl_chat", RecyclerView.class), "Cai").findViewById(id("content")));
        action("红包");
        assertEquals("你们还不是好友关系", Ui.toast());
        assertTrue(Ui.current() instanceof P2PMessageActivity);
        Ui.back();

        // a friend: the amount must be from 0.01 to 1000
        Ui.click("tv_tab_friend");
        click(row(shown("rv_friend_list", RecyclerView.class), "Ben"));
        Ui.click("btn_chat");
        action("红包");
        Ui.type("et_amount", "1500");
        assertEquals("单个红包金额不可超过1000元", Ui.toast());
        assertFalse(Ui.view("btn_putin").isEnabled());
        Ui.type("et_amount", "0");
        assertFalse(Ui.view("btn_putin").isEnabled());
        Ui.type("et_amount", "1.2.");
        assertEquals("请输入正确金额", Ui.toast());
        assertFalse(Ui.view("btn_putin").isEnabled());
        Ui.back();
        Ui.back();
        Ui.back();

        // a team: the envelope screen knows how many are in it, and wants at least one envelope
        Ui.click("tv_tab_uw");
        Ui.click("rl_block");
        frames();   // the pager scrolls to the team list
        click(row(shown("rv_block", RecyclerView.class), "周末群"));
        assertTrue(Ui.screen(), Ui.current() instanceof TeamMessageActivity);
        action("红包");
        assertTrue(Ui.current() instanceof SendGroupEnvelopesActivity);
        assertEquals("本群共2人", Ui.text("tv_group_member_num"));
        Ui.type("et_peak_num", "0");
        assertEquals("至少需要设置1个红包", Ui.toast());
        assertFalse(Ui.view("btn_putin").isEnabled());
    }

    @Test
    public void aMemberCannotRemoveOthersOrEditTheAnnouncementButMayLeave() {
        befriend(AMY, amy, ben);
        String team = createTeamAs(amy, "读书会", ben);
        as(ben, () -> NIMClient.getService(TeamService.class).acceptInvite(team, String.valueOf(amy)));
        as(amy, () -> NIMClient.getService(TeamService.class).updateTeam(team, TeamFieldEnum.Announcement,
                AnnouncementHelper.makeAnnounceJson(null, "公告", "周六见")));
        logIn(BEN, PW);
        Ui.click("tv_tab_uw");
        click(row(shown("rl_chat", RecyclerView.class), "读书会").findViewById(id("content")));
        assertTrue(Ui.screen(), Ui.current() instanceof TeamMessageActivity);
        assertNotNull(shownText("Amy更新了区块公告"));   // what happened in the team shows as notices
        assertNotNull(shownText("我加入了区块"));

        Ui.click("tv_more");
        Ui.click("tv_team_member");
        assertFalse(Ui.current().findViewById(id("rl_delete")).isShown());
        Ui.back();
        Ui.click("tv_team_notice");
        assertEquals("周六见", Ui.text("ed_content2"));
        assertFalse(Ui.view("ed_content2").isEnabled());
        assertFalse(Ui.current().findViewById(id("fl_right")).isShown());
        Ui.back();

        Ui.click("tv_team_quit");
        assertEquals("确定退出该区块吗？", Ui.text("title"));
        Ui.click("sure");
        assertTrue(Ui.current() instanceof MainActivity);
        assertNull(NIMClient.getService(TeamService.class).queryTeamBlock(team));
        assertNull(shownText("读书会"));
        assertEquals(Collections.singletonList(String.valueOf(amy)), NIMClient.getService(TeamService.class).memberAccounts(team));
    }

    @Test
    public void blockedSendsFailNoMicrophoneNoVoiceAndAnExpiredLoginGoesBackToLogin() {
        befriend(AMY, amy, ben);
        as(ben, () -> NIMClient.getService(FriendService.class).addToBlackList(String.valueOf(amy)));
        logIn(AMY, PW);
        openChatFromProfile("Ben");

        Ui.click("btn_send");   // nothing typed: nothing sent
        assertTrue(history(ben).isEmpty());
        Ui.type("et_message", "还在吗");
        Ui.click("btn_send");
        assertEquals("消息发送失败", Ui.toast());
        assertTrue(Ui.view("message_item_alert").isShown());   // marked failed in the list
        assertTrue(history(ben).isEmpty());

        Ui.click("iv_voice");
        touch(Ui.view("btn_record"), MotionEvent.ACTION_DOWN);   // no sound is handed to the microphone
        touch(Ui.view("btn_record"), MotionEvent.ACTION_UP);
        assertEquals("录音失败，请检查录音权限", Ui.toast());
        assertTrue(history(ben).isEmpty());
        Ui.click("iv_voice");

        backend.expireTokens(AMY);
        assertTrue(shownText("还在吗").performLongClick());
        Ui.settle();
        tap("收藏");
        assertTrue(Ui.screen(), Ui.current() instanceof LoginActivity);
    }

    @Test
    public void aChatOpenedAfterTheLoginExpiredGoesBackToLogin() {
        befriend(AMY, amy, ben);
        sendAs(ben, amy, "在吗");
        logIn(AMY, PW);
        Ui.click("tv_tab_uw");
        backend.expireTokens(AMY);
        click(row(shown("rl_chat", RecyclerView.class), "Ben").findViewById(id("content")));
        assertTrue(Ui.screen(), Ui.current() instanceof LoginActivity);
    }

    // ------------------------------------------------------------------ helpers

    /** A text from another account's device. */
    private static void sendAs(int from, int to, String text) {
        as(from, () -> NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage(String.valueOf(to), SessionTypeEnum.P2P, text), false));
    }

    /** An advanced team made on creator's device, inviting one account; returns its id. */
    private static String createTeamAs(int creator, String name, int invited) {
        AtomicReference<String> id = new AtomicReference<>();
        as(creator, () -> {
            Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
            fields.put(TeamFieldEnum.Name, name);
            NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, "",
                    Collections.singletonList(String.valueOf(invited))).setCallback(new RequestCallbackWrapper<CreateTeamResult>() {
                @Override
                public void onResult(int code, CreateTeamResult result, Throwable exception) {
                    id.set(result.getTeam().getId());
                }
            });
            Ui.settle();
        });
        return id.get();
    }

    /** The verification list's row text of a team invitation. */
    private static TextView rowText(String teamId) {
        for (View root : windows()) {
            View found = find(root, v -> v instanceof ListView && onScreen(v));
            if (found != null) {
                ListView listView = (ListView) found;
                for (int p = 0; p < listView.getAdapter().getCount(); p++) {
                    Object item = listView.getAdapter().getItem(p);
                    if (item instanceof SystemMessage && teamId.equals(((SystemMessage) item).getTargetId())
                            && ((SystemMessage) item).getType() == SystemMessageType.TeamInvite) {
                        return listView.getChildAt(p - listView.getFirstVisiblePosition()).findViewById(id("tv_system_content"));
                    }
                }
            }
        }
        throw new AssertionError("no invitation to " + teamId + "\n" + Ui.screen());
    }

    private static String statusOf(String text) {
        return ((TextView) ((View) shownText(text).getParent().getParent()).findViewById(id("tv_system_status"))).getText().toString();
    }

    private static String statusOf(TextView rowText) {
        return ((TextView) ((View) rowText.getParent().getParent()).findViewById(id("tv_system_status"))).getText().toString();
    }

    /** From the friends tab, the friend's profile, then its chat button. */
    private void openChatFromProfile(String name) {
        Ui.click("tv_tab_friend");
        click(row(shown("rv_friend_list", RecyclerView.class), name));
        Ui.click("btn_chat");
        assertTrue(Ui.screen(), Ui.current() instanceof P2PMessageActivity);
    }

    /** The chat's "+" panel, then one of its actions by its title. */
    private static void action(String title) {
        View actions = find(Ui.current().getWindow().getDecorView(), v -> v.getId() == id("ll_actions"));
        assertNotNull(Ui.screen(), actions);
        if (!actions.isShown()) {
            Ui.click("iv_more");
        }
        click(find(actions, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(title)));
    }

    private static File file(String name, int size) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /** The signed-in account's messages with the other account, oldest first. */
    private static List<IMMessage> history(int other) {
        AtomicReference<List<IMMessage>> out = new AtomicReference<>();
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage(String.valueOf(other),
                SessionTypeEnum.P2P, System.currentTimeMillis() + 1), QueryDirectionEnum.QUERY_OLD, 100, true).setCallback(
                new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        out.set(result);
                    }
                });
        Ui.settle();
        return out.get();
    }

    private static List<MsgTypeEnum> types(List<IMMessage> messages) {
        List<MsgTypeEnum> types = new ArrayList<>();
        for (IMMessage m : messages) {
            types.add(m.getMsgType());
        }
        return types;
    }

    /** Friends on both sides: the backend's list and NIM's (what accepting a request leaves behind). */
    private void befriend(String phone, int a, int b) {
        call("POST", "api/friends/" + b, phone);
        as(a, () -> NIMClient.getService(FriendService.class).addFriend(new AddFriendData(String.valueOf(b), VerifyType.DIRECT_ADD, "")));
    }

    private String call(String method, String path, String phone) {
        try {
            Request.Builder b = new Request.Builder().url(backend.baseUrl() + path)
                    .header("Authorization", backend.tokenFor(phone)).header("Accept", "application/x.bsuw.v1+json");
            b.method(method, method.equals("GET") ? null : RequestBody.create(MediaType.parse("application/json"), "{}"));
            try (okhttp3.Response response = new OkHttpClient().newCall(b.build()).execute()) {
                return response.code() + " " + response.body().string();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

}
