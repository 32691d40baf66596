/*
 * Edits a team's name and icon, starting from the team id, icon and name passed as intent extras.
 * A name edit goes through a one-field dialog, updates the label and posts a
 * ChangeUserInfoEventBean. An icon edit runs a runtime-permission check, then the Matisse picker,
 * then a NOS upload, then a TeamService icon update, and finally posts the event and shows the
 * local image. Permission request and result share mPermissionListener, the name dialog and its
 * click handler share mAlterDialog and dialogEt, and the upload keeps its future in uploadFuture.
 */
package com.quanonor.bsuw.home.im.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.base.BaseActivity;
import com.quanonor.bsuw.base.IBaseView;
import com.quanonor.bsuw.callback.PermissionListener;
import com.quanonor.bsuw.home.im.bean.ChangeUserInfoEventBean;
import com.quanonor.bsuw.home.presenter.FriendsPresenter;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.matisse.GifSizeFilter;
import com.quanonor.bsuw.util.matisse.Glide4Engine;
import com.quanonor.bsuw.view.im.CircleImageView;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class CompileTeamInfoActivity extends BaseActivity<IBaseView,FriendsPresenter> implements IBaseView<Response> {

    private RelativeLayout rlTeamIcon;
    private CircleImageView civIcon;
    private String teamIcon;
    private String teamId;
    private String teamName;

    /**
     * Passed to Matisse's forResult and matched again in onActivityResult to pick out the picker's
     * result.
     */
    private static final int REQUEST_CODE_CHOOSE = 10;

    /**
     * Pending upload; reset to null after a successful team update and after a failed upload.
     */
    private AbortableFuture<String> uploadFuture;
    /**
     * Set only when some permission still has to be asked for, and consumed once in
     * onRequestPermissionsResult.
     */
    private PermissionListener mPermissionListener;
    private TextView tvTeamName;
    private Dialog mAlterDialog;
    /**
     * Reassigned each time showAlterDialog builds a dialog; the name click handler reads it after
     * the sure button dismisses that dialog.
     */
    private EditText dialogEt;

    @Override
    public int getViewLayoutId() {
        return R.layout.activity_compile_team_info;
    }

    @Override
    public void initView() {
        ImmersionBar
                .with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
        ((TextView)findViewById(R.id.tv_title)).setText("编辑区块资料");
        rlTeamIcon  =  findViewById(R.id.rl_team_icon);
        civIcon     =  findViewById(R.id.civ_icon);
        tvTeamName  =  findViewById(R.id.tv_team_name);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //获取到传递过来的参数
        teamId= getIntent().getStringExtra("account");
        // teamName also pre-fills the edit dialog, and this class never reassigns it.
        teamIcon= getIntent().getStringExtra("teamIcon");
        teamName= getIntent().getStringExtra("teamName");
        //设置头像和名称
        ImageUtils.LoadImageTeamHead(civIcon,teamIcon);
        tvTeamName.setText(teamName);
        //修改名称
        tvTeamName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CompileTeamInfoActivity.this.showAlterDialog("修改区块名称",new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //获取Editext输入的内容
                        if(!TextUtils.isEmpty(dialogEt.getText().toString())){
                            // Only the local label changes here; the new name goes out to others
                            // through the EventBus post below.
                            tvTeamName.setText(dialogEt.getText().toString());
                            // The second argument tags the kind of change so subscribers can tell
                            // a name event from the icon event.
                            EventBus.getDefault().post(new ChangeUserInfoEventBean(dialogEt.getText().toString(),"区块昵称"));
                        }else {
                            ShowToast("请输入内容");
                        }
                    }

                });
            }
        });

        //修改头像
        rlTeamIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Android M, permissions are granted at install time, so the picker opens
                // directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestRuntimePermission(new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            new PermissionListener() {
                                @Override
                                public void onGranted() {
                                    showSelector();
                                }

                                @Override
                                public void onDenied(List<String> deniedPermission) {
                                    Toast.makeText(CompileTeamInfoActivity.this, "请开启权限", Toast.LENGTH_SHORT).show();
                                }

                            });
                }else {
                    showSelector();
                }
            }
        });
    }

    @Override
    public void onLoadSuccess(Response response) {

    }

    @Override
    public void onLoadFail(String error) {

    }

    /**
     *
     * 申请运行时权限
     */
    public void requestRuntimePermission(String[] permissions,PermissionListener listener){
        // Keeps only the permissions not yet granted: if the camera is already allowed, only the
        // two storage permissions are requested.
        List<String> permissionList = new ArrayList<>();
        for(String permission: permissions){
            if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED){
                permissionList.add(permission);
            }
        }
        // With nothing left to ask, onGranted runs at once without a system dialog.
        if (!permissionList.isEmpty()){
            mPermissionListener = listener;
            // Request code 1 is the value onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this,permissionList.toArray(new String[permissionList.size()]),1);
        }else if (listener != null){
            listener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && mPermissionListener != null) {
            // The listener is cleared before it is called, so a later result cannot fire it a
            // second time.
            PermissionListener listener = mPermissionListener;
            mPermissionListener = null;
            List<String> deniedList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[i]);
                }
            }
            // An empty grantResults array, as when the request is interrupted, counts as denied
            // and passes an empty list to onDenied.
            if (grantResults.length > 0 && deniedList.isEmpty()) {
                listener.onGranted();
            } else {
                listener.onDenied(deniedList);
            }
        }
    }

    private void showSelector() {
        // Opens the picker for a single image, with camera capture saved through the named file
        // provider, a portrait-only grid, and GIFs passed through GifSizeFilter.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.quanonor.bsuw.fileprovider"))//保存地址
                .maxSelectable(1) // 最大选择数量为1
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())    // for glide-V4
                .originalEnable(true)
                .maxOriginalSize(10)
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns here and leaves everything unchanged.
        if (resultCode != RESULT_OK){
            return;
        }
        if (requestCode == REQUEST_CODE_CHOOSE){
            List<String> path = Matisse.obtainPathResult(data);
            // maxSelectable(1) allows at most one path; each path gets its own progress dialog and
            // upload.
            for (String imagePath : path) {
                showProgreesDialog("上传中...");
                updateTeamIcon(imagePath);
            }
        }
    }
    private void updateTeamIcon(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        uploadFuture = NIMClient.getService(NosService.class).upload(file, "image/*");
        uploadFuture.setCallback(new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String url, Throwable exception) {

                // Two steps: the upload yields a remote url, and that url is then written into the
                // team's ICON field.
                if (code == ResponseCode.RES_SUCCESS && !TextUtils.isEmpty(url)) {
                    NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.ICON, url).setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            hideProgreesDialog();
                            // Shows the local file rather than the uploaded url, so the new icon
                            // appears without a download.
                            ImageUtils.LoadImage(civIcon,path);
                            EventBus.getDefault().post(new ChangeUserInfoEventBean("","区块头像"));
                            Toast.makeText(CompileTeamInfoActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
                            uploadFuture = null;
                        }

                        @Override
                        public void onFailed(int code) {
                            hideProgreesDialog();
                            // update_failed is a format string that gets the failure code filled
                            // in.
                            Toast.makeText(CompileTeamInfoActivity.this, String.format(getString(R.string.update_failed), code), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onException(Throwable exception) {
                            hideProgreesDialog();

                        }
                    });
                } else {
                    hideProgreesDialog();
                    Toast.makeText(CompileTeamInfoActivity.this, R.string.team_update_failed, Toast.LENGTH_SHORT).show();
                    uploadFuture = null;
                }
            }
        });
    }

    View AlderView=null;
    public void showAlterDialog(String title,View.OnClickListener sureListener) {
        // Only one edit dialog at a time; a tap while one is showing is ignored.
        if (mAlterDialog != null && mAlterDialog.isShowing())
            return;
        mAlterDialog = new Dialog(this, R.style.dialog);
        AlderView = View.inflate(this, R.layout.amend_dialog_layout, null);
        TextView titleTv=(TextView)AlderView.findViewById(R.id.title);
        titleTv.setText(title);
        dialogEt=(EditText)AlderView.findViewById(R.id.et_amend);
        // Pre-filled with the name from the intent, not the label's current text, so a second edit
        // starts from the original name.
        dialogEt.setText(teamName);
        AlderView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing fires the dismiss listener, which clears mAlterDialog and AlderView,
                // but dialogEt still points at the field, so sureListener can read the typed text.
                mAlterDialog.dismiss();
                if (sureListener != null) {
                    sureListener.onClick(v);
                }
            }
        });

        mAlterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing these lets the next showAlterDialog build a fresh dialog instead of
                // returning early.
                mAlterDialog = null;
                AlderView = null;
            }
        });
        mAlterDialog.addContentView(AlderView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAlterDialog.setCanceledOnTouchOutside(true);
        // Showing a dialog on a finishing activity is skipped, since its window is being torn
        // down.
        if (!isFinishing()) {
            mAlterDialog.show();
        }
    }
}
