/*
 * Shows one comment as a list header and pages through its replies below it, with a reply box that
 * switches between the soft keyboard and an emoji picker. Responses from both the reply query and
 * the reply post arrive in onLoadSuccess, which tells them apart by HTTP status: 200 is a page of
 * replies, and 201 is a posted reply that reloads page one. The isReLoad flag decides whether a
 * page replaces or extends the shared list. checkCommentBean keeps the last page so load-more can
 * request the next one. isReplyMain and to_uid choose whether a reply goes to the comment itself
 * or to a tapped reply.
 */
package com.quanonor.bsuw.V3home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.adapter.MoreCommentAdapter;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3model.CheckCommentBean;
import com.quanonor.bsuw.V3model.CommentListBean;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.emoji.EmoticonPickerView;
import com.quanonor.bsuw.home.im.emoji.IEmoticonSelectedListener;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Response;

@CreatePresenter(ArticlePresenter.class)
public class SingleCommentActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response>, IEmoticonSelectedListener {

    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    public void onLoadSuccess(Response data) {
        // Status 200 carries a page of replies. When isReLoad is true (set after a post), the old
        // rows are dropped first; otherwise the page is appended, as load-more expects.
        if (data.code() == 200){
            checkCommentBean = null;
            checkCommentBean = (CheckCommentBean) data.body();
            if (isReLoad)list.clear();
            list.addAll(checkCommentBean.getData());
            adapter.notifyDataSetChanged();
            adapter.loadMoreComplete();
        }else if (data.code() == 201){
            // Status 201 follows a successful post. The input is cleared, to_uid is reset and the
            // keyboard is hidden. Page 1 is then requested with isReLoad set, so the list is
            // replaced rather than duplicated.
            etComment.setText("");
            to_uid = "";
            switchToTextLayout(false);
            isReLoad = true;
            getPresenter().CheckComment(comment_id, token, "from_user", 1, 20);
        }else if (data.code() == 404){
            // Status 404 means there are no more pages, so paging stops. If nothing was ever
            // loaded, the error view with its message becomes the empty view.
            adapter.loadMoreEnd();
            if (list.size() == 0){
                tvEx.setText("数据跑丢啦");
                adapter.setEmptyView(ErrorView);
            }
        }else if (data.code() == 401){
            TokenOverdue(this);
        } else{
            // Any other status closes the input and shows the server error. The error view appears
            // only when the list is still empty, so rows already loaded stay visible.
            switchToTextLayout(false);
            ErrorBean.ShowError(data, this);
            if (list.size() == 0){
                tvEx.setText("好像出了点问题，请稍等再试");
                adapter.setEmptyView(ErrorView);
            }
        }
    }
    /**
     * Backing list shared with the adapter; the click listeners index into it by the position they
     * receive.
     */
    private List<CheckCommentBean.DataBeanXX> list;
    /**
     * Last page response. It stays null until the first 200, and the send button checks for that.
     * Load-more reads its meta page.
     */
    private CheckCommentBean checkCommentBean;
    private String token;
    /**
     * True when the next 200 response should replace the list. A post sets it, and load-more
     * clears it.
     */
    private boolean isReLoad;
    private String comment_id;
    private CommentListBean.DataBeanX topic;
    private RecyclerView rvMoreComment;
    /**
     * Target user id sent with a reply to a tapped item; it is emptied after each post.
     */
    private String to_uid;
    private MoreCommentAdapter adapter;
    private View HeadView;
    private EditText etComment;
    private ImageView ivEmoji;
    private FrameLayout flSend;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .keyboardEnable(true)
                .init();

        ((TextView)findViewById(R.id.tv_title)).setText("评论回复");
        etComment = findViewById(R.id.et_comment);
        mEmoticonPickerView = findViewById(R.id.emoticon_picker_view);
        rvMoreComment = findViewById(R.id.rv_more_comment);
        ivEmoji = findViewById(R.id.iv_emoji);
        flSend = findViewById(R.id.fl_send);

        // Inflated once and reused as the adapter's empty view, with only the tvEx text changed
        // for each case.
        ErrorView = LayoutInflater.from(this).inflate(R.layout.error_view, null);
        tvEx = ErrorView.findViewById(R.id.tv_ex);
    }

    private TextView tvEx;
    private View ErrorView;

    @SuppressLint("ResourceType")
    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        // The token is built as token type, a space, then access token. initToken must run first
        // so that userToken is populated.
        token = userToken.getToken_type()+" "+userToken.getAccess_token();
        Intent intent = getIntent();
        comment_id = intent.getStringExtra("comment_id");
        // topic fills the header, and initHead dereferences it without a check, so this extra must
        // be present.
        topic = (CommentListBean.DataBeanX) intent.getSerializableExtra("topic");
        Log.e("\u53d1\u900166666666666666", ""+topic);
        list = new ArrayList<>();
        adapter = new MoreCommentAdapter(R.layout.more_comment_item, list);
        initHead();
        rvMoreComment.setLayoutManager(new LinearLayoutManager(this));
        rvMoreComment.setAdapter(adapter);
        // First request is page 1 with 20 per page; isReLoad defaults to false, and the list is
        // empty anyway.
        getPresenter().CheckComment(comment_id, token, "from_user", 1, 20);
        setListener();
    }

    private void initHead() {
        HeadView = LayoutInflater.from(this).inflate(R.layout.more_comment_list_head, null);

        CircleImageView civ_head = HeadView.findViewById(R.id.civ_head);
        TextView tv_name = HeadView.findViewById(R.id.tv_name);
        TextView tv_content = HeadView.findViewById(R.id.tv_content);
        ImageUtils.LoadImageHead(civ_head, topic.getFrom_user().getData().getAvatar());
        tv_name.setText(topic.getFrom_user().getData().getUsername());
        tv_content.setText(topic.getContent());

        adapter.setHeaderView(HeadView);
    }

    /**
     * isReplyMain 是否回复的主贴
     */
    private boolean isReplyMain = true;

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        flSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending does nothing until a first page has loaded and while the button is
                // unselected, that is, while the trimmed text is empty.
                if (checkCommentBean == null || !flSend.isSelected())return;
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);

                builder.addFormDataPart("body", etComment.getText().toString());
                // A reply to the main comment sends only the body. A reply to an item also adds
                // to_uid. Both go through the same call under comment_id.
                if (isReplyMain){
                    getPresenter().ReplyComment(comment_id, token, builder.build());
                }else {
                    builder.addFormDataPart("to_uid", to_uid);
                    getPresenter().ReplyComment(comment_id, token, builder.build());
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a reply aims the next send at it: isReplyMain becomes false, to_uid is
                // taken from that row, and the keyboard opens.
                isReplyMain = false;
                switchToTextLayout(true);
                to_uid = list.get(position).getId();
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a child view in a row opens that reply author's profile.
                FriendInfoActivity.actionStart(SingleCommentActivity.this, list.get(position).getFrom_user().getData().getUser_id(), false, false);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more appends: isReLoad is false and the request asks for the page after the
                // last one received, e.g. meta page 2 leads to a request for page 3.
                isReLoad = false;
                getPresenter().CheckComment(comment_id, token, "from_user",
                        checkCommentBean.getMeta().getPage() + 1, 20);
            }
        }, rvMoreComment);
        ivEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isKeyboardShowed true means the keyboard is up, so a tap swaps to the picker and
                // the icon becomes a keyboard. Otherwise the tap returns to text input; this
                // includes the case where the picker is open, because hiding the keyboard clears
                // the flag.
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
                // On touch down the picker closes and the keyboard opens. Returning false lets the
                // EditText still handle the touch, so cursor placement works.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchToTextLayout(true);
                    ivEmoji.setImageResource(R.mipmap.emoji);
                }
                return false;
            }
        });
        etComment.addTextChangedListener(new TextWatcher() {
            private int start;
            private int count;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stores the start and the inserted length (after), which afterTextChanged passes
                // to MoonUtil so only the new range is processed.
                this.start = start;
                this.count = after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The selected state doubles as the send-enabled flag; whitespace-only text leaves
                // it off.
                if (TextUtils.isEmpty(s.toString().trim())){
                    flSend.setSelected(false);
                }else {
                    flSend.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                MoonUtil.replaceEmoticons(SingleCommentActivity.this, s, start, count);
            }
        });
        etComment.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // When focus moves while neither the keyboard nor the picker is showing, the box
                // loses focus and the target resets to the main comment. A reply aimed at a tapped
                // item is therefore dropped once input is dismissed.
                if(!isSoftShowing() && mEmoticonPickerView.getVisibility() != View.VISIBLE){
                    etComment.clearFocus();
                    isReplyMain = true;
                }
            }
        });
    }

    private boolean isSoftShowing() {
        int screenHeight = this.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        //获取屏幕的可用高度
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The keyboard counts as showing when the visible frame ends above two thirds of the decor
        // height. For example, with height 1920 the threshold is 1280, so a visible bottom of 1100
        // returns true.
        return screenHeight * 2 /3 > rect.bottom;
    }

    /**
     * Posted 200 ms after the picker opens. hideEmojiLayout removes it, so a quick switch back
     * does not reopen the picker.
     */
    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            mEmoticonPickerView.setVisibility(View.VISIBLE);
        }
    };
    private EmoticonPickerView mEmoticonPickerView;
    private void toggleEmojiLayout() {
        // A null or GONE picker counts as hidden, so INVISIBLE is treated as shown and leads to
        // hiding.
        if(mEmoticonPickerView == null || mEmoticonPickerView.getVisibility() == View.GONE){
            showEmojiLayout();
        }else{
            hideEmojiLayout();
        }
    }

    private void showEmojiLayout(){
        // hideInputMethod clears focus, so focus is requested again afterwards to keep the box
        // focused while the picker is open.
        hideInputMethod();
        etComment.requestFocus();
        uiHandler.postDelayed(showEmojiRunnable, 200);
        mEmoticonPickerView.setVisibility(View.VISIBLE);
        mEmoticonPickerView.show(this);
    }

    private void hideEmojiLayout(){
        uiHandler.removeCallbacks(showEmojiRunnable);
        if(mEmoticonPickerView != null){
            mEmoticonPickerView.setVisibility(View.GONE);
        }
    }
    private Handler uiHandler = new Handler();
    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(etComment);
        }
    };
    /**
     * true closes the picker and opens the keyboard after a 200 ms delay; false closes both at
     * once.
     */
    private void switchToTextLayout(boolean hasFocus) {
        hideEmojiLayout();
        if(hasFocus){
            uiHandler.postDelayed(showTextRunnable,200);
        }else {
            hideInputMethod();
        }
    }

    private void hideInputMethod() {
        // Clearing the flag and removing the pending runnable stops a delayed keyboard open from
        // firing after a hide.
        isKeyboardShowed = false;
        uiHandler.removeCallbacks(showTextRunnable);
        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(etComment.getWindowToken(), 0);
        etComment.clearFocus();
    }

    //是否已经展开了键盘
    private boolean isKeyboardShowed;
    private void showInputMethod(EditText view) {
        view.requestFocus();
        // The cursor moves to the end only on the first show after a hide, so later shows keep the
        // user's position.
        if(!isKeyboardShowed){
            view.setSelection(view.getText().length());
            isKeyboardShowed = true;
        }
        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
                .showSoftInput(view,0);
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {

    }

    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = etComment.getText();
        // The picker's "/DEL" key deletes like backspace by dispatching a key-down event to the
        // box.
        if(key.equals("/DEL")){
            etComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }else{
            // Any other key replaces the current selection or is inserted at the cursor; a
            // negative selection start, meaning no cursor, becomes 0.
            int start = etComment.getSelectionStart();
            int end = etComment.getSelectionEnd();
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_single_comment;
    }
}
