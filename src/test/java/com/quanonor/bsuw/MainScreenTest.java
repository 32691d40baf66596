package com.quanonor.bsuw;

import static com.quanonor.bsuw.Ui.as;
import static com.quanonor.bsuw.Ui.click;
import static com.quanonor.bsuw.Ui.frames;
import static com.quanonor.bsuw.Ui.id;
import static com.quanonor.bsuw.Ui.items;
import static com.quanonor.bsuw.Ui.logIn;
import static com.quanonor.bsuw.Ui.pull;
import static com.quanonor.bsuw.Ui.row;
import static com.quanonor.bsuw.Ui.rowOrNull;
import static com.quanonor.bsuw.Ui.shown;
import static com.quanonor.bsuw.Ui.shownText;
import static com.quanonor.bsuw.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.login.view.LoginActivity;
import com.quanonor.bsuw.util.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The main screen: its four tabs, their lists from the backend and NIM, and the routes other screens call. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * All three users share one password, so logIn differs only by phone.
     */
    private static final String ALICE = "13900000001", BOB = "13900000002", CAROL = "13900000003", PW = "abc12345";
    private Backend backend;
    private int alice, bob, carol;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        alice = backend.seedUser(ALICE, PW, "Alice");
        bob = backend.seedUser(BOB, PW, "Bob");
        carol = backend.seedUser(CAROL, PW, "Carol");
        // NIM display names are set so list rows show "Alice", "Bob" and "Carol" rather than
        // numeric account ids.
        for (int id : new int[]{alice, bob, carol}) {
            Map<UserInfoFieldEnum, Object> name = new HashMap<>();
            name.put(UserInfoFieldEnum.Name, id == alice ? "Alice" : id == bob ? "Bob" : "Carol");
            NIMClient.getService(UserService.class).updateUserInfo(String.valueOf(id), name);
            forgetConversations(id);
        }
    }

    /** The NIM stand-in lives as long as the sandbox: start each test with no conversations for these accounts. */
    private static void forgetConversations(int account) {
        AuthService auth = NIMClient.getService(AuthService.class);
        // queryRecentContacts answers for the logged-in account only, so each account logs in
        // before its own cleanup.
        auth.login(new LoginInfo(String.valueOf(account), "t"));
        MsgService msg = NIMClient.getService(MsgService.class);
        msg.queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                for (RecentContact r : recents) {
                    // Unpinning, clearing history and deleting together stop pins and unread
                    // counts from carrying into the next test.
                    msg.removeStickTopSession(r.getContactId(), r.getSessionType(), "");
                    msg.clearChattingHistory(r.getContactId(), r.getSessionType());
                    msg.deleteRecentContact(r);
                }
            }
        });
        // The query's callback runs on the main looper. Idling here lets the cleanup finish before
        // this account logs out.
        shadowOf(Looper.getMainLooper()).idle();
        auth.logout();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void tabsSwitchAndTheChatUnreadCountShowsOnTheMessagesTab() {
        sendAs(bob, alice, "在吗");
        sendAs(bob, alice, "明天开会");
        logIn(ALICE, PW);

        // Both messages were sent before login and are unread, so the badge reads "2".
        assertEquals("2", Ui.text("tv_unread_number"));
        assertTrue(Ui.view("tv_unread_number").isShown());

        // Pager pages: tv_tab_malechain is 0, tv_tab_uw is 1, tv_tab_friend is 2, tv_tab_mine is
        // 3.
        tab("tv_tab_uw");
        assertEquals(1, pager().getCurrentItem());
        assertNotNull(shownText("Bob"));
        tab("tv_tab_friend");
        assertEquals(2, pager().getCurrentItem());
        tab("tv_tab_mine");
        assertEquals(3, pager().getCurrentItem());
        assertEquals("Alice", ((TextView) shown("tv_name")).getText().toString());
        tab("tv_tab_malechain");
        assertEquals(0, pager().getCurrentItem());

        // a message arriving while on the main screen updates the badge (ChatFragment → setUnreadNumber)
        sendAs(bob, alice, "还有一件事");
        // Two earlier unread messages plus this one make 3.
        assertEquals("3", Ui.text("tv_unread_number"));
    }

    @Test
    public void theThreeFeedsListPostsFromTheBackendWithRefreshAndLoadMore() throws Exception {
        // 22 news posts plus one business post make 23 posts in total. With a page size of 20 that
        // gives 20, then 23 in the hot feed, and 20, then 22 in the news feed.
        for (int i = 1; i <= 22; i++) {
            publish(BOB, "order", "快讯" + i);
        }
        publishBusiness(BOB, "寻找合作伙伴");
        logIn(ALICE, PW);

        // 金流量: every post, the first page of 20, then the rest on load-more
        RecyclerView hot = (RecyclerView) shown("rv_hot_post");
        assertEquals(20, items(hot));
        loadMore(hot);
        assertEquals(23, items(hot));

        tab("rl_news");
        RecyclerView news = (RecyclerView) shown("rv_news_flash");
        assertEquals(20, items(news));
        // "快讯22" is the last one published. It shows on the first page because the feed lists
        // newest first.
        assertNotNull(shownText("快讯22"));
        loadMore(news);
        assertEquals(22, items(news));

        publish(BOB, "order", "刚刚发布的快讯");
        pull("swipe_refresh");
        // A refresh replaces the list with a fresh first page instead of appending, so the count
        // is 20, not 42.
        assertEquals(20, items(news));
        assertNotNull(shownText("刚刚发布的快讯"));

        tab("rl_busin");
        RecyclerView business = (RecyclerView) shown("rv_business");
        assertEquals(1, items(business));
        assertNotNull(shownText("寻找合作伙伴"));
    }

    @Test
    public void anEmptyFeedShowsTheEmptyView() {
        logIn(ALICE, PW);
        assertNotNull(shownText("您和您的好友还没有发布文章\n快去发布一条吧"));
        tab("rl_busin");
        assertNotNull(shownText("还没有商务信息\n快去发布一条吧"));
    }

    @Test
    public void theChatListPinsAndDeletesConversationsAndTheTeamListShowsTheTeams() {
        sendAs(bob, alice, "Bob 的消息");
        sendAs(carol, alice, "Carol 的消息");
        createTeamAs(bob, "项目组", alice);
        logIn(ALICE, PW);
        tab("tv_tab_uw");

        RecyclerView chats = shown("rl_chat", RecyclerView.class);
        // The list orders by latest message, so Carol's later message puts her above Bob.
        assertEquals(List.of("Carol", "Bob"), names(chats));

        // Pinning moves Bob to the top despite his older message, and the row's button toggles to
        // the unpin label.
        click(row(chats, "Bob").findViewById(id("right_top")));
        assertEquals(List.of("Bob", "Carol"), names(chats));
        assertEquals("取消置顶", ((TextView) row(chats, "Bob").findViewById(id("right_top"))).getText().toString());
        assertTrue(NIMClient.getService(MsgService.class).isStickTopSession(String.valueOf(bob), SessionTypeEnum.P2P));

        click(row(chats, "Carol").findViewById(id("right_delete")));
        assertEquals(List.of("Bob"), names(chats));
        // Deleting Carol's conversation drops its unread message from the badge: 2 becomes 1. The
        // team adds none.
        assertEquals("1", Ui.text("tv_unread_number"));

        click(row(chats, "Bob").findViewById(id("content")));
        assertEquals("P2PMessageActivity", Ui.current().getClass().getSimpleName());
        Ui.back();

        tab("rl_block");
        assertNotNull(shownText("新人交流"));   // the chat rooms
        click(row(shown("rv_block", RecyclerView.class), "项目组"));
        assertEquals("TeamMessageActivity", Ui.current().getClass().getSimpleName());
    }

    @Test
    public void theFriendsTabListsFriendsAndRecommendedPeople() throws Exception {
        // Alice befriends Bob directly through the API, so the friends tab has something to list
        // at login.
        call("POST", "api/friends/" + bob, ALICE, null);
        logIn(ALICE, PW);
        tab("tv_tab_friend");

        RecyclerView recommended = (RecyclerView) shown("rv_recommend_friends");
        assertNotNull(row(recommended, "Carol"));
        // People who are already friends are left out of the recommendations.
        assertNull(rowOrNull(recommended, "Bob"));
        RecyclerView friends = (RecyclerView) shown("rv_friend_list");
        assertNotNull(row(friends, "Bob"));

        int people = items(recommended);      // a refresh shows them once, not twice
        pull("swipe_refresh");
        assertEquals(people, items((RecyclerView) shown("rv_recommend_friends")));
    }

    @Test
    public void theMeTabShowsTheProfileAndItsShortcutsOpenTheirScreens() {
        // setLevel sets the token value that the me tab shows in tv_token.
        backend.setLevel(ALICE, 1500);
        logIn(ALICE, PW);
        tab("tv_tab_mine");

        assertEquals("Alice", ((TextView) shown("tv_name")).getText().toString());
        assertEquals("1500", ((TextView) shown("tv_token")).getText().toString());
        // These are the texts shown when the description and location are empty.
        assertEquals("暂未填写个人简介", ((TextView) shown("tv_describe")).getText().toString());
        assertEquals("未设置", ((TextView) shown("tv_location")).getText().toString());

        Ui.click("ll_token");
        assertEquals("TokenDetailActivity", Ui.current().getClass().getSimpleName());
        Ui.back();
        Ui.click("rl_set");
        assertEquals("SetActivity", Ui.current().getClass().getSimpleName());
        Ui.back();
        assertTrue(Ui.current() instanceof MainActivity);
    }

    @Test
    public void theMeTabRefreshesTheProfileFromTheBackendOnANewDay() {
        logIn(ALICE, PW);
        // Leaving the main screen and launching again reloads the me tab.
        Ui.back();
        backend.setLevel(ALICE, 888);
        // A stored fetch date that is not today makes the me tab ask the backend again, instead of
        // showing the cached 1500-style value.
        CacheUtils.getInstance().saveCache("GetUserInfoTime", "2000年01月01日");

        Ui.start();  // the cached login goes straight to the main screen
        assertTrue(Ui.current() instanceof MainActivity);
        tab("tv_tab_mine");
        assertEquals("888", ((TextView) shown("tv_token")).getText().toString());
    }

    @Test
    public void thePublishPopupRefusesAUserBelowTheSettingsTokenLevel() {
        // 50 is below the 100 named in the refusal toast.
        backend.setLevel(ALICE, 50);
        logIn(ALICE, PW);
        click(shown("rl_publish"));
        click(shown("ll_publish_news"));
        assertEquals("Token值达到100分才能发送公链", Ui.toast());
    }

    @Test
    public void thePublishPopupOpensThePublishScreens() {
        logIn(ALICE, PW);
        click(shown("rl_publish"));
        click(shown("ll_publish_news"));   // the first tap fetches the settings
        click(shown("rl_publish"));
        click(shown("ll_publish_news"));
        assertEquals("PublishMyWorldActivity", Ui.current().getClass().getSimpleName());
        Ui.back();
        click(shown("rl_publish"));
        click(shown("ll_publish_business"));
        assertEquals("PublishBusinessActivity", Ui.current().getClass().getSimpleName());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void anExpiredTokenOnAFeedRefreshGoesBackToLogin() {
        logIn(ALICE, PW);
        backend.expireTokens(ALICE);
        pull("swipe_refresh");
        assertTrue(Ui.current() instanceof LoginActivity);
        // Being sent back to login also drops the stored token.
        assertNull(CacheUtils.getInstance().loadCache("userToken"));
    }

    @Test
    public void publishingABusinessPostRefreshesTheFeedOnScreen() {
        logIn(ALICE, PW);
        tab("rl_busin");
        assertEquals(0, items(shown("rv_business", RecyclerView.class)));
        click(shown("rl_publish"));
        click(shown("ll_publish_business"));
        Ui.type("et_title", "寻找供应商");
        Ui.type("et_input", "长期采购办公用品");
        Ui.type("et_time", "2024-06-01");
        // Each "确定" accepts the picker's default choice: first the time frame, then the location.
        click(shown("tv_time_frame"));
        tap("确定");
        click(shown("tv_location"));
        tap("确定");
        Ui.type("et_name", "Alice");
        Ui.type("et_phone", ALICE);
        // On the publish screen rl_publish is the send button; it shares the popup's id.
        click(shown("rl_publish"));

        assertTrue(Ui.current() instanceof MainActivity);
        assertEquals(1, items(shown("rv_business", RecyclerView.class)));
        assertNotNull(shownText("寻找供应商"));
    }

    // ------------------------------------------------------------------ helpers

    private static void sendAs(int from, int to, String text) {
        // as() runs the block logged in as that NIM account.
        as(from, () -> {
            NIMClient.getService(MsgService.class).sendMessage(
                    MessageBuilder.createTextMessage(String.valueOf(to), SessionTypeEnum.P2P, text), false);
            try {
                Thread.sleep(5);  // the conversation list orders by message time
            } catch (InterruptedException ignored) {
            }
        });
    }

    private static void createTeamAs(int creator, String name, int member) {
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        as(creator, () -> NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Normal, "",
                Collections.singletonList(String.valueOf(member))));
    }

    private String call(String method, String path, String phone, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(backend.baseUrl() + path)
                .header("Authorization", backend.tokenFor(phone))
                .header("Accept", "application/x.bsuw.v1+json");
        // OkHttp refuses a body on GET and requires one on POST or PUT, so a bodiless non-GET
        // sends "{}".
        b.method(method, json == null ? (method.equals("GET") ? null : RequestBody.create(MediaType.parse("application/json"), "{}"))
                : RequestBody.create(MediaType.parse("application/json"), json));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            // Any non-2xx answer fails the test, with the method, path and status in the message.
            assertTrue(method + " " + path + " → " + r.code(), r.isSuccessful());
            return r.body().string();
        }
    }

    private void publish(String phone, String classId, String title) throws Exception {
        // The JSON is built by concatenation, so titles must not contain quotes or backslashes.
        call("POST", "api/post", phone, "{\"class_id\":\"" + classId + "\",\"title\":\"" + title
                + "\",\"body\":[{\"type\":\"text\",\"text\":\"" + title + " 的正文\"}]}");
    }

    private void publishBusiness(String phone, String title) throws Exception {
        call("POST", "api/post/bisynes", phone, "{\"title\":\"" + title + "\",\"body\":[{\"type\":\"text\",\"text\":\"" + title
                + "\"}],\"bisynes\":{\"name\":\"Bob\",\"phone\":\"" + phone + "\"}}");
    }

    /** Taps a tab and lets the pager finish its page change. */
    private static void tab(String idName) {
        Ui.click(idName);
        frames();
    }

    private static ViewPager pager() {
        return (ViewPager) Ui.view("vp_main");
    }

    /**
     * Only laid-out children are read, in screen order. Rows without tv_item_name, such as
     * headers, are skipped.
     */
    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(id("tv_item_name"));
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Scrolls to the end of the list, as a user does to load more, and waits for the page. */
    private static void loadMore(RecyclerView rv) {
        // This assumes at least one item. With an empty adapter the target position would be -1.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        Ui.settle();
    }
}
