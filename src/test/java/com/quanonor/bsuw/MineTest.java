package com.quanonor.bsuw;

import static com.quanonor.bsuw.Ui.allow;
import static com.quanonor.bsuw.Ui.click;
import static com.quanonor.bsuw.Ui.find;
import static com.quanonor.bsuw.Ui.frames;
import static com.quanonor.bsuw.Ui.id;
import static com.quanonor.bsuw.Ui.items;
import static com.quanonor.bsuw.Ui.logIn;
import static com.quanonor.bsuw.Ui.pick;
import static com.quanonor.bsuw.Ui.row;
import static com.quanonor.bsuw.Ui.shown;
import static com.quanonor.bsuw.Ui.shownText;
import static com.quanonor.bsuw.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanonor.bsuw.V3home.activity.BillDetailsActivity;
import com.quanonor.bsuw.V3home.activity.CollectUWDetailsActivity;
import com.quanonor.bsuw.V3home.activity.PersonInfoActivity;
import com.quanonor.bsuw.V3home.activity.WithdrawActivity;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.home.view.ShowBigImageActivity;
import com.quanonor.bsuw.login.view.LoginActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;
import backend.MineRoutes;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The "me" tab's screens: profile, info pages, collections, points and the wallet. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private static final String ALICE = "13900000011", BOB = "13900000012";
    private Backend backend;
    private int bob;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        backend.seedUser(ALICE, "abc12345", "Alice");
        bob = backend.seedUser(BOB, "abc12345", "Bob");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void editTheProfileAndTheMeTabShowsIt() throws Exception {
        openMe("ll_compile");
        assertTrue(Ui.current() instanceof PersonInfoActivity);

        Ui.click("rl_name");
        Ui.type("et_amend", "爱丽丝");
        Ui.click("btn_sure");
        assertEquals("修改成功", Ui.toast());
        assertEquals("爱丽丝", Ui.text("tv_user_name"));

        Ui.click("rl_sex");
        Ui.recreate();                    // the phone turns with the choice open: it comes back with its items
        assertNotNull(shownText("女"));
        Ui.pressBack();
        Ui.click("rl_sex");
        tap("女");
        assertEquals("女", Ui.text("tv_user_sex"));

        Ui.click("rl_desc");
        Ui.type("et_amend", "做跨境贸易");
        Ui.click("btn_sure");
        assertEquals("做跨境贸易", Ui.text("tv_user_desc"));

        Ui.click("rl_industry");
        for (String list : new String[]{"rv_position_one", "rv_position_two", "rv_position_three"}) {
            click(((RecyclerView) Ui.view(list)).getChildAt(0));
        }
        String industry = ((TextView) ((RecyclerView) Ui.view("rv_position_three")).getChildAt(0).findViewById(id("tv_industry"))).getText().toString();
        Ui.click("tv_complete");
        assertEquals(industry, Ui.text("tv_user_industry"));

        Ui.click("rl_location");
        tap("确定");
        String city = Ui.text("tv_user_location");
        assertFalse(city, city.equals("未设置"));

        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        pick(photo());
        Ui.click("rl_head");
        assertTrue(me().get("avatar").getAsString().contains("/files/"));

        Ui.back();
        assertTrue(Ui.current() instanceof MainActivity);
        assertEquals("爱丽丝", ((TextView) shown("tv_name")).getText().toString());
        assertEquals("做跨境贸易", ((TextView) shown("tv_describe")).getText().toString());
        assertEquals(industry, ((TextView) shown("tv_industry")).getText().toString());
        assertEquals(city, ((TextView) shown("tv_location")).getText().toString());
        assertEquals("woman", me().get("sex").getAsString());
    }

    @Test
    public void tokenExplanationAdPageBusinessTalkAndBusinessLinks() throws Exception {
        openMe("ll_token");
        Ui.recreate();
        assertEquals("100", Ui.text("tv_token"));
        tab("rl_above_2000");
        assertEquals(2, ((ViewPager) Ui.view("vp_token")).getCurrentItem());
        assertNotNull(shownText("2000 < Token分值"));
        Ui.back();

        entry("iv_adv");
        assertEquals("购买金流量广告", Ui.text("tv_title"));
        Ui.back();

        entry("rl_mine_talk");
        Ui.click("ll_commit");
        assertEquals("请输入内容", Ui.toast());
        Ui.type("et_feed_content", "想投放广告，电话13900000011");
        Ui.click("ll_commit");
        assertEquals("发送成功", Ui.toast());
        assertTrue(Ui.current() instanceof MainActivity);

        entry("rl_mine_male_chain");
        RecyclerView links = (RecyclerView) Ui.view("rv_biz");
        assertEquals(2, items(links));
        click(row(links, "商链导航"));
        assertTrue(Ui.current() instanceof ReadAssetsTxtActivity);
        assertEquals(backend.baseUrl() + "share/page/link-1", Ui.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void collectedPostsAndChatItemsOpenAndGo() throws Exception {
        String news = post(BOB, "api/post", "{\"class_id\":\"order\",\"title\":\"快讯A\",\"body\":[{\"type\":\"text\",\"text\":\"正文\"}]}");
        String biz = post(BOB, "api/post/bisynes", "{\"title\":\"商务B\",\"body\":[{\"type\":\"text\",\"text\":\"合作\"}],\"bisynes\":{\"name\":\"Bob\",\"phone\":\"" + BOB + "\"}}");
        call("POST", "api/favorites/" + news, ALICE, null);
        call("POST", "api/favorites/" + biz, ALICE, null);
        collectIm("text", "明天十点开会", null);
        collectIm("img", null, new File(photo()));

        openMe("ll_my_collect");
        Ui.recreate();                    // the pages come back, and the delete mode below acts on the shown one
        RecyclerView articles = (RecyclerView) shown("rv_collect_article");
        click(row(articles, "快讯A"));
        assertEquals("ArticleDetailsActivity", Ui.current().getClass().getSimpleName());
        Ui.back();

        Ui.click("rl_delete");
        click(row(articles, "快讯A").findViewById(id("ll_delete")));
        Ui.click("sure");
        assertEquals(0, items(articles));
        assertEquals(404, code("GET", "api/favorites?class_id=order", ALICE));
        Ui.click("tv_complete");

        tab("rl_busin");
        assertNotNull(row((RecyclerView) shown("rv_collect_article"), "商务B"));

        tab("rl_img");
        RecyclerView images = (RecyclerView) shown("rv_collect_uw");
        click(images.getChildAt(0));
        assertTrue(Ui.current() instanceof ShowBigImageActivity);
        assertTrue(Ui.current().getIntent().getStringExtra("icon").contains("/files/"));
        Ui.back();

        tab("rl_text");
        RecyclerView texts = (RecyclerView) shown("rv_collect_uw");
        click(row(texts, "明天十点开会"));
        assertTrue(Ui.current() instanceof CollectUWDetailsActivity);
        assertEquals("明天十点开会", Ui.text("tv_content"));
        assertEquals("Bob", Ui.text("tv_collect_name"));
        Ui.back();
        Ui.click("rl_delete");
        click(row(texts, "明天十点开会").findViewById(id("ll_delete")));
        Ui.click("sure");
        assertEquals(404, code("GET", "api/favorites/im?type=text", ALICE));
        assertEquals(200, code("GET", "api/favorites/im?type=img", ALICE));
    }

    @Test
    public void signInDoATaskDrawThePointsBillAndExchangeForBalance() throws Exception {
        openMe("rl_mine_jifen");
        assertEquals("0", Ui.text("tv_integrate"));
        Ui.click("fl_signIn");
        assertEquals("已签到", Ui.text("tv_signIn"));
        assertEquals("5", Ui.text("tv_integrate"));

        // a daily task: take it, go and do it (follow someone), come back and claim the reward
        RecyclerView daily = (RecyclerView) Ui.view("rv_daily_task");
        click(row(daily, "关注一位用户").findViewById(id("tv_complete")));
        TextView go = row(daily, "关注一位用户").findViewById(id("tv_complete"));
        assertEquals("去完成", go.getText().toString());
        click(go);
        assertEquals(bob, Ui.current().getIntent().getIntExtra("user_id", 0));
        Ui.click("rl_focus");
        Ui.back();
        TextView claim = row(daily, "关注一位用户").findViewById(id("tv_complete"));
        assertEquals("领取奖励", claim.getText().toString());
        click(claim);
        assertEquals("10", Ui.text("tv_integrate"));
        assertEquals(10, points());

        // the lottery costs points and pays out one of the seeded prizes
        MineRoutes.grantPoints(backend, ALICE, 20);
        Ui.click("tv_lottery");
        Ui.click("fl_lottery");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Ui.settle();
        String prize = Ui.toast();
        int won = prize.endsWith("积分") ? Integer.parseInt(prize.replace("积分", "")) : 0;
        assertTrue(prize, won > 0 || prize.equals("谢谢参与"));
        assertEquals(10 + 20 - 20 + won, points());
        Ui.back();

        // the points bill, then points into balance
        MineRoutes.grantPoints(backend, ALICE, 100);
        int before = points();
        Ui.back();
        entry("rl_mine_jifen");
        Ui.click("tv_exchange");
        Ui.recreate();
        assertEquals(String.valueOf(before), Ui.text("tv_integrate"));
        RecyclerView bill = (RecyclerView) shown("rv_integrate");
        assertNotNull(row(bill, "签到"));
        assertNotNull(row(bill, "+5积分"));
        Ui.click("tv_exchange");
        tap("1元");
        Ui.click("fl_exchange");
        assertEquals("兑换成功", Ui.toast());
        assertEquals(before - 100, points());
        assertEquals("1.00", money().get("amount").getAsString());
    }

    @Test
    public void aLongTermTaskIsTakenAndShowsInProgress() throws Exception {
        openMe("rl_mine_jifen");
        RecyclerView longTasks = (RecyclerView) Ui.view("rv_long_task");
        click(row(longTasks, "写三篇日记").findViewById(id("tv_complete")));
        assertEquals("进行中", ((TextView) row(longTasks, "写三篇日记").findViewById(id("tv_complete"))).getText().toString());
        assertTrue(call("GET", "api/stages/long", ALICE, null).contains("\"get\":true"));
    }

    @Test
    public void walletBillsAndWithdrawAfterBindingWechat() throws Exception {
        MineRoutes.grantPoints(backend, ALICE, 1000);
        call("GET", "api/point/to_money/1000", ALICE, null);

        openMe("ll_my_wallet");
        assertEquals("10.00", Ui.text("tv_money"));
        RecyclerView recent = (RecyclerView) Ui.view("rv_bill");
        click(row(recent, "积分兑换"));
        assertTrue(Ui.current() instanceof BillDetailsActivity);
        assertEquals("￥10.00", Ui.text("tv_number"));
        assertEquals("收入", Ui.text("tv_type"));
        Ui.back();

        Ui.click("tv_sure");
        assertTrue(Ui.current() instanceof WithdrawActivity);
        assertEquals("未绑定", Ui.text("tv_bind_wechat"));
        Ui.click("iv_choice_wechat");
        Ui.click("tv_all_tx");
        Ui.click("tv_tx");
        assertNotNull(shownText("您还未绑定微信\n是否绑定？"));
        Ui.click("sure");   // WeChat is not installed here: the request goes nowhere
        assertFalse(wechatBound());

        // WeChat answers through the SDK's channel, which starts the app's callback screen: a code for the user's WeChat account
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = MineRoutes.wechatAuthorize("openid-alice");
        auth.state = "get_openId";
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        answer.bundle = new Bundle();
        auth.toBundle(answer.bundle);
        answer.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), answer));
        Ui.settle();
        assertTrue(Ui.current() instanceof WithdrawActivity);
        waitForToast("绑定成功");
        assertTrue(wechatBound());

        Ui.click("tv_tx");
        assertEquals("¥10.00", Ui.text("amount"));
        Ui.click("sure");
        assertEquals("提现成功", Ui.toast());
        assertEquals("0.00", Ui.text("tv_yue"));
        assertEquals("0.00", money().get("amount").getAsString());

        Ui.back();
        Ui.click("tv_more_bill");
        Ui.recreate();
        assertNotNull(row((RecyclerView) shown("rv_bill"), "积分兑换"));
        tab("rl_out");
        RecyclerView out = (RecyclerView) shown("rv_bill");
        assertNotNull(row(out, "提现"));
        assertNotNull(row(out, "-￥10.00"));
        click(row(out, "提现"));
        assertEquals("支出", Ui.text("tv_type"));
        assertEquals("提现到微信", Ui.text("tv_remake"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void anEmptyNameIsRefusedAndAnExpiredLoginGoesBackToTheLoginScreen() throws Exception {
        openMe("ll_compile");
        Ui.click("rl_name");
        Ui.type("et_amend", "");
        Ui.click("btn_sure");
        assertEquals("昵称不能为空", Ui.toast());
        assertEquals("Alice", Ui.text("tv_user_name"));
        assertEquals("Alice", me().get("username").getAsString());

        backend.expireTokens(ALICE);
        Ui.click("rl_sex");
        tap("男");
        assertTrue(Ui.current() instanceof LoginActivity);
    }

    @Test
    public void signingInIsOncePerDayAndTokenRewardsOpenWithTheTokenValue() throws Exception {
        backend.setLevel(ALICE, 500);
        openMe("rl_mine_jifen");
        Ui.click("fl_signIn");
        Ui.back();
        entry("rl_mine_jifen");
        assertEquals("已签到", Ui.text("tv_signIn"));
        assertFalse(Ui.view("fl_signIn").isEnabled());
        assertEquals(422, code("POST", "api/sign", ALICE));

        assertEquals("领取", Ui.text("tv_token_reach1"));
        assertEquals("领取", Ui.text("tv_token_reach2"));
        assertEquals("未达成", Ui.text("tv_token_reach3"));
        Ui.click("tv_token_reach2");
        assertEquals("已达成", Ui.text("tv_token_reach2"));
        assertEquals(5 + 100, points());
        assertEquals("105", Ui.text("tv_integrate"));
    }

    @Test
    public void theLotteryNeedsPointsAndDrawsLeftAndAnExchangeNeedsAChoiceOncePerDay() throws Exception {
        openMe("rl_mine_jifen");
        Ui.click("tv_lottery");
        Ui.click("fl_lottery");
        assertEquals("积分不足", Ui.toast());
        assertEquals(0, points());

        MineRoutes.grantPoints(backend, ALICE, 1000);
        Ui.back();
        Ui.click("tv_lottery");
        for (int i = 0; i < 3; i++) {
            Ui.click("fl_lottery");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Ui.settle();
        }
        Ui.click("fl_lottery");
        assertEquals("您剩余的抽奖次数不足", Ui.toast());
        Ui.back();

        Ui.click("tv_exchange");
        Ui.click("tv_exchange");
        Ui.click("fl_exchange");
        assertEquals("请选择兑换金额", Ui.toast());
        tap("0.5元");
        Ui.click("fl_exchange");
        assertEquals("兑换成功", Ui.toast());
        tap("1元");
        Ui.click("fl_exchange");
        assertEquals("今天的兑换次数已用完", Ui.toast());
        assertEquals("0.50", money().get("amount").getAsString());
    }

    @Test
    public void withdrawIsRefusedBelowTheMinimumAboveTheBalanceAndWithoutAlipay() throws Exception {
        MineRoutes.grantPoints(backend, ALICE, 1000);
        call("GET", "api/point/to_money/1000", ALICE, null);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openMe("ll_my_wallet");
        Ui.click("tv_sure");

        Ui.type("et_tx", "5");
        Ui.click("tv_tx");
        assertEquals("最小提现金额为10元", Ui.toast());
        Ui.type("et_tx", "20");
        Ui.click("tv_tx");
        assertEquals("您的余额不足", Ui.toast());
        Ui.type("et_tx", "10");
        Ui.click("tv_tx");
        assertEquals("请选择提现方式", Ui.toast());

        Ui.click("iv_choice_ali");
        Ui.click("tv_tx");
        assertNotNull(shownText("您还未绑定支付宝\n是否绑定？"));
        Ui.click("sure");
        assertEquals("请安装支付宝", Ui.toast());
        assertEquals("10.00", money().get("amount").getAsString());
        assertEquals(422, code("PUT", "api/withdraw?amount=10&type=alipay", ALICE));
        Ui.back();   // leaves the screen, which would otherwise still hear WeChat's answer in a later test
    }

    // ------------------------------------------------------------------ helpers

    private void openMe(String entry) {
        logIn(ALICE, "abc12345");
        Ui.click("tv_tab_mine");
        entry(entry);
    }

    /** A tap that moves a pager: its page slides in over the next second. */
    private static void tab(String idName) {
        Ui.click(idName);
        frames();
    }

    /** An entry of the me tab, scrolled into view as a user would. */
    private static void entry(String idName) {
        View v = find(Ui.current().getWindow().getDecorView(), x -> x.getId() == id(idName) && x.isShown());
        assertNotNull("no " + idName + "\n" + Ui.screen(), v);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Ui.settle();
        click(v);
    }

    private static String photo() throws Exception {
        File f = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private Response send(String method, String path, String phone, RequestBody body) throws Exception {
        Request.Builder b = new Request.Builder().url(backend.baseUrl() + path)
                .header("Authorization", backend.tokenFor(phone)).header("Accept", "application/x.bsuw.v1+json");
        b.method(method, body == null && !method.equals("GET") ? RequestBody.create(MediaType.parse("application/json"), "{}") : body);
        return new OkHttpClient().newCall(b.build()).execute();
    }

    private String call(String method, String path, String phone, String json) throws Exception {
        try (Response r = send(method, path, phone, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json))) {
            assertTrue(method + " " + path + " → " + r.code(), r.isSuccessful());
            return r.body().string();
        }
    }

    private int code(String method, String path, String phone) throws Exception {
        try (Response r = send(method, path, phone, null)) {
            return r.code();
        }
    }

    /** Publishes and returns the new post's id. */
    private String post(String phone, String path, String json) throws Exception {
        try (Response r = send("POST", path, phone, RequestBody.create(MediaType.parse("application/json"), json))) {
            assertEquals(201, r.code());
            String location = r.header("Location");
            return location.substring(location.lastIndexOf('/') + 1);
        }
    }

    /** What the chat screen's "collect" does with a message Bob sent to Alice. */
    private void collectIm(String type, String text, File image) throws Exception {
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type).addFormDataPart("from_user_id", String.valueOf(bob));
        if (text != null) {
            b.addFormDataPart("body", text);
        } else {
            b.addFormDataPart("file", image.getName(), RequestBody.create(MediaType.parse("image/png"), image));
        }
        try (Response r = send("POST", "api/favorites/im", ALICE, b.build())) {
            assertEquals(201, r.code());
        }
    }

    private JsonObject me() throws Exception {
        String body = call("GET", "api/login/netease", ALICE, null);
        int id = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("user_id").getAsInt();
        return JsonParser.parseString(call("GET", "api/users/" + id, ALICE, null)).getAsJsonObject().getAsJsonObject("data");
    }

    private int points() throws Exception {
        return JsonParser.parseString(call("GET", "api/point", ALICE, null)).getAsJsonObject().getAsJsonObject("data").get("point").getAsInt();
    }

    private JsonObject money() throws Exception {
        return JsonParser.parseString(call("GET", "api/money/show", ALICE, null)).getAsJsonObject().getAsJsonObject("data");
    }

    private boolean wechatBound() throws Exception {
        return money().get("wx_id").getAsBoolean();
    }

    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.equals(Ui.toast()); i++) {
            Thread.sleep(20);
            Ui.settle();
        }
        assertEquals(text, Ui.toast());
    }

}
