package com.quanonor.bsuw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.quanonor.bsuw.util.SPUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import backend.Backend;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * The host's part, for the tests and the start command: launches activities the way Android would
 * (following started intents, finishing, results), and performs a user's actions by view id.
 */
public class Ui {

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Background work scheduled through RxJava (the app's network calls) that has not finished yet. */
    private static final AtomicInteger busy = new AtomicInteger();

    static {
        RxJavaPlugins.setScheduleHandler(task -> {
            busy.incrementAndGet();
            AtomicBoolean done = new AtomicBoolean();
            return () -> {
                try {
                    awaitFirstFrame();
                    task.run();
                } finally {
                    if (done.compareAndSet(false, true)) {
                        busy.decrementAndGet();
                    }
                }
            };
        });
    }

    /** False while a new screen waits for its first frame: on a device it is drawn before any answer comes back. */
    private static volatile boolean firstFrame = true;

    private static void awaitFirstFrame() {
        for (int i = 0; !firstFrame && Looper.myLooper() != Looper.getMainLooper() && i < 400; i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts the backend stand-in, points the app at it and launches the manifest's launcher. */
    public static Activity start() {
        System.setProperty("bsuw.baseUrl", Backend.start().baseUrl());
        stack.clear();
        pending.clear();
        // a new process: SPUtils keeps the SharedPreferences of the Application it first saw
        ReflectionHelpers.setStaticField(SPUtils.class, "sp", null);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(launcher);
    }

    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
            } else if (!stack.isEmpty()) {
                top().pause().stop();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            firstFrame = false;
            try {
                c.setup();
                View decor = c.get().getWindow().getDecorView();
                for (int i = 0; !decor.isLaidOut() && i < 100; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                firstFrame = true;
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        settle();
        return current();
    }

    private static ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public static Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /** Runs the main looper, waits for background work (network calls through RxJava) and follows activity changes. */
    public static void settle() {
        for (int quiet = 0, i = 0; quiet < 5 && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (follow()) {
                quiet = 0;
                continue;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle() && busy.get() <= 0) {
                quiet++;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean follow() {
        if (stack.isEmpty()) {
            return false;
        }
        Activity top = current();
        // Robolectric logs each start in two lists (plain and for-result): take it from both, or it starts twice
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent started = next != null ? next.intent : plain;
        if (started != null && started.getComponent() != null) {
            launch(started);
            if (next != null && next.requestCode >= 0) {
                pending.add(new Object[]{stack.size() - 2, next.intent});
            }
            return true;
        }
        if (top.isFinishing()) {
            ShadowActivity shadow = shadowOf(top);
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                for (Object[] p : new ArrayList<>(pending)) {
                    if ((int) p[0] == stack.size() - 1) {
                        pending.remove(p);
                        // the result goes back to the request that started the finished screen
                        shadowOf(current()).receiveResult((Intent) p[1], shadow.getResultCode(), shadow.getResultIntent());
                    }
                }
                top().restart().resume();
            }
            return true;
        }
        return false;
    }

    private static final List<Object[]> pending = new ArrayList<>();

    /** The view with this id name in the newest window that has it: a pop-up, a dialog, else the current activity. */
    public static View view(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.quanonor.bsuw");
        for (View root : windows()) {
            View v = find(root, id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view " + idName + " in " + current().getClass().getSimpleName());
    }

    /** The windows a user sees, the newest first: pop-ups and dialogs over the current activity (not the screens under it). */
    private static List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(Ui.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        Collections.reverse(roots);
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() != current()) {
                roots.remove(c.get().getWindow().getDecorView());
            }
        }
        roots.removeIf(root -> !root.isShown());
        return roots;
    }

    /** A visible view with this id, looking only at what is on top where full-size views are stacked. */
    private static View find(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (View child : shown(v)) {
            View found = find(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The children a user sees: in a FrameLayout, a full-size child on top covers those below it. */
    private static List<View> shown(View v) {
        List<View> children = new ArrayList<>();
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                children.add(0, child);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (group instanceof FrameLayout && child.getVisibility() == View.VISIBLE && lp != null
                        && lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    break;
                }
            }
        }
        return children;
    }

    public static void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        settle();
    }

    public static void click(String idName) {
        View v = view(idName);
        if (!v.performClick()) {
            throw new AssertionError(idName + " does nothing when clicked");
        }
        settle();
    }

    public static void back() {
        current().onBackPressed();
        settle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    private static final Set<SurfaceHolder> surfaced = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * The device's camera: the screen's SurfaceViews get their surface (as the window does when it is drawn), then the
     * camera the current screen holds sees the picture in this image file in its next preview frame (NV21, as cameras give).
     */
    public static void showToCamera(String imagePath) throws Exception {
        List<View> views = new ArrayList<>();
        collect(current().getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
                if (surfaced.add(holder)) {
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, PixelFormat.OPAQUE, v.getWidth(), v.getHeight());
                    }
                }
            }
        }
        settle();
        Camera camera = null;
        for (Class<?> c = current().getClass(); c != null && camera == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == Camera.class) {
                    f.setAccessible(true);
                    camera = (Camera) f.get(current());
                }
            }
        }
        if (camera == null) {
            throw new AssertionError("no open camera in " + current().getClass().getSimpleName());
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        BufferedImage picture = ImageIO.read(new File(imagePath));
        int w = size.width, h = size.height, side = Math.min(w, h) * 4 / 5;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // the picture held square in the middle of the view, as a user aims at a code
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int rgb = picture.getRGB(x * picture.getWidth() / side, y * picture.getHeight() / side);
                int luma = (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
                frame[(y + (h - side) / 2) * w + x + (w - side) / 2] = (byte) luma;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        settle();
    }

    private static void collect(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** What a user sees: the current activity, a showing dialog, the last toast, and the visible views. */
    public static String screen() {
        StringBuilder sb = new StringBuilder("== " + current().getClass().getName() + "\n");
        if (toast() != null) {
            sb.append("-- toast: ").append(toast()).append('\n');
        }
        for (View root : windows()) {
            if (root != current().getWindow().getDecorView()) {
                sb.append("-- ").append(root.getClass().getSimpleName().contains("Popup") ? "pop-up" : "dialog").append('\n');
            }
            dump(root, sb, 1);
        }
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (id != null || (text != null && !text.isEmpty())) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) {
                sb.append(" #").append(id);
            }
            if (text != null && !text.isEmpty()) {
                sb.append(" \"").append(text.replace("\n", " ")).append('"');
            }
            sb.append('\n');
        }
        for (View child : shown(v)) {
            dump(child, sb, depth + 1);
        }
    }

    /** A QR code of this text, as an image file to show to the camera. */
    public static String qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File f = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", f);
        return f.getAbsolutePath();
    }
}
