package com.quanonor.bsuw.V3util.fragmentDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.AbsDialogFragment;
import com.quanonor.bsuw.home.model.ShareDataBean;
import com.quanonor.bsuw.home.view.ShareActivity;
import com.quanonor.bsuw.home.view.ShareChoiceFriendActivity;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

/**
 * 分享：参数 type（article 文章 / user 名片）、img、content（标题）、url、outContent（摘要）、token（名片的 Token 值）；
 * 分享到微信好友、朋友圈，发给好友，文章还可以分享到动态或快讯
 */
public class ShareDialog extends AbsDialogFragment implements View.OnClickListener, PlatformActionListener {
    private String type, img, content, url, outContent;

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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        type = args.getString("type", "article");
        img = args.getString("img");
        content = args.getString("content", "");
        url = args.getString("url");
        outContent = args.getString("outContent");
        ((TextView) mRootView.findViewById(R.id.tv_share_title)).setText(content);
        ImageUtils.LoadImage((ImageView) mRootView.findViewById(R.id.iv_share_img), img);
        TextView tvToken = mRootView.findViewById(R.id.tv_share_token);
        if ("user".equals(type) && args.getString("token") != null) {
            tvToken.setText("Token值 " + args.getString("token"));
        } else {
            tvToken.setVisibility(View.GONE);
        }
        if (!"article".equals(type)) {
            mRootView.findViewById(R.id.ll_share_dynamic).setVisibility(View.GONE);
            mRootView.findViewById(R.id.ll_share_kuaixun).setVisibility(View.GONE);
        }
        for (int id : new int[]{R.id.ll_share_wechat, R.id.ll_share_moments, R.id.ll_share_friend,
                R.id.ll_share_dynamic, R.id.ll_share_kuaixun, R.id.tv_cancel}) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share_wechat:
                shareToWechat(Wechat.NAME);
                break;
            case R.id.ll_share_moments:
                shareToWechat(WechatMoments.NAME);
                break;
            case R.id.ll_share_friend:
                Intent friend = new Intent(mContext, ShareChoiceFriendActivity.class);
                friend.putExtra("shareData", new ShareDataBean(content, img, url));
                startActivity(friend);
                break;
            case R.id.ll_share_dynamic:
            case R.id.ll_share_kuaixun:
                Intent post = new Intent(mContext, ShareActivity.class);
                post.putExtra("type", v.getId() == R.id.ll_share_dynamic ? "bbs" : "order");
                post.putExtra("shareData", new ShareDataBean(content, img, url));
                startActivity(post);
                break;
            default:
                break;
        }
        dismiss();
    }

    private void shareToWechat(String platformName) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(content);
        String text = TextUtils.isEmpty(outContent) ? content : outContent;
        sp.setText(text.length() > 80 ? text.substring(0, 80) : text);
        sp.setUrl(url);
        sp.setImageUrl(img);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    private void toast(String msg) {
        Context app = mContext.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        toast("分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        toast(t instanceof WechatClientNotExistException ? "请安装微信" : "分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        toast("取消分享");
    }
}
