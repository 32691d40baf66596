package com.quanonor.bsuw.view.im;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.NimUserInfoCache;

/**
 * 聊天头像：按云信帐号取用户资料里的头像
 */
public class HeadImageView extends CircleImageView {

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 好友（或任一帐号）的头像 */
    public void loadBuddyAvatar(String account) {
        NimUserInfo user = account == null ? null : NimUserInfoCache.getInstance().getUserInfo(account);
        loadAvatar(user == null ? null : user.getAvatar());
    }

    /** 按头像地址加载，没有地址时显示默认头像 */
    public void loadAvatar(String url) {
        ImageUtils.LoadImageHead(this, url);
    }
}
