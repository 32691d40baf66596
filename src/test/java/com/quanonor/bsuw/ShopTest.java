package com.quanonor.bsuw;

import static com.quanonor.bsuw.Ui.allow;
import static com.quanonor.bsuw.Ui.click;
import static com.quanonor.bsuw.Ui.find;
import static com.quanonor.bsuw.Ui.id;
import static com.quanonor.bsuw.Ui.logIn;
import static com.quanonor.bsuw.Ui.pick;
import static com.quanonor.bsuw.Ui.row;
import static com.quanonor.bsuw.Ui.rowOrNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quanonor.bsuw.home.model.ShareDataBean;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.NewShopDetailsActivity;
import com.quanonor.bsuw.login.view.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Shops, coupons and VIP cards: the merchant screens reached from the card bag, the coupon centre and a shop's page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Shop "101" and its data (老街川菜馆, menu, coupons) come from the backend's seed, not from these
     * users.
     */
    private static final String ALICE = "13900000011", BOB = "13900000012", CAROL = "13900000013", PW = "abc12345";
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        // Fresh state per test: no cards, coupons, likes or comments carried over.
        backend.reset();
        backend.seedUser(ALICE, PW, "Alice");
        backend.seedUser(BOB, PW, "Bob");
        backend.seedUser(CAROL, PW, "Carol");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void claimAShopsVipCardSeeItInTheCardBagAndRedeemItsPointsForACoupon() throws Exception {
        logIn(ALICE, PW);
        scanShop("101");
        assertEquals("NewShopDetailsActivity", Ui.current().getClass().getSimpleName());
        Ui.click("iv_vip");
        assertEquals("老街川菜馆", Ui.text("shop_name"));
        fillVipForm("Alice", ALICE, true);
        Ui.click("btn_commit");
        assertEquals("领取成功", Ui.text("tv_hint"));
        Ui.click("btn_vip_card");                       // the dialog leads to the card bag
        assertEquals("VIPCardBagActivity", Ui.current().getClass().getSimpleName());

        RecyclerView cards = (RecyclerView) Ui.view("rv_vip_card");
        click(row(cards, "老街川菜馆"));
        assertEquals("VIPDetailsActivity", Ui.current().getClass().getSimpleName());
        assertEquals("100", Ui.text("tv_credit"));      // the shop gives 100 points with the card
        assertNotNull(row((RecyclerView) Ui.view("rv_list"), "开卡赠送"));

        Ui.click("tv_exchange");
        assertEquals("100", Ui.text("tv_jifen"));
        View coupon = row((RecyclerView) Ui.view("rv_jifen_quan"), "积分兑换10元券");
        // The coupon costs exactly the 100 opening points, so after redeeming it the balance is 0
        // and a second try is refused.
        assertEquals("100兑", text(coupon, "tv_buy"));
        click(coupon.findViewById(id("tv_buy")));
        assertEquals("兑换成功", Ui.toast());

        Ui.back();                                     // the detail reloads: the points are spent
        assertEquals("0", Ui.text("tv_credit"));
        assertNotNull(row((RecyclerView) Ui.view("rv_list"), "兑换积分兑换10元券"));
        Ui.click("tv_exchange");
        assertEquals("0", Ui.text("tv_jifen"));
        click(row((RecyclerView) Ui.view("rv_jifen_quan"), "积分兑换10元券").findViewById(id("tv_buy")));
        assertEquals("积分不足", Ui.toast());
    }

    @Test
    public void claimACouponInTheCouponCentreFindItInTheCardBagShowItsCodeAndSeeItUsed() throws Exception {
        logIn(ALICE, PW);
        openShop("101");
        Ui.click("tv_maidan");                          // the shop's pay code ...
        Ui.click("iv_wodequan");                        // ... leads to my coupons and the coupon centre
        assertEquals("MyYouHuiQuanActivity", Ui.current().getClass().getSimpleName());
        Ui.click("ll_lingquanqu");
        assertEquals("LingQuanActivity", Ui.current().getClass().getSimpleName());

        RecyclerView centre = (RecyclerView) Ui.view("rv_lingquan");
        View quan = row(centre, "满100减20");
        assertEquals("领取", text(quan, "tv_get"));
        assertEquals("￥20", text(quan, "tv_zhekou"));
        click(quan.findViewById(id("tv_get")));
        assertEquals("领取成功", Ui.toast());
        // Once claimed, the button reads 已领取, and tapping it again only gives a toast.
        assertEquals("已领取", text(row(centre, "满100减20"), "tv_get"));
        click(row(centre, "满100减20").findViewById(id("tv_get")));
        assertEquals("已领取，快去使用吧", Ui.toast());

        // it shows under my coupons: me → wallet → card bag → coupons
        backToMain();
        Ui.click("tv_tab_mine");
        Ui.click("ll_my_wallet");
        Ui.click("tv_card");
        Ui.click("tv_coupon");
        assertNotNull(row((RecyclerView) Ui.view("rv_coupon"), "满100减20"));

        // its code, from the shop the coupon centre lists
        Ui.back();
        Ui.back();
        openShop("101");
        View mine = row((RecyclerView) Ui.view("rv_youhui"), "满100减20");
        assertEquals("使用", text(mine, "tv_buy"));
        click(mine.findViewById(id("tv_buy")));
        assertEquals("PayQRActivity", Ui.current().getClass().getSimpleName());
        assertEquals("老街川菜馆", Ui.text("tv_shop_name"));
        String code = shownCode();
        assertTrue(code, code.startsWith("bsuw:coupon:"));

        // Amount 0: a coupon scan redeems the coupon and charges nothing.
        backend.scanCode(code, 0);                       // the shop scans it
        waitFor(() -> "优惠券已使用".equals(Ui.toast()));
        // Asserted again after waitFor, because waitFor gives up silently after 100 settles.
        assertEquals("优惠券已使用", Ui.toast());
    }

    @Test
    public void openAShopFollowItSeeItsAdsCouponsAndCommentsAndLikeADishOnItsMenu() {
        logIn(ALICE, PW);
        openShop("101");
        assertEquals("老街川菜馆", Ui.text("shop_name"));
        assertEquals("92分", Ui.text("shop_grade"));
        assertEquals("营业时间 :  10:00-22:00", Ui.text("shop_open_time"));
        assertNotNull(row((RecyclerView) Ui.view("rv_ad"), "新店开业全场八八折"));
        assertEquals("8.0折", Ui.text("tv_zhekou"));
        assertNotNull(row((RecyclerView) Ui.view("rv_youhui"), "满200减50"));
        assertEquals("(0条)", Ui.text("tv_comment_count"));
        assertTrue(Ui.view("tv_comment_empty").isShown());
        assertEquals("(2道)", Ui.text("tv_cai_count"));

        Ui.click("iv_focus");
        assertEquals("关注成功", Ui.toast());
        Ui.click("iv_focus");
        assertEquals("已取消关注", Ui.toast());

        View claim = row((RecyclerView) Ui.view("rv_youhui"), "满200减50");
        click(claim.findViewById(id("tv_buy")));
        assertEquals("领取成功", Ui.toast());
        assertEquals("使用", text(row((RecyclerView) Ui.view("rv_youhui"), "满200减50"), "tv_buy"));

        // Tapping the second interior image opens the viewer at index 2 of 2 (1-based).
        click(((RecyclerView) Ui.view("interior_imgs")).getChildAt(1));
        assertEquals("2/2", Ui.text("tv_index"));
        Ui.back();

        Ui.click("rl_caidan");
        RecyclerView menu = (RecyclerView) Ui.view("rv_caidan");
        View fish = row(menu, "水煮鱼");
        assertEquals("12", text(fish, "tv_good_count"));
        click(fish.findViewById(id("ll_good")));
        assertEquals("点赞成功", Ui.toast());
        // One like raises the count from 12 to 13; a second like by the same user is refused and
        // the count stays.
        assertEquals("13", text(row(menu, "水煮鱼"), "tv_good_count"));
        click(row(menu, "水煮鱼").findViewById(id("ll_good")));
        assertEquals("你已经点过赞了", Ui.toast());

        click(row(menu, "宫保鸡丁"));
        assertEquals("ShopCaiDetailActivity", Ui.current().getClass().getSimpleName());
        assertEquals("经典川味", Ui.text("tv_miaoshu"));
        Ui.click("ll_good");
        assertEquals("点赞成功", Ui.toast());
        assertEquals("9", Ui.text("tv_good_count"));
    }

    @Test
    public void readACommentsRepliesAndWriteACommentWithAPhoto() throws Exception {
        String bobs = merchantPost(BOB, "comment", "merchant_id", "101", "text", "水煮鱼很地道", "score", "5");
        // Carol's reply points at Bob's comment id, so it shows under that comment and is not
        // counted as a comment of its own: the count stays (1条).
        merchantPost(CAROL, "comment", "merchant_id", "101", "reply_id", bobs, "text", "同意，下次还来");
        logIn(ALICE, PW);
        openShop("101");
        assertEquals("(1条)", Ui.text("tv_comment_count"));
        click(row((RecyclerView) Ui.view("rv_comment"), "水煮鱼很地道"));

        assertEquals("CommentDetailActivity", Ui.current().getClass().getSimpleName());
        RecyclerView replies = (RecyclerView) Ui.view("rv_comment_detail");
        assertNotNull(row(replies, "同意，下次还来"));
        click(row(replies, "同意，下次还来"));          // answering Carol
        EditText reply = (EditText) Ui.view("et_reply");
        reply.setText("我也觉得");
        // Sending through the keyboard's send action is what submits the reply; there is no
        // separate button.
        reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Ui.settle();
        assertEquals("回复成功", Ui.toast());
        // A reply to a reply is shown prefixed with the name of the person answered.
        assertNotNull(row(replies, "回复Carol: 我也觉得"));

        Ui.back();
        Ui.click("rl_comment");
        assertEquals("(1条)", Ui.text("tv_count"));
        Ui.click("tv_publish");
        assertEquals("PublishShopCommentActivity", Ui.current().getClass().getSimpleName());
        Ui.click("tv_publish");                          // nothing written: the server's message
        assertEquals("请输入评论内容", Ui.toast());

        allow(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The photo is set as the picked image before rl_add is tapped.
        pick(photo());
        Ui.click("rl_add");
        // Waits for the upload, so the comment is published with the photo attached.
        waitFor(() -> "上传成功".equals(Ui.toast()));
        Ui.click("star5");
        Ui.type("et_publish_shop_text", "环境不错，上菜快");
        Ui.click("tv_publish");
        assertEquals("评论成功", Ui.toast());
        assertEquals("CommentListActivity", Ui.current().getClass().getSimpleName());

        Ui.back();
        Ui.back();
        openShop("101");
        // Alice's comment makes two top-level comments; Carol's reply is still not counted.
        assertEquals("(2条)", Ui.text("tv_comment_count"));
        View mine = row((RecyclerView) Ui.view("rv_comment"), "环境不错，上菜快");
        // Exactly the one uploaded photo is shown in the comment.
        assertEquals(1, ((AdapterView<?>) mine.findViewById(id("mgv_content"))).getAdapter().getCount());
    }

    @Test
    public void shareAShopToWeChatOrToFriends() {
        logIn(ALICE, PW);
        openShop("101");
        Ui.click("iv_share");
        chooseItem(0);                                   // 微信: not installed here
        assertEquals("请安装微信", Ui.toast());

        Ui.click("iv_share");
        chooseItem(1);                                   // 商信: pick friends
        assertEquals("ShareChoiceFriendActivity", Ui.current().getClass().getSimpleName());
        ShareDataBean data = (ShareDataBean) Ui.current().getIntent().getSerializableExtra("shareData");
        assertEquals("老街川菜馆", data.getContent());
        // The shared URL ends in the same focus?uuid= form that scanShop encodes in its QR code.
        assertTrue(data.getUrl(), data.getUrl().endsWith("qrcode/focus?uuid=101"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void theVipCardFormChecksItsFieldsAndACardIsClaimedOnce() {
        logIn(ALICE, PW);
        openShop("101");
        Ui.click("iv_vip");
        Ui.click("btn_commit");
        assertEquals("请输入您的姓名", Ui.toast());
        fillVipForm("Alice", "", false);
        Ui.click("btn_commit");
        assertEquals("请输入您的手机号", Ui.toast());
        fillVipForm("Alice", ALICE, false);
        Ui.click("btn_commit");
        assertEquals("请选择您的生日", Ui.toast());
        fillVipForm("Alice", ALICE, true);
        Ui.click("btn_commit");
        assertEquals("领取成功", Ui.text("tv_hint"));
        Ui.click("btn_quan");                            // stay on the form
        Ui.click("btn_commit");
        assertEquals("已经领取过会员卡", Ui.toast());

        Ui.back();                                       // the shop page no longer offers the card once it is owned
        Ui.back();
        openShop("101");
        // Owning the card hides the whole rl_vip row, not just the button.
        assertFalse(Ui.current().findViewById(id("rl_vip")).isShown());
    }

    @Test
    public void thePayCodeIsPaidOnlyWhenTheShopScansItAndEarnsCardPoints() throws Exception {
        logIn(ALICE, PW);
        openShop("101");
        Ui.click("iv_vip");
        fillVipForm("Alice", ALICE, true);
        Ui.click("btn_commit");
        Ui.click("btn_quan");
        Ui.back();

        Ui.click("tv_maidan");
        String code = shownCode();
        assertTrue(code, code.startsWith("bsuw:pay:101:"));
        // Drops the toasts from claiming the card, so a null toast below means nothing was paid.
        ShadowToast.reset();
        Ui.settle();
        assertNull(Ui.toast());                          // nothing is paid by showing the code
        backend.scanCode(code, 58);
        waitFor(() -> Ui.toast() != null);
        assertEquals("支付成功：￥58.00", Ui.toast());

        backToMain();
        Ui.click("tv_tab_mine");
        Ui.click("ll_my_wallet");
        Ui.click("tv_card");
        click(row((RecyclerView) Ui.view("rv_vip_card"), "老街川菜馆"));
        // 158 = 100 points from opening the card + 58 from the ¥58.00 payment.
        assertEquals("158", Ui.text("tv_credit"));
        assertNotNull(row((RecyclerView) Ui.view("rv_list"), "消费58.00元"));
        Ui.click("tv_balance_list");
        // The balance list leaves the spending entry out; it shows only in the points list.
        assertNull(rowOrNull((RecyclerView) Ui.view("rv_list"), "消费58.00元"));
    }

    @Test
    public void navigationNeedsAMapAppAndAnExpiredLoginGoesBackToTheLoginScreen() {
        logIn(ALICE, PW);
        openShop("101");
        Ui.click("shop_navigation");
        // Item 0 is 高德地图 and item 1 is 百度地图; neither is installed in the test device.
        chooseListItem(0);
        assertEquals("您还没有安装高德地图", Ui.toast());
        Ui.click("shop_navigation");
        chooseListItem(1);
        assertEquals("您还没有安装百度地图", Ui.toast());

        // After expiry, the next call that needs a login sends the user to LoginActivity.
        backend.expireTokens(ALICE);
        Ui.click("iv_focus");
        // On failure, the current screen is printed.
        assertTrue(Ui.screen(), Ui.current() instanceof LoginActivity);
    }

    @Test
    public void aShopThatDoesNotLoadCanStillBeTapped() {
        logIn(ALICE, PW);
        // An unknown uuid loads no shop data, yet the buttons must not crash the screen.
        openShop("no-such-shop");
        Ui.click("iv_focus");
        Ui.click("shop_phone");
        assertEquals("NewShopDetailsActivity", Ui.current().getClass().getSimpleName());
    }

    // ------------------------------------------------------------------ helpers

    /** As a user reaches a shop: scans its code (the link the shop's share gives) from the friends tab. */
    private static void scanShop(String uuid) throws Exception {
        allow(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.click("tv_tab_friend");
        Ui.click("rl_more");
        Ui.click("ll_scan");
        Ui.showToCamera(Ui.qr("https://merchant.shop.example/qrcode/focus?uuid=" + uuid));
    }

    private static void openShop(String uuid) {
        Ui.launch(new Intent(RuntimeEnvironment.getApplication(), NewShopDetailsActivity.class).putExtra("uuid", uuid));
    }

    private static void backToMain() {
        // Backs out one screen at a time until the main screen is on top.
        while (!(Ui.current() instanceof MainActivity)) {
            Ui.back();
        }
    }

    private static void fillVipForm(String name, String phone, boolean birthday) {
        Ui.type("et_name", name);
        Ui.type("et_phone", phone);
        if (birthday) {
            Ui.click("tv_birth");
            // The birthday picker is a dialog; confirming it takes its preset date.
            click(dialogText("确定"));
        }
    }

    /** The code the QR image on the pay screen holds, read back as a scanner would. */
    private static String shownCode() throws Exception {
        ImageView image = (ImageView) Ui.view("iv_code");
        // The QR image is set later. If 100 settles pass without a bitmap, the cast below throws.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One ARGB int per pixel, row after row, as RGBLuminanceSource reads them.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // decode throws when no code is found, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    private static String photo() throws Exception {
        File f = File.createTempFile("dish", ".png");
        // Fixed bytes written to a .png temp file, so the picker and upload have a real file to
        // work with.
        Files.write(f.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR4nGP8z8DAwMDAxMDAwMDAAAANHQEDasKb6QAAAABJRU5ErkJggg=="));
        return f.getPath();
    }

    /** The merchant API as another user's app calls it; returns the new record's id when there is one. */
    private String merchantPost(String phone, String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // kv holds name/value pairs; an odd length throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(backend.baseUrl() + path).header("Authorization", backend.tokenFor(phone))
                .header("Accept", "application/x.bsuwMerchant.v1+json").post(form.build()).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            assertTrue(path + " → " + r.code(), r.isSuccessful());
        }
        // Stays "0" when the list response holds no id.
        String latest = "0";
        Request list = new Request.Builder().url(backend.baseUrl() + "comment?merchant_id=101").header("Authorization", backend.tokenFor(phone))
                .method("PATCH", RequestBody.create(null, new byte[0])).build();
        try (Response r = new OkHttpClient().newCall(list).execute()) {
            // Takes the first "id" in the response. It is returned as the new record's id.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"id\":(\\d+)").matcher(r.body().string());
            if (m.find()) {
                latest = m.group(1);
            }
        }
        return latest;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Settles at most 100 times and returns silently either way; callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Ui.settle();
        }
    }

    private static String text(View row, String idName) {
        return ((TextView) row.findViewById(id(idName))).getText().toString();
    }

    private static View dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Exact text match on any TextView in the newest dialog; missing text fails with that text
        // as the message.
        View found = find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        assertNotNull(text, found);
        return found;
    }

    /** Picks an item of the showing list dialog (the share targets). */
    private static void chooseItem(int position) {
        // Fails with a ClassCastException if the newest dialog is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(position);
        Ui.settle();
    }

    /** Picks an item of the showing CustomAlertDialog (a plain list). */
    private static void chooseListItem(int position) {
        ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // Row view built fresh from the adapter, because performItemClick needs a view for the
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Ui.settle();
    }

}
