package com.quanonor.bsuw.V3util.fragmentDialog;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.AbsDialogFragment;

/**
 * 分享（骨架：只有打开它的入口所需的部分，参数 type、img、content、url、id、token、class_id、isMe、outContent；
 * 分享到微信和好友随 issue 9 写入）
 */
public class ShareDialog extends AbsDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.BottomDialog;
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    protected int getAnimStyle() {
        return 0;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((TextView) mRootView.findViewById(R.id.tv_share_title)).setText(getArguments() == null ? "" : getArguments().getString("content", ""));
        mRootView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }
}
