package com.quanonor.bsuw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanonor.bsuw.home.view.MainActivity;
import com.zhihu.matisse.Matisse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts: publish (快讯, 动态, 商务), read, like, collect, follow, comment, edit, delete; notifications; a user's posts. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    static final String ALICE = "13900000011", BOB = "13900000012", CAROL = "13900000013";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Backend backend;
    int alice, bob, carol;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        alice = backend.seedUser(ALICE, "abc12345", "Alice");
        bob = backend.seedUser(BOB, "abc12345", "Bob");
        carol = backend.seedUser(CAROL, "abc12345", "Carol");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void publishANewsFlashArticleWithACoverAndAnImageAndItShowsInTheFeed() throws Exception {
        logIn(ALICE);
        tab("rl_news");
        openPublish("ll_publish_news");
        assertEquals(Ui.screen(), "发布长文", Ui.text("tv_publish_type"));

        pick(image("cover.png"));
        click(shown("tv_add_cover"));                  // the album, then the crop screen
        assertEquals("CropImageActivity", Ui.current().getClass().getSimpleName());
        Ui.click("crop");
        assertTrue(shown("tv_replace_cover").isShown());
        click(shown("ll_add_text"));
        typeIn(shown("et_publish"), "今天的市场快讯正文");
        pick(image("photo.png"));
        click(shown("ll_add_img"));
        Ui.type("et_title", "市场快讯");
        click(shown("rl_publish"));

        assertEquals("发布成功", Ui.toast());
        assertTrue(Ui.current() instanceof MainActivity);
        assertNotNull(row((RecyclerView) shown("rv_news_flash"), "市场快讯"));
        String json = call("GET", "api/post/order", BOB, null);
        assertTrue(json, json.contains("市场快讯") && json.contains("今天的市场快讯正文") && json.contains("/files/"));
    }

    @Test
    public void publishAMomentWithImagesThatOnlyAChosenFriendCanSee() throws Exception {
        call("POST", "api/friends/" + bob, ALICE, null);
        call("POST", "api/friends/" + carol, ALICE, null);
        logIn(ALICE);
        mainTab("tv_tab_mine");
        click(shown("rl_mine_jifen"));                 // 积分: the daily task 发布一条动态 leads to the 动态 form
        View task = row((RecyclerView) shown("rv_daily_task"), "发布一条动态");
        click(task.findViewById(id("tv_complete")));   // 领取任务
        task = row((RecyclerView) shown("rv_daily_task"), "发布一条动态");
        click(task.findViewById(id("tv_complete")));   // 去完成
        assertEquals("发布短文", Ui.text("tv_publish_type"));

        pick(image("a.png"), image("b.png"));
        click(shown("rl_add_img"));
        Ui.type("et_input", "周末去爬山");
        click(shown("rl_publish"));                    // who can see it
        assertEquals("ChoiceWhoSee2Activity", Ui.current().getClass().getSimpleName());
        click(shown("rl_can_see"));
        click(row((RecyclerView) shown("rv_choice_friend"), "Bob"));
        click(shown("rl_complete"));
        assertEquals("Bob", Ui.text("tv_can_see"));
        click(shown("tv_publish"));

        assertEquals("发布成功", Ui.toast());
        assertEquals("IntegrateActivity", Ui.current().getClass().getSimpleName());
        String seen = call("GET", "api/post/moment", BOB, null);
        assertTrue(seen, seen.startsWith("200") && seen.contains("周末去爬山") && seen.contains("/files/"));
        assertTrue(call("GET", "api/post/moment", CAROL, null).startsWith("404"));
    }

    @Test
    public void publishABusinessPostAndItShowsInTheBusinessFeed() throws Exception {
        logIn(ALICE);
        tab("rl_busin");
        openPublish("ll_publish_business");
        Ui.type("et_title", "寻找供应商");
        Ui.type("et_input", "长期采购办公用品");
        Ui.type("et_time", "2024-06-01");
        click(shown("tv_time_frame"));
        clickText("确定");
        click(shown("tv_location"));
        clickText("确定");
        assertEquals("北京市", Ui.text("tv_location"));
        Ui.type("et_name", "Alice");
        Ui.type("et_phone", ALICE);
        click(shown("rl_publish"));

        assertEquals("发布成功", Ui.toast());
        click(row((RecyclerView) shown("rv_business"), "寻找供应商"));
        assertEquals("BusinessDetailsActivity", Ui.current().getClass().getSimpleName());
        assertEquals("北京市-北京市", Ui.text("tv_location"));
        assertEquals("0:00-0:00", Ui.text("tv_time_frame"));
        assertEquals(ALICE, Ui.text("tv_phone"));
    }

    @Test
    public void anUnpublishedArticleIsKeptAsADraftAndRestored() {
        logIn(ALICE);
        openPublish("ll_publish_news");
        Ui.type("et_title", "未完成的快讯");
        click(shown("ll_add_text"));
        typeIn(shown("et_publish"), "写到一半");
        Ui.back();

        openPublish("ll_publish_news");
        assertEquals("您有未发布的文章,是否打开", Ui.text("title"));
        Ui.click("sure");
        assertEquals("未完成的快讯", Ui.text("et_title"));
        assertEquals("写到一半", ((TextView) shown("et_publish")).getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    void logIn(String phone) {
        Ui.start();
        if (Ui.current() instanceof MainActivity) {
            return;
        }
        try {
            Ui.click("sure");
        } catch (AssertionError accepted) {
            // the privacy policy was accepted before
        }
        Ui.type("ed_login_phone", phone);
        Ui.type("ed_login_password", "abc12345");
        Ui.click("iv_choice");
        Ui.click("btn_login_login");
        assertTrue(Ui.screen(), Ui.current() instanceof MainActivity);
    }

    /** A tab of the main screen (tv_tab_malechain, tv_tab_uw, tv_tab_friend, tv_tab_mine). */
    static void mainTab(String which) {
        Ui.click(which);
        frames();
    }

    /** Taps the text the user sees (a button with no id, e.g. a picker's 确定). */
    static void clickText(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), v -> v instanceof TextView && onScreen(v) && ((TextView) v).getText().toString().equals(text));
            if (found != null) {
                click(found);
                return;
            }
        }
        throw new AssertionError("no " + text + " on screen\n" + Ui.screen());
    }

    /** A tab of 公链's feeds (金流量 rl_hot, 快讯 rl_news, 商务 rl_busin): the pager scrolls there. */
    static void tab(String which) {
        click(shown(which));
        frames();
    }

    /** A second of frames: the clock advances and the screen is drawn, which runs a pager's page-change scroll. */
    static void frames() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            for (View root : roots()) {
                root.draw(canvas);
            }
        }
        Ui.settle();
    }

    /** The publish pop-up on 公链: the first tap fetches the settings (the Token level), the second opens the screen. */
    void openPublish(String which) {
        click(shown("rl_publish"));
        click(shown(which));
        if (Ui.current() instanceof MainActivity && roots().size() == 1) {
            click(shown("rl_publish"));
            click(shown(which));
        }
    }

    /** A PNG on disk, as the album holds it. */
    File image(String name) throws Exception {
        File f = tmp.newFile(name);
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        img.setRGB(5, 5, 0xFF0000);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** The images the user picks the next time the album opens. */
    static void pick(File... files) {
        List<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        Matisse.pickedForTest(paths);
    }

    String call(String method, String path, String phone, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(backend.baseUrl() + path)
                .header("Authorization", backend.tokenFor(phone)).header("Accept", "application/x.bsuw.v1+json");
        b.method(method, json == null ? (method.equals("GET") || method.equals("DELETE") ? null : RequestBody.create(MediaType.parse("application/json"), "{}"))
                : RequestBody.create(MediaType.parse("application/json"), json));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.code() + " " + r.body().string();
        }
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.quanonor.bsuw");
    }

    /** The windows of the current screen: the activity's, then its dialogs and pop-ups opened since (the newest last). */
    static List<View> roots() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(PostTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> all = ReflectionHelpers.getField(global, "mViews");
        int from = all.indexOf(Ui.current().getWindow().getDecorView());
        return new ArrayList<>(all.subList(Math.max(from, 0), all.size()));
    }

    static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** The view with this id that the user sees, in the newest window first. */
    static View shown(String idName) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), v -> v.getId() == id(idName) && onScreen(v));
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no " + idName + " on screen\n" + Ui.screen());
    }

    static View find(View v, Predicate<View> p) {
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

    static void click(View v) {
        assertTrue(v.performClick());
        Ui.settle();
    }

    /** The user taps a field, then types. */
    static void typeIn(View field, String text) {
        field.requestFocus();
        ((EditText) field).setText(text);
        Ui.settle();
    }

    static View row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (find(row, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text)) != null) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + "\n" + Ui.screen());
    }
}
