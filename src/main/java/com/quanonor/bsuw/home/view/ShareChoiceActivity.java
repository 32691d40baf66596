/*
 * Publishes shared content as a post ("dynamic") or as a flash item ("kuaixun"), or forwards it to
 * a friend. Content comes either from a ShareDataBean passed under "shareData" or from an external
 * ACTION_SEND intent whose EXTRA_TEXT holds title text followed by a link. Publishing builds a
 * multipart form with a thumbnail, description, class_id, url and, for kuaixun, a device id. It
 * sends the form through the presenter's SharePost, and the result arrives in onLoadSuccess or
 * onLoadFail. The thumbnail comes from the image loader's disk cache, so the image has to be
 * loaded and cached before publishing. The value of TimeUtils.getTime() at the last successful
 * kuaixun is cached under "MCPubTime" to refuse a second one while that value is unchanged.
 */
package com.quanonor.bsuw.home.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.presenter.ArticlePresenter;
import com.quanonor.bsuw.V3util.TimeUtils;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.home.model.ShareDataBean;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * The annotation binds ArticlePresenter to this view. The view receives the raw retrofit Response
 * so onLoadSuccess can inspect the HTTP status code.
 */
@CreatePresenter(ArticlePresenter.class)
public class ShareChoiceActivity extends BaseActivity<IBaseView, ArticlePresenter> implements IBaseView<retrofit2.Response> {
    private RelativeLayout shareDynamic;
    private ImageView ivShare;
    private TextView tvShareTitle;
    private LinearLayout shareFriend;
    private RelativeLayout shareKuaiXun;
    private ImageView ivDynamic;
    private ImageView ivKuaiXun;
    private RelativeLayout rlPublish;
    /**
     * Holds "dynamic" or "kuaixun". The publish listener branches on it, and onLoadSuccess saves
     * the publish time only when it is not "dynamic".
     */
    private String type;
    //发布时间
    private String MCPubTime;

    /**
     * Null when the activity was started by an external share without a "shareData" extra. The
     * non-ACTION_SEND publish and friend paths read it directly.
     */
    private ShareDataBean data;

    /**
     * Binds the views and selects "dynamic" by default. initData's text, image and click listeners
     * all use these fields, so they must be bound first.
     */
    @Override
    public void initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .keyboardEnable(true)
                .init();

        ivShare = findViewById(R.id.iv_share);
        tvShareTitle = findViewById(R.id.tv_share_title);
        shareDynamic = findViewById(R.id.share_dynamic);
        shareFriend = findViewById(R.id.share_friend);
        shareKuaiXun = findViewById(R.id.share_kuaixun);
        ivDynamic = findViewById(R.id.iv_dynamic);
        ivKuaiXun = findViewById(R.id.iv_kuaixun);
        rlPublish = findViewById(R.id.rl_publish);

        //默认发帖
        type = "dynamic";
    }

    private ImageLoader loader;
    /**
     * Ensures the all-files settings screen is opened at most once. When onActivityResult re-runs
     * initData, this flag lets it continue even if access was still not granted.
     */
    private boolean allFilesAccessRequested;
    /**
     * Thumbnail URL used for every external share. It is shown in ivShare and later looked up in
     * the loader's disk cache by SizeImage.
     */
    private String img = "https://cdn.share-assets.example/Static/share/static/ico/webshareChat.png?x-oss-process=image/resize,m_fixed,w_100,h_100";

    @Override
    public void initData(Bundle savedInstanceState) {
        //初始化token
        initToken();
        //Android11 文件权限问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later without all-files access, this opens the settings screen
            // with request code 100 and returns before any views are filled or listeners set.
            // onActivityResult then runs initData again.
            if (!allFilesAccessRequested && !Environment.isExternalStorageManager()) {
                allFilesAccessRequested = true;
                Intent intent = new Intent();
                intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                startActivityForResult(intent, 100);
                return;
            }
        }

        // Must be set before any SizeImage call, which reads this loader's disk cache.
        loader = ImageLoader.getInstance();
        //读取上次发布快讯的日期
        MCPubTime = (String) CacheUtils.getInstance().loadCache("MCPubTime");
        data = (ShareDataBean) getIntent().getSerializableExtra("shareData");

        if (data != null) {
            tvShareTitle.setText(data.getContent());
            ImageUtils.LoadImage(ivShare, data.getImg());
        }

        //获取传过来的意图
        Intent intent = getIntent();
        //获取intent中的所有数据
        Bundle extras = intent.getExtras();

        // For an external share, the subject (or the text before the link) and the fixed icon
        // replace whatever the bean set above.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {

            String content = extras.getCharSequence(Intent.EXTRA_TEXT) != null ? extras.getCharSequence(Intent.EXTRA_TEXT).toString() : null;
            if (content != null) {
                Log.e("AAA", "onCreate1: " + content);
                CharSequence title = extras.getCharSequence(Intent.EXTRA_SUBJECT);
                if (title == null) {
                    title = content.substring(0, httpIndex(content));
                }
                Log.e("AAA", "onCreate2: " + title);
                tvShareTitle.setText(title);
                ImageUtils.LoadImage(ivShare, img);
            }

            Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);

            if (content != null) {
                // Math.max keeps a missing "h" (index -1) at 0, so the whole text is logged
                // instead of throwing.
                Log.e("AAA", "onCreate3: " + content.substring(Math.max(0, content.indexOf("h"))));
            }

        }

        //分享动态
        shareDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks posting as selected by swapping the highlighted background and tick icons.
                // The kuaixun listener mirrors this.
                type = "dynamic";

                shareKuaiXun.setBackground(null);
                shareDynamic.setBackgroundResource(R.drawable.f9_corners20);
                ivDynamic.setImageResource(R.mipmap.choice_box_tick_true);
                ivKuaiXun.setImageResource(R.mipmap.choice_box_tick_false);
            }
        });
        //分享到好友
        shareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TAG", "onClick: 333333333333333333333333333333333333333333333" + data);
                // External shares pass the split title and url. Other launches pass the bean
                // itself. If an external share has no EXTRA_TEXT, nothing is started.
                Intent intentShare = new Intent(ShareChoiceActivity.this, ShareChoiceFriendActivity.class);
                //获取传过来的意图
                Intent intent = getIntent();
                //获取intent中的所有数据
                Bundle extras = intent.getExtras();
                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    Log.e("TAG", "onClick: 333333333333333333333333333333333333333333333" + data);
                    String content = extras.getCharSequence(Intent.EXTRA_TEXT) != null ? extras.getCharSequence(Intent.EXTRA_TEXT).toString() : null;
                    if (content != null) {
                        CharSequence title = extras.getCharSequence(Intent.EXTRA_SUBJECT);
                        if (title == null) {
                            title = content.substring(0, httpIndex(content));
                        }
                        String url = content.substring(httpIndex(content));
                        intentShare.putExtra("title", title);
                        intentShare.putExtra("url", url);

                        startActivity(intentShare);
                    }
                } else {
                    Log.e("TAG", "onClick22222222222222222: " + data);
                    intentShare.putExtra("shareData", data);
                    startActivity(intentShare);
                }

            }
        });
        //发布快讯
        shareKuaiXun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = "kuaixun";

                shareDynamic.setBackground(null);
                shareKuaiXun.setBackgroundResource(R.drawable.f9_corners20);
                ivDynamic.setImageResource(R.mipmap.choice_box_tick_false);
                ivKuaiXun.setImageResource(R.mipmap.choice_box_tick_true);
            }
        });
        //发布内容
        rlPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every early return below hides this dialog. Otherwise onLoadSuccess or
                // onLoadFail hides it.
                showProgreesDialog("发布中...");

                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                if (type.equals("dynamic")) {
                    //获取传过来的意图
                    Intent intent = getIntent();
                    //获取intent中的所有数据
                    Bundle extras = intent.getExtras();
                    if (Intent.ACTION_SEND.equals(intent.getAction())) {

                        String content = extras.getCharSequence(Intent.EXTRA_TEXT) != null ? extras.getCharSequence(Intent.EXTRA_TEXT).toString() : null;
                        if (content == null) {
                            hideProgreesDialog();
                            return;
                        }
                        // The image part is only added inside this check, so below Android M the
                        // form is sent without "img".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //判断权限
                            String[] permissions = {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            };
                            for (String str : permissions) {
                                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                                    //如果没有授予该权限，就去提示用户请求
                                    requestPermissions(permissions, 101);
                                    hideProgreesDialog();
                                    return;
                                } else {
                                    // SizeImage returns "" when the icon is not in the disk cache
                                    // or cannot be decoded. That path does not exist, so the error
                                    // toast is shown.
                                    File file = new File(SizeImage(img));

                                    fileIsExists(img);
                                    Log.e("TAG", "dynamic: " + SizeImage(img).toString());
                                    if (!file.exists()) {
                                        ShowToast("文件解析错误，请重新上传");
                                        hideProgreesDialog();
                                        return;
                                    } else {
                                        builder.addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                                    }
                                }
                            }
                        }
                        // Same title rule as in initData: the subject if present, else the text
                        // before the first "http".
                        CharSequence title = extras.getCharSequence(Intent.EXTRA_SUBJECT);
                        if (title == null) {
                            title = content.substring(0, httpIndex(content));
                        }

                        builder.addFormDataPart("description", title.toString());
                        // Posts use class_id "moment_share" and flash items use "order".
                        builder.addFormDataPart("class_id", "moment_share");

                        Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        String url = content.substring(httpIndex(content));
                        builder.addFormDataPart("url", url);

                        // The token is sent as an "Authorization"-style value of the form "Bearer
                        // <access token>".
                        getPresenter().SharePost("Bearer " + userToken.getAccess_token(), builder.build());
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //判断权限
                            String[] permissions = {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            };
                            for (String str : permissions) {
                                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                                    //如果没有授予该权限，就去提示用户请求
                                    requestPermissions(permissions, 101);
                                    hideProgreesDialog();
                                    return;
                                } else {
                                    // Uses the bean's own image URL, so that image must already be
                                    // in the loader's disk cache or the error toast is shown.
                                    File file = new File(SizeImage(data.getImg()));
                                    Log.e("TAG", "dynamic: " + SizeImage(img).toString());
                                    if (file.exists()) {
                                        builder.addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                                    } else {
                                        ShowToast("文件解析错误，请重新上传");
                                        hideProgreesDialog();
                                        return;
                                    }
                                }
                            }
                        }
                        // This branch reads data's fields, so it requires the activity to have
                        // been started with a "shareData" extra.
                        builder.addFormDataPart("description", data.getContent());
                        builder.addFormDataPart("class_id", "moment_share");
                        builder.addFormDataPart("url", data.getUrl());
                        getPresenter().SharePost("Bearer " + userToken.getAccess_token(), builder.build());

                    }
                } else {
                    // Refuses a second flash item while TimeUtils.getTime() returns the same value
                    // cached at the last successful one.
                    if (MCPubTime != null && MCPubTime.equals(TimeUtils.getTime())) {
                        ShowToast("一个设备一天只允许发布一次快讯");
                        hideProgreesDialog();
                        return;
                    } else {
                        //获取传过来的意图
                        Intent intent = getIntent();
                        //获取intent中的所有数据
                        Bundle extras = intent.getExtras();
                        String action = intent.getAction();
                        // type is always "kuaixun" in this branch. Only external shares are
                        // published as flash items, and other launches send nothing here.
                        if (type.equals("kuaixun") && Intent.ACTION_SEND.equals(action)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                //判断权限
                                String[] permissions = {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                };
                                for (String str : permissions) {
                                    if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                                        //如果没有授予该权限，就去提示用户请求
                                        requestPermissions(permissions, 101);
                                        hideProgreesDialog();
                                        return;
                                    } else {
                                        File file = new File(SizeImage(img));

                                        fileIsExists(img);
                                        Log.e("TAG", "kuaixun: " + SizeImage(img).toString());
                                        if (!file.exists()) {
                                            ShowToast("文件解析错误，请重新上传");
                                            hideProgreesDialog();
                                            return;
                                        } else {
                                            builder.addFormDataPart("img", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                                        }
                                    }
                                }
                            }

                            // The text check runs after the thumbnail is written, so a share
                            // without EXTRA_TEXT still produces the image file before returning.
                            String content = extras.getCharSequence(Intent.EXTRA_TEXT) != null ? extras.getCharSequence(Intent.EXTRA_TEXT).toString() : null;
                            if (content == null) {
                                hideProgreesDialog();
                                return;
                            }

                            CharSequence title = extras.getCharSequence(Intent.EXTRA_SUBJECT);
                            if (title == null) {
                                title = content.substring(0, httpIndex(content));
                            }
                            // Descriptions are capped at 50 characters. An 80-character title
                            // sends its first 50, and a 49-character title is sent unchanged.
                            if (title.toString().length() < 50) {
                                builder.addFormDataPart("description", title.toString());
                            } else {
                                builder.addFormDataPart("description", title.toString().substring(0, 50));
                            }
                            builder.addFormDataPart("class_id", "order");

                            String url = content.substring(httpIndex(content));
                            builder.addFormDataPart("url", url);
                            // The device's ANDROID_ID is sent as "uuid" and is skipped when null
                            // or empty.
                            if (!TextUtils.isEmpty(Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
                                String AndroidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                builder.addFormDataPart("uuid", AndroidId);
                            }
                            getPresenter().SharePost("Bearer " + userToken.getAccess_token(), builder.build());
                        }
                    }
                }
            }
        });
    }


    //判断文件是否存在
    public boolean fileIsExists(String strFile) {
        // Returns true only when the path exists. It returns false when the path is missing or
        // File throws, and logs which case occurred.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                Log.i("测试", "没有这个文件");
                return false;
            } else {
                Log.i("测试", "有这个文件");
            }
        } catch (Exception e) {
            Log.i("测试", "崩溃");
            return false;
        }
        return true;
    }

    /**
     * Returns the index of the first "http", or the text length when there is none. This makes
     * substring(0, i) the whole text and substring(i) empty in that case.
     */
    private static int httpIndex(String content) {
        int index = content.indexOf("http");
        return index < 0 ? content.length() : index;
    }

    /**
     * Finds the cached download for a URL in the loader's disk cache and decodes it. It then makes
     * a 100x100 scaled-and-cropped thumbnail and writes it as a JPEG at quality 100 to a new
     * storage path. The method returns "" when nothing is cached or decoding fails.
     */
    private String SizeImage(String path) {
        //通过BitmapFactory创建Bitmap对象
        File cached = loader.getDiskCache().get(path);
        Bitmap bm = cached == null ? null : BitmapFactory.decodeFile(cached.getPath());
        if (bm == null) {
            return "";
        }

        //生成100x100的缩略图
        Bitmap resizeBitmap = ThumbnailUtils.extractThumbnail(bm, 100, 100);

        //创建文件，新图片路径
        File foutput = new File(FileUtils.generateImgePathInStoragePath());

        try {
            // A missing file may also mean a missing directory, so the parent directories are
            // created first. An existing file at the generated path is removed before writing.
            if (!foutput.exists()) {
                //如果文件所在的目录不存在则创建之
                foutput.getParentFile().mkdirs();
            }else{
                foutput.delete();
            }
            //创建文件输出流对象
            FileOutputStream os = new FileOutputStream(foutput);

            //压缩图片为JPEG格式，并把结果存入文件输出流对象os中
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

            //关闭文件输出流对象
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed and the stack trace was printed, so
        // callers check file.exists() themselves.
        return foutput.getPath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Request code 100 is the all-files settings screen. Because allFilesAccessRequested is
        // already true, the rerun skips that check and completes setup.
        if (requestCode == 100) {
            initData(null);
        }
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_share_choice;
    }

    @Override
    public void onLoadSuccess(Response response) {
        hideProgreesDialog();
        // Only 201 counts as success. Any other code is passed to ErrorBean.ShowError and the
        // activity stays open.
        if (response.code() == 201) {
            if (!type.equals("dynamic")) {
                // Recorded only after a flash item succeeds, so a failed attempt does not use up
                // the one allowed per day.
                CacheUtils.getInstance().saveCache("MCPubTime", TimeUtils.getTime());
            }

            ShowToast("发布成功");
            finish();
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String e) {
        // The presenter's error message is shown as-is and the activity stays open so the user can
        // retry.
        hideProgreesDialog();
        ShowToast(e);
    }
}
