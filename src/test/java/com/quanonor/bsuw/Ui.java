package com.quanonor.bsuw;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.util.CacheUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.zhihu.matisse.Matisse;
import ru.bartwell.exfilepicker.ExFilePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.quanonor.bsuw.util.SPUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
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
        // a phone: shared storage mounted (Robolectric's environment starts with none), and its address book
        if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            ShadowEnvironment.addExternalDir("emulated/0");
        }
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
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
            launched.add(c.get());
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

    /** The system recreates the current screen (the phone turns, or the process comes back): its fragments and dialogs come back from the saved state. */
    public static void recreate() {
        launched.add(top().recreate().get());
        settle();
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
                keyboard();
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
        if (started != null && started.getComponent() == null) {
            // another app's or the system's screen (the permission dialog is answered with allow): nothing of this app's runs
            outside = "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction()) ? outside : started;
            return true;
        }
        if (started != null) {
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

    /** The last screen the app asked another app or the system for (settings, a map app, a browser). */
    static Intent outside;

    /** The view with this id name in the newest window that has it: a pop-up, a dialog, else the current activity. */
    public static View view(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.quanonor.bsuw");
        // a finger reaches what is on the screen first: a pager's other pages repeat ids (two tabs' 更多) and are off it
        for (View root : windows()) {
            View v = find(root, id, true);
            if (v != null) {
                return v;
            }
        }
        for (View root : windows()) {
            View v = find(root, id, false);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view " + idName + " in " + current().getClass().getSimpleName());
    }

    /** The windows a user sees, the newest first: pop-ups and dialogs over the current activity (not the screens under it). */
    public static List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(Ui.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        Collections.reverse(roots);
        // a launch afresh leaves the old screens behind
        for (Activity a : launched) {
            if (a != current()) {
                roots.remove(a.getWindow().getDecorView());
            }
        }
        roots.removeIf(root -> !root.isShown() || (owner(root) != null && owner(root) != current()));
        // the screen's own window lies under its dialogs and pop-ups, even one added before it (a recreated screen's)
        if (roots.remove(current().getWindow().getDecorView())) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    private static final Set<Activity> launched = Collections.newSetFromMap(new WeakHashMap<>());

    /** The activity a dialog's or pop-up's window belongs to. */
    private static Activity owner(View root) {
        Context c = root.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** A visible view with this id, looking only at what is on top where full-size views are stacked. */
    private static View find(View v, int id, boolean onScreenOnly) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id && (!onScreenOnly || onScreen(v))) {
            return v;
        }
        for (View child : shown(v)) {
            View found = find(child, id, onScreenOnly);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The children a user sees: in a FrameLayout, a full-size child on top covers those below it. */
    static List<View> shown(View v) {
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

    /** The user taps the field (it takes the focus), then types. */
    public static void type(String idName, String text) {
        type(view(idName), text);
    }

    public static void type(View field, String text) {
        field.requestFocus();
        ((EditText) field).setText(text);
        settle();
    }

    public static void click(String idName) {
        View v = view(idName);
        if (!v.performClick()) {
            throw new AssertionError(idName + " does nothing when clicked");
        }
        pause();
    }

    public static void click(View v) {
        assertNotNull(screen(), v);
        assertTrue(v + " does nothing when clicked", v.performClick());
        pause();
    }

    /** After a tap: the app's work and its short delays (a quarter second) run, as between a user's taps. */
    private static void pause() {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        settle();
    }

    /**
     * The user taps the view showing this text, scrolling a list to it first: in a ListView or other AdapterView
     * its row's item click, else the text or its nearest clickable parent.
     */
    public static void tap(String text) {
        View v = shownText(text);
        for (View root : windows()) {   // further down a scrolling screen
            v = v != null ? v : find(root, x -> x instanceof TextView && x.isShown() && ((TextView) x).getText().toString().equals(text)
                    && nearestList(x) == null);
        }
        if (v == null) {
            v = textInList(text);
        }
        assertNotNull("no " + text + " on screen\n" + screen(), v);
        tap(v);
    }

    public static void tap(View v) {
        assertNotNull(screen(), v);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle();
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            assertTrue(v + " does nothing when tapped", list.performItemClick(v, position, list.getItemIdAtPosition(position)));
            pause();
        } else {
            click(v);
        }
    }

    /** A text in a row of a list on screen that is not shown yet: the lists are scrolled down to it. */
    private static View textInList(String text) {
        for (View root : windows()) {
            List<View> lists = new ArrayList<>();
            find(root, v -> (v instanceof RecyclerView || v instanceof AdapterView) && onScreen(v) && !lists.add(v));
            for (View list : lists) {
                View row = row((ViewGroup) list, text, false);
                if (row != null) {
                    return find(row, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
                }
            }
        }
        return null;
    }

    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.quanonor.bsuw");
    }

    public static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** The view with this id that the user sees, in the newest window first (tabs and pages repeat ids). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shown(String idName) {
        return (T) shown(idName, View.class);
    }

    public static <T extends View> T shown(String idName, Class<T> type) {
        T v = shownOrNull(idName, type);
        if (v == null) {
            throw new AssertionError("no " + idName + " on screen\n" + screen());
        }
        return v;
    }

    public static <T extends View> T shownOrNull(String idName, Class<T> type) {
        for (View root : windows()) {
            View found = find(root, v -> v.getId() == id(idName) && type.isInstance(v) && onScreen(v));
            if (found != null) {
                return type.cast(found);
            }
        }
        return null;
    }

    /** The text view on screen showing exactly this text, in the newest window first; null when there is none. */
    public static TextView shownText(String text) {
        for (View root : windows()) {
            View found = find(root, v -> v instanceof TextView && onScreen(v) && ((TextView) v).getText().toString().equals(text));
            if (found != null) {
                return (TextView) found;
            }
        }
        return null;
    }

    public static View find(View v, Predicate<View> p) {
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

    /** The list's data rows (BRVAH also counts its header, empty and load-more rows). */
    public static int items(RecyclerView rv) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /** The row of this list (not of a list nested in it) showing the text, scrolling the list down to it as a user would. */
    public static View row(ViewGroup list, String text) {
        return row(list, text, true);
    }

    public static View rowOrNull(ViewGroup list, String text) {
        return row(list, text, false);
    }

    private static View row(ViewGroup list, String text, boolean needed) {
        int count = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount() : ((AdapterView<?>) list).getCount();
        View row = visibleRow(list, text);
        for (int position = 0; row == null && position < count; position++) {
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).scrollToPosition(position);
            } else {
                ((AdapterView<?>) list).setSelection(position);
            }
            settle();
            row = visibleRow(list, text);
        }
        if (needed && row == null) {
            throw new AssertionError("no row " + text + "\n" + screen());
        }
        return row;
    }

    private static View visibleRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)
                    && nearestList(v) == list) != null) {
                return row;
            }
        }
        return null;
    }

    private static ViewGroup nearestList(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof RecyclerView || p instanceof AdapterView) {
                return (ViewGroup) p;
            }
        }
        return null;
    }

    /** A second of drawn frames: the clock advances and the pagers' page-change scroll runs. */
    public static void frames() {
        frames(990);
    }

    /** Drawn frames for this long (one each 33 ms): the clock advances and animations and scrolls run. */
    public static void frames(long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (long i = 0; i < Math.max(1, millis / 33); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            for (View root : windows()) {
                root.draw(canvas);
            }
        }
        settle();
    }

    /** The user pulls this list (or the SwipeRefreshLayout around it) down from its top and lets go: it refreshes. */
    public static void pull(String idName) {
        View v = shown(idName);
        while (!(v instanceof SwipeRefreshLayout)) {
            v = (View) v.getParent();
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) v;
        View list = find(swipe, x -> x instanceof RecyclerView || x instanceof AdapterView);
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(0);
        } else if (list != null) {
            ((AdapterView<?>) list).setSelection(0);
        }
        settle();
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
    }

    /**
     * The user allows these permissions: the answer the system dialog gives to a request the current screen made and
     * that waits for it, or allowed beforehand in the system settings. MANAGE_EXTERNAL_STORAGE is all-files access.
     */
    public static void allow(String... permissions) {
        Context app = RuntimeEnvironment.getApplication();
        for (String permission : permissions) {
            if (permission.equals("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                        app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Activity screen = current();
        ShadowActivity.PermissionsRequest request = screen == null ? null : shadowOf(screen).getLastRequestedPermission();
        if (request != null && !Collections.disjoint(Arrays.asList(request.requestedPermissions), Arrays.asList(permissions))
                && answered.add(request)) {
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = screen.checkSelfPermission(request.requestedPermissions[i]);
            }
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        settle();
    }

    private static final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new WeakHashMap<>());

    /** The images or files the user picks in the next picker that opens (the album or the file picker). */
    public static void pick(String... paths) {
        Matisse.pickedForTest(Arrays.asList(paths));
        ExFilePicker.pickedForTest(Arrays.asList(paths));
    }

    /** The user holds the record button down for three seconds, saying what is in this sound file, and lets go. */
    public static void record(String path) {
        AudioRecorder.recordedForTest(new File(path), 3000);
        View button = shown("btn_record");
        touch(button, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(button, MotionEvent.ACTION_UP);
    }

    public static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        settle();
    }

    /**
     * Another app shares this text through the system's share sheet, which starts this app's target for it. When the
     * screen first asks for all-files access in the system settings, the user allows it there and shares again.
     */
    public static void share(String text) {
        Context app = RuntimeEnvironment.getApplication();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        List<android.content.pm.ResolveInfo> targets = app.getPackageManager().queryIntentActivities(send, 0);
        assertTrue("no app takes a shared text", targets.size() == 1);
        send.setClassName(app, targets.get(0).activityInfo.name);
        outside = null;
        launch(send);
        if (outside != null && "android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION".equals(outside.getAction())) {
            allow("android.permission.MANAGE_EXTERNAL_STORAGE");
            back();
            launch(send);
        }
    }

    /** The phone's address book, as the contacts provider serves it. */
    public static class Contacts extends ContentProvider {
        public static final Map<String, String> people = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
            for (Map.Entry<String, String> p : people.entrySet()) {
                String digits = p.getKey().replaceAll("[^0-9]", "").replaceFirst("^86(?=1\\d{10}$)", "");
                if (lookup && !digits.equals(uri.getLastPathSegment())) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? p.getKey()
                            : projection[i].equals(ContactsContract.PhoneLookup._ID) ? (long) digits.hashCode() : p.getValue();
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's address book holds this contact. */
    public static void contact(String name, String phone) {
        Contacts.people.put(phone, name);
    }

    /** The soft keyboard: while the app has asked for it, it covers the lower half of the visible display frame, as on a phone. */
    @Implements(Display.class)
    public static class KeyboardDisplay extends ShadowDisplay {
        @RealObject
        Display display;

        @Implementation
        protected void getRectSize(Rect outSize) {
            Point size = new Point();
            display.getSize(size);
            outSize.set(0, 0, size.x, keyboardUp() ? size.y / 2 : size.y);
        }
    }

    private static boolean keyboardUp() {
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        return shadowOf(imm).isSoftInputVisible();
    }

    private static boolean keyboardWasUp;

    /** A layout pass when the keyboard came or went: the app's layout listeners look at the visible frame. */
    private static void keyboard() {
        if (keyboardUp() != keyboardWasUp && current() != null) {
            keyboardWasUp = !keyboardWasUp;
            for (View root : windows()) {
                root.requestLayout();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Signs out as the settings' log-out does, then starts the program and logs in as this user (the privacy dialog accepted the first time). */
    public static void logIn(String phone, String password) {
        for (String key : new String[]{"userToken", "userId", "userInfo", "account"}) {
            CacheUtils.getInstance().removeCache(key);
        }
        NIMClient.getService(AuthService.class).logout();
        start();
        if (shownOrNull("sure", View.class) != null) {
            click("sure");
        }
        fillLogIn(phone, password);
        for (int i = 0; i < 100 && !(current() instanceof MainActivity); i++) {
            settle();
        }
        assertTrue(screen(), current() instanceof MainActivity);
    }

    /** On the login screen: phone and password typed, the agreement ticked, logged in. */
    public static void fillLogIn(String phone, String password) {
        type("ed_login_phone", phone);
        type("ed_login_password", password);
        click("iv_choice");
        click("btn_login_login");
    }

    /** Runs r as if on account's own device: NIM's signed-in account is switched for it, then switched back. */
    public static void as(int account, Runnable r) {
        AuthService auth = NIMClient.getService(AuthService.class);
        String previous = NIMClient.account();
        auth.login(new LoginInfo(String.valueOf(account), "t"));
        r.run();
        if (previous != null) {
            auth.login(new LoginInfo(previous, "t"));
        } else {
            auth.logout();
        }
        settle();
    }

    public static void back() {
        current().onBackPressed();
        settle();
    }

    /**
     * The phone's back key: the system gives it to the newest window, so a dialog or pop-up over the screen takes it
     * (closing when it may be cancelled) and the screen under it stays; with none, the screen's back.
     */
    public static void pressBack() {
        List<View> shown = windows();
        if (shown.isEmpty() || shown.get(0) == current().getWindow().getDecorView()) {
            back();
            return;
        }
        View top = shown.get(0);
        long t = SystemClock.uptimeMillis();
        top.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        top.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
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
            if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
                sb.append(" (page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append(')');
            }
            sb.append('\n');
        }
        for (View child : shown(v)) {
            // a pager shows its current page: the pages beside it are off the screen
            if (!(v instanceof ViewPager) || child.getGlobalVisibleRect(new Rect())) {
                dump(child, sb, depth + 1);
            }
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
