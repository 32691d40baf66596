/*
 * Builds a post from an ordered list of paragraphs (text, image, image with text, horizontal line)
 * shown in a RecyclerView under a title header. contentList and imgList are parallel lists: every
 * insert or delete changes the same index in both. imgList holds a local path, or the marker
 * "text" or "hr", for each entry. A tap sets clickPosition, isHead and isAdd, then opens the add
 * popup, the text editor or the image picker; onActivityResult reads those fields to decide where
 * the result goes. In AnewRedact mode an existing post is loaded through PublishPresenter into
 * both lists, and Preview passes everything to PublishPreviewActivity.
 */
package com.quanonor.bsuw.home.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.V3util.PopupWindowUtil;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.CreatePresenter;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.adapter2.RedactAdapter;
import com.quanonor.bsuw.home.model.AnewRedactBean;
import com.quanonor.bsuw.home.model.RedactBean;
import com.quanonor.bsuw.home.model.UpLoadImgBean;
import com.quanonor.bsuw.home.presenter.PublishPresenter;
import com.quanonor.bsuw.login.model.ErrorBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.matisse.Glide4Engine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/*
发布页面
 */
@CreatePresenter(PublishPresenter.class)
public class PublishActivity extends BaseActivity<IBaseView, PublishPresenter> implements IBaseView<Response> {
    /**
     * Request code for RedactTextActivity; image picks use 23, which onActivityResult matches
     * against forResult(23).
     */
    public static final int REQUEST_CODE_TEXT = 33;
    private StaggeredGridLayoutManager gridLayoutManager;
    /**
     * One RedactBean per paragraph, in display order.
     */
    private List<RedactBean> contentList;
    /**
     * Same length and order as contentList: entry i is the image path for paragraph i, or "text"
     * or "hr" for a paragraph without an image, or what the server returned when re-editing.
     */
    private List<String> imgList;
    private RedactAdapter adapter;
    private boolean isHead;
    private ImageView mIvRedactHead;
    private EditText mEtRedactHeard;
    private PopupWindow addPop;
    /**
     * clickPosition, isHead and isAdd record the last tap and are read later, when the editor or
     * picker returns. isHead true means insert at the top, false means insert after clickPosition,
     * and isAdd false means edit the paragraph at clickPosition in place.
     */
    private int clickPosition;
    private boolean isAdd;
    private View popView;
    private String redactType;
    private RecyclerView redactList;
    private Button mRedactPreview;
    private AnewRedactBean anewRedactBean;
    private String moment_id;
    private LoginBean loginBean;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_publish;
    }

    @Override
    public void initView() {
        redactList = $(R.id.redact_list);
        mRedactPreview = $(R.id.redact_preview);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        redactType = getIntent().getStringExtra("redactType");
        moment_id = getIntent().getStringExtra("moment_id");
        loginBean = (LoginBean) CacheUtils.getInstance().loadCache("user");
        contentList = new ArrayList<>();
        imgList = new ArrayList<>();

        // One span with vertical orientation (1 is VERTICAL), so paragraphs stack top to bottom.
        gridLayoutManager = new StaggeredGridLayoutManager(1, 1);
        redactList.setLayoutManager(gridLayoutManager);
        adapter = new RedactAdapter(contentList, imgList);
        redactList.setAdapter(adapter);
        // The header must exist before setListener runs, because setListener attaches a click
        // handler to mIvRedactHead.
        setListHead();
        setListener();
        if (redactType != null && redactType.equals("AnewRedact")) {
            // Loads the existing post; the reply is merged into the lists in onLoadSuccess.
            getPresenter().AnewRedact("Bearer " + loginBean.getToken(), moment_id);
        }
    }

    private void setListHead() {
        View view = LayoutInflater.from(this).inflate(R.layout.redact_list_head, null);
        mEtRedactHeard = view.findViewById(R.id.et_redact_heard);
        mIvRedactHead = view.findViewById(R.id.iv_redact_head);
        adapter.addHeaderView(view);
    }

    private void setListener() {
        mIvRedactHead.setOnClickListener(view -> {
            isAdd = true;
            isHead = true;
            // Header taps insert at index 0.
            clickPosition = 0;
            initPop(view);
        });
        //预览
        mRedactPreview.setOnClickListener(v -> {
            if (contentList.size() == 0) {
                ShowToast("至少添加一个段落才能预览");
                return;
            }
            Intent intent = new Intent(PublishActivity.this, PublishPreviewActivity.class);
            intent.putExtra("redactList", (Serializable) contentList);
            // The cast holds because initData creates imgList as an ArrayList.
            intent.putStringArrayListExtra("imgList", (ArrayList<String>) imgList);
            intent.putExtra("redactTitle", mEtRedactHeard.getText().toString());
            if (redactType != null && redactType.equals("AnewRedact")) {
                intent.putExtra("redactType", "AnewRedact");
                intent.putExtra("moment_id", moment_id);
            }
            startActivity(intent);
        });
        // position indexes contentList and imgList directly.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            clickPosition = position;
            isHead = false;
            switch (view.getId()) {
                case R.id.redact_item_tv:
                    isAdd = false;
                    Intent intent = new Intent(PublishActivity.this, RedactTextActivity.class);
                    intent.putExtra("text", contentList.get(position).getText());
                    startActivityForResult(intent, REQUEST_CODE_TEXT);
                    break;
                case R.id.redact_item_add:
                    isAdd = true;
                    initPop(view);
                    break;
                case R.id.redact_item_img:
                    isAdd = false;
                    choiceImg();
                    break;
                case R.id.redact_item_del:
                    // Removes the same index from both lists to keep them aligned.
                    contentList.remove(clickPosition);
                    imgList.remove(clickPosition);
                    adapter.notifyDataSetChanged();
                    break;
            }
        });
    }

    private void choiceImg() {
        // maxSelectable caps the post at 100 paragraphs: with 30 already present, up to 70 images
        // can be picked.
        Matisse.from(PublishActivity.this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG), false)
                .countable(true)
                .maxSelectable(100 - contentList.size())
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.8f)
                .imageEngine(new Glide4Engine()) // for glide-V4
                .forResult(23);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TEXT) {//编辑文字返回数据接收
                // New text goes after the tapped paragraph, or at clickPosition (0) when added
                // from the header.
                if (isAdd) {
                    RedactBean bean = new RedactBean();
                    bean.setType("text");
                    if (!isHead) {
                        bean.setText(data.getStringExtra("redacttext"));
                        contentList.add(clickPosition + 1, bean);
                        imgList.add(clickPosition + 1, "text");
                    } else {
                        bean.setText(data.getStringExtra("redacttext"));
                        contentList.add(clickPosition, bean);
                        imgList.add(clickPosition, "text");
                    }
                } else if (contentList.size() != 0) {
                    contentList.get(clickPosition).setText(data.getStringExtra("redacttext"));
                    contentList.get(clickPosition).setType("img_text");
                }
            } else if (requestCode == 23) {
                // Each picked path becomes an img paragraph in picked order. From the header the
                // picks go to indices 0, 1 and so on; from the paragraph at position 1, two picks
                // go to 2 and 3.
                List<String> picList = Matisse.obtainPathResult(data);
                RedactBean bean;
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (isAdd) {
                    if (!isHead) {
                        for (int j = 0; j < picList.size(); j++) {
                            bean = new RedactBean();
                            bean.setType("img");
                            bean.setUrl("local");
                            imgList.add(clickPosition + j + 1, picList.get(j));
                            //获取图片的宽高
                            BitmapFactory.decodeFile(picList.get(j), options);
                            // decodeFile has filled options.outHeight and outWidth with this
                            // file's size; options is reused, so the values are copied here before
                            // the next pass overwrites them.
                            bean.setHeight(options.outHeight);
                            bean.setWidth(options.outWidth);
                            contentList.add(clickPosition + j + 1, bean);
                        }
                    } else {
                        for (int j = 0; j < picList.size(); j++) {
                            bean = new RedactBean();
                            bean.setType("img");
                            bean.setUrl("local");
                            imgList.add(j, picList.get(j));
                            //获取图片的宽高
                            BitmapFactory.decodeFile(picList.get(j), options);
                            bean.setHeight(options.outHeight);
                            bean.setWidth(options.outWidth);
                            contentList.add(j, bean);
                        }
                    }
                } else {
                    //获取图片的宽高
                    contentList.get(clickPosition).setUrl("local");
                    // Editing replaces the image of the paragraph at clickPosition with the first
                    // pick only and marks the paragraph img_text.
                    imgList.set(clickPosition, picList.get(0));
                    BitmapFactory.decodeFile(picList.get(0), options);
                    contentList.get(clickPosition).setHeight(options.outHeight);
                    contentList.get(clickPosition).setWidth(options.outWidth);
                    contentList.get(clickPosition).setType("img_text");
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void initPop(View view) {
        // The popup and its button handlers are built once and reused; the handlers read isHead
        // and clickPosition at click time, so they follow the latest tap.
        if (addPop == null) {
            addPop = new PopupWindow();
            popView = View.inflate(this, R.layout.redact_add_dialog, null);
            View addImg = popView.findViewById(R.id.redact_add_img);
            View addText = popView.findViewById(R.id.redact_add_text);
            View addLine = popView.findViewById(R.id.redact_add_line);
            addPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addImg.setOnClickListener(v -> {
                addPop.dismiss();
                ImgPermission();
            });
            addText.setOnClickListener(v -> {
                addPop.dismiss();
                Intent intent = new Intent(this, RedactTextActivity.class);
                startActivityForResult(intent, REQUEST_CODE_TEXT);
            });
            addLine.setOnClickListener(v -> {
                addPop.dismiss();
                RedactBean bean = new RedactBean();
                bean.setType("hr");
                if (!isHead) {
                    contentList.add(clickPosition + 1, bean);
                    imgList.add(clickPosition + 1, "hr");
                } else {
                    contentList.add(clickPosition, bean);
                    imgList.add(clickPosition, "hr");
                }
                adapter.notifyDataSetChanged();
            });
        }
        addPop.setFocusable(true);
        addPop.setOutsideTouchable(true);
        addPop.setAnimationStyle(R.style.PublishRedactPopAnim);
        // Tapping a trigger while the popup is showing dismisses it instead of showing it again.
        if (!addPop.isShowing()) {
            int[] btnPosition = PopupWindowUtil.calculatePopWindowPos(view, popView);
            // The popup is centred horizontally and placed vertically by the y value from
            // PopupWindowUtil.
            addPop.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, btnPosition[1]);
        } else {
            addPop.dismiss();
        }
    }


    @Override
    public void onLoadSuccess(Response response) {
        if (response.code() == 200) {
            anewRedactBean = (AnewRedactBean) response.body();
            // Images and content are appended in the order the server gives them, so the two lists
            // line up by index only as far as the response does.
            imgList.addAll(anewRedactBean.getContent_imgs());
            contentList.addAll(anewRedactBean.getContent());
            mEtRedactHeard.setText(anewRedactBean.getTitle());
            adapter.notifyDataSetChanged();
        } else {
            ErrorBean.ShowError(response, this);
        }
    }

    @Override
    public void onLoadFail(String msg) {

    }

    /**
     * Pairs a check id with a file path in a new UpLoadImgBean.
     */
    public UpLoadImgBean setUpLoadImg(int chk_id, String Path) {
        UpLoadImgBean bean = new UpLoadImgBean();
        bean.setChk_id(chk_id);
        bean.setPath(Path);
        return bean;
    }

    /**
     * 多种隐藏软件盘方法的其中一种
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press outside the focused EditText the keyboard is hidden, and if hiding succeeded
        // the touch is consumed so it does not reach the view beneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideKeyboard(view, ev)) {

                if (hideKeyboard(view.getWindowToken())) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict, so a tap on an edge counts as outside: with left 100 and
            // width 200, a tap at x 300 hides the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // When focus is on a view that is not an EditText, or on no view, the keyboard is not
        // hidden here.
        return false;
    }

    /**
     * 隐藏键盘
     */

    private boolean hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Returns whether the keyboard was actually hidden; HIDE_NOT_ALWAYS leaves it open if
            // it was shown with SHOW_FORCED.
            return im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    /**
     * 选图前获取相机及存储权限
     */
    private void ImgPermission() {
        // From API 23, camera and storage access need runtime grants; the picker opens in
        // onGranted, and a denial only shows a toast.
        if (Build.VERSION.SDK_INT >= 23) { //android 6.0以上
            String permission[] = {Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            PermissionUtils.requestRuntimePermission(this, permission, new PermissionListener() {
                @Override
                public void onGranted() {
                    choiceImg();
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    Toast.makeText(PublishActivity.this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Below API 23 permissions are granted at install, so the picker opens directly.
            choiceImg();
        }

    }
}
