/*
 * Shows one business post fetched by id. Its content blocks fill a RecyclerView, with a header
 * holding the title and a footer holding the time, location, contact, author details and a short
 * comment preview. A bottom bar switches between action buttons (like, collect, more) and a
 * comment input with an emoji picker. Requests go through the presenter, and responses arrive in
 * onLoadSuccess, which tells them apart by body class for 200 and by the shared `type` field for
 * other codes. Like and delete results go back to the opening list either directly through
 * MainActivity.mainActivity or as EventBus ArticleOperate events, chosen by intentType. When
 * opened as an integral task, each finished task kind counts toward completeTask, and the stage is
 * completed once that count equals the task list size.
 */
package com.quanonor.bsuw.V3home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.view.Window;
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
import com.quanonor.bsuw.home.im.util.DrawableUtil;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.home.view.ShowBigImageActivity;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * The view type is IBaseView<Response>, so presenter results arrive as raw Retrofit responses and
 * onLoadSuccess reads their status codes and headers itself; IEmoticonSelectedListener receives
 * picks from the emoticon picker that showEmojiLayout opens with this activity.
 */
@CreatePresenter(ArticlePresenter.class)
public class BusinessDetailsActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response>, IEmoticonSelectedListener {

    private RecyclerView rvBusiness;
    /**
     * Id read from the launching intent; every post-level request (detail, comments, like,
     * collect, delete, task completion) is keyed by it.
     */
    private String post_id;
    private ArticleContentAdapter contentAdapter;
    /**
     * Backing list handed to contentAdapter; it is cleared and refilled in place so the adapter
     * keeps seeing the same list object.
     */
    private List<ContentBody> contentList;
    private ArticleDetailsBean bean;
    /**
     * Cached maps from integer region codes to names; the post's province and city codes are
     * looked up here to build the location text.
     */
    private Map<Integer, String> provinceMap;
    private Map<Integer, String> cityMap;
    private TextView tvArticleTitle;
    private TextView tvTime;
    private TextView tvTimeFrame;
    private TextView tvLocation;
    private TextView tvContact;
    private TextView tvPhone;
    private CircleImageView civHead;
    private TextView tvName;
    private TextView tvBrowse;
    private TextView tvIssueTime;
    private TextView tvCommentNum;
    private LinearLayout llPopCompile;
    private RecyclerView rvComment;
    private ArticleCommentAdapter commentAdapter;
    /**
     * Preview comments owned by commentAdapter; each comment-list response appends to it, and it
     * is cleared first only when isReload is set.
     */
    private List<CommentListBean.DataBeanX> commentList;
    private TextView tvAllComment;
    private CircleImageView civMyHead;
    private RelativeLayout rlShare;
    private LinearLayout llAction;
    private LinearLayout llCompile;
    private EditText etComment;
    private EmoticonPickerView mEmoticonPickerView;
    private FrameLayout flSend;
    private ImageView ivEmoji;
    private Handler uiHandler = new Handler();
    /**
     * Last action sent to the server ("Comment", "Collect", "cancelCollect", "Like", "cancelLike",
     * "Delete", "cTask"); 201, 204 and 422 responses carry no type of their own, so it must be set
     * before each request, and a newer action overwrites the older one.
     */
    private String type = "";
    /**
     * True sends a top-level comment on the post; false replies to replyCommentId. Tapping a
     * comment sets it false, and collapsing the input bar sets it back to true.
     */
    private boolean isReplyMain = true;
    private String replyCommentId;
    /**
     * False for the first comment fetch so results are appended; set true after a successful
     * comment so later fetches replace the list instead of duplicating entries.
     */
    private boolean isReload = false;
    private PopupWindow morePop;
    private View popView;
    private ImageView ivCollect;
    private ImageView ivLike;
    /**
     * Blocks repeated like taps while a like request is outstanding; cleared when a like or unlike
     * is sent, and restored at the top of onLoadSuccess and in onLoadFail.
     */
    private boolean isLikeComplete = true;
    /**
     * "MaleChain", "MyWorld" or "Task"; picks how like and delete results reach the screen that
     * opened this one.
     */
    private String intentType;
    /**
     * Position of this post in the caller's list, sent back with every like or delete
     * notification.
     */
    private int index;
    private RelativeLayout rlCollect;
    private LinearLayout llLike;
    private View headView;
    /**
     * Displayed like count, taken from the server on load and then adjusted locally by one on each
     * like or unlike reply.
     */
    private int zan;
    private TextView tvZanNumber;
    /**
     * Displayed comment count, taken from the server on load and then incremented locally after
     * each successful comment.
     */
    private int comments;
    /**
     * Set when showInputMethod raises the keyboard and cleared by hideInputMethod; the emoji
     * button reads it to decide which way to switch.
     */
    private boolean isKeyboardShowed;

    /**
     * Twenty-second countdown for the view task; onDestroy cancels it so onFinish cannot count the
     * task after the screen is gone.
     */
    private CountDownTimer timer;
    private boolean isTask;
    private GoIntegrateTaskBean taskBean;
    private int stage_id;
    /**
     * Number of task actions counted so far; the stage completes when it equals the size of the
     * task list.
     */
    private int completeTask = 0;
    private String token;
    /**
     * Each of these three flags is set in initData when its name appears in the task list, and
     * lets the matching action (like, view countdown, comment) count toward completeTask.
     */
    private boolean isVote;
    private boolean isView;
    private boolean isCommit;
    private TextView tvCountDown;
    /**
     * Like state at load time; onDestroy compares the final state against it to decide whether a
     * MyWorld caller needs a notification.
     */
    private boolean initLike;
    /**
     * Last like action taken when the caller is MyWorld; it is only posted in onDestroy, so
     * repeated toggles produce at most one event.
     */
    private String WorldLikeType;

    /**
     * Opens the post from a list entry; index and intentType let like and delete results update
     * that entry.
     */
    public static void actionStart(Context context, String id,int index,String intentType){
        Intent intent=new Intent(context,BusinessDetailsActivity.class);
        intent.putExtra("post_id",id);
        intent.putExtra("index",index);
        intent.putExtra("intentType",intentType);
        context.startActivity(intent);
    }

    /**
     * Opens the post as an integral task. intentType is fixed to "Task", so neither list-update
     * branch runs. integrateBean must be non-null because initData iterates its task names when
     * isTask is true.
     */
    public static void actionIntegrateStart(Context context,String id,boolean isTask,int stage_id,GoIntegrateTaskBean integrateBean){
        Intent intent=new Intent(context,BusinessDetailsActivity.class);
        intent.putExtra("post_id",id);
        intent.putExtra("isTask",isTask);
        intent.putExtra("stage_id",stage_id);
        intent.putExtra("taskBean",integrateBean);
        intent.putExtra("intentType", "Task");
        context.startActivity(intent);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_business_details;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .keyboardEnable(true)
                .init();
        rvBusiness = findViewById(R.id.rv_business);
        rlShare = findViewById(R.id.rl_share);
        llAction =findViewById(R.id.ll_action);
        llCompile =findViewById(R.id.ll_compile);
        etComment =findViewById(R.id.et_comment);
        mEmoticonPickerView =findViewById(R.id.emoticon_picker_view);
        flSend =findViewById(R.id.fl_send);
        ivEmoji = findViewById(R.id.iv_emoji);
        ivCollect = findViewById(R.id.iv_collect);
        ivLike = findViewById(R.id.iv_like);
        tvZanNumber = findViewById(R.id.tv_zan_number);
        rlCollect = findViewById(R.id.rl_collect);
        llLike = findViewById(R.id.ll_like);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        // Combined "type token" string captured once here and used for the task-completion
        // request; the other requests rebuild their header at call time.
        token = userToken.getToken_type()+" "+userToken.getAccess_token();
        initUserInfo();
        post_id = getIntent().getStringExtra("post_id");
        index = getIntent().getIntExtra("index",0);
        intentType = getIntent().getStringExtra("intentType");
        // Unchecked casts of whatever was cached under "city" and "province"; the location code in
        // onLoadSuccess calls get on both maps.
        cityMap = (Map<Integer, String>) CacheUtils.getInstance().loadCache("city");
        provinceMap = (Map<Integer, String>) CacheUtils.getInstance().loadCache("province");
        isTask = getIntent().getBooleanExtra("isTask",false);
        stage_id =getIntent().getIntExtra("stage_id", 0);
        taskBean = (GoIntegrateTaskBean) getIntent().getSerializableExtra("taskBean");
        // Maps each task name to its flag, so only the listed actions advance completeTask later.
        if(isTask){
            for (String task:taskBean.getData().getTask()) {
                if(task.equals("vote")){
                    isVote = true;
                }else if(task.equals("view")){
                    isView = true;
                }else if(task.equals("commit")){
                    isCommit = true;
                }
            }
        }
        contentList = new ArrayList<>();
        commentList = new ArrayList<>();
        // The adapter must exist before initHeadView, because the header and footer are attached
        // to it.
        contentAdapter = new ArticleContentAdapter(contentList);
        // Has to run before rvComment is configured below, because rvComment is found inside the
        // footer view that this call inflates.
        initHeadView();
        rvBusiness.setLayoutManager(new LinearLayoutManager(this));
        rvBusiness.setAdapter(contentAdapter);
        rvBusiness.setHasFixedSize(true);
        rvBusiness.setNestedScrollingEnabled(false);
        commentAdapter = new ArticleCommentAdapter(commentList);
        rvComment.setLayoutManager(new LinearLayoutManager(this));
        rvComment.setAdapter(commentAdapter);
        // Wired only after every view and both adapters exist, since the listeners are attached to
        // footer views and adapters.
        setListener();
        // Loads the post together with its content, attached counts, author info and business
        // block; the 200 reply then triggers the comment preview request.
        getPresenter().getMaleChainDetails(post_id, userToken.getToken_type()+" "+userToken.getAccess_token(),"content,attached,user_info,bisynes");
        rvBusiness.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * The header holds only the title, so it can be hidden as a unit when the title is empty. The
     * footer carries everything below the content, including the comment RecyclerView.
     */
    private void initHeadView() {
        headView = View.inflate(this, R.layout.business_content_list_head, null);
        tvArticleTitle = headView.findViewById(R.id.tv_article_title);
        contentAdapter.addHeaderView(headView);
        View view = View.inflate(this, R.layout.business_content_list_footer, null);
        tvTime= view.findViewById(R.id.tv_time);
        tvTimeFrame = view.findViewById(R.id.tv_time_frame);
        tvLocation = view.findViewById(R.id.tv_location);
        tvContact = view.findViewById(R.id.tv_contact);
        tvPhone = view.findViewById(R.id.tv_phone);
        civHead = view.findViewById(R.id.civ_head);
        tvName = view.findViewById(R.id.tv_name);
        tvBrowse = view.findViewById(R.id.tv_browse);
        tvIssueTime = view.findViewById(R.id.tv_issue_time);
        tvCommentNum = view.findViewById(R.id.tv_comment_num);
        llPopCompile = view.findViewById(R.id.ll_pop_compile);
        civMyHead = view.findViewById(R.id.civ_my_head);
        rvComment = view.findViewById(R.id.rv_comment);
        tvAllComment = view.findViewById(R.id.tv_all_comment);
        contentAdapter.addFooterView(view);
    }
    /**
     * After stopping the timer, posts one ArticleOperate for a MyWorld caller only if the like
     * state changed overall. For example, loaded as liked, then unliked and liked again:
     * WorldLikeType is "Like", but isLike equals initLike, so nothing is posted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }
        if(!TextUtils.isEmpty(WorldLikeType)){
            if(initLike!=bean.getData().getTags().getExt().isLike()){
                if(WorldLikeType.equals("Like")){
                    ArticleOperate articleOperate = new ArticleOperate();
                    articleOperate.setType("Like");
                    articleOperate.setIndex(index);
                    EventBus.getDefault().post(articleOperate);
                }else if(WorldLikeType.equals("cancelLike")){
                    ArticleOperate articleOperate = new ArticleOperate();
                    articleOperate.setType("cancelLike");
                    articleOperate.setIndex(index);
                    EventBus.getDefault().post(articleOperate);
                }
            }
        }
        // Detaches onGetMessage from EventBus deliveries.
        EventBus.getDefault().unregister(this);
    }
    /**
     * A delete request arriving over the bus asks for confirmation first; the confirm button sets
     * type "Delete" so the 204 reply runs the delete branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(IsOperate isOperate) {
        if(isOperate.isDelete()) {
            showExDialog(this, "确定要删除文章吗?", null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type = "Delete";
                    getPresenter().deleteArticle(post_id, userToken.getToken_type()+" "+userToken.getAccess_token());
                }
            }, "取消", "确认");
        }
    }
    @Override
    public void onLoadSuccess(Response response) {
        // A refreshed token can come back in the authorization header; substring(7) drops the
        // seven-character "Bearer " prefix before the token is stored and cached.
        if (response.headers().get("authorization") != null) {
            userToken.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken",userToken);
        }
        // Any reply, whatever its code, re-enables the like button.
        isLikeComplete = true;
        if (response.code() == 200) {
            // Both the post detail and the comment list return 200, so the body's class decides
            // which branch handles the reply.
            if(response.body() instanceof ArticleDetailsBean){
                bean = (ArticleDetailsBean) response.body();
                contentList.clear();
                contentList.addAll(bean.getData().getContent().getData().getContent());
                contentAdapter.notifyDataSetChanged();
                // Without a title, the whole header view is hidden rather than left showing an
                // empty line.
                if(TextUtils.isEmpty(bean.getData().getTitle())){
                    headView.setVisibility(View.GONE);
                }else{
                    tvArticleTitle.setText(bean.getData().getTitle());
                }

                tvTime.setText(bean.getData().getBisynes().getData().getDatetime());
                tvTimeFrame.setText(bean.getData().getBisynes().getData().getTime());
                // The location is shown only when both codes resolve to names; for example, a
                // known province with an unknown city falls through to "未设置". The map icon and
                // click are enabled only when the latitude is nonzero.
                if (provinceMap.get(bean.getData().getBisynes().getData().getProvince()) != null &&
                        cityMap.get(bean.getData().getBisynes().getData().getCity()) != null) {
                    tvLocation.setText(provinceMap.get(bean.getData().getBisynes().getData().getProvince()) + "-" + cityMap.get(bean.getData().getBisynes().getData().getCity()));
                    if(bean.getData().getBisynes().getData().getLocality().getLat()!=0){
                        DrawableUtil.setLeftDrawable(this,tvLocation,R.mipmap.map_logo,true);
                        tvLocation.setEnabled(true);
                    }
                } else {
                    tvLocation.setText("未设置");
                }

                tvContact.setText(bean.getData().getBisynes().getData().getName());
                tvPhone.setText(bean.getData().getBisynes().getData().getPhone());

                tvName.setText(bean.getData().getUser_info().getData().getUsername());
                ImageUtils.LoadImageHead(civHead,bean.getData().getUser_info().getData().getAvatar());
                ImageUtils.LoadImageHead(civMyHead,userInfo.getData().getAvatar());
                // NumberUtils.switchNumber formats the view count before it is displayed.
                tvBrowse.setText(NumberUtils.switchNumber(bean.getData().getAttached().getData().getPv()));
                tvIssueTime.setText("发布于 "+bean.getData().getCreated_at());
                tvCommentNum.setText("评论 ("+bean.getData().getAttached().getData().getComment()+")");
                tvZanNumber.setText(bean.getData().getAttached().getData().getLike()+"");
                zan = bean.getData().getAttached().getData().getLike();
                comments = bean.getData().getAttached().getData().getComment();
                initLike = bean.getData().getTags().getExt().isLike();
                // Only the liked and favorited icons are set here; the unset states rely on
                // whatever the layout shows by default.
                if(bean.getData().getTags().getExt().isLike()){
                    ivLike.setImageResource(R.mipmap.article_zan);
                }
                if(bean.getData().getTags().getExt().isFavorite()){
                    ivCollect.setImageResource(R.mipmap.collect_true);
                }
                // The comment preview is requested only after bean is assigned, because its reply
                // branch reads the comment total from this.bean.
                getPresenter().getCommentList(post_id,userToken.getToken_type()+" "+userToken.getAccess_token(),"from_user",1,2);
                // isView is cleared first so a later detail reload cannot start a second
                // countdown. The timer runs for 20,000 ms and ticks every 1,000 ms, so the label
                // counts down in seconds before onFinish counts the view task.
                if(isView){
                    isView = false;
                    if (tvCountDown != null) {
                        tvCountDown.setVisibility(View.VISIBLE);
                    }
                    timer = new CountDownTimer(20*1000,1000) {
                        @Override
                        public void onTick(long l) {
                            if (tvCountDown != null) {
                                tvCountDown.setText((l/1000)+"");
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (tvCountDown != null) {
                                tvCountDown.setVisibility(View.GONE);
                            }
                            completeTask++;
                            // When this finishes the last outstanding task, type "cTask" marks the
                            // completion request so its 204 reply posts the daily IntegrateEvent.
                            if (completeTask == taskBean.getData().getTask().size()) {
                                type = "cTask";
                                getPresenter().completeIntegrateTask(token,post_id, stage_id);
                            }
                        }
                    }.start();
                }
            } else if(response.body() instanceof CommentListBean){
                CommentListBean bean = (CommentListBean) response.body();
                // With isReload false, the first preview is appended to the empty list; after a
                // new comment, the list is cleared so the fresh page replaces it.
                if(isReload){
                    commentList.clear();
                }
                commentList.addAll(bean.getData());
                commentAdapter.notifyDataSetChanged();
                // Shows the "all comments" link when the server total exceeds what is listed; for
                // example, a total of 5 with 2 shown makes it visible.
                if(this.bean.getData().getAttached().getData().getComment() > commentList.size()){
                    tvAllComment.setVisibility(View.VISIBLE);
                }
            }
        }else if(response.code() == 201) {
            // 201 replies come from creating a comment or a collect, told apart by type.
            if(type.equals("Comment")){
                ShowToast("评论成功");
                comments++;
                tvCommentNum.setText("评论 ("+comments+")");
                etComment.setText("");
                replyCommentId = "";
                isReload = true;
                // isReload was set just above, so this fetch replaces the preview and the new
                // comment appears in it.
                getPresenter().getCommentList(post_id,"Bearer "+userToken.getAccess_token(),"from_user",1,2);
                // Counts the comment task only when the task list includes "commit".
                isCompleteTask(isCommit);
            }else if(type.equals("Collect")){
                ivCollect.setImageResource(R.mipmap.collect_true);
                bean.getData().getTags().getExt().setFavorite(true);
            }
        }else if(response.code() == 204){
            // 204 replies come from uncollect, unlike, like, delete and task completion; each
            // branch also updates the cached tags so the next tap sends the opposite request.
            if(type.equals("cancelCollect")) {
                ivCollect.setImageResource(R.mipmap.collect_false);
                bean.getData().getTags().getExt().setFavorite(false);
            }else if(type.equals("cancelLike")){
                ivLike.setImageResource(R.mipmap.article_unzan);
                bean.getData().getTags().getExt().setLike(false);
                zan--;
                tvZanNumber.setText(zan+"");
                // A MaleChain caller is updated at once through the main activity when it exists;
                // a MyWorld caller only records the action, which onDestroy posts later.
                if (intentType.equals("MaleChain")&&MainActivity.mainActivity!=null){
                    MainActivity.mainActivity.refreshData(index,"cancelLike",1);
                }else if(intentType.equals("MyWorld")){
                    WorldLikeType= "cancelLike";
                }
            }else if(type.equals("Like")){
                ivLike.setImageResource(R.mipmap.article_zan);
                bean.getData().getTags().getExt().setLike(true);
                zan++;
                tvZanNumber.setText(zan+"");
                if (intentType.equals("MaleChain")&&MainActivity.mainActivity!=null){
                    MainActivity.mainActivity.refreshData(index,"Like",1);
                }else if(intentType.equals("MyWorld")){
                    WorldLikeType= "Like";
                }
                // Counts the vote task only when the task list includes "vote".
                isCompleteTask(isVote);
            }else if(type.equals("Delete")){
                ShowToast("删除成功");
                if (intentType.equals("MaleChain")&&MainActivity.mainActivity!=null){
                    MainActivity.mainActivity.refreshData(index,"Delete",0);
                }else if(intentType.equals("MyWorld")){
                    // Unlike likes, a delete for a MyWorld caller is posted right away, because
                    // the activity finishes just below.
                    ArticleOperate articleOperate = new ArticleOperate();
                    articleOperate.setType("Delete");
                    articleOperate.setIndex(index);
                    EventBus.getDefault().post(articleOperate);
                }
                finish();
            }else if(type.equals("cTask")){
                // The stage completion reply notifies listeners of a "daily" integral event.
                EventBus.getDefault().post(IntegrateEvent.getInstance("daily"));
            }
        }
        else if (response.code() == 401) {
            // An unauthorized reply is handed to TokenOverdue with this activity.
            TokenOverdue(this);
        }else if(response.code() == 403){
            // A forbidden reply is treated as a deleted post: a toast is shown and the screen
            // closes.
            ShowToast("该文章已删除");
            finish();
        }else if(response.code() == 404){

        }else if(response.code() == 422) {
            // 422 gets a message only for comments, where it is shown as a prompt to enter reply
            // text.
            if (type.equals("Comment")) {
                ShowToast("请输入回复内容");
            }
        }else if(response.code() == 429){
            ShowToast("您操作的太快啦，请稍等一下");
        }else if(response.code() == 500){
            ShowToast("好像出了点问题，请稍等再试");
        }
    }

    /**
     * A failed request only restores the like guard; type and every other piece of state keep
     * their values.
     */
    @Override
    public void onLoadFail(String msg) {
        isLikeComplete = true;
    }

    /**
     * The parameter says whether this action is one of the required tasks, while this.isTask says
     * whether the screen is in task mode; both must be true. For example, with tasks
     * ["view","vote"], the countdown brings completeTask to 1 and a like brings it to 2, which
     * equals the size and completes the stage.
     */
    private void isCompleteTask(boolean isTask){
        if(this.isTask&&isTask){
            completeTask++;
            if (completeTask == taskBean.getData().getTask().size()) {
                type = "cTask";
                getPresenter().completeIntegrateTask(token,post_id, stage_id);
            }
        }
    }

    /**
     * 收起某一层的键盘
     */
    public static void hideOneInputMethod(AppCompatActivity activity, View v) {
        // Hides the keyboard for the window that owns the given view, using that view's window
        // token.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void setListener() {
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        civHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's profile; it reads bean, so it relies on the detail having
                // loaded.
                FriendInfoActivity.actionStart(BusinessDetailsActivity.this,bean.getData().getUser_info().getData().getUser_id(),false,false);
            }
        });
        // The send button acts only once the post has loaded and the text watcher has marked it
        // selected, meaning the trimmed text is non-empty. Replies go to replyCommentId when
        // isReplyMain is false; otherwise the comment goes on the post itself.
        flSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean == null) {
                    return;
                }
                if (!flSend.isSelected()) {
                    return;
                }
                type = "Comment";
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                builder.addFormDataPart("body", etComment.getText().toString());
                if (isReplyMain) {
                    getPresenter().PublishComment(post_id, "Bearer " + userToken.getAccess_token(), builder.build());
                } else {
                    getPresenter().ReplyComment(replyCommentId, "Bearer " + userToken.getAccess_token(), builder.build());
                }
            }
        });
        contentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes contentList directly, and the tapped image's path is opened in
                // the full-size image viewer.
                switch (view.getId()){
                    case R.id.riv_content:
                        Intent intent=  new Intent(BusinessDetailsActivity.this, ShowBigImageActivity.class);
                        intent.putExtra("icon",contentList.get(position).getPath());
                        startActivity(intent);
                        break;
                    default:break;
                }
            }
        });
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a comment switches to reply mode aimed at that comment and raises the
                // keyboard; the input bar collapsing later resets this to a top-level comment.
                if (commentList == null) return;
                isReplyMain = false;
                switchToTextLayout(true);
                replyCommentId = commentList.get(position).getId();
            }
        });
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_more_comment:
                        // Opens the comment thread, passing both the id and the whole comment
                        // object as a Serializable extra.
                        Intent intent = new Intent(BusinessDetailsActivity.this, SingleCommentActivity.class);
                        intent.putExtra("comment_id", commentList.get(position).getId());
                        intent.putExtra("topic", (Serializable) commentList.get(position));
                        startActivity(intent);
                        break;
                    case R.id.ll_user:
                        FriendInfoActivity.actionStart(BusinessDetailsActivity.this, commentList.get(position).getFrom_user().getData().getUser_id(), false, false);
                        break;
                }
            }
        });
        tvAllComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full comment list opens in a dialog that receives only the post id.
                MoreCommentDialog dialog = new MoreCommentDialog();
                Bundle bundle = new Bundle();
                bundle.putString("post_id",post_id);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "MoreComment");
                Log.e("测试+回复++++++++++++++", "" +dialog);
            }
        });
        ivEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows what the next tap switches to: with the keyboard up, the tap
                // swaps to the emoji panel and shows the keyboard icon; otherwise it returns to
                // the keyboard.
                if (isKeyboardShowed) {
                    ivEmoji.setImageResource(R.mipmap.article_keyboard);
                    toggleEmojiLayout();
                } else {
                    ivEmoji.setImageResource(R.mipmap.emoji);
                    switchToTextLayout(true);
                }
            }
        });
        // Send, Done, or an Enter key-up event submits the comment the same way the send button
        // does; returning false leaves the default editor handling in place.
        etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断是否是“换行键\发送”
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_UP == event.getAction())) {
                    if (etComment.getText() == null) {
                        return false;
                    }
                    if (bean == null) {
                        return false;
                    }
                    if (!flSend.isSelected()) {
                        return false;
                    }
                    type = "Comment";
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    builder.addFormDataPart("body", etComment.getText().toString());
                    if (isReplyMain) {
                        getPresenter().PublishComment(post_id, "Bearer " + userToken.getAccess_token(), builder.build());
                    } else {
                        getPresenter().ReplyComment(replyCommentId, "Bearer " + userToken.getAccess_token(), builder.build());
                    }
                }
                return false;
            }
        });
        etComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });
        // beforeTextChanged records where the change starts and how many characters are being
        // inserted, so afterTextChanged converts only that range into emoticon images.
        etComment.addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                start = i;
                count = i2;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The send button's selected state mirrors whether the trimmed text is non-empty;
                // for example, "  " leaves it unselected, so both submit paths ignore it.
                if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                    flSend.setSelected(true);
                } else {
                    flSend.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                MoonUtil.replaceEmoticons(BusinessDetailsActivity.this, editable, start, count);
            }
        });
        // Runs on every layout pass. When neither the keyboard nor the emoji panel is visible, the
        // input bar collapses back to the action bar and the reply target resets to the post;
        // otherwise the input bar stays shown.
        etComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!isSoftShowing()&&mEmoticonPickerView.getVisibility() != View.VISIBLE){
                    llCompile.setVisibility(View.GONE);
                    llAction.setVisibility(View.VISIBLE);
                    etComment.clearFocus();
                    isReplyMain = true;
                } else {
                    llCompile.setVisibility(View.VISIBLE);
                    llAction.setVisibility(View.GONE);
                }
            }
        });
        // Sends collect or uncollect according to the cached favorite flag, which the 201 or 204
        // reply then flips.
        rlCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean == null) {
                    return;
                }
                if (bean.getData().getTags().getExt().isFavorite()) {//取消收藏
                    type = "cancelCollect";
                    getPresenter().CancelCollectArticle(post_id, "Bearer " + userToken.getAccess_token());
                } else {//收藏文章
                    type = "Collect";
                    getPresenter().CollectArticle(post_id, "Bearer " + userToken.getAccess_token());
                }
            }
        });
        llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean == null) {
                    return;
                }
                // isLikeComplete stays false until any reply or failure arrives, so a second tap
                // in that window is ignored instead of sending a conflicting request.
                if (!isLikeComplete) {
                    return;
                }
                isLikeComplete = false;
                if (bean.getData().getTags().getExt().isLike()) {//取消点赞
                    type = "cancelLike";
                    getPresenter().CancelLike(post_id, "Bearer " + userToken.getAccess_token());
                } else {//点赞
                    type = "Like";
                    getPresenter().GiveALike(post_id, "Bearer " + userToken.getAccess_token());
                }
            }
        });
        // Opens the keyboard in the current reply mode, which is a top-level comment unless a
        // comment was tapped.
        llPopCompile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击了回复时
                switchToTextLayout(true);
            }
        });

        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPop();
            }
        });
    }
    /**
     * Always hides the emoji panel and the keyboard first. With isReply true, the keyboard is
     * raised after 200 ms through showTextRunnable; otherwise hideInputMethod also cancels any
     * pending raise.
     */
    private void switchToTextLayout(boolean isReply){
        hideEmojiLayout();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        BusinessDetailsActivity.hideOneInputMethod(this, decorView);
        if (isReply) {
            uiHandler.postDelayed(showTextRunnable, 200L);
        }else{
            hideInputMethod();
        }
    }
    //表情
    private void toggleEmojiLayout() {
        if (mEmoticonPickerView != null
                && mEmoticonPickerView.getVisibility() != View.GONE) {
            hideEmojiLayout();
        } else {
            showEmojiLayout();
        }
    }

    private void hideEmojiLayout() {
        // Removes a pending show first, so a delayed showEmojiRunnable cannot reopen the panel
        // after it was hidden.
        uiHandler.removeCallbacks(showEmojiRunnable);
        if (mEmoticonPickerView != null) {
            mEmoticonPickerView.setVisibility(View.GONE);
        }
    }

    private final Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            mEmoticonPickerView.setVisibility(View.VISIBLE);
        }
    };
    private final Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(etComment);
        }
    };

    /**
     * The keyboard is hidden while etComment keeps focus as the insertion target for picked emoji.
     * The panel is shown at once and again after 200 ms, and that delayed show can still be
     * cancelled by hideEmojiLayout.
     */
    private void showEmojiLayout() {
        hideInputMethod();
        etComment.requestFocus();
        uiHandler.postDelayed(showEmojiRunnable, 200L);
        mEmoticonPickerView.setVisibility(View.VISIBLE);
        mEmoticonPickerView.show(this);
    }


    /**
     * Clears the keyboard flag and cancels any delayed keyboard raise before hiding, so a queued
     * showTextRunnable cannot bring the keyboard back.
     */
    private void hideInputMethod() {
        isKeyboardShowed = false;

        uiHandler.removeCallbacks(showTextRunnable);

        InputMethodManager im = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
        etComment.clearFocus();
    }

    /**
     * Moves the cursor to the end only on the first raise since the keyboard was last hidden,
     * which keeps a caret placed by the user during later raises.
     */
    private void showInputMethod(EditText etMsgInput) {
        etMsgInput.requestFocus();
        if (!isKeyboardShowed) {
            //将光标定位到文字最后
            etMsgInput.setSelection(etMsgInput.getText().length());
            isKeyboardShowed = true;
        }
        //接着再弹出软键盘
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput(etMsgInput, 0);

    }

    public static void hideAllInputMethod(Activity activity) {
    }
    /**
     * Treats the keyboard as showing when the visible frame's bottom is above two-thirds of the
     * decor height. For example, with a decor height of 1920 the threshold is 1280: a keyboard
     * leaving the bottom at 1100 returns true, while a navigation bar leaving it at 1800 returns
     * false.
     */
    private boolean isSoftShowing() {
        //获取当屏幕内容的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        //DecorView即为activity的顶级view
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        //考虑到虚拟导航栏的情况（虚拟导航栏情况下：屏幕高度 = 内容高度 + 虚拟导航栏高度）
        //选取screenHeight*2/3进行判断
        return screenHeight*2/3 > rect.bottom;
    }
    @Override
    public void onStickerSelected(String categoryName, String stickerName) {

    }

    /**
     * The "/DEL" key sends a backspace key event to the field. Any other key replaces the current
     * selection, with the start clamped to 0, and the text watcher then turns the inserted text
     * into an emoticon image.
     */
    @Override
    public void onEmojiSelected(String key) {
        Editable editable = etComment.getText();
        if (key.equals("/DEL")) {
            etComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = etComment.getSelectionStart();
            int end = etComment.getSelectionEnd();
            start = (start < 0 ? 0 : start);
            editable.replace(start, (start < 0 ? 0 : end), key);
        }
    }


    /**
     * The popup is built once, on first use, and reused after that. The delete item is made
     * visible only when the current user is the author. It reads bean, so it expects the detail to
     * have loaded.
     */
    private void initPop(){
        if(morePop == null){
            popView = View.inflate(this, R.layout.article_details_pop, null);
            View shareView = popView.findViewById(R.id.rl_share);
            View deleteView = popView.findViewById(R.id.rl_delete);
            View reportView = popView.findViewById(R.id.rl_report);
            morePop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(userInfo.getData().getUser_id() == bean.getData().getUser_info().getData().getUser_id()){
                deleteView.setVisibility(View.VISIBLE);
            }
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    morePop.dismiss();
                    ShareDialog dialog = new ShareDialog();
                    Bundle bundle = new Bundle();
                    if(userInfo.getData().getUser_id() == bean.getData().getUser_info().getData().getUser_id()){
                        bundle.putBoolean("isMe",true);
                    }
                    bundle.putString("type","article");
                    // The share image is the post's first image, or a fixed logo when the post has
                    // none.
                    if(bean.getData().getImgs()!=null&&bean.getData().getImgs().size()!=0){
                        bundle.putString("img",bean.getData().getImgs().get(0).getPath());
                    }else{
                        bundle.putString("img","http://cdn.brand.example/Static/logo-1024x1024.png?x-oss-process=image/resize,m_fixed,w_50,h_50");
                    }
                    bundle.putString("content",bean.getData().getTitle());
                    // 取第一段文字作为分享摘要
                    for(int i = 0; i< contentList.size(); i++){
                        if(contentList.get(i).getType().equals("text")){
                            bundle.putString("outContent",contentList.get(i).getText());
                            break;
                        }
                    }
                    bundle.putString("id",bean.getData().getId());
                    bundle.putString("url",bean.getMeta().getUrl());
                    bundle.putString("class_id",bean.getData().getClass_id());
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(),"");
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    morePop.dismiss();
                    showExDialog(BusinessDetailsActivity.this, "确定要删除文章吗?", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            type = "Delete";
                            getPresenter().deleteArticle(post_id, userToken.getToken_type()+" "+userToken.getAccess_token());
                        }
                    }, "取消", "确认");
                }
            });
            reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    morePop.dismiss();
                    ReportActivity.actionStart(BusinessDetailsActivity.this,bean.getData().getUser_info().getData().getUser_id()+"",bean.getData().getId());
                }
            });
        }
        // These settings are applied on every call, including when the popup already exists.
        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
        morePop.update();
        // A background drawable is set, here fully transparent, together with outside touchability
        // so a tap outside can dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        morePop.setBackgroundDrawable(dw);
        morePop.setAnimationStyle(R.style.AnimationPreview);
        showPopupWindow(rlShare, popView);
    }

    /**
     * Acts as a toggle, showing the popup when hidden and dismissing it otherwise. The position
     * comes from PopupWindowUtil and is shifted 24 pixels to the left before the popup is shown
     * relative to the window's top-start corner.
     */
    private void showPopupWindow(View view,View v) {
        // 显示popupWindow
        if (!morePop.isShowing()) {
            int[] location = PopupWindowUtil.calculatePopWindowPos(view, v);
            location[0]=location[0]-24;
            morePop.showAtLocation(view, Gravity.TOP|Gravity.START, location[0], location[1]);
        } else {
            morePop.dismiss();
        }
    }
}
