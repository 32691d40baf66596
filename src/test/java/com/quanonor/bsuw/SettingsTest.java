package com.quanonor.bsuw;

import static com.quanonor.bsuw.Ui.allow;
import static com.quanonor.bsuw.Ui.click;
import static com.quanonor.bsuw.Ui.find;
import static com.quanonor.bsuw.Ui.frames;
import static com.quanonor.bsuw.Ui.id;
import static com.quanonor.bsuw.Ui.logIn;
import static com.quanonor.bsuw.Ui.pick;
import static com.quanonor.bsuw.Ui.row;
import static com.quanonor.bsuw.Ui.shown;
import static com.quanonor.bsuw.Ui.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.quanonor.bsuw.V3home.activity.ChangePasswordActivity;
import com.quanonor.bsuw.V3home.activity.DynamicSettingActivity;
import com.quanonor.bsuw.V3home.activity.FontSizeActivity;
import com.quanonor.bsuw.V3home.activity.ReportActivity;
import com.quanonor.bsuw.V3home.activity.ReportDetailsActivity;
import com.quanonor.bsuw.V3home.activity.ReportRecordActivity;
import com.quanonor.bsuw.V3home.activity.SetActivity;
import com.quanonor.bsuw.V3home.mineActivity.DeleteUserActivity;
import com.quanonor.bsuw.V3home.mineActivity.DeleteUserVerifyActivity;
import com.quanonor.bsuw.V3home.mineActivity.FeedbackActivity;
import com.quanonor.bsuw.V3home.mineActivity.HelpAndFeedbackActivity;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.home.view.ScanActivity;
import com.quanonor.bsuw.login.view.LoginActivity;
import com.quanonor.bsuw.util.CacheUtils;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Reports and feedback, the settings hub (privacy, font size, password, log out), account deletion and scanning. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String ALICE = "13900000091", BOB = "13900000092", PASSWORD = "abc12345";
    private Backend backend;
    private int bob;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        backend.seedUser(ALICE, PASSWORD, "Alice");
        bob = backend.seedUser(BOB, PASSWORD, "Bob");
    }

    @After
    public void fontBack() {
        MMKV.defaultMMKV().encode("textsize", 1.0f);
    }

    // ------------------------------------------------------------------ jobs

    /** Report a post with a screenshot, then follow it in the records until the operator's verdict. */
    @Test
    public void reportAPostWithAScreenshotAndSeeTheOutcomeInTheRecords() throws Exception {
        call("POST", "api/post", BOB, "{\"class_id\":\"order\",\"title\":\"Bob 的快讯\",\"body\":[{\"type\":\"text\",\"text\":\"正文\"}]}");
        logIn(ALICE, PASSWORD);
        click(row(shown("rv_hot_post"), "Bob 的快讯"));
        click(shown("rl_share"));      // the details' "more" pop-up
        click(shown("rl_report"));
        assertTrue(Ui.current() instanceof ReportActivity);

        Ui.click("select_fake");
        Ui.type("et_report", "冒充我的朋友");
        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(photo());
        Ui.click("rl_add_img");
        Ui.click("tv_commit");
        assertEquals("举报成功", Ui.toast());
        assertEquals("ArticleDetailsActivity", Ui.current().getClass().getSimpleName());

        String records = call("GET", "api/report", ALICE, null);
        assertTrue(records, records.contains("\"pretend\""));
        int reportId = Integer.parseInt(records.replaceAll("(?s).*?\"id\":(\\d+).*", "$1"));
        Ui.back();
        openSettings("rl_help");
        Ui.click("tv_report");
        assertTrue(Ui.current() instanceof ReportRecordActivity);
        View record = row(shown("rv_report"), "冒充他人");
        assertEquals("等待", ((TextView) record.findViewById(id("tv_plan"))).getText().toString());

        backend.judgeReport(reportId, "ban", "封禁七天");
        Ui.back();
        Ui.click("tv_report");
        click(row(shown("rv_report"), "已处罚"));
        assertTrue(Ui.current() instanceof ReportDetailsActivity);
        assertEquals("Bob", Ui.text("tv_report_name"));
        assertEquals("已处罚", Ui.text("tv_report_result"));
        assertEquals("封禁七天", Ui.text("tv_report_punish"));
    }

    /** Send feedback, and read the FAQ and help lists (each question opens its answer). */
    @Test
    public void sendFeedbackAndReadTheHelpAndFaqLists() {
        logIn(ALICE, PASSWORD);
        openSettings("rl_help");
        assertTrue(Ui.current() instanceof HelpAndFeedbackActivity);
        RecyclerView faq = shown("rv_faq");
        assertEquals(3, faq.getAdapter().getItemCount());
        click(row(faq, "2.如何修改密码"));
        frames();
        assertEquals(4, faq.getAdapter().getItemCount());
        assertNotNull(Ui.screen(), showing("登录示例应用后，您可以在【设置】"));
        click(row(faq, "2.如何修改密码"));
        assertEquals(3, faq.getAdapter().getItemCount());
        click(row(shown("rv_help"), "3.怎么添加人脉"));
        frames();
        assertNotNull(showing("通过手机号搜索或人脉导航等进行添加"));

        Ui.click("tv_feedback");
        assertTrue(Ui.current() instanceof FeedbackActivity);
        Ui.click("ll_commit");
        assertEquals("请输入内容", Ui.toast());
        Ui.type("et_feed_content", "希望能按时间筛选快讯");
        Ui.click("ll_commit");
        assertEquals("发送成功", Ui.toast());
    }

    /** Who can see my 动态, the font size, a new password (then log in again), and logging out. */
    @Test
    public void settingsVisibilityFontSizePasswordAndLogOut() throws Exception {
        logIn(ALICE, PASSWORD);
        openSettings("rl_privacy");
        Ui.click("rl_dynamic_setting");
        assertTrue(Ui.current() instanceof DynamicSettingActivity);
        Ui.click("tv_friend");
        Ui.click("tv_complete");
        assertEquals("修改成功", Ui.toast());
        assertTrue(call("GET", "api/user/setting", ALICE, null).contains("\"moment_view\":\"friend\""));
        Ui.back();

        Ui.click("rl_font_size");
        assertTrue(Ui.current() instanceof FontSizeActivity);
        float before = ((TextView) Ui.view("tv_preview")).getTextSize();
        Ui.click("iv_large");
        assertTrue(((TextView) Ui.view("tv_preview")).getTextSize() > before * 1.3f);   // the preview follows the choice
        Ui.click("tv_complete");
        Ui.click("sure");                // "changing the font size restarts the app"
        assertTrue(Ui.current() instanceof MainActivity);
        assertEquals(1.4f, Ui.current().getResources().getConfiguration().fontScale, 0.001f);
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, Ui.current().getResources().getDisplayMetrics());
        assertTrue(sp > 14 * 1.3f * Ui.current().getResources().getDisplayMetrics().density);

        openSettings("rl_change_password");
        assertTrue(Ui.current() instanceof ChangePasswordActivity);
        assertEquals("139****0091", Ui.text("tv_phone"));
        Ui.click("get_code");
        assertEquals("短信已发送", Ui.toast());
        Ui.type("et_code", backend.lastSmsCode(ALICE));
        Ui.type("et_password", "newpass88");
        Ui.type("et_aff_password", "newpass88");
        Ui.click("fl_change");
        assertEquals("修改成功,请重新登录", Ui.toast());
        assertTrue(Ui.current() instanceof LoginActivity);
        logInAgain(ALICE, PASSWORD);
        assertEquals("手机号或密码错误", Ui.toast());   // the old password no longer works
        Ui.type("ed_login_password", "newpass88");
        Ui.click("btn_login_login");
        assertTrue(Ui.screen(), Ui.current() instanceof MainActivity);

        openSettings("tv_logout");
        Ui.click("sure");
        assertTrue(Ui.current() instanceof LoginActivity);
        assertNull(CacheUtils.getInstance().loadCache("userToken"));
        assertFalse(NIMClient.getStatus() == StatusCode.LOGINED);
        Ui.start();
        assertTrue(Ui.current() instanceof LoginActivity);   // a new launch asks to log in again
    }

    /** Delete the account with an SMS check; the cooling-off date shows, and the deletion can be cancelled. */
    @Test
    public void deleteTheAccountWithAnSmsCheckThenCancelTheDeletion() throws Exception {
        logIn(ALICE, PASSWORD);
        openSettings("rl_delete_user");
        assertTrue(Ui.current() instanceof DeleteUserActivity);
        assertEquals("同意并注销", Ui.text("tv_delete"));
        Ui.click("ll_delete_user");
        assertTrue(Ui.current() instanceof DeleteUserVerifyActivity);
        assertEquals("139****0091", Ui.text("tv_phone"));
        Ui.click("get_code");
        assertEquals("短信已发送", Ui.toast());
        Ui.type("et_code", backend.lastSmsCode(ALICE));
        Ui.click("fl_delete_commit");
        assertEquals("提交成功", Ui.toast());
        assertTrue(Ui.current() instanceof DeleteUserActivity);
        assertEquals("恢复账号", Ui.text("tv_delete"));
        assertTrue(Ui.text("tv_delete_time"), Ui.text("tv_delete_time").matches("您的账号将于\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d停用"));

        Ui.back();
        Ui.click("rl_delete_user");      // the plan is kept: the screen shows it again
        assertEquals("恢复账号", Ui.text("tv_delete"));
        Ui.click("ll_delete_user");
        assertEquals("同意并注销", Ui.text("tv_delete"));
        assertFalse(Ui.current().findViewById(id("tv_delete_time")).isShown());
        assertEquals(204, code("GET", "api/cancel", ALICE));
    }

    /** Scan a QR code from the friends tab's "more" pop-up: a link opens in the app. */
    @Test
    public void scanAQrCodeFromTheMorePopUp() throws Exception {
        logIn(ALICE, PASSWORD);
        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.click("tv_tab_friend");
        Ui.click("rl_more");
        click(shown("ll_scan"));
        assertTrue(Ui.current() instanceof ScanActivity);
        allow(Manifest.permission.CAMERA);    // the answer to the system's request
        Ui.showToCamera(Ui.qr(backend.baseUrl() + "share/user/" + bob));
        assertTrue(Ui.screen(), Ui.current() instanceof ReadAssetsTxtActivity);
        assertEquals(backend.baseUrl() + "share/user/" + bob, Ui.current().getIntent().getStringExtra("url"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void aReportNeedsAReasonAndAScreenshotAndAUserCanBeReportedFromTheirProfile() throws Exception {
        call("POST", "api/friends/" + bob, ALICE, null);
        logIn(ALICE, PASSWORD);
        Ui.click("tv_tab_friend");
        click(row(shown("rv_friend_list"), "Bob"));
        Ui.click("rl_more");
        click(shown("rl_report"));
        assertTrue(Ui.current() instanceof ReportActivity);
        Ui.click("tv_commit");
        assertEquals("请填写您的举报原因", Ui.toast());
        Ui.type("et_report", "发广告");
        Ui.click("tv_commit");
        assertEquals("至少要提交一张图片数据", Ui.toast());
        Ui.click("select_bad");
        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(photo());
        Ui.click("rl_add_img");
        Ui.click("tv_commit");
        assertEquals("举报成功", Ui.toast());
        String records = call("GET", "api/report", ALICE, null);
        assertTrue(records, records.contains("\"unfriendly\""));
        int reportId = Integer.parseInt(records.replaceAll("(?s).*?\"id\":(\\d+).*", "$1"));
        assertTrue(call("GET", "api/report/" + reportId, ALICE, null).contains("\"illegal_username\":\"Bob\""));
        // another user cannot read it
        assertEquals(404, code("GET", "api/report/" + reportId, BOB));
    }

    @Test
    public void aFailedReportShowsItsReasonAndAnEmptyRecordListSaysSo() throws Exception {
        logIn(ALICE, PASSWORD);
        openSettings("rl_help");
        Ui.click("tv_report");
        assertNotNull(shownText("您还没有举报记录"));
        Ui.back();
        call("POST", "api/report", ALICE, "{\"type\":\"scam\",\"topic_id\":\"" + bob + "\",\"illegal_user_id\":\"" + bob
                + "\",\"mark\":\"骗钱\",\"imgs\":[]}");
        String records = call("GET", "api/report", ALICE, null);
        backend.judgeReport(Integer.parseInt(records.replaceAll("(?s).*?\"id\":(\\d+).*", "$1")), "fail", "证据不足");
        Ui.click("tv_report");
        click(row(shown("rv_report"), "存在欺诈骗钱行为"));
        assertEquals("举报失败", Ui.text("tv_report_result"));
        assertEquals("证据不足", Ui.text("tv_report_punish"));
    }

    @Test
    public void thePasswordChangeChecksItsFieldsAndTheSmsCode() {
        logIn(ALICE, PASSWORD);
        openSettings("rl_change_password");
        Ui.click("fl_change");
        assertEquals("请输入验证码", Ui.toast());
        Ui.type("et_code", "000000");
        Ui.click("fl_change");
        assertEquals("请输入密码", Ui.toast());
        Ui.type("et_password", "newpass88");
        Ui.type("et_aff_password", "newpass89");
        Ui.click("fl_change");
        assertEquals("两次输入的密码不一致", Ui.toast());
        Ui.type("et_aff_password", "newpass88");
        Ui.click("fl_change");           // no code was sent
        assertEquals("验证码错误", Ui.toast());
        assertTrue(Ui.current() instanceof ChangePasswordActivity);
        Ui.click("verification_code");   // a captcha shows, and the SMS request carries what was typed for it
        Ui.type("et_captcha", "0000".equals(backend.lastCaptchaCode()) ? "1111" : "0000");
        Ui.click("get_code");
        assertEquals("图形验证码错误", Ui.toast());
        assertNull(backend.lastSmsCode(ALICE));
    }

    @Test
    public void theDeletionNeedsTheRightSmsCodeAndLoggingOutCanBeCancelled() throws Exception {
        logIn(ALICE, PASSWORD);
        openSettings("rl_delete_user");
        Ui.click("ll_delete_user");
        Ui.click("fl_delete_commit");
        assertEquals("请填写短信验证码", Ui.toast());
        Ui.click("get_code");
        Ui.type("et_code", "1" + backend.lastSmsCode(ALICE).substring(1).replace('1', '2'));
        Ui.click("fl_delete_commit");
        assertEquals("验证码错误", Ui.toast());
        assertTrue(Ui.current() instanceof DeleteUserVerifyActivity);
        assertEquals(204, code("GET", "api/cancel", ALICE));
        Ui.back();
        Ui.back();

        Ui.click("tv_logout");
        Ui.click("cancel");
        assertTrue(Ui.current() instanceof SetActivity);
        assertNotNull(CacheUtils.getInstance().loadCache("userToken"));
    }

    @Test
    public void theScannerAsksForTheCameraFirstAndShowsTextThatIsNoLink() throws Exception {
        logIn(ALICE, PASSWORD);
        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.click("tv_tab_friend");
        Ui.click("rl_more");
        click(shown("ll_scan"));
        assertTrue(Ui.current() instanceof ScanActivity);
        assertTrue(shadowOf(Ui.current()).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.CAMERA));
        try {
            Ui.showToCamera(Ui.qr("hello"));
            throw new IllegalStateException("the camera opened without the permission");
        } catch (AssertionError expected) {
            // no camera is open
        }
        Ui.back();
        allow(Manifest.permission.CAMERA);
        Ui.click("rl_more");
        click(shown("ll_scan"));
        Ui.showToCamera(Ui.qr("BSUW-名片-1001"));
        assertTrue(Ui.current() instanceof ScanActivity);
        assertEquals("BSUW-名片-1001", Ui.text("tv_result"));
    }

    // ------------------------------------------------------------------ helpers

    private static void logInAgain(String phone, String password) {
        Ui.fillLogIn(phone, password);
        for (int i = 0; i < 50 && Ui.current() instanceof LoginActivity && Ui.toast() == null; i++) {
            Ui.settle();
        }
    }

    /** A text on the screen, further down it too, that starts so. */
    private static View showing(String start) {
        return find(Ui.current().getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().startsWith(start));
    }

    /** Me tab → settings → the entry. */
    private static void openSettings(String entry) {
        if (!(Ui.current() instanceof SetActivity)) {
            Ui.click("tv_tab_mine");
            View set = shown("rl_set");
            set.requestRectangleOnScreen(new Rect(0, 0, set.getWidth(), set.getHeight()), true);
            click(set);
            assertTrue(Ui.current() instanceof SetActivity);
        }
        Ui.click(entry);
    }

    private static String photo() throws Exception {
        File f = File.createTempFile("screenshot", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private Response send(String method, String path, String phone, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(backend.baseUrl() + path)
                .header("Authorization", backend.tokenFor(phone)).header("Accept", "application/x.bsuw.v1+json");
        b.method(method, json == null && !method.equals("GET") ? RequestBody.create(MediaType.parse("application/json"), "{}")
                : json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        return new OkHttpClient().newCall(b.build()).execute();
    }

    private String call(String method, String path, String phone, String json) throws Exception {
        try (Response r = send(method, path, phone, json)) {
            assertTrue(method + " " + path + " → " + r.code(), r.isSuccessful());
            return r.body().string();
        }
    }

    private int code(String method, String path, String phone) throws Exception {
        try (Response r = send(method, path, phone, null)) {
            return r.code();
        }
    }
}
