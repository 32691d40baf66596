/*
 * Shows one item's detail screen and wires up all of its interactions. It loads the item through
 * the presenter and fills a header, a body text, an image list, a comment list and a horizontal
 * list of voters. From the same screen the user can page through comments, post a comment (typed
 * or with emoji), like, collect or un-collect, share to social platforms, copy the link, delete,
 * and change the body text size. Every network result comes back through onLoadSuccess, which
 * branches on the response body type and updates the shared fields and lists. The flags
 * isFistGetData and isPullToRefresh decide whether a detail response rebuilds the whole screen,
 * replaces the comments or appends a page of them.
 */
package com.quanonor.bsuw.home.view;

import android.annotation.TargetApi;
import android.app.Activity;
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

import androidx.annotation.NonNull;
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
import com.quanonor.bsuw.home.model.AdvisoryV4DetailBean;
import com.quanonor.bsuw.home.model.CancelCollectResultsBean;
import com.quanonor.bsuw.home.model.CollectResultsBean;
import com.quanonor.bsuw.home.model.CommentResultsBean;
import com.quanonor.bsuw.home.model.LikeResultsBean;
import com.quanonor.bsuw.home.model.MoreImgDetailBean;
import com.quanonor.bsuw.home.model.RedactBean;
import com.quanonor.bsuw.home.model.ShareDataBean;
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
 * The annotation tells BaseActivity which presenter to create, and getPresenter() returns it. This
 * activity is the view: the presenter reports results through onLoadSuccess and onLoadFail, and
 * the share SDK reports through onComplete, onError and onCancel.
 */
@CreatePresenter(PublishPresenter.class)
public class AdvisoryDetailActivity extends BaseActivity<IBaseView, PublishPresenter> implements IBaseView<Response>, IEmoticonSelectedListener, PlatformActionListener {
    /**
     * Delay in milliseconds before a queued runnable shows the emoji picker or the soft keyboard.
     */
    private static final int SHOW_LAYOUT_DELAY = 200;

    private TextView mTvHeadUserName, tvMore, mContent, mTitle, mTvBrowse, mTvAdvisoryDetailTime, mTvDetailComment, title, mTvDetailLike, mTvDetailLikes, mTvDetailAge;
    private RecyclerView rvImgs, mAdvisoryLikeList;
    private MyListView mShowAdvisoryComment;
    private EditText mEdComment;
    private LinearLayout mLlDetailLike, mLlDetailSex;
    private CircleImageView mIvHeadUserIcon;
    private ImageView mIvDetailLike, mIvDetailSex, mIvDetailCollect;

    private EmoticonPickerView mEmoticonPickerView;
    private AdvisoryDetailImgListAdapter2 imgListAdapter;
    private List<RedactBean> imgList;
    private TextWatcher aitTextWatcher;
    private Handler uiHandler = new Handler();
    private CommentListAdapter advisoryDetailCommentListAdapter;
    private List<MoreImgDetailBean.Data.Comment> commentBeanList;
    private List<MoreImgDetailBean.Data.Votes> voteBeanList;

    private BBSDetailLikeListAdapter2 bbsDetailLikeListAdapter;
    private SuperLikeLayout mlikeAnim;
    /**
     * isFistGetData picks between a full fill and a comments-only update in onLoadSuccess.
     * isPullToRefresh decides whether comments are cleared before new ones are added. isChange
     * records that at least one like response arrived, so onDestroy posts the final like state.
     */
    private boolean isFistGetData = true,isPullToRefresh = true,isChange = false;
    private RelativeLayout mRlTextsize;
    private PopupWindow sizePop,mSharePop;
    private View sizePopView;
    /**
     * Text size for body and title, in sp, because TextView.setTextSize(float) uses sp. The size
     * buttons only step between 16, 21 and 26.
     */
    private int contentTvSize;
    /**
     * Editor for the "content" preferences file, where the chosen text size is stored under
     * "size".
     */
    private SharedPreferences.Editor editor;
    

    /**
     * Local like count, moved up or down by one on each like response so the count does not need a
     * reload.
     */
    private int goodCount;
    /**
     * Null until the first detail response arrives. The like, collect, share and profile handlers
     * check it first, so taps made before the load do nothing.
     */
    private AdvisoryV4DetailBean advisoryDetailBean;
    String orderId;
    /**
     * Read from the cache in init. Every request takes its token from here, and onLoadSuccess
     * replaces the token when the server sends a new one.
     */
    LoginBean loginBean;
    private int mPosition;
    private ShareDataBean shareDataBean;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_advisory_detail2;
    }

    @Override
    public void initView() {
        // Dark status bar icons on a white bar, with keyboardEnable so the layout adjusts when the
        // soft keyboard opens over the comment field.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .init();
        mTitle = $(R.id.tv_detail_title);
        title = $(R.id.title);
        mContent = $(R.id.tv_details_content);
        rvImgs = $(R.id.lv_detail_listView);
        mEdComment = $(R.id.ed_detail_comment);
        mEmoticonPickerView = $(R.id.emoticon_picker_view);
        mTvDetailLike = $(R.id.tv_detail_like);
        mTvDetailLikes = $(R.id.tv_detail_likes);
        mIvDetailLike = $(R.id.iv_detail_like);
        mLlDetailLike = $(R.id.ll_detail_like);
        mTvHeadUserName = $(R.id.tv_user_heand_name);
        mTvDetailComment = $(R.id.tv_detail_comment);
        mAdvisoryLikeList = $(R.id.advisory_like_list);
        mIvHeadUserIcon = $(R.id.user_image);
        mTvBrowse = $(R.id.tv_browse);
        mShowAdvisoryComment = $(R.id.show_advisory_comment);
        mTvAdvisoryDetailTime = $(R.id.tv_advisory_detail_time);
        mLlDetailSex = $(R.id.ll_detail_sex);
        mIvDetailSex = $(R.id.iv_detail_sex);
        mTvDetailAge = $(R.id.tv_detail_age);
        mIvDetailCollect = $(R.id.iv_detail_collect);
        mlikeAnim = $(R.id.like_anim);
        // The like animation needs a bitmap provider set before any launch call.
        mlikeAnim.setProvider(BitmapProviderFactory.getHDProvider(this));
        mRlTextsize = $(R.id.rl_textsize);
        tvMore = $(R.id.tv_more);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // init must run before initListener, because init creates imgListAdapter and initListener
        // attaches a click listener to it.
        init();
        initTextEdit();
        initListener();
    }

    private void initListener() {
        // "More" loads the next comment page. Setting both flags false makes onLoadSuccess append
        // that page to the current comments without clearing them or touching the rest of the
        // screen.
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgreesDialog("加载中...");
                isFistGetData = false;
                isPullToRefresh = false;
                // The page value is whatever the last detail response returned as
                // comment_next_page.
                getPresenter().getMoreImgDetail("Bearer " + loginBean.getToken(), orderId, advisoryDetailBean.getComment_next_page());
            }
        });
        mLlDetailLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation starts at the centre of the tapped view, in the like layout's
                // coordinates. For example, a view at screen y 1800 with height 100 and the layout
                // at y 200 gives startY = 1800 - 200 + 50 = 1650.
                int[] startLocation = new int[2];
                int[] endLocation = new int[2];
                v.getLocationOnScreen(startLocation);
                mlikeAnim.getLocationOnScreen(endLocation);
                int startX = startLocation[0] + v.getWidth() / 2;
                int startY = startLocation[1] - endLocation[1] + v.getHeight() / 2;
                mlikeAnim.launch(startX, startY);
                // The animation plays on every tap, but the request is only sent once the detail
                // has loaded. The icon and count change only when the LikeResultsBean response
                // arrives.
                if (advisoryDetailBean!=null){
                    getPresenter().setAdvisoryZan("Bearer "+ loginBean.getToken(), orderId,"1");
                }
            }
        });
        imgListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The viewer gets a copy of imgList without its first entry, so position - 1 maps
                // an adapter position onto that copy. Tapping adapter position 3 opens index 2 of
                // the copy, which is imgList entry 3.
                List<RedactBean> list = new ArrayList<>();
                list.addAll(imgList.subList(1, imgList.size()));
                    Intent intent = new Intent(AdvisoryDetailActivity.this, ShowBigImageActivity.class);
                    intent.putExtra("position", position-1);
                    intent.putExtra("url", (Serializable) list);
                    startActivity(intent);

            }
        });
        mIvDetailCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current is_collect flag chooses between un-collecting and collecting. The
                // matching response branch in onLoadSuccess flips the flag and the icon.
                if (advisoryDetailBean!=null){
                    if (advisoryDetailBean.getData().isIs_collect()){
                        showProgreesDialog("取消收藏中...");
                        getPresenter().setV4CancelCollect(loginBean.getToken(),"order",orderId);
                    }else{
                        showProgreesDialog("收藏中...");
                        getPresenter().setV4Collect(loginBean.getToken(),"order",orderId);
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

    private void init() {
        // A non-empty id in a "shareData" extra takes priority over the "orderId" extra for
        // choosing which item to load.
        title.setText("快讯详情");
        shareDataBean = (ShareDataBean) getIntent().getSerializableExtra("shareData");
        if (shareDataBean!=null&&shareDataBean.getId()!=null&&!shareDataBean.getId().equals("")){
            orderId = shareDataBean.getId();
        }else {
            orderId = getIntent().getStringExtra("orderId");
        }
        mPosition = getIntent().getIntExtra("position",0);
        // Assumes a user is cached under "user". The request below and every later handler
        // dereference loginBean.
        loginBean = (LoginBean)CacheUtils.getInstance().loadCache("user");
        commentBeanList = new ArrayList<>();
        voteBeanList = new ArrayList<>();
        imgList = new ArrayList<>();
        // The first request passes an empty page value. isFistGetData is still true, so its
        // response fills the whole screen.
        showProgreesDialog("加载中...");
        getPresenter().getMoreImgDetail("Bearer "+ loginBean.getToken(), orderId, "");

        // The adapters are given the same list objects the activity keeps. onLoadSuccess edits
        // those lists in place and then calls notifyDataSetChanged, so the lists must never be
        // replaced.
        imgListAdapter = new AdvisoryDetailImgListAdapter2(R.layout.advisory_detail_img_list_item2, imgList);
        rvImgs.setLayoutManager(new LinearLayoutManager(this));
        rvImgs.setAdapter(imgListAdapter);
        rvImgs.setHasFixedSize(true);
        // Nested scrolling is turned off so the image list scrolls with the page around it instead
        // of on its own.
        rvImgs.setNestedScrollingEnabled(false);

        advisoryDetailCommentListAdapter = new CommentListAdapter(commentBeanList);
        mShowAdvisoryComment.setAdapter(advisoryDetailCommentListAdapter);

        bbsDetailLikeListAdapter = new BBSDetailLikeListAdapter2(R.layout.bbs_detail_like_list_item, voteBeanList);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

        mAdvisoryLikeList.setLayoutManager(linearLayoutManager2);
        mAdvisoryLikeList.setAdapter(bbsDetailLikeListAdapter);
        // Each voter item except the last gets a right offset of -20 px, so neighbours overlap.
        // With 5 votes, positions 0 to 3 get right = -20 and position 4 keeps 0.
        mAdvisoryLikeList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int offset = 20;
                int position = parent.getChildAdapterPosition(view);
                // 最后一条数据不需要偏移
                if (position == voteBeanList.size() - 1) {
                    return;
                }
                outRect.right = -offset;
            }
        });

        editor = getSharedPreferences("content", MODE_PRIVATE).edit();
        // Falls back to 16 sp when no size has been saved yet. The same value is applied to body
        // and title.
        contentTvSize = getSharedPreferences("content", MODE_PRIVATE).getInt("size", 16);
        mContent.setTextSize(contentTvSize);
        mTitle.setTextSize(contentTvSize);
    }

    @Override
    public void onLoadSuccess(Response response) {
        // A refreshed token comes in the authorization header. substring(7) removes the
        // 7-character "Bearer " prefix that requests add, so "Bearer abc" is stored as "abc", and
        // the user is saved back to the cache.
        if (response.headers().get("authorization") != null) {
            loginBean.setToken(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("user", loginBean);
        }
        // On 200 the body type says which request this answers. On 401 the token has expired, and
        // any other code is shown as an error.
        if (response.code() == 200) {
            if (response.body() instanceof AdvisoryV4DetailBean) {
                hideProgreesDialog();
                advisoryDetailBean = (AdvisoryV4DetailBean) response.body();
                mTvDetailLike.setText("" + advisoryDetailBean.getData().getGood_count());
                mTvDetailLikes.setText("赞"+advisoryDetailBean.getData().getGood_count());
                goodCount = advisoryDetailBean.getData().getGood_count();
                mTvBrowse.setText("" + advisoryDetailBean.getData().getView_count());
                mTvAdvisoryDetailTime.setText(advisoryDetailBean.getData().getCreated_at_p());
                mTvDetailComment.setText("评论" + advisoryDetailBean.getData().getComment_count());
                // The collected and liked icons are only set here when the flag is true. Later
                // changes are made by the collect and like branches below.
                if (advisoryDetailBean.getData().isIs_collect()){
                    mIvDetailCollect.setImageResource(R.mipmap.collectnew);
                }
                if (advisoryDetailBean.getData().isIs_vote()){
                    mIvDetailLike.setImageResource(R.mipmap.likenew);
                }
                // An empty next-page value hides "More", and any other value shows it.
                if (advisoryDetailBean.getComment_next_page().equals("")) {
                    tvMore.setVisibility(View.GONE);
                } else {
                    tvMore.setVisibility(View.VISIBLE);
                }
                // Only the first load fills the header, images, title, body and voters. Later
                // detail responses update only the comments, so the voter list keeps its
                // first-load contents.
                if (isFistGetData) {
                    mTvHeadUserName.setText(advisoryDetailBean.getData().getUser_info().getUsername());
                    ImageUtils.LoadImageHead(mIvHeadUserIcon, advisoryDetailBean.getData().getUser_info().getAvatar());

                    // Content entries of type "img" whose url is "local" are removed from the
                    // image list before the adapter is told to redraw.
                    imgList.addAll(advisoryDetailBean.getData().getContent());
                    for (int i = 0; i < imgList.size(); i++) {
                        if (imgList.get(i).getType().equals("img")&&imgList.get(i).getUrl().equals("local")){
                            imgList.remove(i);
                        }
                    }
                    imgListAdapter.notifyDataSetChanged();

                    mTitle.setText(advisoryDetailBean.getData().getTitle());
                    // The body text comes from the text of the first content entry.
                    mContent.setText(advisoryDetailBean.getData().getContent().get(0).getText());

                    commentBeanList.addAll(advisoryDetailBean.getData().getComment());
                    voteBeanList.addAll(advisoryDetailBean.getData().getVotes());
                    advisoryDetailCommentListAdapter.notifyDataSetChanged();
                    bbsDetailLikeListAdapter.notifyDataSetChanged();

                } else {
                    // A refresh replaces the comments. A "More" load (isPullToRefresh false)
                    // appends the page to the end.
                    if (isPullToRefresh) {
                        commentBeanList.clear();
                    }
                    commentBeanList.addAll(advisoryDetailBean.getData().getComment());
                    if (advisoryDetailCommentListAdapter!=null){
                        advisoryDetailCommentListAdapter.notifyDataSetChanged();
                    }
                }
            } else if (response.body() instanceof CommentResultsBean) {
                // A posted comment triggers a reload of the first comment page with clearing, so
                // the new comment appears in place of the old list.
                isFistGetData = false;
                ShowToast("评论成功");
                isPullToRefresh = true;
                getPresenter().getMoreImgDetail("Bearer "+ loginBean.getToken(), orderId, "");
            }else if (response.body() instanceof LikeResultsBean){
                // A like result toggles the local state. For example, with is_vote true and
                // goodCount 10, it shows the unlike icon, sets is_vote false and shows 9. With
                // is_vote false it goes the other way, to 11.
                isChange = true;
                if (advisoryDetailBean.getData().isIs_vote()){
                    mIvDetailLike.setImageResource(R.mipmap.unlike);
                    advisoryDetailBean.getData().setIs_vote(false);
                    mTvDetailLike.setText(""+(--goodCount));
                    mTvDetailLikes.setText("赞"+(goodCount));
                }else {
                    mIvDetailLike.setImageResource(R.mipmap.likenew);
                    advisoryDetailBean.getData().setIs_vote(true);
                    mTvDetailLike.setText(""+(++goodCount));
                    mTvDetailLikes.setText("赞"+(goodCount));
                }
            }else if (response.body() instanceof CollectResultsBean){
                hideProgreesDialog();
                new CollectDialog(AdvisoryDetailActivity.this,((CollectResultsBean) response.body()).getMessage()).show();
                // Collect results only set the flag and icon after the server answers, and show
                // the server's message in a CollectDialog.
                advisoryDetailBean.getData().setIs_collect(true);
                mIvDetailCollect.setImageResource(R.mipmap.collectnew);
            } else if (response.body() instanceof CancelCollectResultsBean) {
                hideProgreesDialog();
                new CollectDialog(AdvisoryDetailActivity.this,((CancelCollectResultsBean) response.body()).getMessage()).show();
                advisoryDetailBean.getData().setIs_collect(false);
                mIvDetailCollect.setImageResource(R.mipmap.uncollect);
            }
        } else if (response.code() == 401) {
            TokenOverdue(this);
        } else {
            hideProgreesDialog();
            ErrorBean.ShowError(response,AdvisoryDetailActivity.this);
        }
    }

    /**
     * Maps an age string to a display bucket. Empty means 0, which gives the "not set" label. "25"
     * gives "20-29" and "60" gives "55以上". A negative number falls through and is returned
     * unchanged. Integer.parseInt throws on non-numeric text.
     */
    public String ageGroup(String age) {
        int i;
        if (TextUtils.isEmpty(age)) {
            i = 0;
        } else {
            i = Integer.parseInt(age);
        }
        if (i == 0) {
            return "未设置";
        } else if (i < 20 && i > 0) {
            return "20以下";
        } else if (i >= 20 && i <= 29) {
            return "20-29";
        } else if (i >= 30 && i <= 39) {
            return "30-39";
        } else if (i >= 40 && i <= 55) {
            return "40-55";
        } else if (i > 55) {
            return "55以上";
        } else {
            return age;
        }
    }


    /**
     * Share text comes from the first content entry. The image comes from the second entry's url
     * when there are at least two entries, and is empty otherwise.
     */
    public void onShare(View view) {
        if (advisoryDetailBean == null) {
            return;
        }
        String title = advisoryDetailBean.getData().getTitle();
        String judges = advisoryDetailBean.getData().getContent().get(0).getText();
        String imageUrl;
        if (advisoryDetailBean.getData().getContent().size()>=2){
            imageUrl=advisoryDetailBean.getData().getContent().get(1).getUrl();
        }else {
            imageUrl="";
        }
        // The popup and its listeners are built once. The lambdas capture title, judges and
        // imageUrl from the call that built it, and later calls reuse the same popup.
        if (mSharePop == null) {
            View popView = View.inflate(this, R.layout.pop_share, null);
            popView.findViewById(R.id.tv_cancel).setOnClickListener(v -> mSharePop.dismiss());
            popView.findViewById(R.id.way_WX).setOnClickListener(v -> {
                mSharePop.dismiss();
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setTitle(title);
                shareParams.setUrl("http://share.example/share/orderShare.html?id="+orderId);
                // The text for web page shares is capped at 80 characters. A 120-character body
                // sends only its first 80.
                if (judges.length()>80){
                    shareParams.setText(judges.substring(0,80));
                }else {
                    shareParams.setText(judges);
                }
                // A null or empty image url falls back to a fixed logo image.
                if (imageUrl!=null&&!imageUrl.equals("")){
                    shareParams.setImageUrl(imageUrl);
                }else {
                    shareParams.setImageUrl("http://cdn.example/UI/logo-100x100.png");
                }
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                weixin.setPlatformActionListener(this);
                weixin.share(shareParams);
            });
            popView.findViewById(R.id.way_wxPyq).setOnClickListener(v -> {
                mSharePop.dismiss();
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setTitle(title);
                shareParams.setUrl("http://share.example/share/orderShare.html?id="+orderId);
                if (judges.length()>80){
                    shareParams.setText(judges.substring(0,80));
                }else {
                    shareParams.setText(judges);
                }
                if (imageUrl!=null&&!imageUrl.equals("")){
                    shareParams.setImageUrl(imageUrl);
                }else {
                    shareParams.setImageUrl("http://cdn.example/UI/logo-100x100.png");
                }
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);
                weixin.setPlatformActionListener(this);
                weixin.share(shareParams);
            });
            // The Weibo share has no separate link field set, so the link is appended to the text
            // after a newline.
            popView.findViewById(R.id.way_weibo).setOnClickListener(v -> {
                mSharePop.dismiss();
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setTitle(title);
                if (imageUrl!=null&&!imageUrl.equals("")){
                    shareParams.setImageUrl(imageUrl);
                }else {
                    shareParams.setImageUrl("http://cdn.example/UI/logo-100x100.png");
                }
                shareParams.setText(judges+"\nhttp://share.example/share/orderShare.html?id="+orderId);
                Platform platformweibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                platformweibo.setPlatformActionListener(this);
                platformweibo.share(shareParams);
            });
            // The QQ share sets both titleUrl and url to the item's share link, and sends the full
            // text without the 80-character cap.
            popView.findViewById(R.id.way_qq).setOnClickListener(v -> {
                mSharePop.dismiss();
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setTitle(title);
                shareParams.setTitleUrl("http://share.example/share/orderShare.html?id="+orderId);
                shareParams.setUrl("http://share.example/share/orderShare.html?id="+orderId);
                shareParams.setText(judges);
                if (imageUrl!=null&&!imageUrl.equals("")){
                    shareParams.setImageUrl(imageUrl);
                }else {
                    shareParams.setImageUrl("http://cdn.example/UI/logo-100x100.png");
                }
                Platform platformQq = ShareSDK.getPlatform(QQ.NAME);
                platformQq.setPlatformActionListener(this);
                platformQq.share(shareParams);
            });
            // The QZone share also sets site, siteUrl and url, all pointing at the same share link
            // except site, which is empty.
            popView.findViewById(R.id.way_qqkj).setOnClickListener(v -> {
                mSharePop.dismiss();
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setTitle(title);
                shareParams.setTitleUrl("http://share.example/share/orderShare.html?id="+orderId);
                shareParams.setText(judges);
                shareParams.setSite("");
                shareParams.setSiteUrl("http://share.example/share/orderShare.html?id="+orderId);
                if (imageUrl!=null&&!imageUrl.equals("")){
                    shareParams.setImageUrl(imageUrl);
                }else {
                    shareParams.setImageUrl("http://cdn.example/UI/logo-100x100.png");
                }
                shareParams.setUrl("http://share.example/share/orderShare.html?id="+orderId);
                Platform platformQZone = ShareSDK.getPlatform(QZone.NAME);
                platformQZone.setPlatformActionListener(this);
                platformQZone.share(shareParams);
            });
            popView.findViewById(R.id.way_fz).setOnClickListener(v -> {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // This uses the text ClipboardManager from android.text, which is cast from the
                // same system service.
                cm.setText("http://share.example/share/orderShare.html?id="+orderId);
                mSharePop.dismiss();
                ShowToast("复制成功");
            });
            popView.findViewById(R.id.way_delete).setOnClickListener(v -> {
                mSharePop.dismiss();
                // Deleting asks for confirmation first. The request is only sent from
                // DeleteConfirmListener when the user confirms.
                showExDialog(AdvisoryDetailActivity.this, "确定要删除吗?", null, new DeleteConfirmListener(AdvisoryDetailActivity.this), null);
            });
            mSharePop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Type 2 dims the window to alpha 0.5 and shows the popup at the bottom, centred
        // horizontally.
        popShow(mSharePop, view, 2);
    }

    public void onShowEmoji(View view) {
        toggleEmojiLayout();
    }

    /**
     * Empty text is ignored. The field is cleared as soon as the request is sent, and the success
     * response reloads the comments.
     */
    public void onSend(View view) {
        if (!TextUtils.isEmpty(mEdComment.getText().toString())) {
            showProgreesDialog("评论中...");
            getPresenter()
                    .postV4AdvisoryDetailComment(
                            loginBean.getToken(),
                            loginBean.getUser().getId(),
                            mEdComment.getText().toString(),
                            orderId);
            mEdComment.setText("");
        }
    }


    /**
     * True once showInputMethod has moved the cursor to the end. hideInputMethod resets it, so the
     * cursor moves only on the first show after each hide.
     */
    private boolean isKeyboardShowed;

    private void toggleEmojiLayout() {
        // A null picker counts as hidden, so the toggle tries to show it.
        if (mEmoticonPickerView == null || mEmoticonPickerView.getVisibility() == View.GONE) {
            showEmojiLayout();
        } else {
            hideEmojiLayout();
        }
    }

    private void hideEmojiLayout() {
        // Removing the queued runnable stops a delayed show from reopening the picker after it was
        // hidden.
        uiHandler.removeCallbacks(showEmojiRunnable);
        if (mEmoticonPickerView != null) {
            mEmoticonPickerView.setVisibility(View.GONE);
        }
    }

    private Runnable showEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            mEmoticonPickerView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * The keyboard is hidden first so it does not cover the picker. The picker is shown at once,
     * and the runnable sets it visible again after 200 ms.
     */
    private void showEmojiLayout() {
        hideInputMethod();
        mEdComment.requestFocus();
        uiHandler.postDelayed(showEmojiRunnable, SHOW_LAYOUT_DELAY);
        mEmoticonPickerView.setVisibility(View.VISIBLE);
        mEmoticonPickerView.show(this);
    }

    private void hideInputMethod() {
        isKeyboardShowed = false;
        // Removing showTextRunnable stops a pending delayed keyboard show from undoing this hide.
        uiHandler.removeCallbacks(showTextRunnable);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdComment.getWindowToken(), 0);
        mEdComment.clearFocus();
    }

    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(mEdComment);
        }
    };

    private void showInputMethod(EditText editText) {
        editText.requestFocus();
        if (!isKeyboardShowed) {
            editText.setSelection(editText.getText().length());
            isKeyboardShowed = true;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * "/DEL" sends a delete key event, so it behaves like backspace at the cursor. Any other key
     * replaces the current selection, so selecting 3..5 and picking an emoji swaps those two
     * characters for the key. The text watcher then turns the key into an emoticon.
     */
    @Override
    public void onEmojiSelected(String key) {
        Editable mEditable = mEdComment.getText();
        if (key.equals("/DEL")) {
            mEdComment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = mEdComment.getSelectionStart();
            int end = mEdComment.getSelectionEnd();
            start = (start < 0 ? 0 : start);
            end = (start < 0 ? 0 : end);
            mEditable.replace(start, end, key);
        }
    }

    private void initTextEdit() {
        mEdComment.setInputType(InputType.TYPE_CLASS_TEXT);
        mEdComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME send action or an Enter key event posts the comment. Returning
                // true consumes the action even when the text is empty.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        showProgreesDialog("评论中...");
                        getPresenter()
                                .postV4AdvisoryDetailComment(
                                        loginBean.getToken(),
                                        loginBean.getUser().getId(),
                                        mEdComment.getText().toString(),
                                        orderId);
                        mEdComment.setText("");
                    }
                    return true;
                }
                return false;
            }
        });
        mEdComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press on the field hides the picker and queues the keyboard. Returning false
                // lets the EditText still handle the touch itself.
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
            // onTextChanged stores where text was inserted and how long it is. afterTextChanged
            // then passes only that range to MoonUtil for emoticon replacement.
            private int start, count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                if (aitTextWatcher != null) {
                    aitTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (aitTextWatcher != null) {
                    aitTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                MoonUtil.replaceEmoticons(AdvisoryDetailActivity.this, s, this.start, this.count);
            }
        });
    }

    /**
     * The picker is always hidden. Then the keyboard is either shown after the delay or hidden at
     * once.
     */
    private void switchToTextLayout(boolean needShowInput) {
        hideEmojiLayout();
        if (needShowInput) {
            uiHandler.postDelayed(showTextRunnable, SHOW_LAYOUT_DELAY);
        } else {
            hideInputMethod();
        }
    }

    /**
     * Type 1 keeps the window at full alpha and any other type dims it to 0.5. Only type 2
     * actually shows the popup. Dismissing restores alpha 1 and clears the dim flag.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void popShow(PopupWindow pop, View view, int type) {
        pop.setFocusable(true);// 取得焦点
        pop.setBackgroundDrawable(new BitmapDrawable());// 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
        // Resizes the popup rather than letting the soft keyboard cover it.
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (type == 1) {
            params.alpha = 1f;
        } else {
            params.alpha = 0.5f;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        if (type == 2) {
            pop.setAnimationStyle(R.style.popwin_anim_style);
            pop.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void onLoadFail(String err) {
        // Any failure hides the loading dialog and shows the error text as a toast.
        hideProgreesDialog();
        ShowToast(err);
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName) {

    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        System.out.println("Xxxxxxxxxxxxxxxxx0-0---onComplete");
        ShowToast("分享成功");
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        System.out.println(t.getMessage());
        // The toasts are posted through uiHandler, which was created with the activity, so they
        // run on the main thread. Other errors only print their message.
        if (t instanceof WechatClientNotExistException) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShowToast("请安装微信");
                }
            });
        } else if (t instanceof QQClientNotExistException) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShowToast("请先安装QQ");
                }
            });
        }
    }

    @Override
    public void onCancel(Platform plat, int action) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If any like response arrived, the final is_vote value is posted on the EventBus when the
        // screen closes.
        if (isChange) {
            IsLikeEvent isLikeEvent = new IsLikeEvent();
            isLikeEvent.setLike(advisoryDetailBean.getData().isIs_vote());
            EventBus.getDefault().post(isLikeEvent);
        }
    }

    /**
     * Opens the author's profile by user id. It does nothing before the detail has loaded.
     */
    public void toUserInfo(View view) {
        if (advisoryDetailBean!=null){
            Intent intent=new Intent(this, FriendsInfoActivity.class);
            intent.putExtra("account",advisoryDetailBean.getData().getUser_id());
            startActivity(intent);
        }
    }

    /**
     * The popup is built once. Add steps 16 to 21 to 26, and minus steps back down. At either end
     * a tap changes nothing but still saves the current size. Each tap applies the size to body
     * and title and saves it asynchronously with apply.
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
                    if (contentTvSize == 16) {
                        mContent.setTextSize(21);
                        mTitle.setTextSize(21);
                        contentTvSize = 21;
                    } else if (contentTvSize == 21) {
                        mContent.setTextSize(26);
                        mTitle.setTextSize(26);
                        contentTvSize = 26;
                    }
                    editor.putInt("size", contentTvSize);
                    editor.apply();
                }
            });
            tvMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentTvSize == 26) {
                        mContent.setTextSize(21);
                        mTitle.setTextSize(21);
                        contentTvSize = 21;
                    } else if (contentTvSize == 21) {
                        mContent.setTextSize(16f);
                        mTitle.setTextSize(16f);
                        contentTvSize = 16;
                    }
                    editor.putInt("size", contentTvSize);
                    editor.apply();
                }
            });
            sizePop = new PopupWindow(sizePopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popShow(sizePop);
    }

    /**
     * The content view is measured by hand because it has not been laid out yet. With content
     * 300x120 and an anchor 80 high, offsetX = -300 and offsetY = -(120+80)/2 = -100. That places
     * the popup's centre level with the anchor's centre, to the anchor's side.
     */
    public void popShow(PopupWindow pop) {
        pop.setFocusable(true);// 取得焦点
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setAnimationStyle(R.style.detail_textsize_pop_anim_style);
        pop.getContentView().measure(makeDropDownMeasureSpec(pop.getWidth()), makeDropDownMeasureSpec(pop.getHeight()));
        int offsetX = -pop.getContentView().getMeasuredWidth();
        int offsetY = -(pop.getContentView().getMeasuredHeight() + mRlTextsize.getHeight()) / 2;
        PopupWindowCompat.showAsDropDown(pop, mRlTextsize, offsetX, offsetY, Gravity.END);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Turns a popup width or height into a measure spec. WRAP_CONTENT becomes UNSPECIFIED so the
     * content picks its own size, and a fixed size such as 300 becomes EXACTLY 300.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    /**
     * Static nested listener that holds the activity explicitly. On confirm it shows a progress
     * dialog and sends the delete request with the current token, orderId and user id.
     */
    static class DeleteConfirmListener implements View.OnClickListener {
        final AdvisoryDetailActivity activity;

        DeleteConfirmListener(AdvisoryDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showProgreesDialog("删除中...");
            activity.getPresenter().postDeleteBBS(activity.loginBean.getToken(), activity.orderId, activity.loginBean.getUser().getId());
        }
    }
}
