package com.quanonor.bsuw;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;

import com.quanonor.bsuw.base.MyApplication;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;
import com.quanonor.bsuw.login.model.AccountBean;
import com.quanonor.bsuw.login.view.LoginActivity;
import com.quanonor.bsuw.util.AppConstants;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.SPUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

import java.time.Duration;

/** From launch through the privacy policy, registration, login and password reset to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String PHONE = "13800000000", PASSWORD = "abc12345";
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        // the SDK stand-ins remember their set-up in statics, which outlive one test's Application
        ReflectionHelpers.setStaticField(CrashReport.class, "appId", null);
    }

    private void acceptPrivacy() {
        Ui.start();
        Ui.click("sure");
    }

    @Test
    public void firstLaunchShowsThePrivacyPolicyAndAcceptingStartsTheSdks() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Ui.start();
        assertTrue(Ui.screen(), Ui.text("content").contains("隐私政策"));
        assertFalse(CrashReport.isInitialized());
        Ui.click("sure");
        assertTrue(SPUtils.getBoolean(app, AppConstants.Privacy, false));
        assertTrue(MMKV.defaultMMKV().decodeBool("bool"));
        assertTrue(CrashReport.isInitialized());
        assertNotNull(NIMClient.getStatus());
        // accepted once: the next launch shows no dialog
        Ui.start();
        try {
            Ui.click("sure");
            fail("the privacy dialog showed again");
        } catch (AssertionError expected) {
            assertEquals(LoginActivity.class, Ui.current().getClass());
        }
    }

    @Test
    public void decliningThePrivacyPolicyQuitsWithoutStartingTheSdks() {
        Ui.start();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            Ui.click("cancel");
            fail("declining did not quit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertFalse(MMKV.defaultMMKV().decodeBool("bool"));
        assertFalse(SPUtils.getBoolean(RuntimeEnvironment.getApplication(), AppConstants.Privacy, false));
        assertFalse(CrashReport.isInitialized());
    }

    @Test
    public void theAgreementAndPolicyOpenFromLoginAndRegister() {
        acceptPrivacy();
        Ui.click("tv_service");
        assertTrue(Ui.current() instanceof ReadAssetsTxtActivity);
        assertEquals("用户协议", Ui.text("tv_title"));
        assertTrue(Ui.text("tv_content").startsWith("BSUW 用户协议"));
        Ui.back();
        Ui.click("tv_to_register");
        Ui.click("tv_privacy");
        assertEquals("隐私政策", Ui.text("tv_title"));
        assertTrue(Ui.text("tv_content").startsWith("BSUW 隐私政策"));
    }

    @Test
    public void registerWithPhoneAndSmsCodeLandsOnTheMainScreen() {
        acceptPrivacy();
        Ui.click("tv_to_register");
        Ui.type("ed_register_phone", PHONE);
        Ui.click("tv_register_CountTime");
        assertEquals("短信已发送", Ui.toast());
        Ui.type("ed_register_code", backend.lastSmsCode(PHONE));
        Ui.click("iv_choice");
        Ui.click("btn_register");
        assertTrue(Ui.screen(), Ui.current() instanceof MainActivity);
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
    }

    @Test
    public void registerChecksItsFieldsAndTheServerRefusesAWrongCode() {
        acceptPrivacy();
        Ui.click("tv_to_register");
        Ui.click("tv_register_CountTime");
        assertEquals("手机号不能为空", Ui.toast());
        Ui.type("ed_register_phone", "12345");
        Ui.click("tv_register_CountTime");
        assertEquals("手机格式不正确，请重新输入", Ui.toast());
        Ui.click("btn_register");
        assertEquals("请勾选服务条款完成注册", Ui.toast());
        Ui.type("ed_register_phone", PHONE);
        Ui.click("tv_register_CountTime");
        Ui.type("ed_register_code", "000000".equals(backend.lastSmsCode(PHONE)) ? "111111" : "000000");
        Ui.click("iv_choice");
        Ui.click("btn_register");
        assertTrue(Ui.current() instanceof LoginActivity);
        assertTrue(Ui.toast(), Ui.toast().contains("验证码"));
    }

    @Test
    public void logInWithPhoneAndPasswordGoesThroughTheTokenChainToTheMainScreen() {
        int id = backend.seedUser(PHONE, PASSWORD, "Alice");
        acceptPrivacy();
        Ui.fillLogIn(PHONE, PASSWORD);
        assertTrue(Ui.screen(), Ui.current() instanceof MainActivity);
        assertEquals(String.valueOf(id), com.quanonor.bsuw.util.im.DemoCache.getAccount());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        // the phone number is kept for the settings screens, the password is not kept on the device
        Object account = CacheUtils.getInstance().loadCache("account");
        assertEquals(PHONE, ((AccountBean) account).getPhone());
        assertEquals("", ReflectionHelpers.getField(account, "password"));
    }

    @Test
    public void logInChecksItsFieldsAndAWrongPasswordShowsTheServersAnswer() {
        backend.seedUser(PHONE, PASSWORD, "Alice");
        acceptPrivacy();
        Ui.click("btn_login_login");
        assertEquals("请输入您的帐号或密码", Ui.toast());
        Ui.type("ed_login_phone", PHONE);
        Ui.type("ed_login_password", "123");
        Ui.click("btn_login_login");
        assertEquals("为了保证您的安全，帐号或密码最少输入六位", Ui.toast());
        Ui.type("ed_login_password", "wrong-password");
        Ui.click("btn_login_login");
        assertEquals("请阅读并勾选页面底部协议", Ui.toast());
        Ui.click("iv_choice");
        Ui.click("btn_login_login");
        assertEquals("手机号或密码错误", Ui.toast());
        assertTrue(Ui.current() instanceof LoginActivity);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeThenLogsIn() {
        backend.seedUser(PHONE, PASSWORD, "Alice");
        acceptPrivacy();
        Ui.click("tv_to_forget");
        assertEquals("忘记密码", Ui.text("tv_title"));
        assertNotNull(((android.widget.ImageView) Ui.view("iv_captcha")).getDrawable());
        Ui.type("ed_forget_phone", PHONE);
        Ui.type("ed_forget_captcha", "0000".equals(backend.lastCaptchaCode()) ? "1111" : "0000");
        Ui.click("tv_forget_CountTime");
        assertEquals("图形验证码错误", Ui.toast());
        assertNull(backend.lastSmsCode(PHONE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));   // the button counts down before it sends again
        Ui.type("ed_forget_captcha", backend.lastCaptchaCode());
        Ui.click("tv_forget_CountTime");
        Ui.type("ed_forget_code", backend.lastSmsCode(PHONE));
        Ui.type("ed_forget_password", "new-pass1");
        Ui.type("ed_affirm_password", "new-pass2");
        Ui.click("btn_change");
        assertEquals("两次输入的密码不一致", Ui.toast());
        Ui.type("ed_affirm_password", "new-pass1");
        Ui.click("btn_change");
        assertEquals("修改成功，快去登录吧", Ui.toast());
        Ui.click("rl_back");
        Ui.fillLogIn(PHONE, "new-pass1");
        assertTrue(Ui.screen(), Ui.current() instanceof MainActivity);
    }

    @Test
    public void launchingAgainWithACachedLoginGoesStraightToTheMainScreen() {
        backend.seedUser(PHONE, PASSWORD, "Alice");
        acceptPrivacy();
        Ui.fillLogIn(PHONE, PASSWORD);
        Ui.start();
        assertTrue(Ui.screen(), Ui.current() instanceof MainActivity);
    }
}
