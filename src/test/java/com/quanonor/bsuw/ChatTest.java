package com.quanonor.bsuw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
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
import com.quanonor.bsuw.home.im.activity.P2PMessageActivity;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.util.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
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
        amy = backend.seedUser(AMY, PW, "Amy");
        ben = backend.seedUser(BEN, PW, "Ben");
        cai = backend.seedUser(CAI, PW, "Cai");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void oneToOneChatFromAProfileWithTextAndEmojiReachesTheOtherAccountUnread() {
        befriend(AMY, amy, ben);
        logIn(AMY);
        Ui.click("tv_tab_friend");
        click(row((RecyclerView) shown("rv_friend_list"), "Ben"));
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

        logIn(BEN);
        Ui.click("tv_tab_uw");
        View amyRow = row((RecyclerView) shown("rl_chat"), "Amy");
        assertEquals("1", ((TextView) amyRow.findViewById(id("unread_number_tip"))).getText().toString());
        click(amyRow.findViewById(id("content")));
        assertTrue(Ui.current() instanceof P2PMessageActivity);
        assertNotNull(Ui.screen(), shownText("你好[微笑]"));
    }

    // ------------------------------------------------------------------ helpers

    /** Friends on both sides: the backend's list and NIM's (what accepting a request leaves behind). */
    private void befriend(String phone, int a, int b) {
        call("POST", "api/friends/" + b, phone);
        as(a, () -> NIMClient.getService(FriendService.class).addFriend(new AddFriendData(String.valueOf(b), VerifyType.DIRECT_ADD, "")));
    }

    /** Runs r as if on account's own device (the NIM stand-in's signed-in account is switched for it). */
    private static void as(int account, Runnable r) {
        AuthService auth = NIMClient.getService(AuthService.class);
        String previous = NIMClient.account();
        auth.login(new LoginInfo(String.valueOf(account), "t"));
        r.run();
        if (previous != null) {
            auth.login(new LoginInfo(previous, "t"));
        } else {
            auth.logout();
        }
        Ui.settle();
    }

    /** Starts the program afresh and logs in (a cached login of someone else is dropped first). */
    private void logIn(String phone) {
        for (String key : new String[]{"userToken", "userId", "userInfo", "account"}) {
            CacheUtils.getInstance().removeCache(key);
        }
        NIMClient.getService(AuthService.class).logout();
        Ui.start();
        try {
            Ui.click("sure");
        } catch (AssertionError noPrivacyDialog) {
            // already accepted
        }
        Ui.type("ed_login_phone", phone);
        Ui.type("ed_login_password", PW);
        Ui.click("iv_choice");
        Ui.click("btn_login_login");
        assertTrue(Ui.screen(), Ui.current() instanceof MainActivity);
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

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.quanonor.bsuw");
    }

    /** Every window's root: the activity, dialogs and pop-ups, the newest last. */
    private static List<View> roots() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(ChatTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
    }

    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** The view with this id that the user sees, in the newest window first. */
    private static View shown(String idName) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), v -> v.getId() == id(idName) && onScreen(v));
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no " + idName + " on screen\n" + Ui.screen());
    }

    private static TextView shownText(String text) {
        for (View root : roots()) {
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

    private static void click(View v) {
        assertNotNull(Ui.screen(), v);
        assertTrue(v.performClick());
        Ui.settle();
    }

    /** The list's row showing this text, scrolling down to it as a user would. */
    private static View row(RecyclerView rv, String text) {
        for (int position = 0; position < rv.getAdapter().getItemCount(); position++) {
            rv.scrollToPosition(position);
            Ui.settle();
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                if (find(row, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) != null) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + text + "\n" + Ui.screen());
    }
}
