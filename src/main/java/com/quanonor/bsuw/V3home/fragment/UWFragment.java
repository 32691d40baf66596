package com.quanonor.bsuw.V3home.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.AddFriendActivity;
import com.quanonor.bsuw.V3home.activity.VerificationActivity;
import com.quanonor.bsuw.V3home.adapter.TabLayoutAdapter;
import com.quanonor.bsuw.V3util.PermissionUtils;
import com.quanonor.bsuw.V3util.PopupWindowUtil;
import com.quanonor.bsuw.V3util.fragmentDialog.ChoiceFriendDialog;
import com.quanonor.bsuw.base.BaseFragment;
import com.quanonor.bsuw.home.im.util.SystemMessageUnreadManager;
import com.quanonor.bsuw.home.view.ScanActivity;
import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.List;

public class UWFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager vpUW;
    private TextView tvChat;
    private ImageView ivChat;
    private TextView tvBlock;
    private ImageView ivBlock;

    private RelativeLayout rlChat;//聊天区
    private RelativeLayout rlBlock;//区块链
    private RelativeLayout rl_AI;

    private RelativeLayout rlInformation;
    private TextView tvInformUnread;
    private RelativeLayout rlMore;
    private PopupWindow morePop;
    private View popView;
    private static final int REQUEST_CODE_PERMISSIONS = 123;
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,

    };
    private AlertDialog alertDialog;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uw, container, false);
        initView(view);
        init();
        setListener();
        return view;
    }

    private void initView(View view) {
        vpUW = view.findViewById(R.id.vp_uw);


        tvChat = view.findViewById(R.id.tv_chat);
        ivChat = view.findViewById(R.id.iv_chat);

        tvBlock = view.findViewById(R.id.tv_block);
        ivBlock = view.findViewById(R.id.iv_block);

        rlChat = view.findViewById(R.id.rl_chat);
        rlChat.setOnClickListener(this);

        rlBlock = view.findViewById(R.id.rl_block);
        rlBlock.setOnClickListener(this);


        tvInformUnread = view.findViewById(R.id.tv_inform_unread);

        rlInformation = view.findViewById(R.id.rl_information);

        rlMore = view.findViewById(R.id.rl_more);

        //刷新未读
        if (SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount() == 0) {
            tvInformUnread.setVisibility(View.GONE);
        } else {
            if (SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount() <= 9) {
                tvInformUnread.setText(SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount() + "");
            } else {
                tvInformUnread.setText("···");
            }
            tvInformUnread.setVisibility(View.VISIBLE);
        }

        ivChat.setVisibility(View.VISIBLE);
        tvChat.setTypeface(Typeface.DEFAULT_BOLD);

        ivBlock.setVisibility(View.GONE);
        tvBlock.setTypeface(Typeface.DEFAULT);


    }

    private void init() {
        ChatFragment chatFragment = new ChatFragment();
        BlockFragment blockFragment = new BlockFragment();
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        fragmentList.add(chatFragment);
        fragmentList.add(blockFragment);
        titleList.add("聊天");
        titleList.add("区块");
        TabLayoutAdapter tabLayoutAdapter = new TabLayoutAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                fragmentList, titleList);
        vpUW.setAdapter(tabLayoutAdapter);

    }

    private void setListener() {
        //通知
        rlInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VerificationActivity.class);
                startActivity(intent);
            }
        });
        //更多
        rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPop();
            }
        });
    }

    //外界调用未读数更新
    public void setUnread() {
        if (tvInformUnread != null) {
            //刷新未读
            if (SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount() == 0) {
                tvInformUnread.setVisibility(View.GONE);
            } else {
                if (SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount() <= 9) {
                    tvInformUnread.setText(SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount() + "");
                } else {
                    tvInformUnread.setText("···");
                }
                tvInformUnread.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_chat:
                vpUW.setCurrentItem(0);
                ivChat.setVisibility(View.VISIBLE);
                tvChat.setTypeface(Typeface.DEFAULT_BOLD);

                ivBlock.setVisibility(View.GONE);
                tvBlock.setTypeface(Typeface.DEFAULT);
                break;


            case R.id.rl_block:
                vpUW.setCurrentItem(1);
                ivBlock.setVisibility(View.VISIBLE);
                tvBlock.setTypeface(Typeface.DEFAULT_BOLD);

                ivChat.setVisibility(View.GONE);
                tvChat.setTypeface(Typeface.DEFAULT);

        }
    }

    /**
     * 更多pop
     */
    private void initPop() {
        if (morePop == null) {
            popView = View.inflate(getActivity(), R.layout.friend_list_more_pop, null);
            View ll_create_block = popView.findViewById(R.id.ll_create_block);
            //添加好友
            View ll_add_friend = popView.findViewById(R.id.ll_add_friend);
            //二维码
            View ll_scan = popView.findViewById(R.id.ll_scan);
            morePop = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_create_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    ChoiceFriendDialog choiceFriendDialog = new ChoiceFriendDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    choiceFriendDialog.setArguments(bundle);
                    choiceFriendDialog.show(getFragmentManager(), "createBlock");
                }
            });
            ll_add_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                    startActivity(intent);
                }
            });
            ll_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePop.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.e("TAG", "onClick: hasRecordingPermission == " + hasRecordingPermission());
                        // 只有在需要请求权限且当前没有权限时才请求权限
                        if (!hasRecordingPermission()) {
                            showPermissionRequestDialog("相机信息授权提示\n", "为了实现设置头像、设置个人主页背景、发送带图或视频的音乐动态和私信功能，需要访问您的拍摄照片和录制权限，您如果拒绝开启，将无法使用上述功能。"
                                    , 0);
                        } else {
                            // 权限已经被授予，可以在这里执行相应的操作
                            performActionAfterPermissionGranted();
                        }
                    } else {
                        // 当前系统版本低于M，不需要请求权限，可以直接执行相应操作
                        performActionAfterPermissionGranted();
                    }

                }
            });

        }
        morePop.setFocusable(true);
        morePop.setOutsideTouchable(true);
        morePop.update();
        ColorDrawable dw = new ColorDrawable(00000000);
        morePop.setBackgroundDrawable(dw);

        morePop.setAnimationStyle(R.style.AnimationPreview);
        showPopupWindow(rlMore, popView);
    }

    private void showPopupWindow(View v, View ContentView) {
        if (!morePop.isShowing()) {
            //如果没显示~
            int[] a = PopupWindowUtil.calculatePopWindowPos(v, ContentView);
            a[0] = a[0] - 24;
            morePop.showAtLocation(v, Gravity.START | Gravity.TOP, a[0], a[1]);
        } else {
            //如果显示中
            morePop.dismiss();
        }
    }

    private void requestRecordingPermission(int type) {
        String[] permissions;
        if (type == 0) {
            permissions = new String[]{
                    Manifest.permission.CAMERA
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储、相册
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
        PermissionX.init(this)
                .permissions(
                        permissions
                ).onForwardToSettings((scope, deniedList) -> {
                    PermissionUtils.goToAppPermissionsSettings(getActivity());
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        if (type == 0) {
                            showPermissionRequestDialog("相机信息授权提示\n", "为了实现扫一扫、设置头像、设置个人主页背景、发送图片动态快讯和私信功能，需要访问您的拍摄照片和录制权限。另外发送图片动态快讯，需要访问您的相册权限，您如果拒绝开启，将无法使用上述功能"
                                    , 1);
                        } else {
                            performActionAfterPermissionGranted();
                        }
                    }
                });
    }

    private void showPermissionRequestDialog(String title, String message, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);

        // 添加肯定取消按钮
        builder.setPositiveButton("允许", (dialog, which) -> {
            // 权限被允许，执行相应操作
            // 弹出请求系统权限的提示框
            requestRecordingPermission(type);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });
        builder.setNegativeButton("拒绝", (dialog, which) -> {
            // 权限被拒绝，执行相应操作或关闭对话框
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    private boolean hasRecordingPermission() {
        int storagePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        return storagePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void performActionAfterPermissionGranted() {
        // 在这里执行权限被授予后的操作
        Log.e("TAG", "performActionAfterPermissionGranted:在这里执行权限被授予后的操作 ");
        startActivity(new Intent(getContext(), ScanActivity.class));
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("权限被拒绝");
        builder.setMessage("为了使用相机和存储功能，需要您的授权,请在设置中开启相关权限。");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.goToAppPermissionsSettings(getActivity());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }


}
