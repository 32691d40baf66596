/*
 * Shows one post's detail: its author, text, images, like count, likers and comments, all fetched
 * through the presenter by the id passed in the intent. Every network reply arrives in
 * onLoadSuccess, which picks its branch by the type of the response body. The flags isFistGetData
 * and isPullToRefresh decide whether a detail reply fills the whole page, replaces the comments
 * after a new comment is posted, or appends the next comment page. The screen also handles like,
 * collect and delete actions, a share popup, emoji input with a delayed keyboard/emoji switch, and
 * a text-size popup whose choice is kept in shared preferences.
 */
package com.quanonor.bsuw.home.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter.CommentListAdapter;
import com.quanonor.bsuw.home.adapter2.AdvisoryDetailImgListAdapter2;
import com.quanonor.bsuw.home.adapter2.BBSDetailLikeListAdapter2;
import com.quanonor.bsuw.home.im.activity.FriendsInfoActivity;
import com.quanonor.bsuw.home.im.emoji.EmoticonPickerView;
import com.quanonor.bsuw.home.im.emoji.IEmoticonSelectedListener;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.home.model.CancelCollectResultsBean;
import com.quanonor.bsuw.home.model.CollectResultsBean;
import com.quanonor.bsuw.home.model.CommentResultsBean;
import com.quanonor.bsuw.home.model.DeleteBBSResultsBean;
import com.quanonor.bsuw.home.model.LikeResultsBean;
import com.quanonor.bsuw.home.model.MoreImgDetailBean;
import com.quanonor.bsuw.home.model.RedactBean;
import com.quanonor.bsuw.home.model.eventBean.IsLikeEvent;
import com.quanonor.bsuw.home.presenter.PublishPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.CollectDialog;
import com.quanonor.bsuw.view.MyListView;
import com.quanonor.bsuw.view.im.CircleImageView;
import com.quanonor.bsuw.view.likeAnimation.BitmapProviderFactory;
import com.quanonor.bsuw.view.likeAnimation.SuperLikeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * The activity is its own view callback, emoji-selection listener and share-result listener, so
 * presenter replies, emoji picks and ShareSDK outcomes all come back to methods of this one
 * object.
 */
@CreatePresenter(PublishPresenter.class)
public class BBSDetailActivity extends BaseActivity<IBaseView, PublishPresenter> implements IBaseView<Response>, IEmoticonSelectedListener, PlatformActionListener {

    /**
     * Holds the latest detail reply and is null until the first one arrives; the like, share and
     * profile handlers check it before use.
     */
    private MoreImgDetailBean moreImgDetailBean;
    private int mPosition;
    /**
     * Cached logged-in user; its token is sent with every request and replaced whenever a reply
     * carries a new authorization header.
     */
    LoginBean loginBean;
    /**
     * Post id from the intent, used in every request, in the share links and in the delete call.
     */
    String orderId;
    /**
     * Local like count, seeded from each detail reply and moved by one on each like reply, so the
     * two count labels change without a reload.
     */
    private int goodCount;

    private SuperLikeLayout mLikeAnim;
    private AdvisoryDetailImgListAdapter2 detailImgListAdapter;
    private RecyclerView recyclerViewImgs;
    private List<RedactBean> imgList;
    private TextView mContent;
    private TextWatcher aitTextWatcher;
    private EditText mEdComment;
    private boolean isKeyboardShowed;
    private EmoticonPickerView mEmoticonPickerView;
    /**
     * Delay in milliseconds before the queued keyboard or emoji panel is shown, which gives the
     * other input area time to close first.
     */
    private static final int SHOW_LAYOUT_DELAY = 200;
    /**
     * Created when the activity is built on the main thread, so runnables posted here run on the
     * UI thread.
     */
    private Handler uiHandler = new Handler();
    private RecyclerView mLikeList;
    private BBSDetailLikeListAdapter2 bbsDetailLikeListAdapter;
    private List<MoreImgDetailBean.Data.Votes> voteBeansList;
    private CircleImageView mCivDetailHp;
    private TextView mTvDetailNickname, mTvDetailAge, mTvZan, mTvDetailBrowse;
    private TextView mTvDetailTime, mTvDetailLike, mTvCommentNum;
    private ImageView mIvDetailLike, mIvDetailSex, mIvDetailCollect;
    private LinearLayout mLlDetailLike, mLlDetailSex;
    private List<MoreImgDetailBean.Data.Comment> commentBeanList;
    private MyListView mlvComment;
    private CommentListAdapter advisoryDetailCommentListAdapter;
    /**
     * True only until the first detail reply has filled the header, images and likers; later
     * detail replies touch only the comments.
     */
    private boolean isFistGetData = true;
    /**
     * Chooses how a later detail reply treats comments: true clears and refills them (reload after
     * commenting), false appends them (the "more" button).
     */
    private boolean isPullToRefresh = true;
    private TextView tvMore;
    private PopupWindow mSharePop;
    /**
     * Set once a like reply arrives, so onDestroy knows it must broadcast the final like state.
     */
    private boolean isChange = false;
    private View inflate;
    private String shareContent;
    /**
     * When true, the delete entry stays hidden in the share popup even for the author's own post.
     */
    private boolean isCollect;//个人收藏页面
    private RelativeLayout mRlTextsize;
    private PopupWindow sizePop;
    private View sizePopView;
    /**
     * Preference editor for the "content" file, where the chosen body text size is stored under
     * "size".
     */
    private SharedPreferences.Editor write;
    /**
     * Current body text size; only 16, 21 and 26 are stepped between by the size popup.
     */
    private int contentTvSize;

    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)          //状态栏字体是深色，不写默认为亮色
                .statusBarColor(R.color.white)    //状态栏颜色，不写默认透明色
                .fitsSystemWindows(true)          //解决状态栏和布局重叠问题，任选其一，默认为false
                .keyboardEnable(true)             //解决软键盘与底部输入框冲突问题，默认为false
                .init();
        // These views are used by init and initListener, so they must be found before initData
        // runs.
        mContent = $(R.id.tv_details_content);
        recyclerViewImgs = $(R.id.mlv_detail_img);
        mEdComment = $(R.id.ed_detail_comment);
        mEmoticonPickerView = $(R.id.emoticon_picker_view);
        mIvDetailLike = $(R.id.iv_detail_like);
        mLlDetailLike = $(R.id.ll_detail_like);
        mTvZan = $(R.id.tv_zan);
        mTvDetailNickname = $(R.id.tv_detail_nickname);
        mCivDetailHp = $(R.id.civ_detail_hp);
        mlvComment = $(R.id.mlv_comment);
        mTvDetailBrowse = $(R.id.tv_detail_browse);
        mTvDetailTime = $(R.id.tv_detail_time);
        mLikeList = $(R.id.like_list);
        mLlDetailSex = $(R.id.ll_detail_sex);
        mIvDetailSex = $(R.id.iv_detail_sex);
        mTvDetailAge = $(R.id.tv_detail_age);
        mTvDetailLike = $(R.id.tv_detail_like);
        mTvCommentNum = $(R.id.tv_comment_num);
        mIvDetailCollect = $(R.id.iv_detail_collect);
        mLikeAnim = $(R.id.like_anim);
        // The like animation needs a bitmap provider before launch is called from the like button.
        mLikeAnim.setProvider(BitmapProviderFactory.getHDProvider(this));
        mRlTextsize = $(R.id.rl_textsize);
        tvMore = $(R.id.tv_more);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // init must run before initListener because the image-click listener is attached to the
        // adapter that init creates.
        init();
        initTextEdit();
        initListener();
    }

    private void initListener() {

        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the progress dialog; the next detail reply hides it.
                showProgreesDialog("加载中...");
                isFistGetData = false;
                isPullToRefresh = false;
                // Requests the next comment page by the token from the last reply, and with
                // isPullToRefresh false that reply's comments are appended.
                getPresenter().getBBSMoreImgDetail(loginBean.getToken(), orderId, moreImgDetailBean.getComment_next_page());
            }
        });

        detailImgListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The first image-list entry is the post text, so it is dropped and the tapped
                // position moved back by one. Example: entries [text, A, B], tap position 2, gives
                // urls [A, B] and position 1, which is B.
                List urls = new ArrayList<>();
                urls.addAll(imgList.subList(1, imgList.size()));
                Intent intent = new Intent(BBSDetailActivity.this, ShowBigImageActivity.class);
                intent.putExtra("position", position - 1);
                intent.putExtra("url", (Serializable) urls);
                startActivity(intent);
            }
        });


        //点赞
        mLlDetailLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The burst starts at the button centre; y is made relative to the animation
                // layout, x uses the raw screen x.
                int[] location = new int[2];
                int[] location_anim = new int[2];
                v.getLocationOnScreen(location);
                mLikeAnim.getLocationOnScreen(location_anim);
                int x = location[0] + v.getWidth() / 2;
                // Example: button top at screen y 900, height 60, animation layout top at 100,
                // gives y = 900 - 100 + 30 = 830.
                int y = location[1] - location_anim[1] + v.getHeight() / 2;
                mLikeAnim.launch(x, y);
                // Always sends "1"; the local liked or unliked state is flipped only when the
                // LikeResultsBean reply arrives.
                if (moreImgDetailBean != null)
                    getPresenter().setBBSZan("Bearer " + loginBean.getToken(), orderId, "1");  //点赞接口

            }
        });

        //收藏
        mIvDetailCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreImgDetailBean != null) {
                    // The current collect flag picks the request, so one icon both collects and
                    // uncollects the post.
                    if (moreImgDetailBean.getData().isIs_collect()) {
                        showProgreesDialog("取消收藏中...");
                        getPresenter().setV4CancelCollect(loginBean.getToken(), "moment", orderId);  //取消收藏接口
                    } else {
                        showProgreesDialog("收藏中...");
                        getPresenter().setV4Collect(loginBean.getToken(), "moment", orderId);  //收藏接口
                    }
                }
            }
        });

        mRlTextsize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPop();
            }
        });

    }

    /**
     * Reads the intent extras, loads the cached user, sends the first detail request and wires the
     * three list adapters to lists that later replies fill in place.
     */
    private void init() {
        orderId = getIntent().getStringExtra("orderId");//id
        mPosition = getIntent().getIntExtra("position", 0);//position
        isCollect = getIntent().getBooleanExtra("isCollect", false);
        // The code expects a cached user here; its token is read at once for the first request.
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        commentBeanList = new ArrayList<>();
        voteBeansList = new ArrayList<>();
        imgList = new ArrayList<>();
        showProgreesDialog("加载中...");
        // An empty page argument asks for the first comment page.
        getPresenter().getBBSMoreImgDetail(loginBean.getToken(), orderId, "");
        detailImgListAdapter = new AdvisoryDetailImgListAdapter2(R.layout.advisory_detail_img_list_item2, imgList);
        recyclerViewImgs.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewImgs.setAdapter(detailImgListAdapter);
        recyclerViewImgs.setHasFixedSize(true);
        recyclerViewImgs.setNestedScrollingEnabled(false);

        advisoryDetailCommentListAdapter = new CommentListAdapter(commentBeanList);
        mlvComment.setAdapter(advisoryDetailCommentListAdapter);

        bbsDetailLikeListAdapter = new BBSDetailLikeListAdapter2(R.layout.bbs_detail_like_list_item, voteBeansList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);  //设置水平滚动
        mLikeList.setLayoutManager(layoutManager);
        mLikeList.setAdapter(bbsDetailLikeListAdapter);
        // Gives every liker item except the last a right offset of -20 px, so the avatars overlap.
        // Example: with three likers, items 0 and 1 get -20 and item 2 gets 0.
        mLikeList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) != voteBeansList.size() - 1)
                    outRect.right = -20;
            }
        });

        write = getSharedPreferences("content", Context.MODE_PRIVATE).edit();
        // The size defaults to 16 when none has been saved yet.
        contentTvSize = getSharedPreferences("content", Context.MODE_PRIVATE).getInt("size", 16);
        mContent.setTextSize(contentTvSize);
    }


    @Override
    public void onLoadFail(String error) {
        hideProgreesDialog();
        ShowToast(error);
    }

    @Override
    public void onLoadSuccess(Response data) {
        // A reply with an authorization header carries a refreshed token; substring(7) drops the
        // 7-character "Bearer " prefix before it is cached.
        if (data.headers().get("authorization") != null) {
            loginBean.setToken(data.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("user", loginBean);
        }
        // Only status 200 reaches the body-type branches; 401 goes to the expired-token handling
        // and any other status shows the server error.
        if (data.code() == 200) {
            if (data.body() instanceof MoreImgDetailBean) {
                hideProgreesDialog();
                moreImgDetailBean = (MoreImgDetailBean) data.body();
                // Both like labels and goodCount are reset from the server count on every detail
                // reply.
                mTvZan.setText("赞" + moreImgDetailBean.getData().getGood_count());
                mTvDetailLike.setText("" + moreImgDetailBean.getData().getGood_count());
                goodCount = moreImgDetailBean.getData().getGood_count();
                mTvDetailBrowse.setText(moreImgDetailBean.getData().getView_count());
                mTvDetailTime.setText(moreImgDetailBean.getData().getCreated_at_p());
                mTvCommentNum.setText("评论" + moreImgDetailBean.getData().getComment_count());
                if (moreImgDetailBean.getData().isIs_collect())
                    mIvDetailCollect.setImageResource(R.mipmap.collectnew);
                if (moreImgDetailBean.getData().isIs_vote())
                    mIvDetailLike.setImageResource(R.mipmap.likenew);
                // An empty next-page token means no more comments, so the "more" button is hidden.
                if (moreImgDetailBean.getComment_next_page().equals("")) {
                    tvMore.setVisibility(View.GONE);
                } else {
                    tvMore.setVisibility(View.VISIBLE);

                }

                // First load fills the author info, images, text, comments and likers; later loads
                // change only the comment list.
                if (isFistGetData) {
                    mTvDetailNickname.setText(moreImgDetailBean.getData().getUser_info().getUsername());
                    ImageUtils.LoadImageHead(mCivDetailHp, moreImgDetailBean.getData().getUser_info().getAvatar());
                    imgList.addAll(moreImgDetailBean.getData().getContent());
                    // Drops image entries whose url is "local" before the image list is shown.
                    for(int i=0;i<imgList.size();i++){
                        if(imgList.get(i).getType().equals("img")){
                            if(imgList.get(i).getUrl().equals("local"))
                                imgList.remove(i);
                        }
                    }
                    detailImgListAdapter.notifyDataSetChanged();
                    // The first content entry is the text block shown as the post body.
                    mContent.setText(moreImgDetailBean.getData().getContent().get(0).getText());
                    commentBeanList.addAll(moreImgDetailBean.getData().getComment());
                    voteBeansList.addAll(moreImgDetailBean.getData().getVotes());
                    advisoryDetailCommentListAdapter.notifyDataSetChanged();
                    bbsDetailLikeListAdapter.notifyDataSetChanged();
                } else {
                    // After a comment is posted, the list is rebuilt from the first page instead
                    // of being appended to.
                    if (isPullToRefresh)
                        commentBeanList.clear();
                    commentBeanList.addAll(moreImgDetailBean.getData().getComment());
                    if (advisoryDetailCommentListAdapter != null)
                        advisoryDetailCommentListAdapter.notifyDataSetChanged();
                }
            } else if (data.body() instanceof CommentResultsBean) {
                // The "评论中..." dialog stays open until the reload this branch starts hides it.
                isFistGetData = false;
                ShowToast("评论成功");
                isPullToRefresh = true;
                getPresenter().getBBSMoreImgDetail(loginBean.getToken(), orderId, "");
            } else if (data.body() instanceof DeleteBBSResultsBean) {
                hideProgreesDialog();
                ShowToast("删除成功");
                finish();
            } else if (data.body() instanceof LikeResultsBean) {
                // Flips the local like state and moves goodCount by one in the same direction.
                // Example: liked with count 5 becomes unliked with count 4.
                isChange = true;
                if (moreImgDetailBean.getData().isIs_vote()) {
                    mIvDetailLike.setImageResource(R.mipmap.unlike);
                    moreImgDetailBean.getData().setIs_vote(false);
                    goodCount = goodCount - 1;
                    mTvDetailLike.setText("" + goodCount);
                    mTvZan.setText("赞" + goodCount);
                } else {
                    mIvDetailLike.setImageResource(R.mipmap.likenew);
                    moreImgDetailBean.getData().setIs_vote(true);
                    goodCount = goodCount + 1;
                    mTvDetailLike.setText("" + goodCount);
                    mTvZan.setText("赞" + goodCount);
                }
            } else if (data.body() instanceof CollectResultsBean) {
                hideProgreesDialog();
                // Marks the post collected locally and swaps the icon, so the next tap sends the
                // cancel request.
                new CollectDialog(this, ((CollectResultsBean) data.body()).getMessage()).show();
                moreImgDetailBean.getData().setIs_collect(true);
                mIvDetailCollect.setImageResource(R.mipmap.collectnew);
            } else if (data.body() instanceof CancelCollectResultsBean) {
                hideProgreesDialog();
                new CollectDialog(this, ((CancelCollectResultsBean) data.body()).getMessage()).show();
                moreImgDetailBean.getData().setIs_collect(false);
                mIvDetailCollect.setImageResource(R.mipmap.uncollect);
            }
        } else if (data.code() == 401) {
            // A 401 reply is handled by the base class's expired-token routine, and the progress
            // dialog is not hidden here.
            TokenOverdue(this);
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(data, this);
        }
    }

    /**
     * 年龄分组
     */
    public String ageGroup(String age) {
        // An empty age counts as 0 and shows the unset label; a non-numeric string makes
        // Integer.parseInt throw NumberFormatException. Example: "25" gives "20-29" and "56" gives
        // "55以上".
        int ageLast = TextUtils.isEmpty(age) ? 0 : Integer.parseInt(age);
        if (ageLast == 0) {
            return "未设置";
        } else if (ageLast < 20 && ageLast > 0) {
            return "20以下";
        } else if (ageLast >= 20 && ageLast <= 29) {
            return "20-29";
        } else if (ageLast >= 30 && ageLast <= 39) {
            return "30-39";
        } else if (ageLast >= 40 && ageLast <= 55) {
            return "40-55";
        } else if (ageLast > 55) {
            return "55以上";
        }
        // Reached only for negative ages, which are returned unchanged.
        return age;
    }


    /**
     * Does nothing until the detail has loaded, because the share texts and links come from it.
     */
    public void onShare(View view) {
        if (moreImgDetailBean == null) {
            return;
        }
        final String title = moreImgDetailBean.getData().getTitle();
        // Falls back to the title when the first content block has no text.
        shareContent = moreImgDetailBean.getData().getContent().get(0).getText();
        if (shareContent == null || shareContent.equals(""))
            shareContent = moreImgDetailBean.getData().getTitle();
        final String imageUrl;
        // Empty when the post has no images; otherwise the first image url with "imgMin" appended.
        imageUrl = moreImgDetailBean.getData().getImg().isEmpty() ? "" : moreImgDetailBean.getData().getImg().get(0) + "imgMin";
        // The popup and its click handlers are built once; title and imageUrl are captured from
        // that first call, while shareContent is a field read again at click time.
        if (mSharePop == null) {
            inflate = View.inflate(this, R.layout.pop_share, null);

            inflate.findViewById(R.id.tv_cancel).setOnClickListener(v -> mSharePop.dismiss());

            //微信分享
            inflate.findViewById(R.id.way_WX).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePop.dismiss();
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    shareParams.setTitle(title);
                    shareParams.setUrl("http://test.share.example/share/momentShare.html?id=" + orderId);
                    // Caps the share text at 80 characters. Example: a 100-character text is cut
                    // to its first 80.
                    if (shareContent.length() > 80)
                        shareParams.setText(shareContent.substring(0, 80));
                    else shareParams.setText(shareContent);
                    shareParams.setImageUrl(imageUrl);
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);
                    Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                    weixin.setPlatformActionListener(BBSDetailActivity.this);
                    weixin.share(shareParams);

                }
            });

            //微信朋友圈
            inflate.findViewById(R.id.way_wxPyq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePop.dismiss();
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    shareParams.setTitle(title);
                    shareParams.setUrl("http://test.share.example/share/momentShare.html?id=" + orderId);
                    if (shareContent.length() > 80)
                        shareParams.setText(shareContent.substring(0, 80));
                    else shareParams.setText(shareContent);
                    shareParams.setImageUrl(imageUrl);
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);
                    Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
                    weixin.setPlatformActionListener(BBSDetailActivity.this);
                    weixin.share(shareParams);
                }
            });

            //微博分享
            inflate.findViewById(R.id.way_weibo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePop.dismiss();
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    shareParams.setTitle(title);
                    shareParams.setImageUrl(imageUrl);
                    // This share carries the link inside the text, after a newline, rather than as
                    // a separate url.
                    shareParams.setText(shareContent + "\nhttp://test.share.example/share/momentShare.html?id=" + orderId);
                    Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    weibo.setPlatformActionListener(BBSDetailActivity.this);
                    weibo.share(shareParams);
                }
            });

            //QQ
            inflate.findViewById(R.id.way_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePop.dismiss();
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    shareParams.setTitle(title);
                    // QQ gets the page link both as the title link and as the share url.
                    shareParams.setTitleUrl("http://test.share.example/share/momentShare.html?id=" + orderId);
                    shareParams.setUrl("http://test.share.example/share/momentShare.html?id=" + orderId);
                    shareParams.setText(shareContent);
                    shareParams.setImageUrl(imageUrl);
                    Platform weixin = ShareSDK.getPlatform(QQ.NAME);
                    weixin.setPlatformActionListener(BBSDetailActivity.this);
                    weixin.share(shareParams);
                }
            });

            //QQ空间
            inflate.findViewById(R.id.way_qqkj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePop.dismiss();
                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    shareParams.setTitle(title);
                    shareParams.setTitleUrl("http://test.share.example/share/momentShare.html?id=" + orderId);
                    shareParams.setText(shareContent);
                    shareParams.setSite("");
                    shareParams.setSiteUrl("http://test.share.example/share/momentShare.html?id=" + orderId);
                    shareParams.setImageUrl(imageUrl);
                    shareParams.setUrl("http://test.share.example/share/momentShare.html?id=" + orderId);
                    Platform weixin = ShareSDK.getPlatform(QZone.NAME);
                    weixin.setPlatformActionListener(BBSDetailActivity.this);
                    weixin.share(shareParams);
                }
            });

            //复制文本
            inflate.findViewById(R.id.way_fz).setOnClickListener(v -> {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText("http://test.share.example/share/momentShare.html?id=" + orderId);
                mSharePop.dismiss();
                ShowToast("复制成功");
            });

            // The delete entry shows only for the author's own post when the screen was not opened
            // from the collection page; it is set once, when the popup is built.
            if (moreImgDetailBean.getData().isIs_me() && !isCollect)
                inflate.findViewById(R.id.way_delete).setVisibility(View.VISIBLE);
            inflate.findViewById(R.id.way_delete).setOnClickListener(v -> {
                mSharePop.dismiss();
                // The delete request is sent only from the confirm dialog's listener, and its
                // reply finishes the activity.
                showExDialog(this, "确定要删除吗?", null, new DeleteConfirmListener(this), null);
            });
            mSharePop = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        // Mode 2 dims the window and shows the popup at the bottom.
        popShow(mSharePop, view, 2);
    }


    @Override
    public void onStickerSelected(String categoryName, String stickerName) {

    }

    public void onShowEmoji(View view) {
        // Opens the emoji panel when it is hidden and closes it when it is shown.
        toggleEmojiLayout();
    }

    public void onSend(View view) {
        // Empty input sends nothing; the field is cleared right after the request, before any
        // reply.
        if (!TextUtils.isEmpty(mEdComment.getText().toString())) {
            showProgreesDialog("评论中...");
            getPresenter().postV4BBSDetailComment(loginBean.getToken(), loginBean.getUser().getId(), mEdComment.getText().toString(), orderId);  //提交评论接口
            mEdComment.setText("");
        }
    }

    /**
     * 切换表情布局
     */
    private void toggleEmojiLayout() {
        // A null picker also counts as hidden, so the first toggle tries to show it.
        if ((mEmoticonPickerView == null) || (mEmoticonPickerView.getVisibility() == View.GONE)) {
            showEmojiLayout();
        } else {
            hideEmojiLayout();
        }
    }

    /**
     * 隐藏表情布局
     */
    private void hideEmojiLayout() {
        // Cancels a queued showEmojiRunnable, so a panel that is still waiting cannot reappear
        // after it has been hidden.
        uiHandler.removeCallbacks(showEmojiRunnable);
        if (mEmoticonPickerView != null) {
            mEmoticonPickerView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示表情布局
     */
    private void showEmojiLayout() {
        // Hiding the keyboard also cancels any queued keyboard request, so it cannot reopen over
        // the emoji panel.
        hideInputMethod();
        mEdComment.requestFocus();
        uiHandler.postDelayed(showEmojiRunnable, SHOW_LAYOUT_DELAY);

        // The panel is made visible at once as well as by the delayed runnable, and show() fills
        // it with this activity as the listener.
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
        // Resetting this flag makes the next showInputMethod move the cursor to the end of the
        // text.
        isKeyboardShowed = false;
        uiHandler.removeCallbacks(showTextRunnable);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdComment.getWindowToken(), 0);
        mEdComment.clearFocus();

    }

    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(mEdComment);
        }
    };

    private void showInputMethod(EditText view) {
        view.requestFocus();
        // The cursor moves to the end only the first time after the keyboard was hidden, not on
        // every call.
        if (!isKeyboardShowed) {
            view.setSelection(view.getText().length());
            isKeyboardShowed = true;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }


    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = mEdComment.getText();

        // The "/DEL" key works like the keyboard backspace by sending a delete key event to the
        // field.
        boolean isDelBtn = (key.equals("/DEL"));
        if (isDelBtn) {
            // 这里相当于点击键盘的删除键
            mEdComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL));
        } else {
            int iCursorStart = mEdComment.getSelectionStart();
            int iCursorEnd = mEdComment.getSelectionEnd();
            // With no selection the start can be -1; it is clamped to 0 so the emoji key is
            // inserted at the beginning.
            if (iCursorStart < 0) {
                iCursorStart = 0;
            }
            if (iCursorStart >= 0) {
                // Replaces the selected range with the emoji key, or inserts it at the cursor when
                // start equals end. Example: selection 3 to 5 in "abcdefg" gives "abc" + key +
                // "fg".
                mEditable.replace(iCursorStart, iCursorStart >= 0 ? iCursorEnd : 0, key);
            }
        }
    }

    private void initTextEdit() {
        mEdComment.setInputType(InputType.TYPE_CLASS_TEXT);
        mEdComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME send action and the Enter key post the comment; either is consumed
                // even when the field is empty, so Enter adds no new line.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        onSend(v);
                    }
                    return true;
                }
                return false;
            }
        });

        mEdComment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field closes the emoji panel and queues the keyboard; returning
                // false lets the field still handle the touch and place its cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchToTextLayout(true);
                }
                return false;
            }
        });

        mEdComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        mEdComment.addTextChangedListener(new TextWatcher() {

            // onTextChanged records where the change began and how many characters were inserted,
            // so afterTextChanged converts only that span.
            private int start;
            private int count;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                // The extra watcher is called only when one has been set.
                if(aitTextWatcher != null) {
                    aitTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(aitTextWatcher != null) {
                    aitTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Turns emoji codes in the just-typed span into images, inside the Editable
                // itself.
                MoonUtil.replaceEmoticons(BBSDetailActivity.this, s, this.start, this.count);
            }
        });
    }

    /**
     * Closes the emoji panel, then shows the keyboard after the delay or hides it at once.
     */
    private void switchToTextLayout(boolean showIme) {
        hideEmojiLayout();
        if (showIme) {
            uiHandler.postDelayed(showTextRunnable, SHOW_LAYOUT_DELAY);
        } else {
            hideInputMethod();
        }
    }


    /**
     * bottom selects the mode: 1 keeps the window at full brightness, any other value dims it to
     * half, and only 2 actually shows the popup, at the bottom with an animation.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void popShow(PopupWindow popupWindow, View view, int bottom) {
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setFocusable(true);
        // PopupWindow needs a background drawable for a touch outside it to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置背景颜色变暗
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (bottom == 1) lp.alpha = 1f;
        else lp.alpha = 0.5f;
        // FLAG_DIM_BEHIND together with the alpha set above is what dims the activity behind the
        // popup.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        if (bottom == 2) {
            //设置窗口动画
            popupWindow.setAnimationStyle(R.style.popwin_anim_style);
            //设置Gravity，让它显示在底部
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // 取消时恢复原来的值
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Dismissing clears the dim and restores full alpha, whichever mode the popup was
                // shown in.
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);

            }
        });

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });

    }


    //分享回调
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Share callbacks can arrive off the main thread, so the toast is posted to uiHandler.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ShowToast("分享成功");
            }
        });
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Only a missing client app gets a toast; other share errors show nothing.
        if (throwable instanceof WechatClientNotExistException)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShowToast("请安装微信");
                }
            });
        else if (throwable instanceof QQClientNotExistException)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShowToast("请先安装QQ");
                }
            });
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_bbs_detail2;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Other screens learn the final like state through the event bus, and only when a like
        // reply changed it.
        if (isChange) {
            IsLikeEvent likeEvent = new IsLikeEvent();
            likeEvent.setLike(moreImgDetailBean.getData().isIs_vote());
            EventBus.getDefault().post(likeEvent);
        }
    }

    public void toUserInfo(View view) {
        // Opens the author's profile by the user id from the loaded detail; it does nothing before
        // the first load.
        if (moreImgDetailBean != null) {
            Intent intent = new Intent(this, FriendsInfoActivity.class);
            intent.putExtra("account", moreImgDetailBean.getData().getUser_id());
            startActivity(intent);
        }
    }

    /**
     * Builds the text-size popup once, then shows it beside the size button on every call.
     */
    public void initPop() {
        if (sizePop == null) {
            sizePopView = View.inflate(this, R.layout.pop_textsize, null);
            ImageView ivReturn = sizePopView.findViewById(R.id.iv_return);
            TextView tvAdd = sizePopView.findViewById(R.id.tv_add);
            TextView tvMinus = sizePopView.findViewById(R.id.tv_minus);

            ivReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sizePop.dismiss();
                }
            });

            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps up 16 to 21 to 26; at 26, or any other stored value, the size stays
                    // the same.
                    if (contentTvSize == 16) {
                        mContent.setTextSize(21);
                        contentTvSize = 21;
                    } else if (contentTvSize == 21) {
                        mContent.setTextSize(26);
                        contentTvSize = 26;
                    }
                    // The size is saved on every tap, including taps that changed nothing.
                    write.putInt("size", contentTvSize);
                    write.apply();
                }
            });

            tvMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps down 26 to 21 to 16; at 16 the size stays the same.
                    if (contentTvSize == 26) {
                        mContent.setTextSize(21);
                        contentTvSize = 21;
                    } else if (contentTvSize == 21) {
                        mContent.setTextSize(16);
                        contentTvSize = 16;
                    }
                    write.putInt("size", contentTvSize);
                    write.apply();

                }
            });

            sizePop = new PopupWindow(sizePopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popShow(sizePop);
    }

    /**
     * Unlike the bottom popup, this one does not dim the window.
     */
    public void popShow(PopupWindow popupWindow) {
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.detail_textsize_pop_anim_style);
        // The content is measured first because its size is needed for the offsets before it is
        // shown.
        popupWindow.getContentView()
                .measure(makeDropDownMeasureSpec(popupWindow.getWidth()),
                        makeDropDownMeasureSpec(popupWindow.getHeight()));
        // With END gravity the popup's right edge lines up with the anchor's right edge, so this
        // moves the popup left by its own width.
        int offsetX = -popupWindow.getContentView().getMeasuredWidth();
        // Puts the popup's vertical centre on the anchor's centre. Example: popup height 100 and
        // anchor height 40 give -70; the popup then spans -30 to 70 against the anchor's 0 to 40,
        // both centred at 20.
        int offsetY = -(popupWindow.getContentView().getMeasuredHeight() + mRlTextsize.getHeight()) / 2;
        PopupWindowCompat.showAsDropDown(popupWindow, mRlTextsize, offsetX, offsetY, Gravity.END);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }

    /**
     * WRAP_CONTENT becomes UNSPECIFIED so the content measures its natural size; any other value
     * becomes an EXACTLY spec of that size.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(measureSpec), mode);
    }

    /**
     * A static nested class that holds the activity explicitly, because it runs from the confirm
     * dialog outside the share popup's handlers.
     */
    static class DeleteConfirmListener implements View.OnClickListener {
        final BBSDetailActivity activity;

        DeleteConfirmListener(BBSDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showProgreesDialog("删除中...");
            // Sends the token, the post id and the current user id; the DeleteBBSResultsBean reply
            // hides the dialog and finishes the screen.
            activity.getPresenter().postDeleteBBS(activity.loginBean.getToken(), activity.orderId, activity.loginBean.getUser().getId());
        }
    }
}
