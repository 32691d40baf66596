package com.quanonor.bsuw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.quanonor.bsuw.home.im.activity.FriendsInfoActivity;
import com.quanonor.bsuw.home.view.BBSDetailActivity;
import com.quanonor.bsuw.home.view.DeleteAccountActivity;
import com.quanonor.bsuw.home.view.FeedbackActivity;
import com.quanonor.bsuw.home.view.PublishBBSActivity;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.login.view.ChangePasswordActivity;
import com.quanonor.bsuw.login.view.ForgetActivity;
import com.quanonor.bsuw.util.CacheUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhihu.matisse.Matisse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import backend.Backend;
import backend.OtherVersionsRoutes;

/**
 * The screens of other versions, which nothing in the app starts, opened the way the host starts
 * them (an Intent with their extras) over a logged-in session, talking to the older endpoints of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {

    private static final String ALICE = "13800000001", BOB = "13800000002", PASSWORD = "abc12345", NEW_PASSWORD = "xyz98765";
    private Backend backend;
    private int alice, bob;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        alice = backend.seedUser(ALICE, PASSWORD, "Alice");
        bob = backend.seedUser(BOB, PASSWORD, "Bob");
        // Static fields carry over from one Robolectric test to the next in the same JVM. Clearing
        // appId here makes each test start with it unset.
        ReflectionHelpers.setStaticField(CrashReport.class, "appId", null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Logs in from the start, then changes the password on the older screens (which log in again the older way). */
    private void changePasswordOnOldScreens(String code) {
        Ui.logIn(ALICE, PASSWORD);
        Ui.launch(new Intent(app, ForgetActivity.class).putExtra("isForget", false));
        Ui.type("ed_forget_phone", ALICE);
        Ui.click("tv_forget_CountTime");
        assertEquals("验证码已发送", Ui.toast());
        // A null code means the one just sent. It is read after the tv_forget_CountTime click that
        // triggers the send.
        Ui.type("ed_forget_code", code != null ? code : backend.lastSmsCode(ALICE));
        Ui.click("tv_forget_next");
        // The password screen opens after tv_forget_next even with a wrong code. The refusal test
        // relies on this, because its toast comes only once the new password is submitted.
        assertTrue(Ui.current() instanceof ChangePasswordActivity);
        Ui.type("ed_changePassword_password", NEW_PASSWORD);
        Ui.type("ed_changePassword_password_sure", NEW_PASSWORD);
        Ui.click("tv_changePassword_sure");
    }

    private void loggedInOldWay() {
        changePasswordOnOldScreens(null);
        // Callers rely on a cached "user" entry, written by the login that follows the password
        // change.
        assertNotNull(CacheUtils.getInstance().loadCache("user"));
    }

    @Test
    public void oldLoginScreensChangeThePasswordAndLogInAgain() {
        changePasswordOnOldScreens(null);
        assertEquals("修改密码成功", Ui.toast());
        LoginBean user = (LoginBean) CacheUtils.getInstance().loadCache("user");
        // The cached id is a String and the seeded id an int, so they are compared as text.
        assertEquals(String.valueOf(alice), user.getUser().getId());
        // the screen logged in again with the new password (the older login answers only to it)
        assertTrue(Ui.current() instanceof ChangePasswordActivity);
    }

    @Test
    public void oldPasswordResetRefusesAWrongSmsCode() {
        // The wrong code is whichever of two fixed codes differs from what lastSmsCode returns
        // when this argument is evaluated. A null result also gives "000000".
        changePasswordOnOldScreens("000000".equals(backend.lastSmsCode(ALICE)) ? "111111" : "000000");
        assertEquals("验证码错误", Ui.toast());
        assertNull(CacheUtils.getInstance().loadCache("user"));
        // After the refusal no user is cached, and the screen stays open.
        assertTrue(Ui.current() instanceof ChangePasswordActivity);
    }

    @Test
    public void oldFriendInfoScreenShowsThePerson() {
        loggedInOldWay();
        Ui.launch(new Intent(app, FriendsInfoActivity.class).putExtra("account", String.valueOf(bob)));
        assertEquals(Ui.screen(), "Bob", Ui.text("tv_info_nickname"));
    }

    @Test
    public void oldPublishScreenPostsAMomentWithItsPicture() throws Exception {
        loggedInOldWay();
        Ui.launch(new Intent(app, PublishBBSActivity.class).putExtra("bbstype", 1));
        // The picked file is registered before rl_add opens the album, so the album hands back
        // this path.
        Matisse.pickedForTest(Collections.singletonList(photo()));
        Ui.click("rl_add");
        Ui.type("ed_publish_bbs", "今天去爬山");
        Ui.click("tv_publish_bbs_publish");
        assertEquals("发布成功", Ui.toast());
        // The new post's id is not on screen, so it is read from the backend in order to open the
        // detail.
        String id = OtherVersionsRoutes.lastPost(ALICE);
        Ui.launch(new Intent(app, BBSDetailActivity.class).putExtra("orderId", id));
        assertEquals("今天去爬山", Ui.text("tv_details_content"));
        assertTrue(Ui.screen(), Ui.screen().contains("评论0"));
    }

    @Test
    public void oldPostScreenLikesAndComments() throws Exception {
        // Runs the whole publish test first, so this one starts on the new post's detail with
        // "评论0".
        oldPublishScreenPostsAMomentWithItsPicture();
        Ui.click("ll_detail_like");
        assertEquals("1", Ui.text("tv_detail_like"));
        Ui.type("ed_detail_comment", "风景真好");
        Ui.click("tv_detail_send");
        assertEquals("评论成功", Ui.toast());
        assertEquals("评论1", Ui.text("tv_comment_num"));
        assertTrue(Ui.screen().contains("风景真好"));
    }

    @Test
    public void oldAccountScreensSendFeedbackAndAskToDeleteTheAccount() {
        loggedInOldWay();
        Ui.launch(new Intent(app, FeedbackActivity.class));
        Ui.click("btn_feed_submit");
        assertEquals("请填写内容再提交", Ui.toast());
        Ui.type("et_feed_content", "希望增加夜间模式");
        Ui.click("btn_feed_submit");
        assertEquals("提交成功", Ui.toast());
        Ui.launch(new Intent(app, DeleteAccountActivity.class));
        Ui.click("btn_delete_account");
        assertEquals("注销申请已提交", Ui.toast());
        assertEquals("恢复帐号", Ui.text("btn_delete_account"));
        Ui.click("btn_delete_account");
        assertEquals("已取消注销", Ui.toast());
    }

    /**
     * A real 40x40 PNG, so the picture is decoded and uploaded the way a photo would be.
     */
    private static String photo() throws Exception {
        File f = File.createTempFile("mountain", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }
}
