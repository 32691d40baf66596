package com.quanonor.bsuw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.time.Duration;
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

    private static final String ALICE = "13900000001", BOB = "13900000002", CAROL = "13900000003";
    private Backend backend;
    private int alice, bob, carol;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        alice = backend.seedUser(ALICE, "abc12345", "Alice");
        bob = backend.seedUser(BOB, "abc12345", "Bob");
        carol = backend.seedUser(CAROL, "abc12345", "Carol");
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
        auth.login(new LoginInfo(String.valueOf(account), "t"));
        MsgService msg = NIMClient.getService(MsgService.class);
        msg.queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                for (RecentContact r : recents) {
                    msg.removeStickTopSession(r.getContactId(), r.getSessionType(), "");
                    msg.clearChattingHistory(r.getContactId(), r.getSessionType());
                    msg.deleteRecentContact(r);
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        auth.logout();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void tabsSwitchAndTheChatUnreadCountShowsOnTheMessagesTab() {
        sendAs(bob, alice, "在吗");
        sendAs(bob, alice, "明天开会");
        logIn(ALICE);

        assertEquals("2", Ui.text("tv_unread_number"));
        assertTrue(Ui.view("tv_unread_number").isShown());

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
        receive(bob, alice, "还有一件事");
        assertEquals("3", Ui.text("tv_unread_number"));
    }

    @Test
    public void theThreeFeedsListPostsFromTheBackendWithRefreshAndLoadMore() throws Exception {
        for (int i = 1; i <= 22; i++) {
            publish(BOB, "order", "快讯" + i);
        }
        publishBusiness(BOB, "寻找合作伙伴");
        logIn(ALICE);

        // 金流量: every post, the first page of 20, then the rest on load-more
        RecyclerView hot = (RecyclerView) shown("rv_hot_post");
        assertEquals(20, items(hot));
        loadMore(hot);
        assertEquals(23, items(hot));

        tab("rl_news");
        RecyclerView news = (RecyclerView) shown("rv_news_flash");
        assertEquals(20, items(news));
        assertNotNull(shownText("快讯22"));
        loadMore(news);
        assertEquals(22, items(news));

        publish(BOB, "order", "刚刚发布的快讯");
        pullToRefresh();
        assertEquals(20, items(news));
        assertNotNull(shownText("刚刚发布的快讯"));

        tab("rl_busin");
        RecyclerView business = (RecyclerView) shown("rv_business");
        assertEquals(1, items(business));
        assertNotNull(shownText("寻找合作伙伴"));
    }

    @Test
    public void anEmptyFeedShowsTheEmptyView() {
        logIn(ALICE);
        assertNotNull(shownText("您和您的好友还没有发布文章\n快去发布一条吧"));
        tab("rl_busin");
        assertNotNull(shownText("还没有商务信息\n快去发布一条吧"));
    }

    @Test
    public void theChatListPinsAndDeletesConversationsAndTheTeamListShowsTheTeams() {
        sendAs(bob, alice, "Bob 的消息");
        sendAs(carol, alice, "Carol 的消息");
        createTeamAs(bob, "项目组", alice);
        logIn(ALICE);
        tab("tv_tab_uw");

        RecyclerView chats = shown("rl_chat", RecyclerView.class);
        assertEquals(List.of("Carol", "Bob"), names(chats));

        click(row(chats, "Bob").findViewById(id("right_top")));
        assertEquals(List.of("Bob", "Carol"), names(chats));
        assertEquals("取消置顶", ((TextView) row(chats, "Bob").findViewById(id("right_top"))).getText().toString());
        assertTrue(NIMClient.getService(MsgService.class).isStickTopSession(String.valueOf(bob), SessionTypeEnum.P2P));

        click(row(chats, "Carol").findViewById(id("right_delete")));
        assertEquals(List.of("Bob"), names(chats));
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
        call("POST", "api/friends/" + bob, ALICE, null);
        logIn(ALICE);
        tab("tv_tab_friend");

        RecyclerView recommended = (RecyclerView) shown("rv_recommend_friends");
        assertNotNull(row(recommended, "Carol"));
        assertNull(rowOrNull(recommended, "Bob"));
        RecyclerView friends = (RecyclerView) shown("rv_friend_list");
        assertNotNull(row(friends, "Bob"));
    }

    @Test
    public void theMeTabShowsTheProfileAndItsShortcutsOpenTheirScreens() {
        backend.setLevel(ALICE, 1500);
        logIn(ALICE);
        tab("tv_tab_mine");

        assertEquals("Alice", ((TextView) shown("tv_name")).getText().toString());
        assertEquals("1500", ((TextView) shown("tv_token")).getText().toString());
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
        logIn(ALICE);
        Ui.back();
        backend.setLevel(ALICE, 888);
        CacheUtils.getInstance().saveCache("GetUserInfoTime", "2000年01月01日");

        Ui.start();  // the cached login goes straight to the main screen
        assertTrue(Ui.current() instanceof MainActivity);
        tab("tv_tab_mine");
        assertEquals("888", ((TextView) shown("tv_token")).getText().toString());
    }

    @Test
    public void thePublishPopupRefusesAUserBelowTheSettingsTokenLevel() {
        backend.setLevel(ALICE, 50);
        logIn(ALICE);
        click(shown("rl_publish"));
        click(shown("ll_publish_news"));
        assertEquals("Token值达到100分才能发送公链", Ui.toast());
    }

    @Test
    public void thePublishPopupOpensThePublishScreens() {
        logIn(ALICE);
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
        logIn(ALICE);
        backend.expireTokens(ALICE);
        pullToRefresh();
        assertTrue(Ui.current() instanceof LoginActivity);
        assertNull(CacheUtils.getInstance().loadCache("userToken"));
    }

    @Test
    public void likingAndDeletingInAPostsDetailUpdateTheFeedItCameFrom() throws Exception {
        publish(BOB, "order", "Bob 的快讯");
        publish(ALICE, "order", "Alice 的快讯");
        logIn(ALICE);
        RecyclerView hot = shown("rv_hot_post", RecyclerView.class);

        click(row(hot, "Bob 的快讯"));
        assertEquals("ArticleDetailsActivity", Ui.current().getClass().getSimpleName());
        click(shown("ll_like"));
        Ui.back();
        assertEquals("1", ((TextView) row(hot, "Bob 的快讯").findViewById(id("tv_zan_num"))).getText().toString());

        click(row(hot, "Alice 的快讯"));
        click(shown("rl_share"));      // the "more" pop-up of one's own post
        click(shown("rl_delete"));
        Ui.click("sure");
        assertTrue(Ui.current() instanceof MainActivity);
        assertNull(rowOrNull(hot, "Alice 的快讯"));
        assertEquals(1, items(hot));
    }

    @Test
    public void publishingABusinessPostRefreshesTheFeedOnScreen() {
        logIn(ALICE);
        tab("rl_busin");
        assertEquals(0, items(shown("rv_business", RecyclerView.class)));
        click(shown("rl_publish"));
        click(shown("ll_publish_business"));
        Ui.type("et_title", "寻找供应商");
        Ui.type("et_input", "长期采购办公用品");
        Ui.type("et_time", "2024-06-01");
        click(shown("tv_time_frame"));
        clickText("确定");
        click(shown("tv_location"));
        clickText("确定");
        Ui.type("et_name", "Alice");
        Ui.type("et_phone", ALICE);
        click(shown("rl_publish"));

        assertTrue(Ui.current() instanceof MainActivity);
        assertEquals(1, items(shown("rv_business", RecyclerView.class)));
        assertNotNull(shownText("寻找供应商"));
    }

    // ------------------------------------------------------------------ helpers

    private void logIn(String phone) {
        Ui.start();
        if (Ui.current() instanceof MainActivity) {
            return;
        }
        try {
            Ui.click("sure");
        } catch (AssertionError noPrivacyDialog) {
            // already accepted
        }
        Ui.type("ed_login_phone", phone);
        Ui.type("ed_login_password", "abc12345");
        Ui.click("iv_choice");
        Ui.click("btn_login_login");
        assertTrue(Ui.screen(), Ui.current() instanceof MainActivity);
    }

    private static void sendAs(int from, int to, String text) {
        AuthService auth = NIMClient.getService(AuthService.class);
        String previous = NIMClient.account();
        auth.login(new LoginInfo(String.valueOf(from), "t"));
        NIMClient.getService(MsgService.class).sendMessage(
                MessageBuilder.createTextMessage(String.valueOf(to), SessionTypeEnum.P2P, text), false);
        try {
            Thread.sleep(5);  // the conversation list orders by message time
        } catch (InterruptedException ignored) {
        }
        if (previous != null) {
            auth.login(new LoginInfo(previous, "t"));
        } else {
            auth.logout();
        }
    }

    /** Another account sends while the signed-in user is on the main screen. */
    private static void receive(int from, int to, String text) {
        sendAs(from, to, text);
        Ui.settle();
    }

    private static void createTeamAs(int creator, String name, int member) {
        AuthService auth = NIMClient.getService(AuthService.class);
        auth.login(new LoginInfo(String.valueOf(creator), "t"));
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name);
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Normal, "",
                Collections.singletonList(String.valueOf(member)));
        auth.logout();
    }

    private String call(String method, String path, String phone, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(backend.baseUrl() + path)
                .header("Authorization", backend.tokenFor(phone))
                .header("Accept", "application/x.bsuw.v1+json");
        b.method(method, json == null ? (method.equals("GET") ? null : RequestBody.create(MediaType.parse("application/json"), "{}"))
                : RequestBody.create(MediaType.parse("application/json"), json));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            assertTrue(method + " " + path + " → " + r.code(), r.isSuccessful());
            return r.body().string();
        }
    }

    private void publish(String phone, String classId, String title) throws Exception {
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

    /** A second of frames: the clock advances and the screen is drawn, which runs the pagers' page-change scroll. */
    private static void frames() {
        Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            for (View root : roots()) {
                root.draw(new Canvas(frame));
            }
        }
        Ui.settle();
    }

    private static ViewPager pager() {
        return (ViewPager) Ui.view("vp_main");
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.quanonor.bsuw");
    }

    /** Every window's root: the activity, dialogs and pop-ups, the newest last. */
    private static List<View> roots() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(MainScreenTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
    }

    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** The view with this id that the user sees (several tabs use the same ids). */
    private static View shown(String idName) {
        return shown(idName, View.class);
    }

    private static <T extends View> T shown(String idName, Class<T> type) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), v -> v.getId() == id(idName) && type.isInstance(v) && onScreen(v));
            if (found != null) {
                return type.cast(found);
            }
        }
        throw new AssertionError("no " + idName + " on screen\n" + Ui.screen());
    }

    private static TextView shownText(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            View found = find(root, v -> v instanceof TextView && onScreen(v) && ((TextView) v).getText().toString().equals(text));
            if (found != null) {
                return (TextView) found;
            }
        }
        return null;
    }

    private static View find(View v, java.util.function.Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickText(String text) {
        TextView v = shownText(text);
        assertNotNull("no " + text + " on screen\n" + Ui.screen(), v);
        click(v);
    }

    private static void click(View v) {
        assertTrue(v.performClick());
        Ui.settle();
    }

    /** The list's data rows (BRVAH also counts its header, empty and load-more rows). */
    private static int items(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /** The list row showing this text, scrolled into view as a user would. */
    private static View rowOrNull(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            Ui.settle();
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder != null && find(holder.itemView, v -> v instanceof TextView
                    && ((TextView) v).getText().toString().equals(text)) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static View row(RecyclerView rv, String text) {
        View row = rowOrNull(rv, text);
        assertNotNull("no row " + text + "\n" + Ui.screen(), row);
        return row;
    }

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
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        Ui.settle();
    }

    /**
     * The pull-down gesture on the feed on screen (from its top, where the gesture starts a refresh):
     * what SwipeRefreshLayout reports when the user releases it.
     */
    private static void pullToRefresh() {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) shown("swipe_refresh");
        ((RecyclerView) find(swipe, v -> v instanceof RecyclerView)).scrollToPosition(0);
        Ui.settle();
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Ui.settle();
    }
}
