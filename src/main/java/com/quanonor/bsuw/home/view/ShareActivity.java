/*
 * Publishes shared content (text, image and link from the "shareData" extra) as a post through
 * ArticlePresenter, on one of two paths chosen by the "type" extra. The "bbs" path sends
 * whitelist, blacklist and @ lists built from contact picks. The other path allows one post per
 * device per day, using a date kept in CacheUtils. Visibility rows open ContactSelectActivity, and
 * the picked contacts come back as a ChoiceFriendEvent over EventBus, with ChoiceType recording
 * which list the result fills. On publish, the cached image is cut to a 100x100 JPEG and sent as a
 * multipart form, and a 201 response closes the screen.
 */
package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3util.TimeUtils;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.im.activity.ContactSelectActivity;
import com.quanonor.bsuw.home.model.ShareDataBean;
import com.quanonor.bsuw.home.model.eventBean.ChoiceFriendEvent;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

@CreatePresenter(ArticlePresenter.class)
public class ShareActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<Response> {

    /**
     * Each of the three id buffers holds ",id1,id2" with a leading comma, which is dropped with
     * substring(1) when the form is built.
     */
    private StringBuffer mSubWhitelist;
    private TextView mTvShare;
    private TextView mTvShareTitle;
    private ImageView mIvShare;
    private RadioButton mRbPublishChoice;
    private LinearLayout mLlOpen;
    private TextView mTvWhere;
    private ShareDataBean data;
    private StringBuffer mSubBlacklist;
    private StringBuffer mSubAtList;
    /**
     * The last event for each list is kept so that reopening the picker can preselect the contacts
     * chosen before.
     */
    private ChoiceFriendEvent choiceAtListEvent;
    private ChoiceFriendEvent choiceFriendEvent;
    private ChoiceFriendEvent choiceBlacklistEvent;
    private String type;
    /**
     * Holds "white", "black" or "at", set when a picker is opened and read when its
     * ChoiceFriendEvent arrives. It is null until a picker has been opened.
     */
    private String ChoiceType;
    private ImageLoader loader;
    /**
     * Date of the last successful non-bbs post, read from the cache and compared with
     * TimeUtils.getTime() to enforce the daily limit.
     */
    private String MCPubTime;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void initView() {
        mTvShare = (TextView) $(R.id.tv_share);
        mTvShareTitle = (TextView) $(R.id.tv_share_title);
        mIvShare = (ImageView) $(R.id.iv_share);
        mRbPublishChoice = (RadioButton) $(R.id.rb_publish_choice);
        mLlOpen = (LinearLayout) $(R.id.ll_open);
        mTvWhere = (TextView) $(R.id.tv_where);

        mSubWhitelist = new StringBuffer();
        mSubBlacklist = new StringBuffer();
        mSubAtList = new StringBuffer();

        // Both extras are needed: a missing "type" throws at type.equals, and a missing
        // "shareData" throws at data.getContent().
        data = (ShareDataBean) getIntent().getSerializableExtra("shareData");
        type = getIntent().getStringExtra("type");

        if (type.equals("bbs")) {
            mTvWhere.setText("分享到:我的分享");
        } else {
            mTvWhere.setText("分享到:公链快讯");
            // The visibility rows are hidden for the non-bbs path, since that form sends no
            // whitelist, blacklist or @ list.
            mLlOpen.setVisibility(View.GONE);
        }
        mTvShareTitle.setText(data.getContent());
        ImageUtils.LoadImage(mIvShare, data.getImg());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initToken();
        MCPubTime = (String) CacheUtils.getInstance().loadCache("MCPubTime");
        // The loader must be set before the publish button can be clicked, because SizeImage reads
        // its disk cache. setListener is called after it.
        loader = ImageLoader.getInstance();
        setListener();
        // Registration is paired with the unregister in onDestroy, so picker results reach only a
        // live activity.
        EventBus.getDefault().register(this);
    }


    private void setListener() {
        mTvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgreesDialog("发布中...");
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (type.equals("bbs")) {
                    // SizeImage returns the path even when writing the JPEG failed. The exists
                    // check turns that case into a toast instead of an upload of a missing file.
                    File file = new File(SizeImage(data.getImg()));
                    if (!file.exists()) {
                        ShowToast("文件解析错误，请重新上传");
                        hideProgreesDialog();
                        return;
                    }
                    builder.addFormDataPart("img", file.getName(),
                            RequestBody.create(MediaType.parse("image/*"), file));
                    builder.addFormDataPart("description", data.getContent());
                    builder.addFormDataPart("class_id", "moment_share");
                    builder.addFormDataPart("url", data.getUrl());
                    // For example, ",12,34" is sent as "12,34", and an empty buffer is sent as an
                    // empty string rather than omitted.
                    builder.addFormDataPart("whitelist", mSubWhitelist.length() > 0 ? mSubWhitelist.substring(1) : "");
                    builder.addFormDataPart("blacklist", mSubBlacklist.length() > 0 ? mSubBlacklist.substring(1) : "");
                    builder.addFormDataPart("at", mSubAtList.length() > 0 ? mSubAtList.substring(1) : "");
                    getPresenter().SharePost("Bearer " + userToken.getAccess_token(), builder.build());
                } else {
                    // only one news post per device per day
                    if (MCPubTime != null && MCPubTime.equals(TimeUtils.getTime())) {
                        ShowToast("一个设备一天只允许发布一次快讯");
                        hideProgreesDialog();
                        return;
                    }
                    // Runs only once the daily check has passed, so a second attempt on the same
                    // day never resizes the image.
                    File file = new File(SizeImage(data.getImg()));
                    if (!file.exists()) {
                        ShowToast("文件解析错误，请重新上传");
                        hideProgreesDialog();
                        return;
                    }
                    builder.addFormDataPart("img", file.getName(),
                            RequestBody.create(MediaType.parse("image/*"), file));
                    builder.addFormDataPart("description", data.getContent());
                    builder.addFormDataPart("class_id", "order");
                    builder.addFormDataPart("url", data.getUrl());
                    // The uuid part is added only when ANDROID_ID is non-empty, and the id is read
                    // again for the value.
                    if (!TextUtils.isEmpty(Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
                        builder.addFormDataPart("uuid", Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    }
                    getPresenter().SharePost("Bearer " + userToken.getAccess_token(), builder.build());
                }
            }
        });
    }

    /**
     * 图片尺寸压缩
     */
    private String SizeImage(String lastPictureUri) {
        // Expects the image for this URI to already be in ImageLoader's disk cache. get returns
        // the cached File, whose decoded bitmap is then shrunk.
        Bitmap picture = BitmapFactory.decodeFile(loader.getDiskCache().get(lastPictureUri).getPath());
        // extractThumbnail scales and center-crops to exactly 100x100, so a 400x200 source loses
        // its left and right edges.
        picture = ThumbnailUtils.extractThumbnail(picture, 100, 100);
        File file = new File(FileUtils.generateImgePathInStoragePath());
        try {
            // A new path gets its parent directories created. An existing file at the same path is
            // deleted before it is rewritten.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 keeps JPEG loss to a minimum, so the size saving comes only from the
            // 100x100 crop.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    @Override
    public void onLoadSuccess(Response o) {
        hideProgreesDialog();
        // Only HTTP 201 counts as success. Any other code is passed to ErrorBean.ShowError, and
        // the activity stays open.
        if (o.code() == 201) {
            // The daily-limit date is saved only after a successful non-bbs post, so a failed
            // attempt does not use up the day.
            if (!type.equals("bbs"))
                CacheUtils.getInstance().saveCache("MCPubTime", TimeUtils.getTime());
            ShowToast("发布成功");
            finish();
        } else {
            ErrorBean.ShowError(o, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Dispatches clicks on the four visibility rows by view id. Each picker row records its
     * ChoiceType before starting ContactSelectActivity with type 1.
     */
    public void onVisible(View view) {
        switch (view.getId()) {
            case R.id.rl_publish_choice_all:
                // "All" clears the whitelist and blacklist but leaves the @ list untouched,
                // because mentions are independent of visibility.
                mRbPublishChoice.setChecked(true);
                mSubWhitelist.setLength(0);
                mSubBlacklist.setLength(0);
                break;
            case R.id.rl_publish_choice_appoint:
                ChoiceType = "white";
                Intent intent = new Intent(ShareActivity.this, ContactSelectActivity.class);
                intent.putExtra("type", 1);
                // A length above 1 means at least one ",id" entry exists. In that case the stored
                // event's list is passed as "choice" so the picker opens with it preselected.
                if (mSubWhitelist.length() > 1) {
                    intent.putParcelableArrayListExtra("choice", (ArrayList<? extends Parcelable>) choiceFriendEvent.getList());
                }
                startActivity(intent);
                break;
            case R.id.rl_publish_choice_atlist:
                ChoiceType = "at";
                intent = new Intent(ShareActivity.this, ContactSelectActivity.class);
                intent.putExtra("type", 1);
                if (mSubAtList.length() > 1) {
                    intent.putParcelableArrayListExtra("choice", (ArrayList<? extends Parcelable>) choiceAtListEvent.getList());
                }
                startActivity(intent);
                break;
            case R.id.rl_publish_choice_blacklist:
                ChoiceType = "black";
                intent = new Intent(ShareActivity.this, ContactSelectActivity.class);
                intent.putExtra("type", 1);
                if (mSubBlacklist.length() > 1) {
                    intent.putParcelableArrayListExtra("choice", (ArrayList<? extends Parcelable>) choiceBlacklistEvent.getList());
                }
                startActivity(intent);
                break;
            default:

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChoiceFriendEvent event) {
        if (event != null) {
            if (ChoiceType.equals("at")) {
                mSubAtList.setLength(0);
                choiceAtListEvent = event;
                for (ChoiceFriendEvent.bean b : event.getList()) {
                    mSubAtList.append("," + b.getId());
                }
            } else {
                mRbPublishChoice.setChecked(false);
                mSubBlacklist.setLength(0);
                mSubWhitelist.setLength(0);
                if (ChoiceType.equals("white")) {
                    choiceFriendEvent = event;
                    for (ChoiceFriendEvent.bean b : event.getList()) {
                        mSubWhitelist.append("," + b.getId());
                    }
                } else if (ChoiceType.equals("black")) {
                    choiceBlacklistEvent = event;
                    for (ChoiceFriendEvent.bean b : event.getList()) {
                        mSubBlacklist.append("," + b.getId());
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops later events from reaching a destroyed activity and its views.
        EventBus.getDefault().unregister(this);
    }
}
