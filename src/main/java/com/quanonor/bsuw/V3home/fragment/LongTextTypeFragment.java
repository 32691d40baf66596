/*
 * Builds a long-form post out of a cover image, a title and an ordered list of text and image
 * blocks, shown in a RecyclerView whose header holds the cover and title. Image picks first
 * request runtime permissions, then open ChoiceImgUtils with request code 23 for content images or
 * 24 for the cover. onActivityResult turns the returned Matisse paths into blocks, and sends a
 * cover pick to CropImageActivity, whose result comes back under code 4. addContent and the delete
 * handler keep the shared list in step with the imgSize and textSize counters. IntentWhoSee checks
 * those counters and the list before passing them on to ChoiceWhoSeeActivity.
 */
package com.quanonor.bsuw.V3home.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.ChoiceWhoSeeActivity;
import com.quanonor.bsuw.V3home.activity.CropImageActivity;
import com.quanonor.bsuw.V3home.activity.PublishMyWorldActivity;
import com.quanonor.bsuw.V3home.adapter.PublishLongTextAdapter;
import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3util.ChoiceImgUtils;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.util.CacheUtils;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//长文
public class LongTextTypeFragment extends BaseFragment {
    private RecyclerView rvLongText;
    private LinearLayout llAddText,llAddImg;
    private PublishMyWorldActivity publishMyWorldActivity;
    private LinearLayout llPromotion;//上传差价
    private ImageView ivPromotion;
    private TextView tvPromotion;//金额
    /**
     * Ordered blocks typed "cover", "img" or "text". The adapter holds this same instance, and
     * IntentWhoSee passes it on to the next screen.
     */
    private List<ContentBody> list;
    private PublishLongTextAdapter adapter;
    private LinearLayout llAddHeadImg;//封面中+布局
    private LinearLayout llCutCutImg;//裁剪封面布局
    private ImageView ivCover;//封面
    private EditText etTitle;//标题
    /**
     * Read once in init from CacheUtils; IntentWhoSee compares it with getTime() to allow one post
     * per day.
     */
    private String MCPubTime;
    /**
     * Becomes true after the first successful crop, and decides whether the next crop replaces the
     * block at index 0 or inserts a new one.
     */
    private boolean isCovers;
    /**
     * Counts the cover as well as content images, so a cover plus two inserted images gives 3.
     */
    private int imgSize=0;//正在内容中添加的图片数量
    /**
     * Counts text blocks added minus text blocks deleted, whether or not they hold any text.
     */
    private int textSize=0;//内容中的文本数量

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_long_text_type, container, false);
        // The order matters: init needs rvLongText from initView, and setListener needs the
        // adapter that init creates.
        initView(view);
        init();
        setListener();
        return view;
    }

    //跳转选择谁可见
    public  void IntentWhoSee(){
        // The once-per-day limit applies only when the host's IntentType is "MaleChain".
        if(publishMyWorldActivity.IntentType.equals("MaleChain")){
            //是否一天一次
            if(MCPubTime!=null&&MCPubTime.equals(getTime())){
                ShowToast("一个设备一天只允许发布一次快讯");
                return;
            }
        }
        // The checks run in order, and the first one that fails shows its toast and returns
        // without moving on.
        if(!isCovers){
            Toast.makeText(getContext(), "请添加您的封面", Toast.LENGTH_SHORT).show();
            return;
        }else if(TextUtils.isEmpty(etTitle.getText().toString())){
            Toast.makeText(getContext(), "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }else if(etTitle.getText().length()<2){
            // Only the minimum of 2 characters is checked in this method.
            ShowToast("标题请输入2-20个字符");
            return;
        }else if(imgSize-1==0){//长文要有封面和内容：所以至少要有一张图片；去掉封面剩余的图片数量 如果是0就没有图片了
            Toast.makeText(getContext(), "请您在内容里添加您的图片", Toast.LENGTH_SHORT).show();
            return;
        }else if(textSize==0){//如果文本数量等于0
            Toast.makeText(getContext(), "请在内容中填写您的正文", Toast.LENGTH_SHORT).show();
            return;
        }else{//如果有一条正文为空
            // textSize counts blocks rather than filled ones, so each text block is scanned for
            // empty text; cover and img blocks are skipped.
            for (int i = 0; i < list.size(); i++) {
                //不是文本的跳过
                if(!list.get(i).getType().equals("text"))
                continue;
                if(TextUtils.isEmpty(list.get(i).getText())){
                    Toast.makeText(getContext(), "请在内容中添加您的正文", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        //跳转选择谁可见页面
        ChoiceWhoSeeActivity.actionStart(getContext(), etTitle.getText().toString(), list,imgSize,publishMyWorldActivity.class_id);
    }

    private void initView(View view) {
         rvLongText = (RecyclerView) view.findViewById(R.id.rv_longtext);//长文内容的recyclerView
         llAddText = (LinearLayout) view.findViewById(R.id.ll_add_text);//插入文字
         // This is the content-image button in the fragment layout; initHead looks up the same id
         // inside the header view as a separate view.
         llAddImg = (LinearLayout) view.findViewById(R.id.ll_add_img);//插入图片
         llPromotion = (LinearLayout) view.findViewById(R.id.ll_promotion);//上传差价
         ivPromotion = (ImageView) view.findViewById(R.id.iv_promotion);//钱
         tvPromotion = (TextView) view.findViewById(R.id.tv_promotion);//钱多少
    }

    private void init() {
        // The cast requires the host to be PublishMyWorldActivity, whose IntentType and class_id
        // IntentWhoSee reads later.
        publishMyWorldActivity = ((PublishMyWorldActivity) getActivity());
        MCPubTime = (String) CacheUtils.getInstance().loadCache("MCPubTime");
        //recyclerView适配器
         list = new ArrayList<>();
         // The adapter shares the list, so each change made here is shown after
         // notifyDataSetChanged.
         adapter = new PublishLongTextAdapter(list);
        //头布局视图
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.publish_longtext_head, null);
        //初始化头布局
        initHead(view);
        // The header sits above the list rows, so the cover and title views are not entries in the
        // list.
        adapter.setHeaderView(view);
        rvLongText.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLongText.setAdapter(adapter);
    }

    private void initHead(View view) {
        llAddHeadImg = (LinearLayout) view.findViewById(R.id.ll_add_img);//选择封面图片布局
        llCutCutImg = (LinearLayout) view.findViewById(R.id.ll_cut_img);//剪切封面图布局
        ivCover = (ImageView) view.findViewById(R.id.iv_cover);//封面图
        etTitle = (EditText) view.findViewById(R.id.et_title);//标题
        //封面中+布局的点击监听
        llAddHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android M on, CAMERA and storage permissions are requested at runtime
                // before the picker opens; earlier versions open it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    PermissionUtils.requestRuntimePermission(getActivity(), permissions, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            // Allows at most one image and uses request code 24, which routes the
                            // result to the cover branch of onActivityResult.
                            ChoiceImgUtils.FragmentChoiceImg(LongTextTypeFragment.this,1,24);
                        }
                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            ShowToast("请开启权限");
                        }
                    });
                } else { ChoiceImgUtils.FragmentChoiceImg(LongTextTypeFragment.this,1,24); }

            }
        });
        /**
         * 裁剪封面布局测点击事件(旧的封面直接替换)
         */
        llCutCutImg.setOnClickListener(new View.OnClickListener() {
            // Opens the same picker as the add layout; the replacement itself happens on the crop
            // result, where isCovers is true.
            @Override
            public void onClick(View v) {
                //选择图片
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    PermissionUtils.requestRuntimePermission(getActivity(), permissions, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            ChoiceImgUtils.FragmentChoiceImg(LongTextTypeFragment.this,1,24);
                        }
                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            ShowToast("请开启权限");
                        }
                    });
                } else { ChoiceImgUtils.FragmentChoiceImg(LongTextTypeFragment.this,1,24); }

            }
        });
    }

    private void setListener() {
        //插入文字的点击监听
        llAddText.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                //判断当前list的数量，
                if(100-list.size()==0){
                    ShowToast("内容最多可添加100条");
                    return;
                }
                addContent("text",null);
                adapter.notifyDataSetChanged();
                // With the header taking adapter position 0, list item i sits at position i + 1,
                // so list.size() is the last row.
                rvLongText.smoothScrollToPosition(list.size()); // 跳到滑动到底部item
            }
        });
        //插入图片的点击监听
        llAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //最多选择9张，且不超过剩余可添加的条数
                int choiceSize = 100-list.size()<9?100-list.size():9;
                if(choiceSize==0){
                    ShowToast("内容最多可添加100条");
                    return;
                }
                //选择图片,申请权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    int finalChoiceSize = choiceSize;
                    PermissionUtils.requestRuntimePermission(getActivity(), permissions, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            ChoiceImgUtils.FragmentChoiceImg(LongTextTypeFragment.this, finalChoiceSize,23);
                        }
                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            ShowToast("请开启权限");
                        }
                    });
                } else { ChoiceImgUtils.FragmentChoiceImg(LongTextTypeFragment.this,choiceSize,23); }

            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.tv_delete:
                        //如果是图片
                        if(list.get(position).getType().equals("img")){
                            imgSize--;
                        }else if(list.get(position).getType().equals("text")){
                            textSize--;
                        }
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.tv_move_up:
                        //判断，有没有上面这条
                        if(position>0&&!list.get(position-1).getType().equals("cover")){
                            Collections.swap(list,position,position-1);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.tv_move_down:
                        //判断，有没有下面这条
                        if(position+1<list.size()){
                            Collections.swap(list,position,position+1);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
        //差价的点击监听
        llPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and crops are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 23) { // 图片插入/快讯图片
            List<String> mSelected = Matisse.obtainPathResult(data);
            // Each selected path becomes an img block in the order it was chosen; choiceSize
            // already keeps the total at or under 100.
            for (int i = 0; i < mSelected.size(); i++) {
                addContent("img", mSelected.get(i));
            }
            adapter.notifyDataSetChanged();
            rvLongText.smoothScrollToPosition(list.size());
        } else if (requestCode == 24) { // 封面
            // Only the first path is used, and the picker for code 24 was limited to one image.
            List<String> mSelected = Matisse.obtainPathResult(data);
            //图片选择完成，跳转裁剪图片的页面
            Intent intent = new Intent(getActivity(), CropImageActivity.class);
            intent.putExtra("imgPath", mSelected.get(0));
            // The cropped file comes back to this fragment under request code 4.
            startActivityForResult(intent,4 );

        }else if(requestCode==4){
            // CropImageActivity returns the cropped image as a File extra named "cropImg".
            File cropImg = (File) data.getSerializableExtra("cropImg");
            Glide.with(this).load(Uri.fromFile(cropImg)).into(ivCover);
            // The header swaps the empty "+" layout for the replace-cover layout.
            llAddHeadImg.setVisibility(View.GONE);
            llCutCutImg.setVisibility(View.VISIBLE);

            // The list changes only when the cropped file exists on disk.
            if (cropImg != null && cropImg.exists()) {
                if(isCovers){
                    //移除掉list第一条
                    list.remove(0);
                   imgSize--;
                }else{
                 isCovers=true;
                }
                addContent("cover",cropImg.getAbsolutePath());
            }
        }
    }
    /**
     * 把数据添加到list
     * @param type
     * @param path
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addContent(String type,String path) {
        //如果是图片
        if(type.equals("img")){
            //需要图片的高宽
            Size imageSize = getImageSize(path);
            // The stored width and height already have EXIF rotation applied by getImageSize.
            ContentBody contentBody = new ContentBody(type, path, imageSize.getWidth(), imageSize.getHeight());
            list.add(contentBody);
            imgSize++;
        }else if(type.equals("text")){
            // A text block starts with no text, so IntentWhoSee rejects it until text is filled
            // in.
            ContentBody contentBody = new ContentBody(type, null, null, null);
            list.add(contentBody);
            textSize++;
        }else if(type.equals("cover")){
            //需要图片的高宽,添加 到0的位置
            Size imageSize = getImageSize(path);
            ContentBody contentBody = new ContentBody(type, path, imageSize.getWidth(), imageSize.getHeight());
            // The cover is inserted at index 0, and imgSize counts it like any other image.
            list.add(0,contentBody);
            imgSize++;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Size getImageSize(String path){
        // 获取bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image bounds into options, without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int bitmapWidth = options.outWidth;
        int bitmapHight = options.outHeight;
        // 获取图片的方向
        int degree = getImageOrientation(path);
        // A 4000x3000 photo tagged ORIENTATION_ROTATE_90 is returned as Size(3000, 4000), so
        // portrait shots report portrait dimensions.
        if (degree == ExifInterface.ORIENTATION_ROTATE_90 || degree == ExifInterface.ORIENTATION_ROTATE_270) {    //竖屏拍照时，需要交换宽高
            return new Size(bitmapHight,bitmapWidth);
        }else{
            return new Size(bitmapWidth,bitmapHight);
        }
    }

    /**
     * 取图片的Exif方向值，读取失败时为ORIENTATION_NORMAL
     */
    private static int getImageOrientation(String imagePath) {
        // 1 is the value of ORIENTATION_NORMAL, and it is kept when ExifInterface throws an
        // IOException.
        int result = 1;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // An image without an orientation tag also gets ORIENTATION_NORMAL through this
            // default.
            result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
