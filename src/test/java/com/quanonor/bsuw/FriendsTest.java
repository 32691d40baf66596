package com.quanonor.bsuw;

import static com.quanonor.bsuw.Ui.allow;
import static com.quanonor.bsuw.Ui.as;
import static com.quanonor.bsuw.Ui.click;
import static com.quanonor.bsuw.Ui.contact;
import static com.quanonor.bsuw.Ui.find;
import static com.quanonor.bsuw.Ui.id;
import static com.quanonor.bsuw.Ui.logIn;
import static com.quanonor.bsuw.Ui.onScreen;
import static com.quanonor.bsuw.Ui.row;
import static com.quanonor.bsuw.Ui.rowOrNull;
import static com.quanonor.bsuw.Ui.shown;
import static com.quanonor.bsuw.Ui.shownText;
import static com.quanonor.bsuw.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.quanonor.bsuw.V3home.activity.AddFriendActivity;
import com.quanonor.bsuw.V3home.activity.AddressBookActivity;
import com.quanonor.bsuw.V3home.activity.AdvancedSearchActivity;
import com.quanonor.bsuw.V3home.activity.AttentionAndFansActivity;
import com.quanonor.bsuw.V3home.activity.FriendInfoActivity;
import com.quanonor.bsuw.V3home.activity.PrivacyActivity;
import com.quanonor.bsuw.V3home.activity.RenMaiActivity;
import com.quanonor.bsuw.V3home.activity.SearchLocaFriendActivity;
import com.quanonor.bsuw.home.view.BlackListActivity;
import com.quanonor.bsuw.login.view.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Friends and people: profiles, adding friends, the address book, searches, follows and fans, the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private static final String ALICE = "13900000061", BOB = "13900000062", CAROL = "13900000063", PW = "abc12345";
    private Backend backend;
    private int alice, bob, carol;

    @Before
    public void setUp() {
        backend = Backend.start();
        // The reset restarts user ids, so the seeded ids can equal ones used by an earlier test.
        // That is why NIM is cleared for each of them below.
        backend.reset();
        alice = backend.seedUser(ALICE, PW, "Alice");
        bob = backend.seedUser(BOB, PW, "Bob");
        carol = backend.seedUser(CAROL, PW, "Carol");
        for (int id : new int[]{alice, bob, carol}) {
            clearNim(id);
            Map<UserInfoFieldEnum, Object> name = new HashMap<>();
            name.put(UserInfoFieldEnum.Name, id == alice ? "Alice" : id == bob ? "Bob" : "Carol");
            // The app's rows show the NIM name, and rows are looked up by these names.
            NIMClient.getService(UserService.class).updateUserInfo(String.valueOf(id), name);
        }
        // Contacts added by an earlier test would otherwise still be in the phone's address book.
        Ui.Contacts.people.clear();
    }

    // ------------------------------------------------------------------ jobs

    /** A profile from the friends tab; the request reaches the other side's verification list, who accepts it. */
    @Test
    public void addAFriendFromTheirProfileAndTheyAcceptInTheirVerificationList() {
        // 2400 is above the 2300 Token threshold, so adding from the friends tab is allowed.
        backend.setLevel(ALICE, 2400);
        logIn(ALICE, PW);
        Ui.click("tv_tab_friend");
        click(row((RecyclerView) shown("rv_recommend_friends"), "Bob"));
        assertTrue(Ui.current() instanceof FriendInfoActivity);
        assertEquals("Bob", Ui.text("tv_info_name"));

        Ui.click("ll_add");
        assertEquals("发送好友请求成功", Ui.toast());

        // Logging in as Bob switches the same app to his account, whose verification list holds
        // Alice's request.
        logIn(BOB, PW);
        Ui.click("tv_tab_uw");
        click(shown("rl_information"));
        tap("Alice");
        assertTrue(Ui.current() instanceof FriendInfoActivity);
        assertEquals("Alice", Ui.text("tv_info_name"));
        Ui.click("btn_pass");
        assertEquals("添加成功", Ui.toast());
        assertTrue(Ui.view("btn_chat").isShown());
        assertTrue(NIMClient.getService(FriendService.class).isMyFriend(String.valueOf(alice)));
    }

    /** On a friend's profile set a remark, follow and unfollow, delete the friend; block another. */
    @Test
    public void onAFriendsProfileSetARemarkFollowUnfollowDeleteAndBlock() throws Exception {
        befriend(alice, bob);
        befriend(alice, carol);
        logIn(ALICE, PW);
        Ui.click("tv_tab_friend");
        click(row((RecyclerView) shown("rv_friend_list"), "Bob"));
        assertTrue(Ui.view("btn_chat").isShown());

        Ui.click("rl_more");
        click(shown("rl_remake"));
        Ui.type("et_remark", "老同学");
        Ui.click("btn_sure");
        assertEquals("修改成功", Ui.toast());

        Ui.click("rl_focus");
        // The quotes match Bob's name as a whole JSON string, not part of a longer name.
        assertTrue(get("api/focus", ALICE).contains("\"Bob\""));
        Ui.click("rl_focus");
        assertFalse(get("api/focus", ALICE).contains("\"Bob\""));

        Ui.back();
        click(row((RecyclerView) shown("rv_friend_list"), "Bob"));
        assertEquals("老同学", Ui.text("tv_info_name"));   // the remark shows instead of the name

        Ui.click("rl_more");
        click(shown("rl_delete"));
        Ui.click("sure");
        assertEquals("删除成功", Ui.toast());
        assertTrue(Ui.view("ll_add").isShown());
        assertFalse(NIMClient.getService(FriendService.class).isMyFriend(String.valueOf(bob)));
        // Alice had Bob and Carol, so after Bob is deleted only Carol is left. Page 2 with one per
        // page is then empty, and that shows the backend dropped the friendship too.
        assertEquals(404, status("GET", "api/friends?limit=1&page=2", ALICE));
        Ui.back();
        // Going back rebuilds the friends tab, so the row must be gone after a reload, not just
        // hidden.
        assertNull(rowOrNull((RecyclerView) shown("rv_friend_list"), "Bob"));   // gone from the friends tab too

        click(row((RecyclerView) shown("rv_friend_list"), "Carol"));
        Ui.click("rl_more");
        click(shown("rl_add_black"));
        assertEquals("确定要把好友加入黑名单?", Ui.text("tv_ask"));
        Ui.click("tv_sure");
        assertEquals("已加入黑名单", Ui.toast());
        assertTrue(get("api/blacklist", ALICE).contains("\"Carol\""));
    }

    /** Search a phone number or an ID, open the person and send a request. */
    @Test
    public void addAFriendBySearchingTheirPhoneNumberOrId() {
        logIn(ALICE, PW);
        openAddFriend();

        Ui.type("et_search", BOB);
        Ui.click("tv_search");
        click(row((RecyclerView) Ui.view("rv_search"), "Bob"));
        assertTrue(Ui.current() instanceof FriendInfoActivity);
        Ui.click("ll_add");   // from a search the Token threshold does not apply
        assertEquals("发送好友请求成功", Ui.toast());
        Ui.back();

        Ui.type("et_search", String.valueOf(carol));
        Ui.click("tv_search");
        assertNotNull(row((RecyclerView) Ui.view("rv_search"), "Carol"));
        assertNull(rowOrNull((RecyclerView) Ui.view("rv_search"), "Bob"));
    }

    /** The advanced search sends the chosen sex, age and position, and a person found opens their profile. */
    @Test
    public void theAdvancedSearchFindsPeopleOfTheChosenSexAgeAndPositionAndOpensOne() throws Exception {
        // Bob and Carol differ only in industry, and Carol has no location. So only the position
        // and location filters can keep Carol out.
        assertEquals(204, status("PATCH", "api/users?sex=woman&age=29&industry=1008&location=110100", BOB));
        assertEquals(204, status("PATCH", "api/users?sex=woman&age=29&industry=1001", CAROL));
        logIn(ALICE, PW);
        openAddFriend();
        Ui.click("rl_advanced_search");
        assertTrue(Ui.current() instanceof AdvancedSearchActivity);

        Ui.click("ll_women");
        View seekbar = Ui.view("seekbar");   // the upper end dragged to about a quarter: an age in 20-29
        long t = SystemClock.uptimeMillis();
        float y = seekbar.getHeight() / 2f;
        // The thumb is pressed at the bar's right end and dragged to a quarter of its width. On a
        // 400 px bar the thumb goes from 400 to 100.
        seekbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekbar.getWidth(), y, 0));
        seekbar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, seekbar.getWidth() / 4f, y, 0));
        seekbar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, seekbar.getWidth() / 4f, y, 0));
        Ui.click("tv_all_position");
        click(row((RecyclerView) Ui.view("rv_position_one"), "金融"));
        click(row((RecyclerView) Ui.view("rv_position_two"), "投资"));
        click(row((RecyclerView) Ui.view("rv_position_three"), "投资经理"));
        Ui.click("tv_complete");
        assertTrue(Ui.current() instanceof AdvancedSearchActivity);
        assertEquals("投资经理", Ui.text("tv_all_position"));

        Ui.click("rl_location_select");
        // Confirming without scrolling keeps the picker's first entries, which are checked on the
        // next line.
        tap("确定");
        assertEquals("北京市-北京市-东城区", Ui.text("tv_location_select"));

        Ui.click("btn_advanced_search");
        RecyclerView found = (RecyclerView) shown("rv_friend_list");
        assertNull(rowOrNull(found, "Carol"));
        click(row(found, "Bob"));
        assertTrue(Ui.current() instanceof FriendInfoActivity);
        // The profile must be opened with Bob's backend id, not just a row showing his name.
        assertEquals(bob, Ui.current().getIntent().getIntExtra("user_id", 0));
        assertEquals("Bob", Ui.text("tv_info_name"));
    }

    /** The phone's contacts who use the app, with a request sent to one. */
    @Test
    public void addFriendsFromThePhonesContacts() {
        // The spaces and the +86 prefix must not stop the numbers from matching Bob and Carol.
        // 赵六's number belongs to no seeded user.
        contact("李四", "139 0000 0062");
        contact("王五", "+86 13900000063");
        contact("赵六", "13700000000");
        allow(Manifest.permission.READ_CONTACTS);
        logIn(ALICE, PW);
        openAddFriend();
        Ui.click("rl_address_book");
        assertTrue(Ui.current() instanceof AddressBookActivity);

        RecyclerView list = (RecyclerView) Ui.view("rv_address");
        View li = row(list, "李四");
        assertEquals("Bob", ((TextView) li.findViewById(id("tv_nickname"))).getText().toString());
        assertNotNull(row(list, "王五"));
        assertNull(rowOrNull(list, "赵六"));   // not a user of the app

        click(li.findViewById(id("btn_add")));
        assertEquals("发送好友请求成功", Ui.toast());

        Ui.type("et_search", "王");
        // Typing filters the same RecyclerView in place. No new list is opened.
        assertNull(rowOrNull(list, "李四"));
        assertNotNull(row(list, "王五"));
    }

    /** Search among one's own friends. */
    @Test
    public void searchAmongOnesOwnFriends() {
        befriend(alice, bob);
        logIn(ALICE, PW);
        Ui.click("tv_tab_friend");
        click(shown("rl_search"));
        assertTrue(Ui.current() instanceof SearchLocaFriendActivity);

        Ui.type("et_search", "Bo");
        Ui.click("tv_search");
        click(row((RecyclerView) Ui.view("rv_friend"), "Bob"));
        assertTrue(Ui.current() instanceof FriendInfoActivity);
        assertEquals("Bob", Ui.text("tv_info_name"));
    }

    /** The following and fans lists; follow a fan back and unfollow someone from them. */
    @Test
    public void theFollowingAndFansListsWithFollowAndUnfollowFromThem() throws Exception {
        status("POST", "api/focus/" + alice, BOB);
        status("POST", "api/focus/" + carol, ALICE);
        logIn(ALICE, PW);
        openFollows();
        assertNotNull(row((RecyclerView) shown("rv_attention"), "Carol"));

        Ui.click("tv_fans");
        click(row((RecyclerView) shown("rv_fans"), "Bob"));
        Ui.click("rl_focus");   // follow back
        Ui.back();
        Ui.back();

        openFollows();
        RecyclerView following = (RecyclerView) shown("rv_attention");
        assertNotNull(row(following, "Bob"));
        click(row(following, "Carol"));
        Ui.click("rl_focus");   // unfollow
        Ui.back();
        Ui.back();

        openFollows();
        assertNull(rowOrNull((RecyclerView) shown("rv_attention"), "Carol"));
        assertNotNull(row((RecyclerView) shown("rv_attention"), "Bob"));
    }

    /** The blacklist lists blocked users; swiping one away unblocks them. */
    @Test
    public void theBlacklistListsBlockedUsersAndRemovingOneUnblocksThem() throws Exception {
        befriend(alice, bob);
        logIn(ALICE, PW);
        Ui.click("tv_tab_friend");
        click(row((RecyclerView) shown("rv_friend_list"), "Bob"));
        Ui.click("rl_more");
        click(shown("rl_add_black"));
        Ui.click("tv_sure");
        // While Bob is blocked the backend refuses his follow with 403. After he is unblocked the
        // same call returns 201.
        assertEquals(403, status("POST", "api/focus/" + alice, BOB));   // blocked: Bob cannot follow Alice
        Ui.back();

        openBlacklist();
        RecyclerView list = (RecyclerView) Ui.view("rv_black");
        swipe(row(list, "Bob"));
        assertEquals("移出成功", Ui.toast());
        // The row leaves the same list right away. The reopen below checks that the removal also
        // lasted on the backend.
        assertNull(rowOrNull(list, "Bob"));
        assertEquals(201, status("POST", "api/focus/" + alice, BOB));
        assertFalse(get("api/blacklist?page=1", ALICE).contains("\"Bob\""));

        Ui.back();
        openBlacklist();
        assertNull(rowOrNull((RecyclerView) Ui.view("rv_black"), "Bob"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void belowToken2300AProfileFromTheFriendsTabCannotBeAddedButFromASearchItCan() {
        // One below the 2300 threshold.
        backend.setLevel(ALICE, 2299);
        logIn(ALICE, PW);
        Ui.click("tv_tab_friend");
        click(row((RecyclerView) shown("rv_recommend_friends"), "Bob"));
        assertEquals("Token低于2300", Ui.text("tv_add"));
        assertFalse(Ui.view("ll_add").isEnabled());
        Ui.back();

        openAddFriend();
        Ui.type("et_search", BOB);
        Ui.click("tv_search");
        click(row((RecyclerView) Ui.view("rv_search"), "Bob"));
        assertTrue(Ui.view("ll_add").isEnabled());
    }

    @Test
    public void emptyAndFruitlessSearchesSayWhy() {
        befriend(alice, bob);
        logIn(ALICE, PW);
        openAddFriend();
        Ui.click("tv_search");
        assertEquals("请输入内容", Ui.toast());
        Ui.type("et_search", "13000000000");
        Ui.click("tv_search");
        assertNotNull(shownText("暂无好友信息"));
        Ui.back();

        click(shown("rl_search"));
        Ui.click("tv_search");
        assertEquals("请输入好友的昵称", Ui.toast());
        Ui.type("et_search", "Carol");   // a user, but not a friend
        Ui.click("tv_search");
        assertEquals("暂无相关用户信息", Ui.toast());
    }

    @Test
    public void aFriendDeletedByTheOtherSideLeavesTheFriendsTab() {
        befriend(alice, bob);
        logIn(ALICE, PW);
        Ui.click("tv_tab_friend");
        assertNotNull(row((RecyclerView) shown("rv_friend_list"), "Bob"));

        // Bob deletes Alice on his phone: NIM tells Alice's app (FriendDataCache → the friends tab)
        as(bob, () -> NIMClient.getService(FriendService.class).deleteFriend(String.valueOf(alice)));
        // NIM's notification reaches the friends tab through the main looper, so it has to be run
        // before the list is checked.
        Ui.settle();
        assertNull(rowOrNull((RecyclerView) shown("rv_friend_list"), "Bob"));
    }

    /** List rows are as high as their content: scrolled to its end, the friends tab shows both friends at once. */
    @Test
    public void theFriendsTabShowsSeveralFriendsAtOnce() {
        befriend(alice, bob);
        befriend(alice, carol);
        logIn(ALICE, PW);
        Ui.click("tv_tab_friend");
        RecyclerView list = (RecyclerView) shown("rv_friend_list");
        // Scrolling to the last item and settling lays out the end of the list, where both rows
        // must be visible together.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Ui.settle();
        for (String name : new String[]{"Bob", "Carol"}) {
            // The screen dump in the message shows what was on screen instead.
            assertNotNull(name + " not on screen\n" + Ui.screen(), find(list, v -> v instanceof TextView && onScreen(v)
                    && ((TextView) v).getText().toString().equals(name)));
        }
    }

    @Test
    public void aBlockedUserCannotFollowAndIsToldSo() throws Exception {
        status("POST", "api/blacklist/" + bob, ALICE);
        logIn(BOB, PW);
        openAddFriend();
        Ui.type("et_search", String.valueOf(alice));
        Ui.click("tv_search");
        assertNull(rowOrNull((RecyclerView) Ui.view("rv_search"), "Alice"));   // a blocked user does not find them

        // Bob's search does not return Alice, so her profile is opened directly.
        FriendInfoActivity.actionStart(Ui.current(), alice, false, true);
        Ui.settle();
        Ui.click("rl_focus");
        assertEquals("对方已将你拉黑", Ui.toast());
    }

    @Test
    public void withoutTheContactsPermissionTheAddressBookStaysClosed() {
        logIn(ALICE, PW);
        openAddFriend();
        Ui.click("rl_address_book");
        Activity screen = Ui.current();
        assertTrue(screen instanceof AddFriendActivity);
        // Robolectric shows no permission dialog. The test answers the request with a denial,
        // using its own request code.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        Ui.settle();
        assertEquals("没有通讯录权限，请在设置中打开后重试", Ui.toast());
        assertTrue(Ui.current() instanceof AddFriendActivity);
    }

    @Test
    public void anExpiredLoginOnASearchGoesBackToTheLoginScreen() {
        logIn(ALICE, PW);
        openAddFriend();
        // The token expires after the login, so it is the search request that gets turned away.
        backend.expireTokens(ALICE);
        Ui.type("et_search", BOB);
        Ui.click("tv_search");
        assertTrue(Ui.current() instanceof LoginActivity);
    }

    @Test
    public void theRenMaiScreenShowsPeopleFromThePeopleService() {
        logIn(ALICE, PW);
        // Opened by intent because no screen links to it.
        Ui.launch(new Intent(Ui.current(), RenMaiActivity.class));   // no route leads here
        Ui.settle();
        RecyclerView people = (RecyclerView) Ui.view("rv_recommend_friends");
        // Three seeded users minus the one logged in.
        assertEquals(2, people.getAdapter().getItemCount());   // Bob and Carol, not Alice
        assertNull(rowOrNull(people, "Alice"));
    }

    // ------------------------------------------------------------------ helpers

    private void openAddFriend() {
        Ui.click("tv_tab_friend");
        click(shown("rl_more"));
        click(shown("ll_add_friend"));
        // On failure the message dumps the screen to show where navigation stopped.
        assertTrue(Ui.screen(), Ui.current() instanceof AddFriendActivity);
    }

    private void openFollows() {
        Ui.click("tv_tab_mine");
        click(shown("rl_mine_attention"));
        assertTrue(Ui.current() instanceof AttentionAndFansActivity);
    }

    /** Settings → privacy → blacklist (the settings screen has no link to privacy yet: privacy opens directly). */
    private void openBlacklist() {
        Ui.launch(new Intent(Ui.current(), PrivacyActivity.class));
        Ui.click("rl_black_list");
        assertTrue(Ui.current() instanceof BlackListActivity);
    }

    /** Friends on both sides: in NIM (direct add) and on the backend, as the app's add flow leaves them. */
    private void befriend(int a, int b) {
        as(a, () -> NIMClient.getService(FriendService.class).addFriend(new AddFriendData(String.valueOf(b), VerifyType.DIRECT_ADD, "")));
        try {
            // The backend token is looked up by phone number, so the phone is picked from the id.
            status("POST", "api/friends/" + b, a == alice ? ALICE : a == bob ? BOB : CAROL);
        } catch (Exception e) {
            // The helper is called from tests that may not declare Exception, so a failed request
            // fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** The NIM stand-in lives as long as the test JVM and user ids repeat after a backend reset: forget this account's friends, black list and requests. */
    private static void clearNim(int account) {
        as(account, () -> {
            FriendService friends = NIMClient.getService(FriendService.class);
            // The loop runs over a list of account names built before it starts, so deleteFriend
            // never changes the list being iterated.
            for (String f : new ArrayList<>(accounts(friends.getFriends()))) {
                friends.deleteFriend(f);
            }
            for (String b : friends.getBlackList()) {
                friends.removeFromBlackList(b);
            }
        });
        // Pending requests from an earlier test with the same ids would otherwise show up in the
        // verification list.
        NIMClient.getService(SystemMessageService.class).inbox(String.valueOf(account)).clear();
    }

    private static List<String> accounts(List<Friend> friends) {
        List<String> out = new ArrayList<>();
        for (Friend f : friends) {
            out.add(f.getAccount());
        }
        return out;
    }

    private int status(String method, String path, String phone) throws Exception {
        // Closing the response releases its connection. Only the status code is needed.
        try (Response r = send(method, path, phone)) {
            return r.code();
        }
    }

    private String get(String path, String phone) throws Exception {
        try (Response r = send("GET", path, phone)) {
            // The body has to be read before try-with-resources closes the response.
            return r.body().string();
        }
    }

    private Response send(String method, String path, String phone) throws Exception {
        Request.Builder b = new Request.Builder().url(backend.baseUrl() + path)
                .header("Authorization", backend.tokenFor(phone))
                .header("Accept", "application/x.bsuw.v1+json");
        // OkHttp rejects a body on GET and requires one on POST and PATCH, so every other method
        // sends an empty JSON object.
        b.method(method, method.equals("GET") ? null : RequestBody.create(MediaType.parse("application/json"), "{}"));
        return new OkHttpClient().newCall(b.build()).execute();
    }

    /** The user's finger drags a row sideways off the list (ItemTouchHelper's swipe), then lets the animation end. */
    private static void swipe(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() / 4f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of width/14 each, 16 ms apart, about one per frame at 60 Hz, so the helper
        // first sees the slop crossed and then a drag. It does not see one jump. For a 1000 px row
        // the finger passes 321, 393 … 964.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + i * row.getWidth() / 14f, y, 0));
        }
        // The finger lifts at 0.72 of the row width past its start, beyond the half-width distance
        // ItemTouchHelper needs by default to count a swipe. For a 1000 px row it goes down at 250
        // and lifts at 970.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x + row.getWidth() * 0.72f, y, 0));
        // The main looper only runs when the test advances its clock. Ten 100 ms steps give the
        // dismiss animation and the removal request a full second to finish before the asserts.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Ui.settle();
    }
}
