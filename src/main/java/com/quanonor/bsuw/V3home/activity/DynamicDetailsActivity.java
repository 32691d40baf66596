/*
 * Shows one article with its author header, text blocks, image grid, like and comment counts, and
 * a paged comment list, and lets the viewer like, comment, reply, delete or report it. Every
 * server reply comes back through onLoadSuccess: for 200 the body's type tells details from
 * comments, and for 201, 204 and 422 the shared field type records which request was last sent.
 * Loading the details always fetches the first comment page next. The isReload flag decides
 * whether a comment page replaces or extends the list. The comment bar, soft keyboard and emoji
 * picker are kept in step by delayed runnables on uiHandler, the isKeyboardShowed flag and a
 * global layout listener.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.ArticleCommentAdapter;
import com.quanonor.bsuw.V3home.adapter.ArticleContentAdapter;
import com.quanonor.bsuw.V3home.adapter.NineImgsAdapter;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3model.ArticleDetailsBean;
import com.quanonor.bsuw.V3model.CommentListBean;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3model.eventBean.ArticleOperate;
import com.quanonor.bsuw.V3model.eventBean.IsOperate;
import com.quanonor.bsuw.V3util.PopupWindowUtil;
import com.quanonor.bsuw.V3util.ScreenSizeUtils;
import com.quanonor.bsuw.V3util.view.MyGridView;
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

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@CreatePresenter(ArticlePresenter.class)
public class DynamicDetailsActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response>, IEmoticonSelectedListener {

    /**
     * Created with the activity on the main thread, so runnables posted here change views on the
     * UI thread; it delays showing the keyboard and emoji picker by 200 ms.
     */
    private Handler uiHandler = new Handler();
    private RecyclerView rvContent;
    private String post_id, replyCommentId;
    private List<ContentBody> imgList, textList;
    private List<CommentListBean.DataBeanX> commentList;
    private NineImgsAdapter imgsAdapter;
    private LinearLayout llCompile;
    private FrameLayout flSend;
    private EditText etComment;
    private ArticleDetailsBean bean;
    private CircleImageView civHead;
    private TextView tvName, tvToken, tvIssueTime, tvZanNumber, tvCommentNum;
    private MyGridView mgvImgs;
    private PopupWindow morePop;
    private View popView;
    private ArticleContentAdapter contentAdapter;
    private RecyclerView rvComment;
    private ArticleCommentAdapter commentAdapter;
    /**
     * Last action sent to the server ("Comment", "Like", "cancelLike" or "Delete"), read when a
     * 201, 204 or 422 reply arrives. It starts empty so the equals checks never run on null.
     */
    private String type = "";
    private ImageView ivToken,ivComment,ivLike;
    private CommentListBean commentListBean;
    /**
     * isReplyMain chooses between commenting on the article and replying to replyCommentId.
     * isReload true makes the next comment page replace the list, false appends it. isLikeComplete
     * blocks a second like tap until any reply or failure arrives.
     */
    private boolean isReplyMain = true, isReload = false,isLikeComplete=true;
    private int index;
    /**
     * Local like and comment counters, seeded from the details reply and stepped by one after each
     * successful like, unlike or comment, so the UI updates without a reload.
     */
    private int zan,comments;
    private String intentType;
    private RelativeLayout rlShare;
    /**
     * Set only when the page was opened from "MyWorld"; holds the last successful like action so
     * onDestroy can tell the list page.
     */
    private String WorldLikeType;
    /**
     * Like state at the last details load, compared in onDestroy so an event is posted only when
     * the state really changed.
     */
    private boolean initLike;

    private ImageView ivEmoji;

    private EmoticonPickerView mEmoticonPickerView;
    /**
     * True after showInputMethod runs and false after hideInputMethod; the emoji button uses it to
     * choose between opening the picker and going back to the keyboard.
     */
    private boolean isKeyboardShowed;

    /**
     * index is the article's position in the caller's list and is sent back in refresh calls and
     * ArticleOperate events; intentType ("MaleChain", "MyWorld", "Business") picks how those
     * changes are reported.
     */
    public static void actionStart(Context context, String post_id, int index, String intentType) {
        Intent intent = new Intent(context, DynamicDetailsActivity.class);
        intent.putExtra("post_id", post_id);
        intent.putExtra("index", index);
        intent.putExtra("intentType", intentType);
        context.startActivity(intent);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_dynamic_details;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .keyboardEnable(true)
                .init();
        rvContent = findViewById(R.id.rv_dynamic);
        llCompile = findViewById(R.id.ll_compile);
        flSend = findViewById(R.id.fl_send);
        ivEmoji =  findViewById(R.id.iv_emoji);
        etComment = findViewById(R.id.et_comment);
        mEmoticonPickerView =  findViewById(R.id.emoticon_picker_view);
        rlShare = findViewById(R.id.rl_share);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        initUserInfo();
        EventBus.getDefault().register(this);
        post_id = getIntent().getStringExtra("post_id");
        index = getIntent().getIntExtra("index", 0);
        intentType = getIntent().getStringExtra("intentType");
        imgList = new ArrayList<>();
        textList = new ArrayList<>();
        commentList=new ArrayList<>();
        contentAdapter = new ArticleContentAdapter(textList);
        initHeadView();
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(contentAdapter);
        rvContent.setHasFixedSize(true);
        rvContent.setNestedScrollingEnabled(false);
        imgsAdapter = new NineImgsAdapter(imgList, ScreenSizeUtils.getInstance(this).getScreenWidth());
        mgvImgs.setAdapter(imgsAdapter);
        commentAdapter=new ArticleCommentAdapter(commentList);
        rvComment.setLayoutManager(new LinearLayoutManager(this));
        rvComment.setAdapter(commentAdapter);
        setListener();
        // First request; its 200 reply fills the header and footer and then asks for comment page
        // one. The header value is the stored token type, a space and the access token.
        getPresenter().getMaleChainDetails(post_id, userToken.getToken_type() + " " + userToken.getAccess_token(),"content,attached,user_info");

        // Any scroll that leaves the idle state closes the emoji picker and the keyboard, so the
        // comment bar collapses while reading.
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState!=RecyclerView.SCROLL_STATE_IDLE){
                    switchToTextLayout(false);
                }
            }
        });
    }



    /**
     * The author row becomes the header and the image grid, counters and comment list become the
     * footer of the text RecyclerView, so the whole page scrolls as one list. This must run before
     * mgvImgs and rvComment are used in initData.
     */
    private void initHeadView() {
        View head=View.inflate(this,R.layout.dynamic_content_list_head,null);
        civHead = head.findViewById(R.id.civ_head);
        tvName = head.findViewById(R.id.tv_name);
        tvToken = head.findViewById(R.id.tv_token);
        ivToken = head.findViewById(R.id.iv_token);
        contentAdapter.addHeaderView(head);

        View footer=View.inflate(this,R.layout.dynamic_content_list_footer,null);
        mgvImgs = footer.findViewById(R.id.mgv_imgs);
        tvIssueTime = footer.findViewById(R.id.tv_issue_time);
        tvZanNumber = footer.findViewById(R.id.tv_zan_number);
        tvCommentNum = footer.findViewById(R.id.tv_comment_num);
        ivComment = footer.findViewById(R.id.iv_comment);
        ivLike = footer.findViewById(R.id.iv_like);
        rvComment = footer.findViewById(R.id.rv_comment);
        contentAdapter.addFooterView(footer);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // WorldLikeType is only set after a successful like or unlike, and that needs a loaded
        // bean, so bean is present here. If the user liked and then unliked, the state matches
        // initLike and nothing is sent.
        if (!TextUtils.isEmpty(WorldLikeType)){
            if (initLike!=bean.getData().getTags().getExt().isLike()){
                if (WorldLikeType.equals("Like")){
                    ArticleOperate event = new ArticleOperate();
                    event.setType("Like");
                    event.setIndex(index);
                    EventBus.getDefault().post(event);

                }else if (WorldLikeType.equals("cancelLike")){
                    ArticleOperate event = new ArticleOperate();
                    event.setType("cancelLike");
                    event.setIndex(index);
                    EventBus.getDefault().post(event);

                }
            }
        }
        // Unregistered here to balance the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Another screen can ask for deletion through an IsOperate event; the delete request is sent
     * only after the user confirms the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(IsOperate event) {
        if (event.isDelete()) {
            showExDialog(DynamicDetailsActivity.this, "确定要删除文章吗?", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = "Delete";
                    getPresenter().deleteArticle(post_id, userToken.getToken_type() + " " + userToken.getAccess_token());
                }
            }, new String[]{"取消", "确认"});
        }
    }

    @Override
    public void onLoadSuccess(Response response) {
        // When the server returns a renewed token in the authorization header, the first seven
        // characters (the length of a "Bearer " prefix) are dropped and the rest is saved as the
        // new access token in memory and in the cache.
        if(response.headers().get("authorization")!=null){
            String head=response.headers().get("authorization");
            String oldToken = head.substring(7);
            userToken.setAccess_token(oldToken);
            CacheUtils.getInstance().saveCache("userToken",userToken);
        }
        // Reset on every reply, whatever its code, so the like button works again.
        isLikeComplete=true;
        if (response.code() == 200) {
            if (response.body() instanceof ArticleDetailsBean) {
                bean =(ArticleDetailsBean) response.body();
                tvName.setText(bean.getData().getUser_info().getData().getUsername());
                tvToken.setText("Token: " + bean.getData().getUser_info().getData().getLevel());
                // Level picks the badge: 800 gives the below-1000 icon, 1500 the below-2000 icon,
                // and 2500 the above-2000 icon.
                if (bean.getData().getUser_info().getData().getLevel() <= 1000) {
                    ivToken.setImageResource(R.mipmap.token_below_1000_small);
                } else if (bean.getData().getUser_info().getData().getLevel() <= 2000) {
                    ivToken.setImageResource(R.mipmap.token_below_2000_small);
                } else {
                    ivToken.setImageResource(R.mipmap.token_above_2000_small);
                }
                tvIssueTime.setText("发布于 " + bean.getData().getCreated_at());
                tvCommentNum.setText(""+ bean.getData().getAttached().getData().getComment());
                tvZanNumber.setText("" + bean.getData().getAttached().getData().getLike());
                zan=bean.getData().getAttached().getData().getLike();
                comments=bean.getData().getAttached().getData().getComment();
                ImageUtils.LoadImageHead(civHead, bean.getData().getUser_info().getData().getAvatar());

                // Only the liked icon is set here; when not liked, the icon already in ivLike is
                // kept.
                initLike=bean.getData().getTags().getExt().isLike();
                if (bean.getData().getTags().getExt().isLike()){
                    ivLike.setImageResource(R.mipmap.article_zan);
                }

                // Both lists are cleared first, so a reload after editing the article does not add
                // items twice.
                textList.clear();
                imgList.clear();
                // A non-empty title is put first in the text list as an ordinary "text" item, so
                // it appears above the body.
                if(!TextUtils.isEmpty(bean.getData().getTitle())){
                    ContentBody titleBody=new ContentBody();
                    titleBody.setText(bean.getData().getTitle());
                    titleBody.setType("text");
                    textList.add(titleBody);
                }
                // Content blocks are split by type: "text" goes to the text adapter and any other
                // type goes to the nine-image grid. Body order is kept within each list, but text
                // and images are shown apart.
                for (ContentBody body : bean.getData().getContent().getData().getContent()) {
                    if (body.getType().equals("text")) {//文本
                        textList.add(body);
                    }else{//图片
                        imgList.add(body);
                    }
                }

                contentAdapter.notifyDataSetChanged();
                imgsAdapter.notifyDataSetChanged();

                // Marks the coming first comment page as a replacement for the current list.
                isReload = true;
                getPresenter().getCommentList(post_id, userToken.getToken_type() + " " + userToken.getAccess_token(),
                        "from_user",1,20);
            }else if(response.body() instanceof CommentListBean){
                commentListBean=(CommentListBean)response.body();
                // Page one (isReload true) replaces the list; a load-more page (isReload false) is
                // appended. commentListBean keeps the latest page so load-more can read its page
                // number.
                if (isReload){
                    commentList.clear();
                }
                commentList.addAll(commentListBean.getData());
                commentAdapter.notifyDataSetChanged();
                commentAdapter.loadMoreComplete();
            }
        } else if (response.code() == 201) {
            // 201 is only handled for comments: counter plus one, input and reply target cleared,
            // bar closed, and the first comment page fetched again so the new comment shows.
            if (type.equals("Comment")) {  //  评论成功
                ShowToast("评论成功");
                comments++;
                tvCommentNum.setText("评论 (" + comments + ")");
                etComment.setText("");
                replyCommentId="";
                switchToTextLayout(false);
                isReload = true;
                getPresenter().getCommentList(post_id, "Bearer " + userToken.getAccess_token(),"from_user",1,20);
            }
        } else if (response.code() == 204) {
            // 204 is the reply to unlike, like and delete, so type decides which one finished. For
            // unlike, the icon, the bean's like flag and the counter change locally; a "MaleChain"
            // caller is updated at once through MainActivity, while a "MyWorld" caller waits for
            // onDestroy.
            if (type.equals("cancelLike")) {  //  取消点赞成功

                ivLike.setImageResource(R.mipmap.article_unzan);
                bean.getData().getTags().getExt().setLike(false);
                zan=zan-1;
                tvZanNumber.setText(""+zan);
                if (intentType.equals("MaleChain") && MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.refreshData(index, "cancelLike", 1);
                } else if (intentType.equals("MyWorld")) {
                    WorldLikeType="cancelLike";
                }

            } else if (type.equals("Like")) {  // 点赞成功

                ivLike.setImageResource(R.mipmap.article_zan);
                bean.getData().getTags().getExt().setLike(true);
                zan=zan+1;
                tvZanNumber.setText(""+zan);
                if (intentType.equals("MaleChain") && MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.refreshData(index, "Like", 1);
                } else if (intentType.equals("MyWorld")) {
                    WorldLikeType="Like";
                }

            } else if (type.equals("Delete")) {  //  删除成功
                ShowToast("删除成功");
                if (intentType.equals("MaleChain") && MainActivity.mainActivity != null) {
                    MainActivity.mainActivity.refreshData(index, "Delete", 0);
                } else if (intentType.equals("MyWorld")) {
                    ArticleOperate event = new ArticleOperate();
                    event.setType("Delete");
                    event.setIndex(index);
                    EventBus.getDefault().post(event);
                }
                finish();
            }
        } else if (response.code() == 401) {  //  用户授权信息 Access token 已过期
            TokenOverdue(this);
        } else if (response.code() == 403) {  //  文章删除或不存在
            ShowToast("该文章已删除");
            finish();
        } else if (response.code() == 404) {  //  评论列表为空
            // 404 on a comment request means no more pages; the adapter stops asking for more.
            commentAdapter.loadMoreEnd();
        } else if (response.code() == 422) { //  发布评论未填写评论内容
            if (type.equals("Comment")) {
                ShowToast("请输入回复内容");
            }
        } else if (response.code() == 429) {
            ShowToast("您操作的太快啦，请稍等一下");
        }
        else if (response.code() == 500) {
            ShowToast("好像出了点问题，请稍等再试");
        }
    }

    @Override
    public void onLoadFail(String e) {
        // On failure the like button is unlocked and the adapter shows its load-more failure
        // state.
        isLikeComplete=true;
        commentAdapter.loadMoreFail();
    }

    /**
     * Static helper that hides the keyboard using the window token of the given view.
     */
    public static void hideOneInputMethod(AppCompatActivity act, View v) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
    }


    private void setListener() {
        // Uses bean, so it only works after the details reply has arrived.
        civHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendInfoActivity.actionStart(DynamicDetailsActivity.this, bean.getData().getUser_info().getData().getUser_id(),false,false);
            }
        });

        //发送评论
        flSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending needs loaded details and a selected send button, which the TextWatcher
                // selects only when the trimmed text is not empty. The text goes as a multipart
                // "body" field, to the article or to replyCommentId depending on isReplyMain.
                if (bean!=null) {
                    if (flSend.isSelected()) {
                        type = "Comment";
                        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        builder.addFormDataPart("body",etComment.getText().toString());
                        if (isReplyMain) {   //  回复文章
                            getPresenter().PublishComment(post_id, "Bearer " + userToken.getAccess_token(),builder.build());
                        } else {   //  回复评论
                            getPresenter().ReplyComment(replyCommentId, "Bearer " + userToken.getAccess_token(),builder.build());
                        }
                    }
                }
            }
        });

        imgsAdapter.setOnImageListener(new NineImgsAdapter.OnImageListener() {
            @Override
            public void viewImage(int position) {
                Intent intent = new Intent(DynamicDetailsActivity.this, ShowBigImageActivity.class);
                // Opens the tapped grid image in full screen, passing its path.
                intent.putExtra("icon", imgList.get(position).getPath());
                startActivity(intent);
            }
        });


        //评论点击事件
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a comment switches to reply mode: the bar opens, the hint names the
                // comment's author, and replyCommentId is set. The keyboard is hidden here right
                // away, and the delayed show from switchToTextLayout opens it 200 ms later.
                if (commentList != null) {
                    //打开输入框

                    isReplyMain = false;
                    switchToTextLayout(true);
                    hideOneInputMethod(DynamicDetailsActivity.this, view);
                    String firstName = commentList.get(position).getFrom_user().getData().getUsername();
                    etComment.setHint(new SpannableString("回复：" + firstName));
                    replyCommentId = commentList.get(position).getId();
                }
            }
        });

        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch(view.getId()){
                    case R.id.ll_user://  名字头像
                        FriendInfoActivity.actionStart(DynamicDetailsActivity.this, commentList.get(position).getFrom_user().getData().getUser_id(),false,false);
                        break;

                    case R.id.ll_more_comment://  打开多个评论页面
                        Intent intent = new Intent(DynamicDetailsActivity.this, SingleCommentActivity.class);
                        intent.putExtra("comment_id",commentList.get(position).getId());
                        // The whole comment is passed as Serializable so SingleCommentActivity can
                        // show it as the thread's top item.
                        intent.putExtra("topic",(Serializable) commentList.get(position));
                        startActivity(intent);
                        break;
                }
            }
        });

        // Load-more asks for the page after the last one received, 20 per page. isReload false
        // makes onLoadSuccess append it. This relies on commentListBean holding page one already.
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                isReload=false;
                getPresenter().getCommentList(post_id,"Bearer "+userToken.getAccess_token(),"from_user",commentListBean.getMeta().getPage()+1,20);
            }
        }, rvComment);

        //点击表情图标
        ivEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the keyboard is flagged as shown, the button swaps it for the emoji picker
                // and shows a keyboard icon; otherwise it returns to the keyboard and shows the
                // emoji icon.
                if (isKeyboardShowed){
                    ivEmoji.setImageResource(R.mipmap.article_keyboard);
                    toggleEmojiLayout();
                }else {
                    ivEmoji.setImageResource(R.mipmap.emoji);
                    switchToTextLayout(true);
                }
            }
        });


        etComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input always brings back the keyboard in place of the picker.
                // Returning false lets the EditText still handle the touch for cursor placement.
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    switchToTextLayout(true);
                    ivEmoji.setImageResource(R.mipmap.emoji);
                }
                return false;
            }
        });

        etComment.addTextChangedListener(new TextWatcher() {
            // start and count are saved before each change so afterTextChanged knows where new
            // text went.
            private int start, count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    flSend.setSelected(false);
                } else {
                    flSend.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the changed range is scanned for emoticon codes to turn into images, not
                // the whole text.
                MoonUtil.replaceEmoticons(DynamicDetailsActivity.this, s, start, count);
            }
        });

        // Runs on every layout pass. The comment bar stays open while the keyboard or the picker
        // is visible; when both are gone it closes and reply state resets to commenting on the
        // article with the default hint.
        etComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean result = isSoftShowing();
                if (result || mEmoticonPickerView.getVisibility() == View.VISIBLE) {
                    llCompile.setVisibility(View.VISIBLE);
                } else {
                    llCompile.setVisibility(View.GONE);
                    etComment.setHint(new SpannableString("请输入您的评论"));
                    etComment.clearFocus();
                    isReplyMain = true;
                }
            }
        });

        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    // Only one like request may be in flight; onLoadSuccess or onLoadFail unlocks
                    // it. The current bean flag picks unlike or like, and type tells the 204 reply
                    // which one ran.
                    if (isLikeComplete){
                        isLikeComplete=false;
                        if (bean.getData().getTags().getExt().isLike()) {
                            type = "cancelLike";
                            getPresenter().CancelLike(post_id, "Bearer " + userToken.getAccess_token());
                        } else {
                            type = "Like";
                            getPresenter().GiveALike(post_id, "Bearer " + userToken.getAccess_token());
                        }
                    }
                }
            }
        });

        ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToTextLayout(true);
            }
        });

        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup needs the viewer's userInfo and the article author to decide whether
                // to offer deletion.
                if (userInfo!=null&&bean!=null) {
                    initPop();
                }
            }
        });
    }

    /**
     * Both paths close the emoji picker first. The keyboard opens after 200 ms so the picker has
     * gone and the layout has settled; closing goes through hideInputMethod, which also cancels a
     * pending delayed open.
     */
    private void switchToTextLayout(boolean needShowEmojiSelector) {
        hideEmojiLayout();
        if (needShowEmojiSelector) {
            uiHandler.postDelayed(showTextRunnable, 200);
        } else {
            hideInputMethod();
        }
    }

    private void toggleEmojiLayout() {
        // A null picker counts as hidden, so toggling then calls showEmojiLayout.
        if (mEmoticonPickerView != null && mEmoticonPickerView.getVisibility() != View.GONE) {
            hideEmojiLayout();
        } else {
            showEmojiLayout();
        }
    }

    private void hideEmojiLayout() {
        // The pending delayed show is cancelled, or a tap right after opening the picker could
        // bring it back.
        uiHandler.removeCallbacks(showEmojiRunnable);
        if (mEmoticonPickerView != null) {
            mEmoticonPickerView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示表情面板，显示前先隐藏键盘
     */
    private void showEmojiLayout() {
        // Focus is kept on the input so the comment bar stays in use. The picker is shown at once
        // and shown again after 200 ms, once the keyboard has closed and the window has resized.
        hideInputMethod();
        etComment.requestFocus();
        uiHandler.postDelayed(showEmojiRunnable, 200);
        mEmoticonPickerView.setVisibility(View.VISIBLE);
        mEmoticonPickerView.show(this);
    }

    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            mEmoticonPickerView.setVisibility(View.VISIBLE);
        }
    };

    private void hideInputMethod() {
        // Cancels any delayed keyboard show so a pending runnable cannot reopen it after this
        // hide.
        isKeyboardShowed = false;
        uiHandler.removeCallbacks(showTextRunnable);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0); //强制隐藏键盘
        etComment.clearFocus();
    }

    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(etComment);
        }
    };

    private void showInputMethod(EditText textEdit) {
        textEdit.requestFocus();
        // The cursor goes to the end only on the change from hidden to shown, so later calls keep
        // where the user placed it.
        if (!isKeyboardShowed) {
            textEdit.setSelection(textEdit.getText().length());
            isKeyboardShowed = true;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textEdit, 0);
    }

    /**
     * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
     * 通过decorview获取到程序显示的区域，包括标题栏，但不包括状态栏。
     * 判断一个view是否显示的工具方法：getWindowVisibleDisplayFrame()
     */
    private boolean isSoftShowing() {
        //获取当屏幕内容的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取View可见区域的bottom
        Rect rect = new Rect();
        // The visible frame's bottom goes up by the keyboard's height. With a 1920 px decor view
        // the limit is 1280: a keyboard leaving the bottom at 1000 counts as shown, while a
        // navigation bar alone leaving it at 1800 does not.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        //考虑到虚拟导航栏的情况（虚拟导航栏情况下：screenHeight = rect.bottom + 虚拟导航栏高度）
        //选取screenHeight*2/3进行判断
        return screenHeight * 2 / 3 > rect.bottom;
    }

    /**
     * Stickers are not used in comments, so this selection is ignored.
     */
    @Override
    public void onStickerSelected(String categoryName, String stickerName) {

    }

    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = etComment.getText();
        // "/DEL" is the picker's delete key; it is sent as a backspace key event so the EditText
        // deletes the way a hardware key would.
        if (key.equals("/DEL")) {
            etComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = etComment.getSelectionStart();
            int end = etComment.getSelectionEnd();
            // With no selection the start and end can be -1, so both are raised to 0 and the emoji
            // goes at the start instead of raising an exception.
            start = (start < 0 ? 0 : start);
            end = (end < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // Request code 7 with "isRedact" true means the article was edited, so details are loaded
        // again; for "Business" the include list adds "bisynes". The 200 reply then also reloads
        // comment page one.
        if (requestCode == 7) {
            if (data.getBooleanExtra("isRedact", false)) {
                if (intentType.equals("Business")){
                    getPresenter().getMaleChainDetails(post_id, userToken.getToken_type() + " " + userToken.getAccess_token(),"content,attached,user_info,bisynes");
                }else{
                    getPresenter().getMaleChainDetails(post_id, userToken.getToken_type() + " " + userToken.getAccess_token(),"content,attached,user_info");
                }
            }
        }
    }

    private void initPop(){
        // The popup and its listeners are built once and reused. The share row inside it is
        // hidden, and delete is shown only when the viewer's id matches the author's.
        if(morePop==null) {
            popView = View.inflate(this, R.layout.article_details_pop, null);
            View rlDelete = popView.findViewById(R.id.rl_delete);
            View rlReport = popView.findViewById(R.id.rl_report);
            View rlShare = popView.findViewById(R.id.rl_share);
            rlShare.setVisibility(View.GONE);
            morePop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (userInfo.getData().getUser_id()==bean.getData().getUser_info().getData().getUser_id()){
                rlDelete.setVisibility(View.VISIBLE);
            }
            rlDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    showExDialog(DynamicDetailsActivity.this, "确定要删除文章吗?", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            type = "Delete";
                            getPresenter().deleteArticle(post_id, userToken.getToken_type() + " " + userToken.getAccess_token());
                        }
                    }, new String[]{"取消", "确认"});
                }
            });
            rlReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    // Reports carry the author id as a string and the article id.
                    ReportActivity.actionStart(DynamicDetailsActivity.this,bean.getData().getUser_info().getData().getUser_id()+"",bean.getData().getId());
                }
            });
        }
        //设置popupWindow可以使用获取焦点
        morePop.setFocusable(true);
        // 点击非popupWindow的其他地方，就会消失
        morePop.setOutsideTouchable(true);
        // Focus and outside-touch settings apply to the reused popup each time it opens.
        morePop.update();
        //防止弹出显示后需要点击两下才能消失
        ColorDrawable cd = new ColorDrawable(0x000000);
        morePop.setBackgroundDrawable(cd);
        // 设置弹出窗体显示时的动画
        morePop.setAnimationStyle(R.style.AnimationPreview);
        // The popup is anchored to the activity's share button, not to the hidden row with the
        // same name inside the popup.
        showPopupWindow(this.rlShare,popView);

    }
    /**
     * Tapping the anchor toggles the popup: closed opens it at the position PopupWindowUtil
     * computes, moved 24 px left, and open closes it.
     */
    private void showPopupWindow(View view, View popupWindowView) {
        //获取点击view在屏幕中的位置
        if (!morePop.isShowing()) {
            int[] location = PopupWindowUtil.calculatePopWindowPos(view, popupWindowView);
            location[0]=location[0]-24;
            //弹出显示
            morePop.showAtLocation(view, Gravity.TOP | Gravity.START, location[0], location[1]);
        } else {
            morePop.dismiss();
        }
    }
}
