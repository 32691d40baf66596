package com.quanonor.bsuw;

import static com.quanonor.bsuw.Ui.click;
import static com.quanonor.bsuw.Ui.frames;
import static com.quanonor.bsuw.Ui.id;
import static com.quanonor.bsuw.Ui.items;
import static com.quanonor.bsuw.Ui.logIn;
import static com.quanonor.bsuw.Ui.pick;
import static com.quanonor.bsuw.Ui.row;
import static com.quanonor.bsuw.Ui.shown;
import static com.quanonor.bsuw.Ui.shownOrNull;
import static com.quanonor.bsuw.Ui.tap;
import static com.quanonor.bsuw.Ui.type;
import static com.quanonor.bsuw.Ui.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanonor.bsuw.home.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts: publish (快讯, 动态, 商务), read, like, collect, follow, comment, edit, delete; notifications; a user's posts; the notes diary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class PostTest {

    static final String ALICE = "13900000011", BOB = "13900000012", CAROL = "13900000013", PW = "abc12345";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Backend backend;
    int alice, bob, carol;

    @Before
    public void setUp() {
        backend = Backend.start();
        backend.reset();
        alice = backend.seedUser(ALICE, PW, "Alice");
        bob = backend.seedUser(BOB, PW, "Bob");
        carol = backend.seedUser(CAROL, PW, "Carol");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The screens still open are closed within the test, so that what they save on pause stays in this test. */
    @After
    public void closeScreens() {
        List<ActivityController<?>> stack = ReflectionHelpers.getStaticField(Ui.class, "stack");
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i == stack.size() - 1) {
                stack.get(i).pause().stop();
            }
            stack.get(i).destroy();
        }
        stack.clear();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void publishANewsFlashArticleWithACoverAndAnImageAndItShowsInTheFeed() throws Exception {
        logIn(ALICE, PW);
        tab("rl_news");
        openPublish("ll_publish_news");
        assertEquals(Ui.screen(), "发布长文", Ui.text("tv_publish_type"));

        pick(image("cover.png"));
        click(shown("tv_add_cover"));                  // the album, then the crop screen
        assertEquals("CropImageActivity", Ui.current().getClass().getSimpleName());
        Ui.click("crop");
        assertTrue(shown("tv_replace_cover").isShown());
        click(shown("ll_add_text"));
        type(shown("et_publish"), "今天的市场快讯正文");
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
        logIn(ALICE, PW);
        tab("tv_tab_mine");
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
        logIn(ALICE, PW);
        tab("rl_busin");
        openPublish("ll_publish_business");
        Ui.type("et_title", "寻找供应商");
        Ui.type("et_input", "长期采购办公用品");
        Ui.type("et_time", "2024-06-01");
        click(shown("tv_time_frame"));
        tap("确定");
        click(shown("tv_location"));
        tap("确定");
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
        logIn(ALICE, PW);
        openPublish("ll_publish_news");
        Ui.type("et_title", "未完成的快讯");
        click(shown("ll_add_text"));
        type(shown("et_publish"), "写到一半");
        Ui.back();

        openPublish("ll_publish_news");
        assertEquals("您有未发布的文章,是否打开", Ui.text("title"));
        Ui.click("sure");
        assertEquals("未完成的快讯", Ui.text("et_title"));
        assertEquals("写到一半", ((TextView) shown("et_publish")).getText().toString());
    }

    @Test
    public void likeCollectAndFollowOnAnArticleAndTheFeedItemFollows() throws Exception {
        String id = post(BOB, "order", "行业观察", false);
        logIn(ALICE, PW);
        RecyclerView hot = (RecyclerView) shown("rv_hot_post");
        click(row(hot, "行业观察"));
        assertEquals("行业观察", Ui.text("tv_article_title"));
        assertEquals("Bob", Ui.text("tv_name"));
        assertEquals("行业观察 的正文", ((TextView) shown("tv_content")).getText().toString());

        click(shown("ll_like"));
        assertEquals("1", Ui.text("tv_zan_number"));
        click(shown("ll_like"));
        assertEquals("0", Ui.text("tv_zan_number"));
        click(shown("ll_like"));
        click(shown("rl_collect"));
        assertTrue(call("GET", "api/favorites", ALICE, null).contains("行业观察"));
        click(shown("rl_collect"));
        assertTrue(call("GET", "api/favorites", ALICE, null).startsWith("404"));
        click(shown("ll_focus"));
        assertTrue(shown("tv_cancel_focus").isShown());
        assertTrue(call("GET", "api/focus", ALICE, null).contains("\"Bob\""));
        click(shown("tv_cancel_focus"));
        assertTrue(shown("ll_focus").isShown());
        assertTrue(call("GET", "api/focus", ALICE, null).startsWith("404"));

        Ui.back();
        assertEquals("1", ((TextView) row(hot, "行业观察").findViewById(id("tv_zan_num"))).getText().toString());
        assertTrue(call("GET", "api/post/" + id, BOB, null).contains("\"like\":1"));
    }

    @Test
    public void deleteOnesOwnArticleFromItsDetailAndTheFeedDropsIt() throws Exception {
        post(ALICE, "order", "我的旧文章", false);
        post(BOB, "order", "别人的文章", false);
        logIn(ALICE, PW);
        RecyclerView hot = (RecyclerView) shown("rv_hot_post");
        click(row(hot, "别人的文章"));
        click(shown("rl_share"));
        assertFalse(Ui.screen(), shownOrNull("rl_delete", View.class) != null);   // only the author may delete
        Ui.back();

        click(row(hot, "我的旧文章"));
        click(shown("rl_share"));
        click(shown("rl_delete"));
        assertEquals("确定要删除文章吗?", Ui.text("title"));
        Ui.click("sure");
        assertEquals("删除成功", Ui.toast());
        assertTrue(Ui.current() instanceof MainActivity);
        assertEquals(1, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) hot.getAdapter()).getData().size());
        assertFalse(call("GET", "api/post/hot", BOB, null).contains("我的旧文章"));
    }

    @Test
    public void readABusinessPostFromItsFeedThenLikeAndCollectIt() throws Exception {
        call("POST", "api/post/bisynes", BOB, "{\"title\":\"深圳找合伙人\",\"body\":[{\"type\":\"text\",\"text\":\"做跨境电商\"}],"
                + "\"bisynes\":{\"name\":\"Bob\",\"phone\":\"" + BOB + "\",\"province\":\"440000\",\"city\":\"440300\",\"datetime\":\"2024-06-01\",\"time\":\"9:00-18:00\"}}");
        logIn(ALICE, PW);
        tab("rl_busin");
        click(row((RecyclerView) shown("rv_business"), "深圳找合伙人"));
        assertEquals("BusinessDetailsActivity", Ui.current().getClass().getSimpleName());
        assertEquals("做跨境电商", ((TextView) shown("tv_content")).getText().toString());
        assertEquals("广东省-深圳市", Ui.text("tv_location"));
        assertEquals("9:00-18:00", Ui.text("tv_time_frame"));
        assertEquals("Bob", Ui.text("tv_contact"));
        click(shown("ll_like"));
        assertEquals("1", Ui.text("tv_zan_number"));
        click(shown("rl_collect"));
        assertTrue(call("GET", "api/favorites", ALICE, null).contains("深圳找合伙人"));
    }

    @Test
    public void commentReplyAndReadAllCommentsAndOneCommentsReplies() throws Exception {
        String id = post(BOB, "order", "讨论帖", false);
        logIn(ALICE, PW);
        click(row((RecyclerView) shown("rv_hot_post"), "讨论帖"));
        click(shown("li_pingLun"));                    // the keyboard and the comment bar come up
        Ui.type("et_comment", "说得好");
        click(shown("fl_send"));
        assertEquals("评论成功", Ui.toast());
        assertEquals("评论 (1)", Ui.text("tv_comment_num"));
        assertNotNull(row((RecyclerView) shown("rv_comment"), "说得好"));

        String comments = call("GET", "api/post/" + id + "/comments", BOB, null);
        String commentId = comments.replaceAll("(?s).*?\"id\":\"(\\d+)\".*", "$1");
        call("POST", "api/comments/" + commentId + "/replies", BOB, "{\"body\":\"谢谢支持\"}");
        Ui.back();
        click(row((RecyclerView) shown("rv_hot_post"), "讨论帖"));
        assertEquals("1条评论", Ui.text("tv_comment_reply"));

        click(shown("tv_all_comment"));                // all comments, in a dialog
        RecyclerView all = (RecyclerView) shown("rv_more_comment");
        click(row(all, "说得好"));                      // reply to that comment
        Ui.type("et_comment", "不客气");
        click(shown("fl_send"));
        assertEquals("2条评论", ((TextView) row((RecyclerView) shown("rv_more_comment"), "说得好").findViewById(id("tv_comment_reply"))).getText().toString());

        click(shown("ll_more_comment"));               // one comment's replies
        assertEquals("SingleCommentActivity", Ui.current().getClass().getSimpleName());
        RecyclerView replies = (RecyclerView) shown("rv_more_comment");
        assertNotNull(row(replies, "谢谢支持"));
        assertNotNull(row(replies, "不客气"));
        Ui.type("et_comment", "再补充一点");
        click(shown("fl_send"));
        assertNotNull(row((RecyclerView) shown("rv_more_comment"), "再补充一点"));
        assertTrue(call("GET", "api/comments/" + commentId + "/replies", BOB, null).contains("再补充一点"));
    }

    @Test
    public void editOnesOwnArticleAndOwnBusinessPostAndTheDetailShowsTheChange() throws Exception {
        String moment = post(ALICE, "moment_share", "周末随拍", true);
        String biz = post(ALICE, "bisynes", "原来的商务", false);
        logIn(ALICE, PW);
        RecyclerView hot = (RecyclerView) shown("rv_hot_post");
        click(row(hot, "周末随拍 的正文"));
        click(shown("rl_share"));
        click(shown("rl_redact"));
        assertEquals("RedactActivity", Ui.current().getClass().getSimpleName());
        assertEquals("周末随拍", Ui.text("et_title"));
        Ui.type("et_title", "周末随拍（修改）");
        type(shown("et_publish"), "改过的正文");
        Ui.click("tv_save");
        assertEquals("保存成功", Ui.toast());
        assertEquals("ArticleDetailsActivity", Ui.current().getClass().getSimpleName());
        assertEquals("周末随拍（修改）", Ui.text("tv_article_title"));
        assertTrue(call("GET", "api/post/" + moment, ALICE, null).contains("改过的正文"));
        Ui.back();

        click(row(hot, "原来的商务"));
        click(shown("rl_share"));
        click(shown("rl_redact"));
        assertEquals("PublishBusinessActivity", Ui.current().getClass().getSimpleName());
        assertEquals("原来的商务 的正文", Ui.text("et_input"));
        Ui.type("et_title", "改过的商务");
        Ui.type("et_name", "Alice Wang");
        click(shown("rl_publish"));
        assertEquals("保存成功", Ui.toast());
        assertEquals("改过的商务", Ui.text("tv_article_title"));
        assertTrue(call("GET", "api/post/" + biz, ALICE, null).contains("Alice Wang"));
    }

    @Test
    public void postNotificationsListLikesAndCommentsOnOnesPosts() throws Exception {
        String id = post(ALICE, "order", "我的观点", false);
        call("PUT", "api/post/" + id + "/like", BOB, null);
        call("POST", "api/post/" + id + "/comments", BOB, "{\"body\":\"写得不错\"}");
        logIn(ALICE, PW);
        tab("tv_tab_uw");
        click(shown("rl_information"));
        click(shown("rl_inform"));
        assertEquals("通知", Ui.text("tv_title"));
        RecyclerView list = (RecyclerView) shown("rv_inform");
        View comment = row(list, "评论了你的文章：写得不错");
        assertEquals("Bob", ((TextView) comment.findViewById(id("tv_item_name"))).getText().toString());
        assertNotNull(row(list, "赞了你的文章"));
        click(comment);
        assertEquals("我的观点", Ui.text("tv_article_title"));
    }

    @Test
    public void browseOnesOwnPostsAndAnotherUsersPostsByTab() throws Exception {
        post(ALICE, "order", "我的快讯", false);
        post(ALICE, "bisynes", "我的商务", false);
        post(ALICE, "moment_share", "我的动态", true);
        post(BOB, "order", "Bob的快讯", false);
        logIn(ALICE, PW);
        tab("tv_tab_mine");
        click(shown("ll_my_world"));
        Ui.recreate();                    // the phone turns: each tab keeps whose posts and which kind it lists
        assertEquals("Alice", Ui.text("tv_name"));
        assertEquals(3, shownItems());
        tab("rl_news");
        assertEquals(1, shownItems());
        assertNotNull(row((RecyclerView) shown("rv_publish"), "我的快讯"));
        tab("rl_busin");
        assertNotNull(row((RecyclerView) shown("rv_publish"), "我的商务"));
        tab("rl_dynamic");
        click(row((RecyclerView) shown("rv_publish"), "我的动态 的正文"));
        assertEquals("DynamicDetailsActivity", Ui.current().getClass().getSimpleName());
        assertEquals(2, ((android.widget.GridView) shown("mgv_imgs")).getAdapter().getCount());
        Ui.back();
        Ui.back();
        tab("tv_tab_malechain");

        click(row((RecyclerView) shown("rv_hot_post"), "Bob的快讯"));
        click(shown("civ_head"));
        click(shown("rl_dynamic"));
        assertEquals("UserPublishActivity", Ui.current().getClass().getSimpleName());
        assertEquals("Bob", Ui.text("tv_name"));
        assertNotNull(row((RecyclerView) shown("rv_publish"), "Bob的快讯"));
        assertFalse(shownOrNull("rl_delete", View.class) != null);             // only one's own posts can be managed
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void theFormsRefuseMissingFieldsWithTheirMessages() {
        logIn(ALICE, PW);
        openPublish("ll_publish_news");
        click(shown("rl_publish"));
        assertEquals("请添加您的封面", Ui.toast());
        Ui.back();

        openPublish("ll_publish_business");
        String[][] steps = {{"et_title", "标题", "请输入您的标题"}, {"et_input", "内容", "请输入商务信息"},
                {null, null, "请选择地点"}, {"et_name", "Alice", "请输入联系人"}, {"et_phone", ALICE, "请输入手机号"}};
        for (String[] step : steps) {
            click(shown("rl_publish"));
            assertEquals(step[2], Ui.toast());
            if (step[0] != null) {
                Ui.type(step[0], step[1]);
            } else {
                click(shown("tv_location"));
                tap("确定");
            }
        }
    }

    @Test
    public void aSecondNewsFlashTheSameDayIsRefused() throws Exception {
        logIn(ALICE, PW);
        openPublish("ll_publish_news");
        pick(image("cover.png"));
        click(shown("tv_add_cover"));
        Ui.click("crop");
        click(shown("ll_add_text"));
        type(shown("et_publish"), "第一篇");
        pick(image("photo.png"));
        click(shown("ll_add_img"));
        Ui.type("et_title", "今天第一篇");
        click(shown("rl_publish"));
        assertEquals("发布成功", Ui.toast());

        openPublish("ll_publish_news");
        click(shown("rl_publish"));
        assertEquals("一个设备一天只允许发布一次快讯哦", Ui.toast());
    }

    @Test
    public void aPostDeletedMeanwhileAndAnExpiredLoginAreHandled() throws Exception {
        String id = post(BOB, "order", "马上删除", false);
        post(BOB, "order", "还在", false);
        logIn(ALICE, PW);
        click(row((RecyclerView) shown("rv_hot_post"), "马上删除"));
        call("DELETE", "api/post/" + id, BOB, null);
        click(shown("ll_like"));
        assertEquals("该文章已删除", Ui.toast());
        assertTrue(Ui.current() instanceof MainActivity);

        click(row((RecyclerView) shown("rv_hot_post"), "还在"));
        backend.expireTokens(ALICE);
        click(shown("ll_like"));
        assertEquals("LoginActivity", Ui.current().getClass().getSimpleName());
    }

    // ------------------------------------------------------------------ notes (the diary)

    @Test
    public void writeANoteWithAnImageThenListAndDeleteNotes() throws Exception {
        note(ALICE, "旧笔记");
        logIn(ALICE, PW);
        openNotes();
        click(shown("ll_write_note"));
        Ui.type("et_title", "第一篇笔记");
        click(shown("ll_add_text"));
        type(shown("et_publish"), "今天学了很多");
        pick(image("note.png"));
        click(shown("ll_add_img"));
        click(shown("rl_publish"));

        assertEquals("发布成功", Ui.toast());
        assertEquals("MyNoteActivity", Ui.current().getClass().getSimpleName());
        RecyclerView notes = (RecyclerView) shown("rv_myworld");
        assertNotNull(row(notes, "第一篇笔记"));
        String mine = call("GET", "api/users/" + alice + "/post?class_id=diary", ALICE, null);
        assertTrue(mine, mine.contains("/files/"));
        assertTrue(call("GET", "api/post/hot", BOB, null).startsWith("404"));   // a note is private

        Ui.back();
        click(shown("ll_my_note"));
        notes = (RecyclerView) shown("rv_myworld");
        click(shown("rl_delete"));
        click(row(notes, "旧笔记").findViewById(id("ll_delete")));
        assertEquals("确定要删除这条日记吗?", Ui.text("title"));
        Ui.click("sure");
        assertEquals(1, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) notes.getAdapter()).getData().size());
        assertFalse(call("GET", "api/users/" + alice + "/post?class_id=diary", ALICE, null).contains("旧笔记"));
    }

    @Test
    public void openANoteAndEditIt() throws Exception {
        note(ALICE, "读书笔记");
        logIn(ALICE, PW);
        openNotes();
        click(row((RecyclerView) shown("rv_myworld"), "读书笔记"));
        assertEquals("读书笔记", Ui.text("tv_note_title"));
        assertNotNull(row((RecyclerView) shown("rv_note_content"), "读书笔记 的正文"));
        click(shown("rl_more"));
        click(shown("ll_compile"));
        assertEquals("RedactNoteActivity", Ui.current().getClass().getSimpleName());
        Ui.type("et_title", "读书笔记（二）");
        Ui.click("tv_save");
        assertEquals("保存成功", Ui.toast());
        assertEquals("读书笔记（二）", Ui.text("tv_note_title"));
    }

    @Test
    public void publishANoteAsAPostThatOnlyAChosenFriendCanSee() throws Exception {
        call("POST", "api/friends/" + bob, ALICE, null);
        call("POST", "api/friends/" + carol, ALICE, null);
        note(ALICE, "旅行日记");
        logIn(ALICE, PW);
        openNotes();
        click(row((RecyclerView) shown("rv_myworld"), "旅行日记"));
        click(shown("rl_more"));
        click(shown("ll_share"));
        assertEquals("NoteSyncActivity", Ui.current().getClass().getSimpleName());
        click(shown("rl_visible"));
        click(row((RecyclerView) shown("rv_choice_friend"), "Bob"));
        click(shown("rl_complete"));
        assertEquals("Bob", Ui.text("tv_visible"));
        click(shown("ll_sync"));

        assertEquals("MyNoteActivity", Ui.current().getClass().getSimpleName());   // synced, and the note removed
        Ui.back();
        click(shown("ll_my_note"));
        assertEquals("我的笔记是空的", Ui.text("tv_ex"));
        assertTrue(call("GET", "api/post/moment", BOB, null).contains("旅行日记"));
        assertTrue(call("GET", "api/post/moment", CAROL, null).startsWith("404"));
    }

    @Test
    public void aNoteNeedsATitleOfTwoCharactersAndSomeText() {
        logIn(ALICE, PW);
        openNotes();
        assertEquals("我的笔记是空的", Ui.text("tv_ex"));
        click(shown("ll_write_note"));
        click(shown("rl_publish"));
        assertEquals("请输入标题", Ui.toast());
        Ui.type("et_title", "记");
        click(shown("rl_publish"));
        assertEquals("标题请输入2-20个字符", Ui.toast());
        Ui.type("et_title", "记事");
        click(shown("rl_publish"));
        assertEquals("请在内容中添加您的正文", Ui.toast());
        click(shown("ll_add_text"));
        click(shown("rl_publish"));
        assertEquals("请在内容中填写您的正文", Ui.toast());
    }

    // ------------------------------------------------------------------ helpers

    /** A tab of 公链's feeds (金流量 rl_hot, 快讯 rl_news, 商务 rl_busin): the pager scrolls there. */
    static void tab(String which) {
        click(shown(which));
        frames();
    }

    /** The publish pop-up on 公链: the first tap fetches the settings (the Token level), the second opens the screen. */
    void openPublish(String which) {
        click(shown("rl_publish"));
        click(shown(which));
        if (Ui.current() instanceof MainActivity && windows().size() == 1) {
            click(shown("rl_publish"));
            click(shown(which));
        }
    }

    /** A PNG on disk, as the album holds it. */
    String image(String name) throws Exception {
        File f = tmp.newFile(name);
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        img.setRGB(5, 5, 0xFF0000);
        ImageIO.write(img, "png", f);
        return f.getPath();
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

    /** A post published through the API by that user; returns its id. kind: order, moment_share (with two images) or bisynes. */
    String post(String phone, String kind, String title, boolean images) throws Exception {
        String imgs = images ? "\"imgs\":[{\"path\":\"" + backend.baseUrl() + "files/seed-1.png\",\"width\":60,\"height\":40}],"
                + "\"body\":[{\"type\":\"text\",\"text\":\"" + title + " 的正文\"},{\"type\":\"img\",\"path\":\"" + backend.baseUrl()
                + "files/seed-1.png\",\"width\":60,\"height\":40},{\"type\":\"img\",\"path\":\"" + backend.baseUrl() + "files/seed-2.png\",\"width\":60,\"height\":40}]"
                : "\"body\":[{\"type\":\"text\",\"text\":\"" + title + " 的正文\"}]";
        String json = "{\"class_id\":\"" + kind + "\",\"type\":\"article\",\"title\":\"" + title + "\"," + imgs
                + (kind.equals("bisynes") ? ",\"bisynes\":{\"name\":\"" + phone + "\",\"phone\":\"" + phone + "\",\"province\":\"110000\",\"city\":\"110100\"}" : "") + "}";
        Request req = new Request.Builder().url(backend.baseUrl() + (kind.equals("bisynes") ? "api/post/bisynes" : "api/post"))
                .header("Authorization", backend.tokenFor(phone)).post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            assertEquals(201, r.code());
            return r.header("Location").replaceAll(".*/", "");
        }
    }

    /** 我的 → 我的笔记. */
    void openNotes() {
        tab("tv_tab_mine");
        click(shown("ll_my_note"));
    }

    /** A note (diary entry) written through the API. */
    void note(String phone, String title) throws Exception {
        String r = call("POST", "api/post", phone, "{\"class_id\":\"moment_diary\",\"type\":\"article\",\"title\":\"" + title
                + "\",\"body\":[{\"type\":\"text\",\"text\":\"" + title + " 的正文\"}]}");
        assertTrue(r, r.startsWith("201"));
    }

    /** Rows in the list of the page on screen. */
    static int shownItems() {
        return items(shown("rv_publish", RecyclerView.class));
    }
}
