package com.quanonor.bsuw;

import static com.quanonor.bsuw.Ui.allow;
import static com.quanonor.bsuw.Ui.as;
import static com.quanonor.bsuw.Ui.logIn;
import static com.quanonor.bsuw.Ui.share;
import static com.quanonor.bsuw.Ui.click;
import static com.quanonor.bsuw.Ui.row;
import static com.quanonor.bsuw.Ui.shown;
import static com.quanonor.bsuw.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.quanonor.bsuw.home.im.snapchatcustom.ShareUrlAttachment;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.ShareActivity;
import com.quanonor.bsuw.home.view.ShareChoiceActivity;
import com.quanonor.bsuw.home.view.ShareChoiceFriendActivity;
import com.quanonor.bsuw.util.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sharing: a post to the feed and to a friend, and a link shared into the app from another app. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String ALICE = "13900000081", BOB = "13900000082", PASSWORD = "abc12345";
    private static final String LINK = "好文章：Shopify 开店的十个技巧 https://news.example.org/a/42";
    private Backend backend;
    private int alice, bob;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        alice = backend.seedUser(ALICE, PASSWORD, "Alice");
        bob = backend.seedUser(BOB, PASSWORD, "Bob");
    }

    // ------------------------------------------------------------------ jobs

    /** Share a post from its details to my 动态, and to a friend in chat. */
    @Test
    public void shareAPostToTheFeedAndToAFriend() throws Exception {
        befriend();
        call("POST", "api/post", BOB, "{\"class_id\":\"order\",\"title\":\"Bob 的快讯\",\"body\":[{\"type\":\"text\",\"text\":\"正文\"}]}");
        logIn(ALICE, PASSWORD);
        click(row(shown("rv_hot_post"), "Bob 的快讯"));
        openShareDialog();
        click(shown("ll_share_dynamic"));
        assertTrue(Ui.current() instanceof ShareActivity);
        assertEquals("分享到:我的分享", Ui.text("tv_where"));
        Ui.click("rl_publish_choice_blacklist");   // hidden from Bob
        tap("Bob");
        Ui.click("tv_contact_sure");
        Ui.click("tv_share");
        assertEquals("发布成功", Ui.toast());
        String mine = call("GET", "api/users/" + alice + "/post", ALICE, null);
        assertTrue(mine, mine.contains("Bob 的快讯") && mine.contains("moment_share"));
        assertEquals(404, code("api/users/" + alice + "/post", BOB));   // Bob is shown none of Alice's posts

        openShareDialog();
        click(shown("ll_share_friend"));
        assertTrue(Ui.current() instanceof ShareChoiceFriendActivity);
        click(row(shown("rv_friend"), "Bob"));
        Ui.click("sure");
        assertEquals("分享成功", Ui.toast());
        assertEquals("ArticleDetailsActivity", Ui.current().getClass().getSimpleName());
        IMMessage got = lastMessageOf(bob, alice);
        assertEquals("Bob 的快讯", ((ShareUrlAttachment) got.getAttachment()).getName());
    }

    /** A link shared from another app's share sheet: posted as 动态, as 快讯, and sent to a friend. */
    @Test
    public void aLinkSharedFromAnotherAppIsPostedAndSentToAFriend() throws Exception {
        befriend();
        logIn(ALICE, PASSWORD);
        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        share(LINK);
        assertEquals("好文章：Shopify 开店的十个技巧 ", Ui.text("tv_share_title"));
        Ui.click("rl_publish");          // 动态 is chosen at first
        assertEquals("发布成功", Ui.toast());
        assertTrue(Ui.current() instanceof MainActivity);
        String mine = call("GET", "api/users/" + alice + "/post", ALICE, null);
        assertTrue(mine, mine.contains("\"title\":\"好文章：Shopify 开店的十个技巧\"") && mine.contains("moment_share"));

        share(LINK);
        Ui.click("share_kuaixun");
        Ui.click("rl_publish");
        assertEquals("发布成功", Ui.toast());
        assertTrue(call("GET", "api/post/order", ALICE, null).contains("\"title\":\"好文章：Shopify 开店的十个技巧\""));

        share(LINK);
        Ui.click("share_friend");
        assertTrue(Ui.current() instanceof ShareChoiceFriendActivity);
        click(row(shown("rv_friend"), "Bob"));
        Ui.click("sure");
        assertEquals("分享成功", Ui.toast());
        ShareUrlAttachment got = (ShareUrlAttachment) lastMessageOf(bob, alice).getAttachment();
        assertEquals("好文章：Shopify 开店的十个技巧", got.getName());
        assertEquals("https://news.example.org/a/42", got.getUrl());
    }

    /** A link sent into a block: each block's row shows that block, and the link goes to the one tapped. */
    @Test
    public void aTextWithoutALinkIsSharedWithItsWordsAsTheTitle() throws Exception {
        logIn(ALICE, PASSWORD);
        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share("只有文字没有链接");
        assertEquals("只有文字没有链接", Ui.text("tv_share_title"));
    }

    @Test
    public void aLinkSharedIntoABlockGoesToTheBlockTapped() throws Exception {
        NIMClient.reset();
        as(alice, () -> {
            for (String block : new String[]{"午餐群", "高尔夫群"}) {
                NIMClient.getService(TeamService.class).createTeam(Collections.singletonMap(TeamFieldEnum.Name, block),
                        TeamTypeEnum.Advanced, "", Collections.singletonList(String.valueOf(bob)));
            }
        });
        logIn(ALICE, PASSWORD);
        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share(LINK);
        Ui.click("share_friend");
        assertNotNull(row(shown("rv_team"), "高尔夫群"));
        click(row(shown("rv_team"), "午餐群"));
        Ui.click("sure");
        assertEquals("分享成功", Ui.toast());
        Team lunch = NIMClient.getService(TeamService.class).queryTeamListBlock().get(0);
        AtomicReference<List<IMMessage>> sent = new AtomicReference<>();
        NIMClient.getService(MsgService.class).queryMessageListEx(MessageBuilder.createEmptyMessage(lunch.getId(), SessionTypeEnum.Team,
                System.currentTimeMillis() + 1), QueryDirectionEnum.QUERY_OLD, 1, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                sent.set(result);
            }
        });
        Ui.settle();
        assertEquals("午餐群", lunch.getName());
        assertEquals("https://news.example.org/a/42", ((ShareUrlAttachment) sent.get().get(0).getAttachment()).getUrl());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void oneNewsFlashADayPerDeviceOnTheAppAndOnTheServer() throws Exception {
        logIn(ALICE, PASSWORD);
        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        share(LINK);
        Ui.click("share_kuaixun");
        Ui.click("rl_publish");
        assertEquals("发布成功", Ui.toast());

        share(LINK);
        Ui.click("share_kuaixun");
        Ui.click("rl_publish");
        assertEquals("一个设备一天只允许发布一次快讯", Ui.toast());
        assertTrue(Ui.current() instanceof ShareChoiceActivity);

        // the app's data cleared: the server still knows the device
        CacheUtils.getInstance().removeCache("MCPubTime");
        Ui.back();
        share(LINK);
        Ui.click("share_kuaixun");
        Ui.click("rl_publish");
        assertEquals("每台设备每天只能分享一条快讯", Ui.toast());
        assertTrue(Ui.current() instanceof ShareChoiceActivity);
    }

    @Test
    public void theShareTargetAsksForFileAccessFirstAndWeChatMissingIsSaid() throws Exception {
        call("POST", "api/post", BOB, "{\"class_id\":\"order\",\"title\":\"Bob 的快讯\",\"body\":[{\"type\":\"text\",\"text\":\"正文\"}]}");
        logIn(ALICE, PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);   // not allowed yet, as on a new phone
        Ui.launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, LINK).setClass(app, ShareChoiceActivity.class));
        // without all-files access the screen sends the user to the settings first
        assertEquals("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION", Ui.outside.getAction());
        try {
            Ui.click("rl_publish");
            throw new IllegalStateException("published without file access");
        } catch (AssertionError expected) {
            // the buttons wait for the access
        }
        Ui.back();

        click(row(shown("rv_hot_post"), "Bob 的快讯"));
        openShareDialog();
        click(shown("ll_share_wechat"));
        assertEquals("请安装微信", Ui.toast());
    }

    // ------------------------------------------------------------------ helpers

    /** The details' "more" pop-up → share. */
    private static void openShareDialog() {
        click(shown("rl_share"));
        click(shown("rl_share"));
    }

    /** Friends on both sides: the backend's list and NIM's. */
    private void befriend() throws Exception {
        call("POST", "api/friends/" + bob, ALICE, null);
        as(alice, () -> NIMClient.getService(FriendService.class).addFriend(new AddFriendData(String.valueOf(bob), VerifyType.DIRECT_ADD, "")));
    }

    /** The newest message in account's chat with other, as account's own device shows it. */
    private static IMMessage lastMessageOf(int account, int other) {
        AuthService auth = NIMClient.getService(AuthService.class);
        String previous = NIMClient.account();
        auth.login(new LoginInfo(String.valueOf(account), "t"));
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
        auth.login(new LoginInfo(previous, "t"));
        List<IMMessage> messages = out.get();
        assertTrue(String.valueOf(messages), messages != null && !messages.isEmpty());
        return messages.get(messages.size() - 1);
    }

    private int code(String path, String phone) throws Exception {
        try (Response r = send("GET", path, phone, null)) {
            return r.code();
        }
    }

    private String call(String method, String path, String phone, String json) throws Exception {
        try (Response r = send(method, path, phone, json)) {
            assertTrue(method + " " + path + " → " + r.code(), r.isSuccessful());
            return r.body().string();
        }
    }

    private Response send(String method, String path, String phone, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(backend.baseUrl() + path)
                .header("Authorization", backend.tokenFor(phone)).header("Accept", "application/x.bsuw.v1+json");
        b.method(method, json == null && !method.equals("GET") ? RequestBody.create(MediaType.parse("application/json"), "{}")
                : json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        return new OkHttpClient().newCall(b.build()).execute();
    }
}
