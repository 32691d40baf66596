package com.quanonor.bsuw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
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
        openPublish("ll_publish_news");
        assertEquals("发布长文", Ui.text("tv_publish_type"));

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
        click(shown("rl_news"));
        assertNotNull(row((RecyclerView) shown("rv_news_flash"), "市场快讯"));
        String json = call("GET", "api/post/order", BOB, null);
        assertTrue(json, json.contains("市场快讯") && json.contains("今天的市场快讯正文") && json.contains("/files/"));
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

    /** The publish pop-up on 公链: the first tap fetches the settings (the Token level), the second opens the screen. */
    void openPublish(String which) {
        click(shown("rl_publish"));
        click(shown(which));
        if (Ui.current() instanceof MainActivity) {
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

    /** Every window's root (activity, dialogs, pop-ups), the newest last. */
    static List<View> roots() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(PostTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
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
