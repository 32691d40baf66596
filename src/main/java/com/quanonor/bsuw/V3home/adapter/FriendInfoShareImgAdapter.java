/*
 * Shows a friend's shared posts as image tiles, loading only the first image of each post into the
 * tile's icon view.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class FriendInfoShareImgAdapter extends BaseQuickAdapter<PostListBean.DataBeanXX, BaseViewHolder> {

    public FriendInfoShareImgAdapter(int layoutResId, @Nullable List<PostListBean.DataBeanXX> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostListBean.DataBeanXX item) {
        // The null check and the size check both guard get(0). A post with no images binds nothing
        // at all.
        if (item.getImgs() != null) {
            if (item.getImgs().size() > 0) {
                ImageView iv = helper.getView(R.id.iv_icon);
                ImageUtils.LoadImage(iv, ((ImageBean) item.getImgs().get(0)).getPath());
            }
        }
    }
}
