/*
 * Binds each picture in an image-list RecyclerView. Items with a real URL get an image view as
 * wide as the screen less 48 pixels and as tall as the picture's own aspect ratio gives, and the
 * picture is then loaded into it.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.RedactBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.ScreenUtil;

import java.util.List;

//图集列表展示
public class AdvisoryDetailImgListAdapter2 extends BaseQuickAdapter<RedactBean, BaseViewHolder> {

    public AdvisoryDetailImgListAdapter2(int layoutResId, @Nullable List<RedactBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RedactBean data) {
        //url为local时不加载,否则按屏幕宽度等比缩放后加载
        if (data.getUrl()!=null&&!data.getUrl().equals("local")){
            ImageView backIv = helper.getView(R.id.list_item_icon);
            ViewGroup.LayoutParams layoutParams = backIv.getLayoutParams();
            layoutParams.width = ScreenUtil.screenWidth - 48;
            // The width goes through a string into a double, so the ratio is floating point. For
            // example, a 1080 screen gives a width of 1032, and an 800×600 picture gives a ratio
            // of 1.29 and a height of 774.
            double proportion = layoutParams.width / Double.parseDouble(data.getWidth() + "");
            layoutParams.height = (int) (proportion * data.getHeight());
            backIv.setLayoutParams(layoutParams);
            ImageUtils.LoadImage(backIv, data.getUrl());
        }
    }
}
