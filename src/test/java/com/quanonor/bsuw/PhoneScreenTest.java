package com.quanonor.bsuw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quanonor.bsuw.V3home.activity.ChangePasswordActivity;
import com.quanonor.bsuw.V3home.activity.SetActivity;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.ReadAssetsTxtActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * A phone of 360 by 740 dp, drawn for real: from the first screen a user goes in by touch (sign-in, the tabs,
 * their pop-ups, settings). On each screen every control is more than 0 px, lies on the screen and is what a
 * touch at its middle reaches; each step is a touch there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneScreenTest {

    @Test
    public void everyControlFromTheFirstScreenOnIsOnThePhoneAndReachedByATouch() {
        Backend.start().reset();
        Ui.start();
        touch("sure");
        touch("tv_service");
        assertEquals(ReadAssetsTxtActivity.class, Ui.current().getClass());
        Ui.pressBack();
        touch("tv_to_forget");
        Ui.pressBack();
        touch("tv_to_register");
        Ui.type("ed_register_phone", "13800000000");
        touch("tv_register_CountTime");
        Ui.type("ed_register_code", Backend.get().lastSmsCode("13800000000"));
        touch("iv_choice");
        touch("btn_register");
        assertEquals(MainActivity.class, Ui.current().getClass());
        touch("rl_publish");
        Ui.pressBack();
        for (String tab : new String[]{"tv_tab_uw", "tv_tab_friend"}) {
            touch(tab);
            touch("rl_more");
            Ui.pressBack();
        }
        touch("tv_tab_mine");
        touch("rl_set");
        assertEquals(SetActivity.class, Ui.current().getClass());
        touch("rl_change_password");
        assertEquals(ChangePasswordActivity.class, Ui.current().getClass());
        checkScreen();
    }

    /** The screen is checked, then the user touches the middle of the view with this id. */
    private static void touch(String idName) {
        checkScreen();
        View v = Ui.view(idName);
        View root = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.settle();
        Ui.frames();
    }

    private static void checkScreen() {
        for (View root : Ui.windows()) {
            check(root, root, false);
        }
    }

    /** A control is a view the user taps or types into. Views in a list or scroll may lie beyond the screen. */
    private static void check(View root, View v, boolean inScroller) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect shown = new Rect();
        boolean visible = v.getGlobalVisibleRect(shown);
        if (v.isClickable() || v instanceof EditText) {
            String name = describe(v);
            assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
            if (v instanceof EditText) {
                assertTrue(name + " has no word", ((EditText) v).length() > 0 || ((EditText) v).getHint() != null);
            }
            Rect screen = new Rect();
            root.getWindowVisibleDisplayFrame(screen);
            assertTrue(name + " is off the screen " + shown, inScroller || visible && shown.width() == v.getWidth()
                    && shown.height() == v.getHeight() && shown.right <= screen.width() && shown.bottom <= screen.height());
            View reached = visible ? hit(root, shown.centerX(), shown.centerY()) : v;
            if (reached != v && !within(reached, v)) {
                fail(name + " is not reached by a touch: " + describe(reached) + " takes it\n" + Ui.screen());
            }
        }
        if (!visible && inScroller) {
            return;
        }
        boolean scrolls = v instanceof ScrollView || v instanceof NestedScrollView || v instanceof HorizontalScrollView
                || v instanceof RecyclerView || v instanceof AbsListView || v instanceof ViewPager;
        for (View child : Ui.shown(v)) {
            check(root, child, inScroller || scrolls);
        }
    }

    /** The view a touch at this point reaches, as Android hands it on: the topmost child first, the deepest clickable. */
    private static View hit(View v, int x, int y) {
        Rect r = new Rect();
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(r) || !r.contains(x, y)) {
            return null;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View reached = hit(((ViewGroup) v).getChildAt(i), x, y);
                if (reached != null) {
                    return reached;
                }
            }
        }
        return v.isClickable() || v.isLongClickable() ? v : null;
    }

    private static boolean within(View v, View ancestor) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static String describe(View v) {
        if (v == null) {
            return "nothing";
        }
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? "#" + v.getResources().getResourceEntryName(v.getId()) : "";
        return v.getClass().getSimpleName() + id + " in " + Ui.current().getClass().getSimpleName();
    }
}
