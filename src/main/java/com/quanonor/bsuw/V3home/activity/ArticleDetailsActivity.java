/*
 * Shows one article: it fetches the article through the presenter and renders a header, the
 * content blocks and a footer with the latest comments in a single list, then handles like,
 * collect, follow, comment, reply, share, edit, delete and read-aloud actions. Every request first
 * stores an action name in `type`, and `onLoadSuccess` reads that name together with the HTTP
 * status to decide what a 201 or 204 response means. Most actions need `bean`, which is filled by
 * the first details response. When opened as a task, finished subtasks are counted in
 * `completeTask` until they match the task list size, and then completion is reported. Like and
 * delete outcomes go back to the opening screen either directly or through EventBus events.
 */
package com.quanonor.bsuw.V3home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.ArticleCommentAdapter;
import com.quanonor.bsuw.V3home.adapter.ArticleContentAdapter;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3model.ArticleDetailsBean;
import com.quanonor.bsuw.V3model.CommentListBean;
import com.quanonor.bsuw.V3model.GoIntegrateTaskBean;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3model.eventBean.ArticleOperate;
import com.quanonor.bsuw.V3model.eventBean.IntegrateEvent;
import com.quanonor.bsuw.V3model.eventBean.IsOperate;
import com.quanonor.bsuw.V3util.NumberUtils;
import com.quanonor.bsuw.V3util.PopupWindowUtil;
import com.quanonor.bsuw.V3util.fragmentDialog.MoreCommentDialog;
import com.quanonor.bsuw.V3util.fragmentDialog.ShareDialog;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.emoji.EmoticonPickerView;
import com.quanonor.bsuw.home.im.emoji.IEmoticonSelectedListener;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.ShowBigImageActivity;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * Description : 文章详情
 */


@CreatePresenter(ArticlePresenter.class)
public class ArticleDetailsActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response>, IEmoticonSelectedListener,
        TextToSpeech.OnInitListener{
    private CircleImageView civMyHead, civHead;
    private PopupWindow morePop;
    private View popView;
    private TextView tvArticleTitle, tvName, tvIssueTime, tvBrowse,
            tvCommentNum, tvCancelFocus, tvAllComment, tvToken;
    private TextView tvZanNumber, tvCountDown;
    private ImageView ivCover, ivLike, ivCollect, ivEmoji, ivToken;
    private RecyclerView rvContent, rvComment;
    private List<ContentBody> contentList;
    private List<CommentListBean.DataBeanX> commentList;
    private ArticleContentAdapter contentAdapter;
    private ArticleCommentAdapter commentAdapter;
    /**
     * Authorization header value built once in initData from the token type and access token; used
     * only for the task-completion request.
     */
    private String token;
    private RelativeLayout rlShare, rlCollect, rl_speack;
    private LinearLayout llLike, llFocus, llCompile, llAction, llPopCompile, llping;
    private LinearLayout iv_speack;
    private FrameLayout flSend;
    private EditText etComment;
    /**
     * Set true by showInputMethod and false by hideInputMethod; the emoji button reads it to
     * decide whether to swap the keyboard for the emoji panel or to open the keyboard.
     */
    private boolean isKeyboardShowed;
    private EmoticonPickerView mEmoticonPickerView;
    private ArticleDetailsBean bean;
    private CommentListBean commentListBean;
    /**
     * Name of the last requested action. It holds one action at a time, so each new request
     * overwrites it before its response is read.
     */
    private String type = "";
    /**
     * Like and comment counts copied from the article, then changed locally after each successful
     * like, unlike or comment so the labels update without reloading the article.
     */
    private int zan, comments;
    /**
     * True means a sent comment goes to the article, false means it replies to replyCommentId. The
     * layout listener sets it back to true once the keyboard and emoji panel are both hidden.
     */
    private boolean isReplyMain = true;
    private String replyCommentId;
    /**
     * Set true before each latest-comments request so that the comment list is cleared before the
     * new page is added; the shown code only ever sets it true.
     */
    private boolean isReload = false;
    /**
     * Blocks further like taps while a like or unlike request is pending; any response or failure
     * clears the block.
     */
    private boolean isLikeComplete = true;
    /**
     * Records the position of the last tapped content item.
     */
    private int currentContentPosition = 0;

    /**
     * 0.intentType == "MaleChain"   男性世界
     * 1.intentType == "MyWorld"     我的世界
     * 2.intentType == "Business"    图文编辑文章
     */
    private String intentType;
    /**
     * Article id sent with every article request.
     */
    private String post_id;
    /**
     * Position of the article in the caller's list, sent back in refresh calls and ArticleOperate
     * events so the caller can update that row.
     */
    private int index;

    /**
     * Add Integrate
     **/
    private boolean isTask, isVote, isView, isCommit;
    /**
     * completeTask counts finished subtasks and is compared with the size of the task list;
     * stage_id is passed unchanged to the completion request.
     */
    private int completeTask = 0, stage_id;
    private GoIntegrateTaskBean taskBean;
    /**
     * 20-second viewing countdown, started only for a "view" task and cancelled in onDestroy.
     */
    private CountDownTimer timer;

    /**
     * Opens the screen from a list without task extras, so isTask stays false and no task counting
     * happens.
     */
    public static void actionStart(Context context, String post_id, int index, String intentType) {
        Intent intent = new Intent(context, ArticleDetailsActivity.class);
        intent.putExtra("post_id", post_id);
        intent.putExtra("index", index);
        intent.putExtra("intentType", intentType);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a points task. intentType is "Task", so the like and delete branches
     * that check "MaleChain" or "MyWorld" do nothing for this entry.
     */
    public static void actionIntegrateStart(Context context, String post_id, boolean isTask, int stage_id, GoIntegrateTaskBean taskBean) {
        Intent intent = new Intent(context, ArticleDetailsActivity.class);
        intent.putExtra("post_id", post_id);
        intent.putExtra("isTask", isTask);
        intent.putExtra("stage_id", stage_id);
        intent.putExtra("taskBean", taskBean);
        intent.putExtra("intentType", "Task");
        context.startActivity(intent);
    }

    /**
     * Binds the views outside the list, sets up the status bar with keyboard adjustment, registers
     * for EventBus events (unregistered in onDestroy) and creates the speech engine, whose onInit
     * callback arrives later.
     */
    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarView(R.id.top_view)
                .keyboardEnable(true)
                .init();
        EventBus.getDefault().register(this);

        rvContent = findViewById(R.id.rv_content);

        llCompile = findViewById(R.id.ll_compile);
        flSend = findViewById(R.id.fl_send);
        ivEmoji = findViewById(R.id.iv_emoji);
        etComment = findViewById(R.id.et_comment);
        mEmoticonPickerView = findViewById(R.id.emoticon_picker_view);

        llAction = findViewById(R.id.ll_action);
        ivCollect = findViewById(R.id.iv_collect);
        ivLike = findViewById(R.id.iv_like);
        rlShare = findViewById(R.id.rl_share);
        rl_speack = findViewById(R.id.rl_speack);
        tvZanNumber = findViewById(R.id.tv_zan_number);
        rlCollect = findViewById(R.id.rl_collect);
        llLike = findViewById(R.id.ll_like);
        tvCountDown = findViewById(R.id.tv_count_down);

        llping = findViewById(R.id.li_pingLun);
        // The speech engine is built with the application context and a named engine package; the
        // language is set only when onInit reports success.
        tts = new TextToSpeech(this.getApplicationContext(), this, "com.iflytek.speechsuite");// 创建讯飞语音对象
    }

    /**
     * Reads the launch extras, builds both lists and their adapters, wires the listeners and
     * requests the article details; the result arrives in onLoadSuccess.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        // The same token-type-plus-access-token string is also rebuilt inline for several later
        // requests.
        token = userToken.getToken_type() + " " + userToken.getAccess_token();
        initUserInfo();
        post_id = getIntent().getStringExtra("post_id");
        index = getIntent().getIntExtra("index", 0);
        intentType = getIntent().getStringExtra("intentType");

        isTask = getIntent().getBooleanExtra("isTask", false);
        stage_id = getIntent().getIntExtra("stage_id", 0);
        taskBean = (GoIntegrateTaskBean) getIntent().getSerializableExtra("taskBean");
        // Turns the task names into flags. Unknown names set no flag but still count toward the
        // list size. For example, ["view","commit"] sets isView and isCommit, and completion needs
        // completeTask to reach 2. taskBean must be present whenever isTask is true.
        if (isTask) {
            for (String s : taskBean.getData().getTask()) {
                if (s.equals("vote")) {
                    isVote = true;
                } else if (s.equals("view")) {
                    isView = true;
                } else if (s.equals("commit")) {
                    isCommit = true;
                }
            }
        }
        contentList = new ArrayList<>();
        commentList = new ArrayList<>();
        contentAdapter = new ArticleContentAdapter(contentList);
        // Must run before the comment list is set up, because rvComment is found inside the footer
        // view that initHeadView inflates.
        initHeadView();
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(contentAdapter);
        // The content list is nested inside a scrolling layout, so its own nested scrolling is
        // turned off.
        rvContent.setHasFixedSize(true);
        rvContent.setNestedScrollingEnabled(false);

        commentAdapter = new ArticleCommentAdapter(commentList);
        rvComment.setLayoutManager(new LinearLayoutManager(ArticleDetailsActivity.this));
        rvComment.setAdapter(commentAdapter);

        setListener();

        // Asks for the content, attached counts and author info to be included; onLoadSuccess
        // fills the header and footer from them.
        getPresenter().getMaleChainDetails(post_id, userToken.getToken_type() + " " + userToken.getAccess_token(), "content,attached,user_info");

        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag or fling of the article hides the emoji panel and the keyboard.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    switchToTextLayout(false);
                }
            }
        });
    }

    /**
     * Inflates the header (title, cover, author, follow controls, read-aloud button) and the
     * footer (views, time, comment count, comment list) and attaches them to the content adapter,
     * so they scroll together with the content blocks.
     */
    private void initHeadView() {
        View headView = View.inflate(this, R.layout.article_content_list_head, null);
        tvArticleTitle = headView.findViewById(R.id.tv_article_title);
        ivCover = headView.findViewById(R.id.iv_cover);
        civHead = headView.findViewById(R.id.civ_head);
        tvName = headView.findViewById(R.id.tv_name);
        tvToken = headView.findViewById(R.id.tv_token);
        ivToken = headView.findViewById(R.id.iv_token);
        llFocus = headView.findViewById(R.id.ll_focus);
        iv_speack = headView.findViewById(R.id.iv_speack);
        tvCancelFocus = headView.findViewById(R.id.tv_cancel_focus);
        contentAdapter.addHeaderView(headView);

        View footView = View.inflate(this, R.layout.article_content_list_footer, null);
        tvBrowse = footView.findViewById(R.id.tv_browse);
        tvIssueTime = footView.findViewById(R.id.tv_issue_time);
        tvCommentNum = footView.findViewById(R.id.tv_comment_num);
        llPopCompile = footView.findViewById(R.id.ll_pop_compile);
        civMyHead = footView.findViewById(R.id.civ_my_head);
        rvComment = footView.findViewById(R.id.rv_comment);
        tvAllComment = footView.findViewById(R.id.tv_all_comment);

        contentAdapter.addFooterView(footView);


        // Only records which content item was tapped.
        contentAdapter.setOnItemClickListener((adapter, view, position) -> currentContentPosition = position);
    }

    /**
     * Releases the speech engine and the countdown. A like change is reported only if the final
     * like state differs from the state at load, so liking and then unliking posts nothing. For
     * example, initLike false, the user likes, WorldLikeType becomes "Like" and isLike is true, so
     * a Like event with index is posted. WorldLikeType is set only for "MyWorld".
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (!TextUtils.isEmpty(WorldLikeType)) {
            if (initLike != bean.getData().getTags().getExt().isLike()) {
                if (WorldLikeType.equals("Like")) {
                    ArticleOperate articleOperate = new ArticleOperate();
                    articleOperate.setType("Like");
                    articleOperate.setIndex(index);
                    EventBus.getDefault().post(articleOperate);
                } else if (WorldLikeType.equals("cancelLike")) {
                    ArticleOperate articleOperate = new ArticleOperate();
                    articleOperate.setType("cancelLike");
                    articleOperate.setIndex(index);
                    EventBus.getDefault().post(articleOperate);
                }
            }
        }

        // Unregistered last, after the like event has been posted.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A delete request arriving by event asks for confirmation first; confirming sets `type` to
     * "Delete" so the 204 branch finishes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(IsOperate isOperate) {
        if (isOperate.isDelete()) {
            showExDialog(this, "确定要删除文章吗?", null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type = "Delete";
                    getPresenter().deleteArticle(post_id, userToken.getToken_type() + " " + userToken.getAccess_token());
                }
            }, new String[]{"取消", "确认"});
        }
    }

    /**
     * "Like" or "cancelLike" after a successful toggle when opened from "MyWorld"; onDestroy reads
     * it.
     */
    private String WorldLikeType;
    /**
     * Like state when the details first loaded, compared in onDestroy to detect a real change.
     */
    private boolean initLike;

    @SuppressLint("SetTextI18n")
    @Override
    public void onLoadSuccess(Response response) {
        if (response.headers().get("authorization") != null) {
            // Drops the first seven characters, the length of the "Bearer " prefix that requests
            // put before the access token.
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", userToken);
        }
        // Reset on every response so a like tap is allowed again whichever request returned.
        isLikeComplete = true;
        if (response.code() == 200) {
            // A 200 body is either the article details or a comment page; the runtime class tells
            // them apart.
            if (response.body() instanceof ArticleDetailsBean) {
                bean = (ArticleDetailsBean) response.body();
                tvArticleTitle.setText(bean.getData().getTitle());
                if (bean.getData().getImgs() != null && bean.getData().getImgs().size() != 0) {
                    ImageUtils.LoadImage(ivCover, bean.getData().getImgs().get(0).getPath());
                }
                tvName.setText(bean.getData().getUser_info().getData().getUsername());
                tvToken.setText("Token: " + bean.getData().getUser_info().getData().getLevel());
                // Picks the author badge by level: for example 1000 shows the first icon, 1500 the
                // second and 2500 the third.
                if (bean.getData().getUser_info().getData().getLevel() <= 1000) {
                    ivToken.setImageResource(R.mipmap.token_below_1000_small);
                } else if (bean.getData().getUser_info().getData().getLevel() <= 2000) {
                    ivToken.setImageResource(R.mipmap.token_below_2000_small);
                } else {
                    ivToken.setImageResource(R.mipmap.token_above_2000_small);
                }
                tvBrowse.setText(NumberUtils.switchNumber(bean.getData().getAttached().getData().getPv()));
                tvIssueTime.setText("发布于 " + bean.getData().getCreated_at());
                tvCommentNum.setText("评论 (" + bean.getData().getAttached().getData().getComment() + ")");
                tvZanNumber.setText(bean.getData().getAttached().getData().getLike() + "");
                zan = bean.getData().getAttached().getData().getLike();
                comments = bean.getData().getAttached().getData().getComment();
                ImageUtils.LoadImageHead(civHead, bean.getData().getUser_info().getData().getAvatar());
                ImageUtils.LoadImageHead(civMyHead, userInfo.getData().getAvatar());

                // Icons are only switched to their active state here, so a reload after editing
                // does not clear them.
                initLike = bean.getData().getTags().getExt().isLike();
                if (bean.getData().getTags().getExt().isLike()) {
                    ivLike.setImageResource(R.mipmap.article_zan);
                }
                if (bean.getData().getTags().getExt().isFavorite()) {
                    ivCollect.setImageResource(R.mipmap.collect_true);
                }

                // The follow button is hidden when the user already follows the author or wrote
                // the article.
                if (bean.getData().getTags().getExt().isFocus() || bean.getData().getTags().getExt().isOneself()) {
                    llFocus.setVisibility(View.GONE);
                }
                // Replaces the content instead of appending, so reloading after an edit does not
                // duplicate blocks.
                contentList.clear();
                contentList.addAll(bean.getData().getContent().getData().getContent());
                contentAdapter.notifyDataSetChanged();

                /**进入文章界面，获得最新评论*/
                isReload = true;
                // The latest comments are fetched only after the details arrive, because the
                // comment branch reads the total from bean.
                getPresenter().getMostComment(post_id, userToken.getToken_type() + " " + userToken.getAccess_token(), "from_user");

                /**预览文章停留大于20s*/
                if (isView) {
                    // Cleared before the timer starts, so a later reload of the details does not
                    // start a second countdown.
                    isView = false;
                    tvCountDown.setVisibility(View.VISIBLE);
                    // Counts down 20 s with 1 s ticks, showing whole seconds left; for example
                    // 12400 ms shows "12".
                    timer = new CountDownTimer(20000L, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            tvCountDown.setText(millisUntilFinished / 1000 + "");
                        }

                        @Override
                        public void onFinish() {
                            tvCountDown.setVisibility(View.GONE);
                            // Counted here instead of through isCompleteTask, because isView has
                            // already been cleared.
                            completeTask++;
                            if (completeTask == taskBean.getData().getTask().size()) {
                                type = "cTask";
                                getPresenter().completeIntegrateTask(token, post_id, stage_id);
                            }
                        }
                    }.start();
                }
            } else if (response.body() instanceof CommentListBean) {
                commentListBean = (CommentListBean) response.body();
                if (isReload) {
                    commentList.clear();
                }
                // Comments are appended, and the list was cleared first if isReload is set.
                commentList.addAll(commentListBean.getData());
                commentAdapter.notifyDataSetChanged();
                // Shows the "all comments" entry when the article total exceeds what is loaded,
                // for example 25 total with 10 loaded.
                if (bean.getData().getAttached().getData().getComment() > commentList.size()) {
                    tvAllComment.setVisibility(View.VISIBLE);
                }
            }
        } else if (response.code() == 201) {
            if (type.equals("Comment")) {
                ShowToast("评论成功");
                comments++;
                // Counts the new comment locally instead of reloading the article.
                tvCommentNum.setText("评论 (" + comments + ")");
                etComment.setText("");
                replyCommentId = "";
                switchToTextLayout(false);
                isReload = true;
                // Reloads the latest comments so that the new one appears.
                getPresenter().getMostComment(post_id, "Bearer " + userToken.getAccess_token(), "from_user");
                // Counts toward the task only if a "commit" subtask exists.
                isCompleteTask(isCommit);

            } else if (type.equals("Collect")) {
                ivCollect.setImageResource(R.mipmap.collect_true);
                bean.getData().getTags().getExt().setFavorite(true);

            } else if (type.equals("focus")) {
                tvCancelFocus.setVisibility(View.VISIBLE);
                llFocus.setVisibility(View.GONE);

            }
        } else if (response.code() == 204) {
            if (type.equals("cancelCollect")) {
                ivCollect.setImageResource(R.mipmap.collect_false);
                bean.getData().getTags().getExt().setFavorite(false);

            } else if (type.equals("cancelLike")) {
                ivLike.setImageResource(R.mipmap.article_unzan);
                bean.getData().getTags().getExt().setLike(false);
                zan--;
                tvZanNumber.setText(zan + "");
                // From "MaleChain" the main screen row is updated at once; from "MyWorld" the
                // change is only recorded and posted in onDestroy.
                if (intentType.equals("MaleChain") && MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.refreshData(index, "cancelLike", 1);
                } else if (intentType.equals("MyWorld")) {
                    WorldLikeType = "cancelLike";
                }

            } else if (type.equals("Like")) {
                ivLike.setImageResource(R.mipmap.article_zan);
                bean.getData().getTags().getExt().setLike(true);
                zan++;
                tvZanNumber.setText(zan + "");
                if (intentType.equals("MaleChain") && MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.refreshData(index, "Like", 1);
                } else if (intentType.equals("MyWorld")) {
                    WorldLikeType = "Like";
                }

                // Counts toward the task only if a "vote" subtask exists.
                isCompleteTask(isVote);
            } else if (type.equals("cancelFocus")) {
                tvCancelFocus.setVisibility(View.GONE);
                llFocus.setVisibility(View.VISIBLE);

            } else if (type.equals("Delete")) {
                ShowToast("删除成功");
                // The caller's list is told to remove the row at index before the screen closes.
                if (intentType.equals("MaleChain") && MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.refreshData(index, "Delete", 0);
                } else if (intentType.equals("MyWorld")) {
                    ArticleOperate articleOperate = new ArticleOperate();
                    articleOperate.setType("Delete");
                    articleOperate.setIndex(index);
                    EventBus.getDefault().post(articleOperate);
                }
                finish();

            } else if (type.equals("cTask")) {
                // Announces that a daily task finished once every subtask has been counted.
                EventBus.getDefault().post(IntegrateEvent.getInstance("daily"));
            }
        } else if (response.code() == 401) {
            // An expired session is handed to the base class handler.
            TokenOverdue(this);
        } else if (response.code() == 403) {
            // 403 is treated as an already deleted article, and the screen closes.
            ShowToast("该文章已删除");
            finish();
        } else if (response.code() == 404) {

        } else if (response.code() == 422) {
            // 422 shows a message only for comments, asking for reply content.
            if (type.equals("Comment")) {
                ShowToast("请输入回复内容");
            }
        } else if (response.code() == 429) {
            ShowToast("您操作的太快啦，请稍等一下");
        } else if (response.code() == 500) {
            ShowToast("好像出了点问题，请稍等再试");
        }
    }

    @Override
    public void onLoadFail(String errorMessage) {
        isLikeComplete = true;
    }

    /**
     * Adds one finished subtask when opened as a task and the given subtask flag is set. When the
     * count equals the task list size, `type` becomes "cTask" and completion is requested. For
     * example, with ["vote","commit"] a like makes 1 and a comment makes 2, which sends the
     * request.
     */
    private void isCompleteTask(boolean isTaskFinish) {
        if (isTask && isTaskFinish) {
            completeTask++;
            if (completeTask == taskBean.getData().getTask().size()) {
                type = "cTask";
                getPresenter().completeIntegrateTask(token, post_id, stage_id);
            }
        }
    }

    /**
     * Hides the soft keyboard attached to the window of the given view.
     */
    public static void hideOneInputMethod(AppCompatActivity act, View v) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Wires every click, edit and layout listener. Most handlers check bean first, because it
     * stays null until the details load.
     */
    private void setListener() {
        civHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendInfoActivity.actionStart(ArticleDetailsActivity.this, bean.getData().getUser_info().getData().getUser_id(), false, false);
            }
        });

        // Sets `type` before the request so the 201 response swaps the follow button for the
        // unfollow text.
        llFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean != null) {
                    type = "focus";
                    getPresenter().FocusUser(bean.getData().getUser_info().getData().getUser_id(),
                            "Bearer " + userToken.getAccess_token());

                }
            }
        });
        //文章朗读的实现
        rl_speack.setOnClickListener(click);
        // The bottom-bar button and the header button share one listener that starts or stops
        // reading aloud.
        iv_speack.setOnClickListener(click);
        tvCancelFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean != null) {
                    type = "cancelFocus";
                    getPresenter().CancelFocusUser(bean.getData().getUser_info().getData().getUser_id(),
                            "Bearer " + userToken.getAccess_token());
                }
            }
        });

        flSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send button is selected only while the input holds non-blank text, so blank
                // comments are not sent.
                if (bean != null && flSend.isSelected()) {
                    type = "Comment";
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    // The comment text goes as the "body" field of a multipart form.
                    builder.addFormDataPart("body", etComment.getText().toString());

                    // Posts to the article, or as a reply to replyCommentId when a comment was
                    // tapped first.
                    if (isReplyMain) {
                        getPresenter().PublishComment(post_id,
                                "Bearer " + userToken.getAccess_token(), builder.build());
                    } else {
                        getPresenter().ReplyComment(replyCommentId,
                                "Bearer " + userToken.getAccess_token(), builder.build());
                    }
                }
            }
        });
        contentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Only the image child of a content item opens the full-size image screen with
                // that block's path.
                if (view.getId() == R.id.riv_content) {
                    Intent intent = new Intent(ArticleDetailsActivity.this, ShowBigImageActivity.class);
                    intent.putExtra("icon",contentList.get(position).getPath());
                    startActivity(intent);
                }
            }
        });
        // 评论逻辑
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Switches to reply mode for the tapped comment. The keyboard is shown after a 200
                // ms delay, while hideOneInputMethod hides any keyboard right away, so the delayed
                // show takes effect last.
                if (commentList != null) {
                    isReplyMain = false;
                    switchToTextLayout(true);
                    replyCommentId = commentList.get(position).getId();
                    hideOneInputMethod(ArticleDetailsActivity.this, view);
                }
            }
        });
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_more_comment:
                        // Opens the comment thread, passing both its id and the whole comment
                        // object.
                        Intent intent = new Intent(ArticleDetailsActivity.this, SingleCommentActivity.class);
                        intent.putExtra("comment_id", commentList.get(position).getId());
                        intent.putExtra("topic", (Serializable) commentList.get(position));
                        startActivity(intent);
                        break;
                    case R.id.ll_user:
                        FriendInfoActivity.actionStart(ArticleDetailsActivity.this, commentList.get(position).getFrom_user().getData().getUser_id(), false, false);
                        break;
                }

            }
        });
        //更多新评论
        tvAllComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full comment list in a dialog that receives only the post id.
                MoreCommentDialog moreCommentDialog = new MoreCommentDialog();
                Bundle bundle = new Bundle();
                bundle.putString("post_id", post_id);
                moreCommentDialog.setArguments(bundle);
                moreCommentDialog.show(getSupportFragmentManager(), "MoreComment");
            }
        });
        ivEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the keyboard showing, the keyboard is swapped for the emoji panel and the
                // icon turns into a keyboard; otherwise the keyboard is opened and the emoji icon
                // is restored.
                if (isKeyboardShowed) {
                    ivEmoji.setImageResource(R.mipmap.article_keyboard);
                    toggleEmojiLayout();
                } else {
                    ivEmoji.setImageResource(R.mipmap.emoji);
                    switchToTextLayout(true);
                }
            }
        });
        etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send and Done actions and the hardware Enter key release all submit the same way
                // as the send button.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction())) {
                    // 回复评论
                    if (etComment.getText() != null && bean != null && flSend.isSelected()) {
                        type = "Comment";
                        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        builder.addFormDataPart("body", etComment.getText().toString());
                        if (isReplyMain) {
                            getPresenter().PublishComment(post_id,
                                    "Bearer " + userToken.getAccess_token(), builder.build());
                        } else {
                            getPresenter().ReplyComment(replyCommentId,
                                    "Bearer " + userToken.getAccess_token(), builder.build());
                        }
                    }
                }
                // Returns false so the editor still performs its default handling of the action.
                return false;
            }
        });
        etComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input opens the keyboard and closes the emoji panel; returning
                // false lets the EditText still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchToTextLayout(true);
                    ivEmoji.setImageResource(R.mipmap.emoji);
                }
                return false;
            }
        });
        etComment.addTextChangedListener(new TextWatcher() {
            // Saved before each edit so afterTextChanged can convert only the inserted range;
            // typing 3 characters at offset 5 stores start 5 and count 3.
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.start = start;
                this.count = after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed text decides whether the send button is active.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    flSend.setSelected(false);
                } else {
                    flSend.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                MoonUtil.replaceEmoticons(ArticleDetailsActivity.this, s, start, count);
            }
        });
        etComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass. When neither the keyboard nor the emoji panel is
                // visible, the compose bar gives way to the action bar and reply mode returns to
                // the article; otherwise the compose bar is shown.
                if (!isSoftShowing() && mEmoticonPickerView.getVisibility() != View.VISIBLE) {
                    Log.e("TAG", "监听键盘没显示 isSoftShowing " + isSoftShowing());
                    Log.e("TAG", "监听键盘没显示 mEmoticonPickerView " + (mEmoticonPickerView.getVisibility() == View.VISIBLE));
                    llCompile.setVisibility(View.GONE);
                    llAction.setVisibility(View.VISIBLE);
                    etComment.clearFocus();
                    isReplyMain = true;
                } else {
                    Log.e("TAG", "监听键盘显示 isSoftShowing " + isSoftShowing());
                    Log.e("TAG", "监听键盘0显示 mEmoticonPickerView " + (mEmoticonPickerView.getVisibility() == View.VISIBLE));
                    llCompile.setVisibility(View.VISIBLE);
                    llAction.setVisibility(View.GONE);
                }
            }
        });

        rlCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean != null) {
                    // Collect and uncollect are chosen from the article's current favorite flag,
                    // which the response branches update.
                    if (bean.getData().getTags().getExt().isFavorite()) {
                        type = "cancelCollect";
                        getPresenter().CancelCollectArticle(post_id, "Bearer " + userToken.getAccess_token());
                    } else {
                        type = "Collect";
                        getPresenter().CollectArticle(post_id, "Bearer " + userToken.getAccess_token());
                    }
                }
            }
        });
        llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard is set before the request and cleared in onLoadSuccess or onLoadFail,
                // so fast repeated taps send one request.
                if (bean != null && isLikeComplete) {
                    isLikeComplete = false;
                    if (bean.getData().getTags().getExt().isLike()) {
                        type = "cancelLike";
                        getPresenter().CancelLike(post_id, "Bearer " + userToken.getAccess_token());
                    } else {
                        type = "Like";
                        getPresenter().GiveALike(post_id, "Bearer " + userToken.getAccess_token());
                    }
                }
            }
        });
        // The footer's compose prompt and the bottom bar's comment entry both open the keyboard.
        llPopCompile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToTextLayout(true);
            }
        });

        llping.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchToTextLayout(true);
            }
        });

        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu needs the user and the article to decide ownership and build share
                // data.
                if (userInfo != null && bean != null) {
                    initPop();
                }
            }
        });
    }

    /**
     * The argument shadows the field of the same name: true opens the keyboard after 200 ms, false
     * hides it. The emoji panel is hidden in both cases.
     */
    private void switchToTextLayout(boolean isReplyMain) {
        hideEmojiLayout();
        if (isReplyMain) {
            uiHandler.postDelayed(showTextRunnable, 200);
        } else {
            hideInputMethod();
        }
    }

    private void toggleEmojiLayout() {
        // The emoji panel counts as open unless it is GONE, so INVISIBLE also leads to hiding.
        if (mEmoticonPickerView != null && mEmoticonPickerView.getVisibility() != View.GONE) {
            hideEmojiLayout();
        } else {
            showEmojiLayout();
        }
    }

    private void hideEmojiLayout() {
        // Removing the pending show keeps a delayed runnable from reopening the panel after it was
        // hidden.
        uiHandler.removeCallbacks(showEmojiRunnable);

        if (mEmoticonPickerView != null) {
            mEmoticonPickerView.setVisibility(View.GONE);
        }
    }

    private void showEmojiLayout() {
        // The keyboard is hidden first; the panel is made visible at once and again after 200 ms,
        // after the keyboard has had time to close.
        hideInputMethod();
        etComment.requestFocus();
        uiHandler.postDelayed(showEmojiRunnable, 200);
        mEmoticonPickerView.setVisibility(View.VISIBLE);
        mEmoticonPickerView.show(this);
    }

    private void hideInputMethod() {
        isKeyboardShowed = false;
        // Cancels any pending delayed keyboard show so a hide is not undone.
        uiHandler.removeCallbacks(showTextRunnable);

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
        etComment.clearFocus();
    }

    private void showInputMethod(EditText mEtChat) {
        mEtChat.requestFocus();
        // The cursor is moved to the end only when the keyboard was not already marked as shown.
        if (!isKeyboardShowed) {
            mEtChat.setSelection(mEtChat.getText().length());
            isKeyboardShowed = true;
        }
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEtChat, 0);
    }

    /**
     * Treats the keyboard as open when the visible frame ends above two thirds of the window
     * height. For example, with a height of 1920 the threshold is 1280, so a bottom of 1100 is
     * open and 1920 is closed.
     */
    private boolean isSoftShowing() {
        //获取当前屏幕的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取当前窗口的高度
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //判断键盘是否显示
        return screenHeight * 2 / 3 > rect.bottom;
    }

    /**
     * Posted with a 200 ms delay by showEmojiLayout and removed by hideEmojiLayout.
     */
    private Runnable showEmojiRunnable = new Runnable() {
        //延迟显示表情布局
        @Override
        public void run() {
            mEmoticonPickerView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Posted with a 200 ms delay by switchToTextLayout(true) and removed by hideInputMethod.
     */
    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(etComment);
        }
    };
    /**
     * Created on the thread that builds the activity, so the posted runnables run on its looper.
     */
    private Handler uiHandler = new Handler();

    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = etComment.getText();
        if (key.equals("/DEL")) {
            etComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = etComment.getSelectionStart();
            int end = etComment.getSelectionEnd();
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }

    }

    /**
     * Stickers are not handled on this screen.
     */
    @Override
    public void onStickerSelected(String emojiCategoryName, String stickerName) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request code 7 comes from both edit screens. When the result reports an edit, the
        // details are reloaded, and for "Business" the business data is included as well.
        if (requestCode == 7) {
            if (data.getBooleanExtra("isRedact", false)) {
                if (intentType.equals("Business")) {
                    getPresenter().getMaleChainDetails(post_id, userToken.getToken_type() + " " + userToken.getAccess_token(), "content,attached,user_info,bisynes");
                } else {
                    getPresenter().getMaleChainDetails(post_id, userToken.getToken_type() + " " + userToken.getAccess_token(), "content,attached,user_info");
                }
            }
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_article_details;
    }


    /**
     * Builds the more-actions menu only on the first call. Ownership decides at that point whether
     * delete and, for the three editable classes, edit are shown, and later calls reuse the same
     * menu.
     */
    private void initPop() {
        if (morePop == null) {
            popView = View.inflate(this, R.layout.article_details_pop, null);
            View viewShare = popView.findViewById(R.id.rl_share), viewRedact = popView.findViewById(R.id.rl_redact),
                    viewDelete = popView.findViewById(R.id.rl_delete), viewReport = popView.findViewById(R.id.rl_report);

            morePop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Ownership is a match between the signed-in user's id and the author's id.
            if (userInfo.getData().getUser_id() == bean.getData().getUser_info().getData().getUser_id()) {
                viewDelete.setVisibility(View.VISIBLE);
                if (bean.getData().getClass_id().equals("moment_share") || bean.getData().getClass_id().equals("moment_bisynes") ||
                        bean.getData().getClass_id().equals("moment_diary")) {
                    viewRedact.setVisibility(View.VISIBLE);
                }
            }
            viewShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    ShareDialog shareDialog = new ShareDialog();
                    Bundle bundle = new Bundle();
                    // Owners get an extra flag in the share dialog's arguments.
                    if (userInfo.getData().getUser_id() == bean.getData().getUser_info().getData().getUser_id()) {
                        bundle.putBoolean("isMe", true);
                    }
                    bundle.putString("type", "article");
                    // A fixed logo image is shared when the article has no images; otherwise its
                    // first image is used.
                    if (bean.getData().getImgs() == null || bean.getData().getImgs().size() == 0) {
                        bundle.putString("img", "http://cdn.app.example/Static/logo-1024x1024.png?x-oss-process=image/resize,m_fixed,w_50,h_50");   //分享图片url
                    } else {
                        bundle.putString("img", bean.getData().getImgs().get(0).getPath());   //分享图片url
                    }
                    bundle.putString("content", bean.getData().getTitle());    //分享标题
                    // The first text block becomes the share description; if there is none, the
                    // key is left unset.
                    for (int i = 0; i < contentList.size(); i++) {
                        if (contentList.get(i).getType().equals("text")) {
                            bundle.putString("outContent", contentList.get(i).getText());
                            break;
                        }
                    }
                    bundle.putString("id", bean.getData().getId());
                    bundle.putString("url", bean.getMeta().getUrl());
                    bundle.putString("class_id", bean.getData().getClass_id());
                    shareDialog.setArguments(bundle);
                    shareDialog.show(getSupportFragmentManager(), "");
                }
            });
            viewRedact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    // Business articles open the business editor with the first content block's
                    // text and the business data; other articles open the general editor. Both
                    // return with request code 7.
                    if (!bean.getData().getClass_id().equals("moment_bisynes")) {
                        Intent intent = new Intent(ArticleDetailsActivity.this, RedactActivity.class);
                        intent.putExtra("post_id", post_id);
                        startActivityForResult(intent, 7);
                    } else {
                        Intent intent = new Intent(ArticleDetailsActivity.this, PublishBusinessActivity.class);
                        intent.putExtra("post_id", post_id);
                        intent.putExtra("content", bean.getData().getContent().getData().getContent().get(0).getText());
                        intent.putExtra("business", bean.getData().getBisynes());
                        startActivityForResult(intent, 7);
                    }
                }
            });
            viewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    showExDialog(ArticleDetailsActivity.this, "确定要删除文章吗?", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            type = "Delete";
                            getPresenter().deleteArticle(post_id, userToken.getToken_type() + " " + userToken.getAccess_token());
                        }
                    }, new String[]{"取消", "确认"});
                }
            });
            viewReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    // The author id is passed as text together with the article id.
                    ReportActivity.actionStart(ArticleDetailsActivity.this,
                            bean.getData().getUser_info().getData().getUser_id() + "", bean.getData().getId());
                }
            });
        }

        // Focusable with outside touch allowed, so a tap outside or the back key dismisses the
        // menu.
        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true);
        morePop.update();

        // A transparent background drawable is set along with outside touch so that dismissal
        // works.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        morePop.setBackgroundDrawable(dw);
        morePop.setAnimationStyle(R.style.AnimationPreview);

        showPopupWindow(rlShare, popView);
    }

    /**
     * Toggles the menu: shows it at the position computed for the anchor, shifted 24 px left, or
     * dismisses it if it is already open.
     */
    private void showPopupWindow(View parent, View windowView) {
        if (!morePop.isShowing()) {
            int[] location = PopupWindowUtil.calculatePopWindowPos(parent, windowView);
            location[0] -= 24;
            morePop.showAtLocation(parent, Gravity.TOP | Gravity.START, location[0], location[1]);
        } else {
            morePop.dismiss();
        }
    }

    /**
     * 文章朗读功能的实现
     */
    private TextToSpeech tts;
    /**
     * 0 means idle, 1 means speaking. It is static, so it is shared by all instances, and it is
     * not reset when speech ends on its own, so the next tap after that only resets it.
     */
    public static int flag = 0;
    /**
     * Joins every "text" content block in order and speaks the result, with QUEUE_FLUSH dropping
     * anything still queued; a second tap stops speech.
     */
    View.OnClickListener click = v -> {
        if (flag == 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (ContentBody bean : contentList) {
                if ("text".equalsIgnoreCase(bean.getType())) {
                    stringBuilder.append(bean.getText());
                }
            }
            Log.e("TAG", "待朗读文字=" + stringBuilder.toString());
            tts.speak(stringBuilder.toString(), TextToSpeech.QUEUE_FLUSH, null);
            flag = 1;
            return;
        }
        tts.stop();
        flag = 0;
    };

    @Override
    public void onPause() {
        super.onPause();
        // Speech stops whenever the screen leaves the foreground, and the flag is reset so the
        // next tap starts reading again.
        tts.stop();
        flag = 0;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Chinese is set only after the engine reports a successful start; on failure the
            // language is left unchanged.
            tts.setLanguage(Locale.CHINESE);
        }
    }
}
