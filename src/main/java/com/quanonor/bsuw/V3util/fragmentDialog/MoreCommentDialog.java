/*
 * Shows a bottom sheet that lists a post's comments 20 at a time, with an input bar that posts a
 * new top-level comment or replies to a tapped one. The post id comes from the arguments and the
 * access token from the cache. Page loads and both send calls all report to onLoadSuccess, which
 * appends pages, reloads page 1 after a 201, and turns other status codes into empty views or
 * toasts. isReplyMain and to_uid choose where a send goes, and a layout listener on the activity's
 * decor view switches back to top-level mode after the keyboard has opened and closed. The emoji
 * button, soft keyboard and emoticon picker are swapped through delayed runnables posted on
 * uiHandler.
 */
package com.quanonor.bsuw.V3util.fragmentDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.FriendInfoActivity;
import com.quanonor.bsuw.V3home.activity.SingleCommentActivity;
import com.quanonor.bsuw.V3home.adapter.ArticleCommentAdapter;
import com.quanonor.bsuw.V3model.CommentListBean;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3util.AbsDialogFragment;
import com.quanonor.bsuw.V3util.ScreenSizeUtils;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.home.im.emoji.EmoticonPickerView;
import com.quanonor.bsuw.home.im.emoji.IEmoticonSelectedListener;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Response;

/**
 * Implements IEmoticonSelectedListener so that the picker opened in showEmojiLayout, which is
 * handed this dialog, reports chosen keys back through onEmojiSelected.
 */
public class MoreCommentDialog extends AbsDialogFragment implements IEmoticonSelectedListener {

    private RelativeLayout rlDismiss;
    private RecyclerView rvMoreComment;
    private EditText etComment;
    private ImageView ivEmoji;
    private FrameLayout flSend;
    /**
     * Loaded from the cache in onActivityCreated; every request builds its Bearer header from it,
     * so it must be set before getCommentList is first called.
     */
    public LoginTokenBean userToken;
    private String post_id;
    /**
     * Backing list shared with the adapter. onLoadSuccess appends to it, and reloads and
     * first-page failures clear it, so click-listener positions index straight into it.
     */
    private List<CommentListBean.DataBeanX> list;
    private ArticleCommentAdapter adapter;
    /**
     * The last page response. Its meta page number drives the next load-more request, and the send
     * button does nothing until at least one page has loaded and set it.
     */
    private CommentListBean commentListBean;
    /**
     * 回复主题时to_uid = "";
     * 回复评论时to_uid为被回复评论的id
     */
    private String to_uid;
    /**
     * 回复人姓名（默认为空）
     */
    private String user_to_name;
    /**
     * Set by showInputMethod and cleared by hideInputMethod; the emoji button reads it to choose
     * between opening the picker and going back to the keyboard.
     */
    private boolean isKeyboardShowed;
    private EmoticonPickerView mEmoticonPickerView;
    private Handler uiHandler = new Handler();
    /**
     * True when a send posts a top-level comment on post_id. False after a comment is tapped, in
     * which case to_uid names the target.
     */
    private boolean isReplyMain = true;
    /**
     * Counts decor-view layout changes while in reply mode. Starting from 0, the first two changes
     * raise it to 2, and the third switches back to top-level mode and resets it.
     */
    private int softInputChangeCount;
    /**
     * When true, the next successful page replaces the list instead of being appended to it. It is
     * set after a 201 and cleared by load-more.
     */
    private boolean isReLoad;
    /**
     * Inflated once and reused as the adapter's empty view; tvEx carries the message for whichever
     * failure is being shown.
     */
    private View ErrorView;
    private TextView tvEx;
    private View.OnLayoutChangeListener layoutChangeListener;

    @Override
    protected boolean canCancel() {
        return false;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.BottomDialog_Animation;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.edit_dialog_fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.more_comment_dialog;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        // 获取屏幕高度
        int height = ScreenSizeUtils.getInstance(mContext).getScreenHeight();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Fills the width and takes 80% of the screen height, anchored at the bottom. For example,
        // a 1920 px screen gives a 1536 px tall window.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.8));
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.drawable.white_top_radius_25);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rlDismiss = mRootView.findViewById(R.id.rl_dismiss);
        etComment = mRootView.findViewById(R.id.et_comment);
        mEmoticonPickerView = mRootView.findViewById(R.id.emoticon_picker_view);
        rvMoreComment = mRootView.findViewById(R.id.rv_more_comment);
        ivEmoji = mRootView.findViewById(R.id.iv_emoji);
        flSend = mRootView.findViewById(R.id.fl_send);
        ErrorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        tvEx = ErrorView.findViewById(R.id.tv_ex);
        Bundle arguments = getArguments();
        // Without arguments there is no post id, so nothing is loaded and no listeners are
        // attached.
        if (arguments == null) {
            return;
        }
        post_id = arguments.getString("post_id");
        userToken = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        list = new ArrayList<>();
        adapter = new ArticleCommentAdapter(list);
        rvMoreComment.setLayoutManager(new LinearLayoutManager(mContext));
        rvMoreComment.setAdapter(adapter);
        // Page 1 is requested at once; its result lands in the list and adapter created just
        // above.
        getCommentList(1);

        setListener();

        // The listener goes on the host activity's decor view, whose layout changes as the soft
        // keyboard opens and closes. If the activity, window or decor view is missing, no listener
        // is added.
        Activity activity = getActivity();
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window == null) return;
        View decorView = window.getDecorView();
        if (decorView == null) return;

        layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            Log.e("Dialog", "isSoftInputShowing = " + softInputChangeCount);
            // In top-level mode the counter is left alone, so it only counts changes after a
            // comment was tapped.
            if (isReplyMain) {
                return;
            }
            // 回复评论时，布局变化两次后恢复为回复主题
            if (softInputChangeCount == 2) {
                // Restoring the default hint and clearing focus undo what the item click listener
                // set up for reply mode.
                SpannableString spannableString = new SpannableString("请输入您的评论");
                etComment.setHint(spannableString);
                etComment.clearFocus();
                isReplyMain = true;
                softInputChangeCount = 0;
            } else {
                softInputChangeCount++;
            }
        };
        decorView.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void onDestroyView() {
        Activity activity = getActivity();
        // The decor view belongs to the activity, not this dialog, so the listener has to be
        // removed here or it would keep reaching etComment after these views are destroyed.
        if (layoutChangeListener != null && activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().removeOnLayoutChangeListener(layoutChangeListener);
        }
        layoutChangeListener = null;
        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        // Hides the picker and the keyboard before closing, so that neither is left open once the
        // dialog is gone.
        switchToTextLayout(false);
        super.dismiss();
    }

    /**
     * 回复主题
     *
     * @param trid    要回复主题的帖子的id
     * @param content 回复内容
     */
    private void PublishComment(String trid, String content) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("body", content);

        // The form body carries the text under "body". The response goes to onLoadSuccess, where a
        // 201 clears the input and reloads page 1 so the new comment shows.
        ApiFactoryV3.getwApi().PublishComment
                (trid, "Bearer " + userToken.getAccess_token(), builder.build())
                .compose(ApiUtils.getScheduler()).subscribe(response -> {
            onLoadSuccess(response);
        }, throwable -> {
        });
    }

    /**
     * 回复评论
     *
     * @param toUid   被回复评论的id
     * @param content 回复内容
     */
    private void ReplyComment(String toUid, String content) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("body", content);
        // Builds the same form body as PublishComment but sends it to the comment id in toUid, so
        // the 201 path in onLoadSuccess covers replies too.
        ApiFactoryV3.getwApi().ReplyComment
                (toUid, "Bearer " + userToken.getAccess_token(), builder.build())
                .compose(ApiUtils.getScheduler()).subscribe(response -> {
            onLoadSuccess(response);
        }, throwable -> {
        });
    }

    /**
     * 更多评论
     */
    private void getCommentList(int page) {
        // Requests 20 items per page for post_id; a successful response is handled by
        // onLoadSuccess like any other.
        ApiFactoryV3.getwApi().getCommentList
                (post_id, "Bearer " + userToken.getAccess_token(), "from_user", page, 20)
                .compose(ApiUtils.getScheduler()).subscribe(response -> {
            onLoadSuccess(response);
        }, throwable -> {
            // A network failure on page 1 empties the list and shows the error view; on later
            // pages it only marks load-more as failed and keeps the items already loaded.
            if (page == 1) {
                list.clear();
                tvEx.setText("网络好像出了点问题");
                adapter.setEmptyView(ErrorView);
                adapter.notifyDataSetChanged();
            } else {
                adapter.loadMoreFail();
            }
        });
    }

    /**
     * Shared by page loads and both send calls, so it branches on the status code: 200 with a
     * CommentListBean body is a page, 201 is a created comment, 404 ends paging, 422 and 429 show
     * toasts, and 401 goes to TokenOverdue.
     */
    private void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            // The type check keeps a 200 whose body is not a comment page from being added to the
            // list.
            if (response.body() instanceof CommentListBean) {
                commentListBean = ((CommentListBean) response.body());
                // A reload after posting must replace the old items; appending would show page 1
                // twice.
                if (isReLoad) {
                    list.clear();
                }
                list.addAll(commentListBean.getData());
                adapter.notifyDataSetChanged();
                adapter.loadMoreComplete();
            }
        } else if (response.code() == 201) {
            // A 201 from either send: clear the input and the reply target, close the keyboard and
            // picker, and fetch page 1 again with isReLoad set.
            etComment.setText("");
            to_uid = "";
            switchToTextLayout(false);
            isReLoad = true;
            getCommentList(1);
        } else if (response.code() == 404) {
            // 404 is read as the end of paging; the empty view is added only when nothing was
            // loaded at all.
            adapter.loadMoreEnd();
            if (list.size() == 0) {
                tvEx.setText("数据跑丢啦");
                adapter.setEmptyView(ErrorView);
            }
        } else if (response.code() == 422) {
            Toast.makeText(mContext, "请输入回复内容", Toast.LENGTH_SHORT).show();
        } else if (response.code() == 429) {
            Toast.makeText(mContext, "您操作的太快啦，请稍等一下", Toast.LENGTH_SHORT).show();
        } else if (response.code() == 401) {
            TokenOverdue(getActivity());
        } else {
            // Any other code closes the input, lets ErrorBean show the server's error, and shows
            // the error view only if the list is still empty.
            switchToTextLayout(false);
            ErrorBean.ShowError(response, mContext);
            if (list.size() == 0) {
                tvEx.setText("好像出了点问题，请稍等再试");
                adapter.setEmptyView(ErrorView);
            }
        }

    }

    /**
     * 隐藏输入法
     *
     * @param activity 上下文对象
     * @param editText 输入框对象
     */
    public static void hideOneInputMethod(FragmentActivity activity, View editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void setListener() {

        rlDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        flSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent before a page has loaded, or while flSend is not selected; the
                // TextWatcher selects flSend only when the trimmed text is non-empty.
                if (commentListBean == null) return;
                if (!flSend.isSelected()) return;
                Log.e("Dialog", "isReplyMain = " + isReplyMain);
                if (isReplyMain) {
                    PublishComment(post_id, etComment.getText().toString());
                } else {
                    ReplyComment(to_uid, etComment.getText().toString());
                }
            }
        });

        // 列表Item监听
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a comment switches to reply mode: to_uid takes that comment's id, and
                // the hint shows the reply prefix followed by the author's username.
                isReplyMain = false;
                switchToTextLayout(true);
                to_uid = list.get(position).getId();
                user_to_name = list.get(position).getFrom_user().getData().getUsername();
                SpannableString spannableString = new SpannableString("回复：" + user_to_name);
                etComment.setHint(spannableString);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The author row opens that user's profile. The more-replies row opens the
                // single-comment screen, passing both the comment id and the whole item as a
                // Serializable extra.
                switch (view.getId()) {
                    case R.id.ll_user:
                        FriendInfoActivity.actionStart
                                (mContext, list.get(position).getFrom_user().getData().getUser_id(), false, false);
                        break;
                    case R.id.ll_more_comment:
                        Intent intent = new Intent(mContext, SingleCommentActivity.class);
                        intent.putExtra("comment_id", list.get(position).getId());
                        intent.putExtra("topic", (Serializable) list.get(position));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // 加载更多监听
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more appends, so isReLoad is cleared. The page asked for is one past the
                // page in the last response's meta; for example, meta page 2 asks for page 3.
                isReLoad = false;
                getCommentList(commentListBean.getMeta().getPage() + 1);
            }
        }, rvMoreComment);

        // 表情和键盘
        ivEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the keyboard is up, the icon turns into the keyboard glyph and the picker
                // is toggled. Otherwise the icon goes back to emoji and the keyboard is shown
                // again.
                if (isKeyboardShowed) {
                    ivEmoji.setImageResource(R.mipmap.article_keyboard);
                    toggleEmojiLayout();
                } else {
                    ivEmoji.setImageResource(R.mipmap.emoji);
                    switchToTextLayout(true);
                }
            }
        });

        etComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the picker is hidden and the keyboard is requested; returning
                // false lets the EditText still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchToTextLayout(true);
                    ivEmoji.setImageResource(R.mipmap.emoji);
                }
                return false;
            }
        });

        etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done, or an Enter key-up sends to the same target the send button would.
                // Returning false leaves the IME's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction())) {
                    if (etComment.getText() == null) return false;
                    if (isReplyMain) {
                        PublishComment(post_id, etComment.getText().toString());
                    } else {
                        ReplyComment(to_uid, etComment.getText().toString());
                    }
                }
                return false;
            }
        });

        // 发送按钮状态与表情替换
        etComment.addTextChangedListener(new TextWatcher() {
            // The start and inserted length of the latest edit, recorded before the change so that
            // afterTextChanged can limit the emoticon replacement to that span.
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.start = start;
                this.count = after;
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
                // Passes the inserted span's start and length to MoonUtil.replaceEmoticons, which
                // works on the live Editable.
                MoonUtil.replaceEmoticons(mContext, s, start, count);
            }
        });
    }

    /**
     * toggle emoji layout to show or hide
     */
    private void toggleEmojiLayout() {
        // A picker that is null or GONE counts as hidden and is shown; in any other case it is
        // hidden.
        if (mEmoticonPickerView == null || mEmoticonPickerView.getVisibility() == View.GONE) {
            showEmojiLayout();
        } else {
            hideEmojiLayout();
        }
    }

    /**
     * show the emoji layout
     */
    private void showEmojiLayout() {
        // The keyboard is hidden first, and showEmojiRunnable makes the picker visible again 200
        // ms later. Focus returns to etComment so that picked emoji are inserted into it.
        hideInputMethod();
        etComment.requestFocus();
        uiHandler.postDelayed(showEmojiRunnable, 200);
        mEmoticonPickerView.setVisibility(View.VISIBLE);
        mEmoticonPickerView.show(this);
    }

    /**
     * hide the emoji layout
     */
    private void hideEmojiLayout() {
        // when user click ivEmoji and then click etText,then switch to etText quickly,
        // showEmojiRunnable should be remove,otherwise the emoji layout may not hide after switch to etText
        uiHandler.removeCallbacks(showEmojiRunnable);
        if (mEmoticonPickerView != null) {
            mEmoticonPickerView.setVisibility(View.GONE);
        }
    }

    /**
     * Every mode switch goes through here: the picker is hidden first, then the keyboard is either
     * shown 200 ms later through showTextRunnable or hidden at once.
     */
    private void switchToTextLayout(boolean needShowInputMethod) {
        hideEmojiLayout();
        if (needShowInputMethod) {
            uiHandler.postDelayed(showTextRunnable, 200);
        } else {
            hideInputMethod();
        }
    }

    private void hideInputMethod() {
        isKeyboardShowed = false;
        // Cancelling a pending showTextRunnable stops a keyboard request queued in the last 200 ms
        // from reopening the keyboard after this hide.
        uiHandler.removeCallbacks(showTextRunnable);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
        etComment.clearFocus();
    }

    private void showInputMethod(EditText etText) {
        etText.requestFocus();
        // Moving the caret to the end and setting the Send IME action happen once per keyboard
        // session, guarded by isKeyboardShowed.
        if (!isKeyboardShowed) {
            etText.setSelection(etText.getText().length());
            etComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
            isKeyboardShowed = true;
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etText, 0);

    }

    /**
     * Posted by showEmojiLayout and removed by hideEmojiLayout, so a quick switch back to text
     * cancels it before it fires.
     */
    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            mEmoticonPickerView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Posted by switchToTextLayout and cancelled by hideInputMethod; it runs showInputMethod on
     * etComment.
     */
    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(etComment);
        }
    };

    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = etComment.getText();
        // The key "/DEL" is sent as a backspace key event. Any other key replaces the current
        // selection or is inserted at the caret, with a negative selection start treated as 0.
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

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {
    }
}
