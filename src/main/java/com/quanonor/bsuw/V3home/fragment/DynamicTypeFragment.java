/*
 * Collects a text body and up to nine images for an article, then publishes it in two phases.
 * First, each image is compressed and uploaded with its index as chk_id. Only when every upload
 * has answered 200 is the article JSON sent. showImgs and contents stay aligned: contents holds an
 * optional text entry at index 0, followed by one img entry per selected image, so image i sits at
 * i or i+1. Every server reply passes through onLoadSuccess, which dispatches on the status code,
 * and any failure goes through LoadFail, which marks the run lost so that late successes cannot
 * publish.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.ChoiceWhoSee2Activity;
import com.quanonor.bsuw.V3home.activity.PublishMyWorldActivity;
import com.quanonor.bsuw.V3home.adapter.PublishGridViewImgAdapter;
import com.quanonor.bsuw.V3model.LoginTokenBean;
import com.quanonor.bsuw.V3model.NeteaseTokenBean;
import com.quanonor.bsuw.V3model.UpBean.UpArticleBean;
import com.quanonor.bsuw.V3model.UpLoadImgBean;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.V3model.eventBean.IntegrateEvent;
import com.quanonor.bsuw.V3util.ChoiceImgUtils;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.V3util.ScreenSizeUtils;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.api.ApiFactoryV3;
import com.quanonor.bsuw.api.ApiUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.view.MainActivity;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.FileUtils;
import com.quanonor.bsuw.util.ImageUtils;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class DynamicTypeFragment extends BaseFragment {

    private MyGridView mgvImgs;
    private EditText etInput;

    private PublishGridViewImgAdapter imgsAdapter;

    public NeteaseTokenBean.DataBean userId;   //个人信息
    /**
     * Its access token is sent as a Bearer header on every request, and onLoadSuccess replaces it
     * and saves it back whenever a reply carries an authorization header.
     */
    private LoginTokenBean token;

    private List<ImageBean> showImgs;//用于界面显示的图片数据
    private List<ImageBean> imgs;//用于上传文章的图片数据
    private List<ContentBody> contents;//用于上传文章的规定数据排序
    private List<Integer> whiteList;//可见人的userId
    private List<Integer> blackList;//不可见人的userId
    private List<Integer> atList;//@
    private int upImgSize =0;//已上传成功的图片数量  判断文章是否全图片上传成功的依据
    private boolean isLose;//是否任务失败（任意一个上传失败都会判定任务失败） 用于及时取消其他任务

    /**
     * Set in init by casting getActivity(), so attaching this fragment to any other activity
     * throws ClassCastException; it supplies class_id for the article and isTask and stage_id for
     * the integral task.
     */
    private PublishMyWorldActivity publishMyWorldActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamic_type,container,false);
        // Order matters: init uses the views found by initView, and setListener uses the adapter
        // created in init.
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View view) {
        mgvImgs = view.findViewById(R.id.mgv_imgs);
        etInput = view.findViewById(R.id.et_input);
    }

    private void init() {
        publishMyWorldActivity = (PublishMyWorldActivity) getActivity();
        token = (LoginTokenBean) CacheUtils.getInstance().loadCache("userToken");
        userId = (NeteaseTokenBean.DataBean) CacheUtils.getInstance().loadCache("userId");
        showImgs = new ArrayList<>();
        imgs = new ArrayList<>();
        contents = new ArrayList<>();
        whiteList = new ArrayList<>();
        blackList = new ArrayList<>();
        atList = new ArrayList<>();
        int width = (int) (ScreenSizeUtils.getInstance(getActivity()).getScreenWidth()*0.22);
        mgvImgs.setHorizontalSpacing((int) ((width)/4.0));
        // The adapter shares the showImgs list, so changes made elsewhere appear after
        // notifyDataSetChanged; 9 matches the limit used when the picker is opened.
        imgsAdapter = new PublishGridViewImgAdapter(showImgs,9);
        mgvImgs.setAdapter(imgsAdapter);

    }

    /**
     * 发送发布文章post请求
     * 正文首项为文字内容  其后为图片内容
     */
    private void PublishArticle() {
        UpArticleBean bean = new UpArticleBean();
        bean.setUser_id(userId.getUser_id()+"");
        bean.setClass_id(publishMyWorldActivity.class_id);
        bean.setType("article");
        bean.setImgs(imgs);
        // Empty lists are sent as null rather than as empty arrays.
        bean.setAt(atList.size()>0?atList:null);
        bean.setWhitelist(whiteList.size()>0?whiteList:null);
        bean.setBlacklist(blackList.size()>0?blackList:null);
        // contents cannot be empty here, because PublishCheck requires an image and each image
        // added an img entry. On the first publish, index 0 is an img; on a retry it is the text
        // added last time, which is replaced so the current input is sent.
        if(contents.get(0).getType().equals("text")){//已有文字内容时
            contents.remove(0);//删除旧的文字内容
        }
        ContentBody tempBody = new ContentBody();  //文字类型正文重新添加进数据
        tempBody.setType("text");
        tempBody.setText(etInput.getText().toString());
        contents.add(0,tempBody);

        bean.setBody(contents);
        Gson gson = new Gson();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(bean));
        // Both success (201) and error codes return through onLoadSuccess; only a thrown error
        // reaches LoadFail directly.
        ApiFactoryV3.getwApi().PublishArticle("Bearer "+token.getAccess_token(),body)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> onLoadSuccess(response),
                        throwable -> {
                            LoadFail();
                            ShowToast("发布失败,请重新发布");
                        });
    }

    public void PublishCheck() {
        // Both checks must pass before the visibility screen opens, so the upload never starts
        // without an image and text.
        if(showImgs.size()==0){
            ShowToast("请选择要上传的图片");
            return;
        }
        if(TextUtils.isEmpty(etInput.getText().toString())){
            ShowToast("请输入内容");
            return;
        }
        Intent intent = new Intent(getContext(),ChoiceWhoSee2Activity.class);
        // Request code 6 is answered in onActivityResult, which stores the chosen lists and starts
        // the uploads.
        startActivityForResult(intent,6);//选择设置后发布
    }
    /**
     * 开始循环压缩并上传图片  任一上传失败后停止上传
     */
    private void upLoadImgs() {
        // Clears the flag left by an earlier failed run; LoadFail already reset upImgSize in that
        // case.
        isLose = false;
        showProgreesDialog("发布中...");
        for (int i = 0; i < showImgs.size(); i++) {
            // A missing compressed file makes upLoadImg call LoadFail at once, and this check then
            // stops the remaining uploads.
            if(isLose) break;
            // The index i travels as chk_id so each reply can be matched back to its entry in
            // showImgs and contents.
            upLoadImg(ImageUtils.compressImage(showImgs.get(i).getPath(), FileUtils.generateImgePathInStoragePath(), 40),i);
        }
    }

    /**
     * 发送上传图片post请求
     * path：图片文件绝对路径
     */
    private void upLoadImg(String path,int chk_id){
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(path);
        if(file.exists()) {// 创建 RequestBody，用于封装 构建RequestBody
            builder.addFormDataPart("file",file.getName(),RequestBody.create(MediaType.parse("image/*"), file));//其中name = "file"是后台接收图片流的参数名file.getName()为需要上传的文件名
            builder.addFormDataPart("type", "post");
            builder.addFormDataPart("chk_id", chk_id+"");//图片id_全局第几张图片  本应用用于判定图片是否全部上传成功
            ApiFactoryV3.getwApi().upLoadImg("Bearer " + token.getAccess_token(), builder.build())
                    .compose(ApiUtils.getScheduler())
                    .subscribe(response -> onLoadSuccess(response),
                            throwable -> {
                                LoadFail();
                                ShowToast("发布失败,请重新发布");
                            });
        }else {
            // A missing file fails the whole run and sets isLose.
            LoadFail();
            ShowToast("文件解析错误，请重新上传");
        }
    }

    /**
     * Reports a finished integral task at the path taken from the Location header. Its reply also
     * goes through onLoadSuccess, where a 204 refreshes integrals and closes the screen; errors
     * are ignored.
     */
    private void completeIntegrateTask(String path,int task_id){
        ApiFactoryV3.getwApi().completeIntegrateTask("Bearer "+token.getAccess_token(),path,task_id)
                .compose(ApiUtils.getScheduler())
                .subscribe(response -> onLoadSuccess(response),
                        throwable -> {});
    }

    /**
     * Handles replies from image uploads, the article post and the task report alike, telling them
     * apart by status code and by the body type.
     */
    private void onLoadSuccess(Response response) {
        if(response.headers().get("authorization") !=null) {
            // Drops the first seven characters, the length of the "Bearer " prefix that the
            // requests add.
            token.setAccess_token(response.headers().get("authorization").substring(7));
            CacheUtils.getInstance().saveCache("userToken", token);
        }
        if(response.code()==200){
            if(response.body()instanceof UpLoadImgBean){
                // The counter only grows here and is reset only by LoadFail.
                upImgSize++;//每上传成功一个+1
                UpLoadImgBean bean = (UpLoadImgBean) response.body();
                ImageBean imageBean = new ImageBean();
                imageBean.setPath(bean.getImg());  //服务器返回的图片path
                // The uploaded copy takes its server path from the reply, but width and height
                // come from the original selection, with EXIF rotation already applied.
                imageBean.setWidth(showImgs.get(bean.getChk_id()).getWidth());
                imageBean.setHeight(showImgs.get(bean.getChk_id()).getHeight());
                // Example: with a text entry at index 0, chk_id 2 updates contents[3], replacing
                // the "url" placeholder.
                contents.get(bean.getChk_id() + ("text".equals(contents.get(0).getType()) ? 1 : 0)).setPath(bean.getImg());
                if(bean.getChk_id()<=5) {//限制前6张  后面上传源也上传  但不做使用
                    // imgs fills in the order replies arrive, not in chk_id order, and holds at
                    // most six entries (chk_id 0 to 5).
                    imgs.add(imageBean);
                }
                // Example: with three images, the third 200 reply makes upImgSize 3 and starts
                // PublishArticle, unless a failure has set isLose.
                if(upImgSize==showImgs.size()&&!isLose) {//所有图片上传成功后 上传文章
                    PublishArticle();
                }
            }
        }else if(response.code()==201){
            ShowToast("发布成功");
            if(publishMyWorldActivity.isTask){//完成任务
                // The progress dialog stays open here; the task report's 204 reply closes the
                // screen.
                completeIntegrateTask(response.headers().get("Location"),publishMyWorldActivity.stage_id);
            }else {//非任务发帖  直接结束
                // getActivity() is null once the fragment is detached, so nothing is finished in
                // that case.
                if (getActivity() != null) {
                    hideProgreesDialog();
                    if(MainActivity.mainActivity!=null) {
                        // The publish time is cached before the main list refreshes.
                        CacheUtils.getInstance().saveCache("MCPubTime",getTime());
                        MainActivity.mainActivity.refreshList();
                    }
                    getActivity().finish();
                }
            }
        }else if(response.code()==204){//无任务内容且已完成任务
            EventBus.getDefault().post(IntegrateEvent.getInstance("daily"));//刷新积分
            getActivity().finish();
        }else if(response.code()==401){//失效
            TokenOverdue(getContext());
        }else if(response.code()==413){
            LoadFail();
            ShowToast("文件太大了,请重新上传");
        }else{
            LoadFail();
            ShowToast("发布失败,请重新发布");
        }
    }

    /**
     * Resets the run state so a new attempt starts from zero, and blocks the article post for any
     * upload replies still arriving.
     */
    private void LoadFail(){
        upImgSize = 0;
        isLose = true;
        imgs.clear();
        hideProgreesDialog();
    }

    private void setListener() {
        imgsAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist from Android 6.0; older versions grant them at
                // install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    PermissionUtils.requestRuntimePermission(getActivity(), permissions, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            // The picker may return at most 9 minus the images already chosen
                            // (example: 4 chosen allows 5 more); its result comes back with
                            // request code 23.
                            ChoiceImgUtils.FragmentChoiceImg(DynamicTypeFragment.this,9-showImgs.size(), 23);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            ShowToast("请开启权限");
                        }
                    });
                } else {
                    ChoiceImgUtils.FragmentChoiceImg(DynamicTypeFragment.this,9-showImgs.size(), 23);
                }
            }
        });
        imgsAdapter.setDelListener(new PublishGridViewImgAdapter.OnDeleteImageListener() {
            @Override
            public void delImage(int position) {
                showImgs.remove(position);
                // Applies the same one-slot shift as onLoadSuccess, so contents stays aligned with
                // showImgs.
                contents.remove(position + ("text".equals(contents.get(0).getType()) ? 1 : 0));
                imgsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * android.util.Size, used by getImageSize, needs API level 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or visibility screen changes nothing, and data is not read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 23) {
            List<String> paths = Matisse.obtainPathResult(data);
            for (int i = 0; i < paths.size(); i++) {
                // Each selected image adds one entry to showImgs and one img entry to contents,
                // which keeps both lists the same length.
                Size size = getImageSize(paths.get(i));
                ImageBean bean = new ImageBean();
                bean.setWidth(size.getWidth());
                bean.setHeight(size.getHeight());
                bean.setPath(paths.get(i));
                showImgs.add(bean);

                ContentBody contentBody = new ContentBody();//将图片加入内容数据中
                contentBody.setType("img");
                contentBody.setPath("url");//用于排列顺序
                contentBody.setWidth(size.getWidth());
                contentBody.setHeight(size.getHeight());
                contents.add(contentBody);
            }
            imgsAdapter.notifyDataSetChanged();
        }
        if(requestCode==6){
            // These replace the empty lists created in init.
            atList = data.getIntegerArrayListExtra("atList");
            whiteList = data.getIntegerArrayListExtra("whiteList");
            blackList = data.getIntegerArrayListExtra("blackList");
            //先上传图片  图片上接收成功后 上传文章
            upLoadImgs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated for the image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int orientation = getImageOrientation(path);
        // EXIF values 6 and 8 mean the image is rotated 90 or 270 degrees, so a 4000x3000 file
        // with orientation 6 is reported as 3000x4000.
        if (orientation == 6 || orientation == 8) {
            return new Size(height, width);
        } else {
            return new Size(width, height);
        }
    }
    private int getImageOrientation(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 1 equals ORIENTATION_NORMAL, so an unreadable EXIF block leaves width and height
        // unswapped.
        return 1;
    }
}
