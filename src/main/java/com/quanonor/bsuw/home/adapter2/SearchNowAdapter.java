/*
 * Shows instant-messaging user search results with nickname, avatar and level, preferring a cached
 * friend alias over the user's name.
 */
package com.quanonor.bsuw.home.adapter2;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.FriendDataCache;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class SearchNowAdapter extends BaseQuickAdapter<NimUserInfo, BaseViewHolder> {

    public SearchNowAdapter(int layoutResId, @Nullable List<NimUserInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NimUserInfo item) {

        Friend friend= FriendDataCache.getInstance().getFriendByAccount(item.getAccount());

        // The alias is used only when a friend record exists and its alias is non-empty.
        if(friend !=null && !TextUtils.isEmpty(friend.getAlias())){
            helper.setText(R.id.tv_search_nickname,friend.getAlias());
        }else{
            helper.setText(R.id.tv_search_nickname, item.getName());
        }

        ImageUtils.LoadImageHead((ImageView)helper.getView(R.id.civ_search_hp), item.getAvatar());

        // The level comes from the user's extension map; a missing map or a missing "level" key
        // shows "0".
        if(item.getExtensionMap()!=null && item.getExtensionMap().get("level")!=null){
            helper.setText(R.id.tv_search_ai, item.getExtensionMap().get("level").toString());
        }else {
            helper.setText(R.id.tv_search_ai, "0");
        }
    }
}
