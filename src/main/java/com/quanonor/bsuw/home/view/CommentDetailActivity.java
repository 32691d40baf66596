/*
 * Shows one comment with its replies and lets the user post a reply to it. initData reads the
 * comment and merchant ids from the intent, builds the adapter with a header view for the parent
 * comment, and asks the presenter for the detail. onLoadSuccess fills the header and replaces the
 * reply list from a GetLiuYanBean; a ShopEnterForBean response shows its message and requests the
 * detail again so the list refreshes. The reply box sends on IME send or Enter, and tapping a
 * reply sets reply_user so later posts address that user. The emoji panel and the soft keyboard
 * take turns through delayed runnables on uiHandler, which every hide path cancels.
 */
package com.quanonor.bsuw.home.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter2.CommentReplyAdapter;
import com.quanonor.bsuw.home.im.emoji.EmoticonPickerView;
import com.quanonor.bsuw.home.im.emoji.IEmoticonSelectedListener;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.home.im.util.StringUtil;
import com.quanonor.bsuw.home.model.GetLiuYanBean;
import com.quanonor.bsuw.home.model.ShopEnterForBean;
import com.quanonor.bsuw.home.presenter.ShopsPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Response;

/**
 * 描述：评论详情
 */
@CreatePresenter(ShopsPresenter.class)
public class CommentDetailActivity extends BaseActivity<IBaseView, ShopsPresenter> implements IBaseView<Response>, IEmoticonSelectedListener {
    private RecyclerView rvCommentDetail;
    private TextView title;
    private CommentReplyAdapter commentReplyAdapter;
    private List<GetLiuYanBean.Data> list;
    /**
     * commentId is the comment shown in the header and is sent as reply_id; merchant_id is passed
     * through unchanged to each posted reply.
     */
    private String commentId, merchant_id;
    private TextView headName, headTime, headContent;
    private GetLiuYanBean getLiuYanBean;
    private CircleImageView headIcon;
    private EditText etReply;
    private ImageView emojiReply;
    private EmoticonPickerView emojiView;
    /**
     * User id of the last tapped reply; while empty or null the form leaves reply_user out. It
     * stays set across sends until another reply is tapped.
     */
    private String reply_user;
    /**
     * Delay in milliseconds before the emoji panel or the keyboard is shown, so the other one has
     * time to go away first.
     */
    private static final int SHOW_LAYOUT_DELAY = 200;
    /**
     * Created while the activity is constructed, so its runnables run on the main thread and may
     * touch views.
     */
    private Handler uiHandler = new Handler();
    /**
     * 记录输入法是否弹出
     */
    private boolean isKeyboardShowed;
    /**
     * Posted by showEmojiLayout and removed by hideEmojiLayout, so a pending show cannot reopen a
     * panel that was just hidden.
     */
    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            emojiView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Posted by switchToTextLayout and removed in hideInputMethod, so a pending keyboard request
     * is dropped when the emoji panel takes over.
     */
    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(etReply);
        }
    };

    @Override
    public void onLoadSuccess(Response response) {
        hideProgreesDialog();
        // Both 200 and 201 count as success; any other code goes to ErrorBean.ShowError.
        if (response.code() == 200 || response.code() == 201) {
            if (response.body() instanceof GetLiuYanBean) {
                getLiuYanBean = (GetLiuYanBean) response.body();
                // The header always shows meta.reply_comment, the parent comment; data holds only
                // its replies.
                headName.setText(getLiuYanBean.getMeta().getReply_comment().getUser().getUsername());
                headTime.setText(getLiuYanBean.getMeta().getReply_comment().getCreated_at());
                headContent.setText(getLiuYanBean.getMeta().getReply_comment().getText());
                ImageUtils.LoadImageHead(headIcon, getLiuYanBean.getMeta().getReply_comment().getUser().getAvatar());
                // Clearing and refilling the same list the adapter holds lets notifyDataSetChanged
                // see the new replies without a new adapter.
                list.clear();
                list.addAll(getLiuYanBean.getData());
                commentReplyAdapter.notifyDataSetChanged();
            } else if (response.body() instanceof ShopEnterForBean) {
                ShowToast(((ShopEnterForBean) response.body()).getMessage());
                // Same request as in initData, so the thread reloads and the new reply appears.
                getPresenter().getLiuYanDetail("Bearer " + userToken.getAccess_token(), commentId, null, "");
            }
        } else {
            ErrorBean.ShowError(response, this);
        }

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    public void onLoadFail(String error) {
        hideProgreesDialog();
        ShowToast(error);
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white)
                .fitsSystemWindows(true).init();
        rvCommentDetail = (RecyclerView) $(R.id.rv_comment_detail);
        title = (TextView) $(R.id.tv_title);
        etReply = (EditText) $(R.id.et_reply);
        emojiReply = (ImageView) $(R.id.emoji_reply);
        emojiView = (EmoticonPickerView) $(R.id.emoji_view);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Must run before userToken is read for the first request.
        initToken();
        commentId = getIntent().getStringExtra("comment_id");
        merchant_id = getIntent().getStringExtra("merchant_id");
        title.setText("评论详情");
        // The list has to exist before the adapter is built, because the adapter keeps this
        // reference.
        list = new ArrayList<>();
        commentReplyAdapter = new CommentReplyAdapter(R.layout.comment_reply_list_item, list, this);
        // Needs commentReplyAdapter, so it must come after the adapter is created.
        HeadInit();
        rvCommentDetail.setLayoutManager(new LinearLayoutManager(this));
        rvCommentDetail.setAdapter(commentReplyAdapter);
        getPresenter().getLiuYanDetail("Bearer " + userToken.getAccess_token(), commentId, null, "");
        setListener();
    }

    private void HeadInit() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.comment_detail_list_head, null);
        headName = headerView.findViewById(R.id.tv_comment_name);
        headTime = headerView.findViewById(R.id.tv_comment_time);
        headContent = headerView.findViewById(R.id.tv_comment);
        headIcon = headerView.findViewById(R.id.civ_comment_head);
        commentReplyAdapter.addHeaderView(headerView);
    }


    private void setListener() {
        etReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may deliver a null event, so the hardware Enter check guards against
                // null.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    {
                        // Whitespace-only input is not sent, but the action is still consumed by
                        // the return below.
                        if (!TextUtils.isEmpty(StringUtil.removeBlanks(v.getText().toString()))) {
                            showProgreesDialog("评论中...");
                            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                            builder.addFormDataPart("merchant_id", merchant_id);
                            builder.addFormDataPart("reply_id", commentId);
                            if (!TextUtils.isEmpty(reply_user))
                                builder.addFormDataPart("reply_user", reply_user);
                            // Sends the text as typed, including its blanks, not the stripped
                            // version checked above.
                            builder.addFormDataPart("text", etReply.getText().toString());
                            getPresenter().NewLiuYan("Bearer " + userToken.getAccess_token(), builder.build());
                            // Cleared as soon as the request is made, before any response arrives.
                            etReply.setText("");
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        etReply.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN switches layouts; returning false lets the EditText still
                // handle the touch for focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchToTextLayout(true);
                }
                return false;
            }
        });

        etReply.addTextChangedListener(new TextWatcher() {
            // Range of the last edit, recorded in onTextChanged so afterTextChanged can pass just
            // that range on; pasting 4 characters at offset 10 gives start 10 and count 4.
            private int start;
            private int count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                MoonUtil.replaceEmoticons(CommentDetailActivity.this, s, start, count);
            }

        });

        emojiReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiLayout();
            }
        });

        commentReplyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                showInputMethod(etReply);
                // The next send carries this user's id as reply_user.
                reply_user = list.get(position).getUser().getUser_id();
                etReply.setSelection(etReply.getText().length());
            }
        });
    }

    /**
     * 切换editText layout
     *
     * @param requestFocus 输入框是否获取焦点
     */
    private void switchToTextLayout(boolean requestFocus) {
        // Hiding the panel also cancels a pending showEmojiRunnable before the keyboard is
        // scheduled.
        hideEmojiLayout();
        if (requestFocus) {
            // The keyboard appears after SHOW_LAYOUT_DELAY ms, once the panel is gone.
            uiHandler.postDelayed(showTextRunnable, SHOW_LAYOUT_DELAY);
        } else {
            hideInputMethod();
        }
    }

    /**
     * 显示或隐藏图标面板
     */
    private void toggleEmojiLayout() {
        // GONE means the panel is closed and gets opened; VISIBLE or INVISIBLE closes it.
        if (emojiView == null || emojiView.getVisibility() == View.GONE) {
            showEmojiLayout();
        } else {
            hideEmojiLayout();
        }
    }

    /**
     * 显示图标布局
     */
    private void showEmojiLayout() {
        // Also cancels any pending showTextRunnable, so a keyboard request from an earlier tap
        // does not pop up over the panel.
        hideInputMethod();
        etReply.requestFocus();
        // Visibility is set now and again by showEmojiRunnable after the delay; hideEmojiLayout
        // removes that pending run.
        uiHandler.postDelayed(showEmojiRunnable, SHOW_LAYOUT_DELAY);
        emojiView.setVisibility(View.VISIBLE);
        emojiView.show(this);
    }

    /**
     * 隐藏图标布局
     */
    private void hideEmojiLayout() {
        uiHandler.removeCallbacks(showEmojiRunnable);
        if (emojiView != null) {
            emojiView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示软键盘
     */
    private void showInputMethod(EditText editText) {
        editText.requestFocus();
        // Only the first show after a hide moves the cursor to the end; later calls keep the
        // user's selection.
        if (!isKeyboardShowed) {
            int pos = editText.getText().length();
            editText.setSelection(pos);
            isKeyboardShowed = true;
        }
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 隐藏软键盘
     */
    private void hideInputMethod() {
        // Reset so the next showInputMethod moves the cursor to the end again.
        isKeyboardShowed = false;
        uiHandler.removeCallbacks(showTextRunnable);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);
        etReply.clearFocus();
    }

    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = etReply.getText();
        if (key.equals("/DEL")) {
            etReply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL));

        } else {
            // With selection 3..6 the key replaces those three characters; with the cursor at 4
            // and no selection, start and end are both 4 and the key is inserted there.
            int start = etReply.getSelectionStart();
            int end = etReply.getSelectionEnd();
            // A negative selection (no cursor) is clamped to the start of the text.
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {

    }
}
