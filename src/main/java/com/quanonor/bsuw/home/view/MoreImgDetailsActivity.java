/*
 * Shows one post's detail screen: its author, title, content blocks, view and like counts, likers
 * and a paged comment list, with controls to like, collect, comment, share, edit and delete. Every
 * request goes through the presenter, and every successful reply comes back to onLoadSuccess,
 * which picks its handling from the type of the response body. The flags isFistGetData and
 * isPullToRefresh, set before each detail request, decide whether the reply fills the whole page,
 * replaces the comments or appends a further comment page. setListHead must run before setListener
 * and before any reply, because it creates tvMore, commentList and the footer adapters that both
 * of them use. The share popup is built once on first use, and the activity receives the share
 * results as the PlatformActionListener.
 */
package com.quanonor.bsuw.home.view;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.adapter.CommentListAdapter;
import com.quanonor.bsuw.home.adapter2.BBSDetailLikeListAdapter2;
import com.quanonor.bsuw.home.adapter2.PreviewAdapter;
import com.quanonor.bsuw.home.model.CancelCollectResultsBean;
import com.quanonor.bsuw.home.model.CollectResultsBean;
import com.quanonor.bsuw.home.model.CommentResultsBean;
import com.quanonor.bsuw.home.model.DeleteBBSResultsBean;
import com.quanonor.bsuw.home.model.LikeResultsBean;
import com.quanonor.bsuw.home.model.MoreImgDetailBean;
import com.quanonor.bsuw.home.model.RedactBean;
import com.quanonor.bsuw.home.model.ShareDataBean;
import com.quanonor.bsuw.home.model.ShareMyShareBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * The annotation names the presenter class that getPresenter() returns; every network call below
 * goes through it.
 */
@CreatePresenter(PublishPresenter.class)
public class MoreImgDetailsActivity extends BaseActivity<IBaseView, PublishPresenter> implements IBaseView<Response>, PlatformActionListener {
    private RecyclerView mDetailsList, mLikeList;
    /**
     * Backing list of PreviewAdapter; it is filled only once, from the content blocks of the first
     * detail reply.
     */
    private List<RedactBean> detailsList;
    /**
     * Created in setListHead rather than here, and shared with CommentListAdapter, so clearing or
     * adding to it and then calling notifyDataSetChanged is what redraws the comments.
     */
    private List<MoreImgDetailBean.Data.Comment> commentList;
    /**
     * Shared with the like list adapter; its size is also read by that list's item decoration to
     * find the last avatar.
     */
    private List<MoreImgDetailBean.Data.Votes> votes;
    private CircleImageView mPreviewHp;
    private TextView mPreviewTitle, mPreviewName, mPreviewTime, mPreviewRead, tvMore, tv_comment_num, tv_zan;
    private ImageView mIvDetailLike, mIvDetailCollect;
    private PreviewAdapter adapter;
    private StaggeredGridLayoutManager gridLayoutManager;
    private TextView mTvDetailBrowse, mTvDetailLike;
    private LinearLayout mLlDetailLike, caoZuoLan;
    private EditText mEdComment;
    private BBSDetailLikeListAdapter2 bbsDetailLikeListAdapter;
    private CommentListAdapter commentListAdapter;
    private MyListView mlv_comment;
    private PopupWindow mSharePop;
    private View inflate;
    private ShareDataBean shareDataBean;
    /**
     * Stays true until the user asks for more comments or posts one; while true, a detail reply
     * also fills the header, content and likers.
     */
    private boolean isFistGetData = true;//是否是第一次进入，要区分详情数据
    /**
     * Only read when isFistGetData is false: true makes the next detail reply replace the comments
     * (after posting one), false makes it append a page.
     */
    private boolean isPullToRefresh = true;//是否是上拉刷新
    /**
     * The value "no1" shows caoZuoLan and the footer, and hides the way_share entry in the share
     * popup.
     */
    private String intentType;
    /**
     * Local like count; it is reset from each detail reply and changed by one on each like reply.
     */
    private int goodCount;


    @Override
    public int getViewLayoutId() {
        return R.layout.activity_more_img_details;
    }

    @Override
    public void initView() {
        // initData uses caoZuoLan and mDetailsList, so these views must be bound before it runs.
        mDetailsList = (RecyclerView) $(R.id.details_list);
        mEdComment = (EditText) $(R.id.et_detail_comment);
        mTvDetailBrowse = (TextView) $(R.id.tv_detail_browse);
        mTvDetailLike = (TextView) $(R.id.tv_detail_like);
        mIvDetailCollect = (ImageView) $(R.id.iv_detail_collect);
        mLlDetailLike = (LinearLayout) $(R.id.ll_detail_like);
        mLikeAnim = ((SuperLikeLayout) $(R.id.like_anim));
        // Supplies the bitmaps that the like burst animation draws when launch is called.
        mLikeAnim.setProvider(BitmapProviderFactory.getHDProvider(this));
        mIvDetailLike = (ImageView) $(R.id.iv_detail_like);
        caoZuoLan = (LinearLayout) $(R.id.caoZuoLan);

    }

    @Override
    public void onLoadFail(String msg) {
        // Only hides the dialog and shows the message; the paging flags are left as the failed
        // request set them.
        hideProgreesDialog();
        ShowToast(msg);
    }

    /**
     * Read from the cache under "user"; its token goes into every request, and its user id into
     * comment and delete requests.
     */
    LoginBean loginBean;

    /**
     * Id of the post being shown; it also builds the share link and is passed to every like,
     * collect, comment, share and delete call.
     */
    String order_id;

    @Override
    public void initData(Bundle savedInstanceState) {
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        shareDataBean = (ShareDataBean) getIntent().getSerializableExtra("shareData");
        // A non-empty id in the "shareData" extra wins over the "orderId" extra.
        if (shareDataBean != null && shareDataBean.getId() != null && !shareDataBean.getId().equals("")) {
            order_id = shareDataBean.getId();
        } else {
            order_id = getIntent().getStringExtra("orderId");
        }
        mPosition = getIntent().getIntExtra("position", 0);
        intentType = getIntent().getStringExtra("intentType");
        if (intentType != null && intentType.equals("no1")) {
            caoZuoLan.setVisibility(View.VISIBLE);
        }
        votes = new ArrayList<>();
        detailsList = new ArrayList<>();
        adapter = new PreviewAdapter(detailsList);
        // One column, vertical, so the staggered grid lays the content blocks out as a plain list.
        gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);//获取StaggeredGridLayoutManager类的实例，设置每行1
        mDetailsList.setLayoutManager(gridLayoutManager);//设置显示排列布局
        mDetailsList.setAdapter(adapter);
        // Creates tvMore, commentList and the footer adapters, so it has to come before
        // setListener and before the request below can reply.
        setListHead();
        setListener();
        showProgreesDialog("加载中...");
        // First detail request, with an empty page string; isFistGetData is still true, so the
        // reply fills the whole page.
        getPresenter().getBBSMoreImgDetail(loginBean.getToken(), order_id, "");
    }

    private void setListener() {
        initTextEdit();
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgreesDialog("加载中...");
                // Both flags set to false make the reply append the next page of comments and
                // leave header and content alone.
                isFistGetData = false;
                isPullToRefresh = false;
                // Asks for the page named by comment_next_page of the last detail reply.
                getPresenter().getBBSMoreImgDetail(loginBean.getToken(), order_id, moreImgDetailBean.getComment_next_page());
            }
        });
        mIvDetailCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before the first detail reply; after it, the stored is_collect
                // flag picks between cancel and collect, both with the type "moment".
                if (moreImgDetailBean != null) {
                    if (moreImgDetailBean.getData().isIs_collect()) {
                        showProgreesDialog("取消收藏中...");
                        getPresenter().setV4CancelCollect(loginBean.getToken(), "moment", order_id);
                    } else {
                        showProgreesDialog("收藏中...");
                        getPresenter().setV4Collect(loginBean.getToken(), "moment", order_id);
                    }
                }

            }
        });
        mLlDetailLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Works out where the like burst starts: x is the horizontal centre of the tapped
                // view in screen coordinates, y is its vertical centre relative to the top of
                // mLikeAnim.
                int[] outLaction = new int[2];
                int[] inLaction = new int[2];
                v.getLocationOnScreen(outLaction);
                mLikeAnim.getLocationOnScreen(inLaction);
                int x = outLaction[0] + v.getWidth() / 2;
                // Example: view top at 1800 on screen, height 100, mLikeAnim top at 200 gives y =
                // 1800 - 200 + 50 = 1650.
                int y = outLaction[1] - inLaction[1] + v.getHeight() / 2;
                mLikeAnim.launch(x, y);
                // The animation plays on every tap, but the like request is only sent once detail
                // data exists; its token carries a "Bearer " prefix, unlike the other calls here.
                if (moreImgDetailBean != null) {
                    getPresenter().setBBSZan("Bearer " + loginBean.getToken(), order_id, "1");
                }
            }
        });
    }

    private SuperLikeLayout mLikeAnim;
    private MoreImgDetailBean moreImgDetailBean;

    @Override
    public void onLoadSuccess(Response object) {
        // Every reply hides the progress dialog first, whichever request it answers.
        hideProgreesDialog();
        // Only HTTP 200 replies are handled below; any other code goes to ErrorBean.ShowError.
        if (object.code() == 200) {
            if (object.body() instanceof MoreImgDetailBean) {
                moreImgDetailBean = (MoreImgDetailBean) object.body();
                // An empty next-page string means no more comments, so the load-more button is
                // hidden.
                if (moreImgDetailBean.getComment_next_page().equals("")) {//隐藏展开更多的bt
                    tvMore.setVisibility(View.GONE);
                } else {
                    tvMore.setVisibility(View.VISIBLE);
                }
                // Comment and like counts are refreshed from every detail reply, which also resets
                // goodCount to the server value.
                tv_comment_num.setText("评论" + moreImgDetailBean.getData().getComment_count());
                tv_zan.setText("赞" + moreImgDetailBean.getData().getGood_count());
                mTvDetailLike.setText("" + moreImgDetailBean.getData().getGood_count());
                goodCount = moreImgDetailBean.getData().getGood_count();
                // Only the "on" icons are set here; the "off" icons come from the layout or from
                // later like and collect replies.
                if (moreImgDetailBean.getData().isIs_vote()) {
                    mIvDetailLike.setImageResource(R.mipmap.likenew);
                }
                if (moreImgDetailBean.getData().isIs_collect()) {
                    mIvDetailCollect.setImageResource(R.mipmap.collectnew);
                }
                // First load: author, content blocks, title, time, view count, first comment page
                // and likers are all filled at once.
                if (isFistGetData) {
                    getUserInfo();
                    detailsList.addAll(moreImgDetailBean.getData().getContent());
                    adapter.notifyDataSetChanged();

                    mPreviewTitle.setText(moreImgDetailBean.getData().getTitle());
                    mPreviewTime.setText(moreImgDetailBean.getData().getCreated_at_p());
                    mPreviewRead.setText("阅读 " + moreImgDetailBean.getData().getView_count());
                    mTvDetailBrowse.setText(moreImgDetailBean.getData().getView_count());
                    commentList.addAll(moreImgDetailBean.getData().getComment());
                    commentListAdapter.notifyDataSetChanged();
                    votes.addAll(moreImgDetailBean.getData().getVotes());
                    bbsDetailLikeListAdapter.notifyDataSetChanged();
                } else {
                    // After posting a comment the list is replaced with the first page again;
                    // after a load-more tap the new page is added to the end.
                    if (isPullToRefresh) {//如果是上拉刷新就先清空数据，在添加，否则直接添加
                        commentList.clear();
                    }
                    commentList.addAll(moreImgDetailBean.getData().getComment());
                    commentListAdapter.notifyDataSetChanged();
                }
            } else if (object.body() instanceof CommentResultsBean) {
                // A posted comment triggers a fresh first-page request with flags set so that only
                // the comments are replaced.
                isFistGetData = false;
                isPullToRefresh = true;
                ShowToast(((CommentResultsBean) object.body()).getMessage());
                getPresenter().getBBSMoreImgDetail(loginBean.getToken(), order_id, "");
            } else if (object.body() instanceof LikeResultsBean) {
                // The reply body is not read; the local is_vote flag is flipped and the count
                // moved by one, for example 5 with is_vote false becomes 6 with the filled icon.
                if (moreImgDetailBean.getData().isIs_vote()) {
                    mIvDetailLike.setImageResource(R.mipmap.unlike);
                    moreImgDetailBean.getData().setIs_vote(false);
                    goodCount--;
                    mTvDetailLike.setText("" + goodCount);
                    tv_zan.setText("赞" + goodCount);
                } else {
                    mIvDetailLike.setImageResource(R.mipmap.likenew);
                    moreImgDetailBean.getData().setIs_vote(true);
                    goodCount++;
                    mTvDetailLike.setText("" + goodCount);
                    tv_zan.setText("赞" + goodCount);
                }
            } else if (object.body() instanceof CollectResultsBean) {
                hideProgreesDialog();
                new CollectDialog(this, ((CollectResultsBean) object.body()).getMessage()).show();
                // Stores the new state so the next tap on the collect icon sends a cancel request.
                moreImgDetailBean.getData().setIs_collect(true);
                mIvDetailCollect.setImageResource(R.mipmap.collectnew);
            } else if (object.body() instanceof CancelCollectResultsBean) {
                hideProgreesDialog();
                new CollectDialog(this, ((CancelCollectResultsBean) object.body()).getMessage()).show();
                moreImgDetailBean.getData().setIs_collect(false);
                mIvDetailCollect.setImageResource(R.mipmap.uncollect);
            } else if (object.body() instanceof DeleteBBSResultsBean) {
                hideProgreesDialog();
                ShowToast("删除成功");
                // Closes the screen once the server confirms the deletion.
                finish();
            } else if (object.body() instanceof ShareMyShareBean) {
                hideProgreesDialog();
                ShowToast(((ShareMyShareBean) object.body()).getMessage());
            }
        } else {
            ErrorBean.ShowError(object, this);
        }
    }


    /**
     * Builds the list header (author avatar, name, title, time, reads) and footer (comment count,
     * likes, likers, comments, load more) and attaches them to the content adapter.
     */
    public void setListHead() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.preview_list_head, null);
        mPreviewHp = headerView.findViewById(R.id.preview_hp);
        mPreviewTitle = headerView.findViewById(R.id.preview_title);
        mPreviewName = headerView.findViewById(R.id.preview_name);
        mPreviewTime = headerView.findViewById(R.id.preview_time);
        mPreviewRead = headerView.findViewById(R.id.preview_read);
        adapter.addHeaderView(headerView);
        View footerView = LayoutInflater.from(this).inflate(R.layout.preview_list_footer, null);
        // The footer is only set visible here for "no1"; otherwise it keeps the visibility from
        // its layout.
        if (intentType != null && intentType.equals("no1")) {
            footerView.setVisibility(View.VISIBLE);
        }
        tvMore = footerView.findViewById(R.id.tv_more);
        mlv_comment = (MyListView) footerView.findViewById(R.id.mlv_comment);
        tv_comment_num = (TextView) footerView.findViewById(R.id.tv_comment_num);
        tv_zan = (TextView) footerView.findViewById(R.id.tv_zan);
        mLikeList = footerView.findViewById(R.id.like_list);
        // The liker list shares the votes field, so filling votes and notifying this adapter shows
        // the avatars.
        bbsDetailLikeListAdapter = new BBSDetailLikeListAdapter2(R.layout.bbs_detail_like_list_item, votes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLikeList.setLayoutManager(layoutManager);
        mLikeList.setAdapter(bbsDetailLikeListAdapter);
        // A right offset of -20 px on every item except the last makes the avatars overlap; with 3
        // likers, positions 0 and 1 get -20 and position 2 gets none.
        mLikeList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position != votes.size() - 1) {//除最后一项外，右侧偏移-20使头像重叠
                    outRect.right = -20;
                }

            }
        });
        // commentList only exists from here on; onLoadSuccess adds to it, so no reply may arrive
        // before this method has run.
        commentList = new ArrayList<>();
        commentListAdapter = new CommentListAdapter(commentList);
        mlv_comment.setAdapter(commentListAdapter);
        // The footer is attached after all of its child views and adapters are set up.
        adapter.setFooterView(footerView);

    }

    /**
     * Called only on the first detail reply, to put the author's avatar and name in the list
     * header.
     */
    private void getUserInfo() {
        ImageUtils.LoadImageHead(mPreviewHp, moreImgDetailBean.getData().getUser_info().getAvatar());
        mPreviewName.setText(moreImgDetailBean.getData().getUser_info().getUsername());

    }

    private void initTextEdit() {
        // Input type 1 is InputType.TYPE_CLASS_TEXT, a single-line text field, so the keyboard
        // shows an action key instead of a newline.
        mEdComment.setInputType(1);
        mEdComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the send action and an Enter key event count as send; the event is consumed
                // even when the text is empty, so nothing else handles it.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        onSend();
                    }
                    return true;
                }
                return false;
            }
        });
        mEdComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the EditText handle touches as usual.
                return false;
            }
        });
    }

    public void onSend() {
        // The field is cleared right after the request is sent, before the reply; the reply comes
        // back as a CommentResultsBean, which reloads the comments.
        if (!TextUtils.isEmpty(mEdComment.getText().toString())) {
            showProgreesDialog("评论中...");
            getPresenter().postV4BBSDetailComment(loginBean.getToken(), loginBean.getUser().getId(), mEdComment.getText().toString(), order_id);
            mEdComment.setText("");
        }
    }

    private String shareContent;

    /**
     * 分享
     */
    public void onShare(View view) {
        // Sharing does nothing until the detail reply has arrived, since title, text and image all
        // come from it.
        if (moreImgDetailBean == null) {
            return;
        }
        final String title = moreImgDetailBean.getData().getTitle();
        // The share text is the text of the first content block, or the title when that text is
        // null or empty.
        shareContent = moreImgDetailBean.getData().getContent().get(0).getText();
        if (shareContent == null || shareContent.equals("")) {
            shareContent = moreImgDetailBean.getData().getTitle();
        }
        // The first image of the post, or an empty string; each platform later gets it with
        // "_share" appended.
        final String imageUrl = moreImgDetailBean.getData().getImg().isEmpty() ? "" : moreImgDetailBean.getData().getImg().get(0);
        // The popup and its listeners are built on the first call only, so title and imageUrl from
        // that call are reused later; shareContent is a field and is read when a platform is
        // tapped.
        if (mSharePop == null) {
            inflate = View.inflate(this, R.layout.pop_share, null);
            // For "no1" the way_share entry is hidden; otherwise it and way_redact are both made
            // visible.
            if (intentType != null && intentType.equals("no1")) {
                inflate.findViewById(R.id.way_share).setVisibility(View.GONE);
            } else {
                inflate.findViewById(R.id.way_share).setVisibility(View.VISIBLE);
                inflate.findViewById(R.id.way_redact).setVisibility(View.VISIBLE);
            }
            inflate.findViewById(R.id.tv_cancel).setOnClickListener(v -> mSharePop.dismiss());
            inflate.findViewById(R.id.way_WX).setOnClickListener(v -> {
                mSharePop.dismiss();
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);
                sp.setUrl("http://moments.example/share/momentShare.html?id=" + order_id);
                // Text for the webpage share is cut to its first 80 characters, so a 120-character
                // text is sent as characters 0 to 79.
                if (shareContent.length() > 80) {
                    sp.setText(shareContent.substring(0, 80));
                } else {
                    sp.setText(shareContent);
                }
                sp.setImageUrl(imageUrl + "_share");
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(this);
                wechat.share(sp);
            });
            inflate.findViewById(R.id.way_wxPyq).setOnClickListener(v -> {
                mSharePop.dismiss();
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);
                sp.setUrl("http://moments.example/share/momentShare.html?id=" + order_id);
                if (shareContent.length() > 80) {
                    sp.setText(shareContent.substring(0, 80));
                } else {
                    sp.setText(shareContent);
                }
                sp.setImageUrl(imageUrl + "_share");
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                wechat.setPlatformActionListener(this);
                wechat.share(sp);
            });
            inflate.findViewById(R.id.way_weibo).setOnClickListener(v -> {
                mSharePop.dismiss();
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);
                sp.setImageUrl(imageUrl + "_share");
                // The Weibo share has no separate link field, so the share link is added to the
                // text on a new line, with no length cut.
                sp.setText(shareContent + "\nhttp://moments.example/share/momentShare.html?id=" + order_id);
                Platform wechat = ShareSDK.getPlatform(SinaWeibo.NAME);
                wechat.setPlatformActionListener(this);
                wechat.share(sp);
            });
            inflate.findViewById(R.id.way_qq).setOnClickListener(v -> {
                mSharePop.dismiss();
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);
                // QQ gets the share link both as the title link and as the page url.
                sp.setTitleUrl("http://moments.example/share/momentShare.html?id=" + order_id);
                sp.setUrl("http://moments.example/share/momentShare.html?id=" + order_id);
                sp.setText(shareContent);
                sp.setImageUrl(imageUrl + "_share");
                Platform wechat = ShareSDK.getPlatform(QQ.NAME);
                wechat.setPlatformActionListener(this);
                wechat.share(sp);
            });
            inflate.findViewById(R.id.way_qqkj).setOnClickListener(v -> {
                mSharePop.dismiss();
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);
                sp.setTitleUrl("http://moments.example/share/momentShare.html?id=" + order_id); // 标题的超链接
                sp.setText(shareContent);
                // QZone gets an empty site name, with the share link as site url, title link and
                // page url.
                sp.setSite("");
                sp.setSiteUrl("http://moments.example/share/momentShare.html?id=" + order_id);
                sp.setImageUrl(imageUrl + "_share");
                sp.setUrl("http://moments.example/share/momentShare.html?id=" + order_id);
                Platform wechat = ShareSDK.getPlatform(QZone.NAME);
                wechat.setPlatformActionListener(this);
                wechat.share(sp);
            });
            inflate.findViewById(R.id.way_fz).setOnClickListener(v -> {
                // Copies only the share link for the post id to the clipboard, then closes the
                // popup.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText("http://moments.example/share/momentShare.html?id=" + order_id); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                mSharePop.dismiss();
                ShowToast("复制成功");
            });
            // Sends the post's own share request to the server; its ShareMyShareBean reply shows
            // the server message.
            inflate.findViewById(R.id.way_share).setOnClickListener(v -> {
                mSharePop.dismiss();
                showProgreesDialog("分享中...");
                getPresenter().shareMyShare(loginBean.getToken(), order_id);
            });
            // Opens PublishActivity in "AnewRedact" mode with the post's _id; the popup is not
            // closed by this tap.
            inflate.findViewById(R.id.way_redact).setOnClickListener(v -> {
                Intent intent = new Intent(this, PublishActivity.class);
                intent.putExtra("redactType", "AnewRedact");
                intent.putExtra("moment_id", moreImgDetailBean.getData().get_id());
                startActivity(intent);
            });
            // The delete entry is made visible only for the user's own post; otherwise it keeps
            // its layout visibility.
            if (moreImgDetailBean.getData().isIs_me()) {
                inflate.findViewById(R.id.way_delete).setVisibility(View.VISIBLE);
            }
            inflate.findViewById(R.id.way_delete).setOnClickListener(v -> {
                mSharePop.dismiss();
                // The delete request is only sent from the dialog's confirm listener; its reply
                // closes the activity.
                showExDialog(this, "确定要删除吗?", null, new DeleteConfirmListener(this), null);
            });
            // Full-width, wrap-height popup, shown from the bottom by popShow.
            mSharePop = new PopupWindow(inflate, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        }
        // Tag 2 both dims the window and shows the popup from the bottom with the popup animation.
        popShow(mSharePop, view, 2);
    }

    /**
     * Tag 1 keeps the window alpha at 1 and any other tag sets 0.5; only tag 2 actually shows the
     * popup, and other tags only configure it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void popShow(final PopupWindow pop, View v, int tag) {
        pop.setFocusable(true);
        // A background together with setFocusable lets the popup close on outside touches and the
        // back key, which fires the dismiss listener below.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (tag == 1) {
            params.alpha = 1f;
        } else {
            params.alpha = 0.5f;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        if (tag == 2) {
            pop.setAnimationStyle(R.style.popwin_anim_style);
            pop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Closing the popup by any path puts the window alpha back to 1 and clears the dim flag
        // set above.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = MoreImgDetailsActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the popup itself.
                return false;
            }
        });
    }


    private int mPosition;


    /**
     * Built while the activity is constructed, so it posts to the main thread; the share callbacks
     * go through it so their toasts run there.
     */
    private Handler uiHandler = new Handler();

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ShowToast("分享成功");
            }
        });

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Only a missing Wechat or QQ client gets a message; any other share error is ignored.
        if (throwable instanceof WechatClientNotExistException) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShowToast("请安装微信");
                }
            });
        } else if (throwable instanceof QQClientNotExistException) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShowToast("请先安装QQ");
                }
            });
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * Confirm action of the delete dialog; it reads the package-private loginBean and order_id
     * fields of the activity, so they must stay visible to it.
     */
    static class DeleteConfirmListener implements View.OnClickListener {
        final MoreImgDetailsActivity activity;

        DeleteConfirmListener(MoreImgDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.showProgreesDialog("删除中...");
            // Sends the delete request with the token, the post id and the current user's id; the
            // reply is handled in onLoadSuccess.
            activity.getPresenter().postDeleteBBS(activity.loginBean.getToken(), activity.order_id, activity.loginBean.getUser().getId());
        }
    }
}
