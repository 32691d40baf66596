/*
 * Shows a mixed feed of posts in five layouts, chosen per item by a MultiTypeDelegate. The
 * delegate maps each item's type, class_id and image count to a view type, and the view type picks
 * a registered layout. convert fills the shared author header first, then switches on the same
 * view type to fill the fields of that layout. The width given to the constructor is passed on to
 * the grid adapter built for view type 4.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.V3util.NumberUtils;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class MaleChainAdapter extends BaseQuickAdapter<PostListBean.DataBeanXX, BaseViewHolder> {

    /**
     * Passed unchanged to every NineImageBeanAdapter created for view type 4.
     */
    private int width;

    public MaleChainAdapter(List<PostListBean.DataBeanXX> data, int width) {
        super(data);
        this.width = width;
        setMultiTypeDelegate(new MultiTypeDelegate<PostListBean.DataBeanXX>() {
            @Override
            protected int getItemType(PostListBean.DataBeanXX dataBeanXX) {
                // Type is checked first, then class_id. An "article" with class_id "diary" gives 2
                // and one with "moment_share" gives 4. Any other article gives 0 with no images or
                // 1 with images, so an article of another class with two images maps to 1. Every
                // type other than "article" gives 3.
                if (dataBeanXX.getType().equals("article")) {
                    if (dataBeanXX.getClass_id().equals("diary")) {
                        return 2;
                    } else if (dataBeanXX.getClass_id().equals("moment_share")) {
                        //动态
                        return 4;
                    } else {
                        if (dataBeanXX.getImgs().size() == 0) {
                            //无图文章
                            return 0;
                        } else {
                            //有图文章
                            return 1;
                        }
                    }
                } else {//分享
                    return 3;
                }
            }
        });

        // These numbers must match those returned by getItemType, since the library inflates the
        // layout registered under the returned type.
        getMultiTypeDelegate()
                //无图文章
                .registerItemType(0, R.layout.malechain_no_img_item)
                //单张图片文章
                .registerItemType(1, R.layout.malechain_one_img_item)
                //日记
                .registerItemType(2, R.layout.malechain_share_note_item)
                //分享
                .registerItemType(3, R.layout.malechain_share_item)
                //动态
                .registerItemType(4, R.layout.malechain_dyanmic_item);

    }

    @Override
    protected void convert(BaseViewHolder helper, PostListBean.DataBeanXX item) {
        // The badge follows the level: up to 1000 uses the first icon, 1001 to 2000 the second,
        // and above 2000 the third. Level 1500 picks token_below_2000_small.
        if (item.getUser_info().getData().getLevel() <= 1000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_1000_small);
        } else if (item.getUser_info().getData().getLevel() <= 2000) {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_below_2000_small);
        } else {
            ((ImageView) helper.getView(R.id.iv_token)).setImageResource(R.mipmap.token_above_2000_small);
        }
        // This header runs for every view type, so all five layouts need iv_token, tv_name,
        // tv_token and civ_head.
        helper.setText(R.id.tv_name, item.getUser_info().getData().getUsername())
                .setText(R.id.tv_token, "Token:" + item.getUser_info().getData().getLevel());
        ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head)
                , item.getUser_info().getData().getAvatar());
        // The switch uses the view type from the delegate, so the branch always matches the
        // inflated layout.
        switch (helper.getItemViewType()) {
            case 0:
                // The browse count goes through NumberUtils.switchNumber, while like and comment
                // counts are shown as plain integers.
                helper
                        .setText(R.id.tv_content_title, item.getTitle())
                        .setText(R.id.tv_content, item.getDescription())
                        .setText(R.id.tv_browse_num, NumberUtils.switchNumber(item.getAttached().getData().getPv()))
                        .setText(R.id.tv_zan_num, item.getAttached().getData().getLike() + "")
                        .setText(R.id.tv_comment_num, item.getAttached().getData().getComment() + "");

                break;
            case 1:
                helper
                        .setText(R.id.tv_content_title, item.getTitle())
                        .setText(R.id.tv_content, item.getDescription())
                        .setText(R.id.tv_browse_num, NumberUtils.switchNumber(item.getAttached().getData().getPv()))
                        .setText(R.id.tv_zan_num, item.getAttached().getData().getLike() + "")
                        .setText(R.id.tv_comment_num, item.getAttached().getData().getComment() + "");

                // Only the first image is shown. Type 1 is only given when the image list is not
                // empty, so get(0) always has an element.
                ImageUtils.LoadImage(
                        (ImageView) helper.getView(R.id.riv_img),
                        item.getImgs().get(0).getPath()
                );
                break;
            case 2:
                // Diary rows show no browse count.
                helper
                        .setText(R.id.tv_content_title, item.getTitle())
                        .setText(R.id.tv_content, item.getDescription())
                        .setText(R.id.tv_zan_num, item.getAttached().getData().getLike() + "")
                        .setText(R.id.tv_comment_num, item.getAttached().getData().getComment() + "");

                break;
            case 3:
                // Shared rows put the description in the title view.
                helper
                        .setText(R.id.tv_content_title, item.getDescription());
                // Type 3 is chosen without checking for images, so the empty case is handled here.
                // It clears the image so a recycled row does not show an old picture.
                if (item.getImgs().size() > 0) {
                    ImageUtils.LoadImage(
                            (ImageView) helper.getView(R.id.riv_img),
                            item.getImgs().get(0).getPath());
                } else {
                    ((ImageView) helper.getView(R.id.riv_img)).setImageDrawable(null);
                }
                break;
            case 4:
                helper
                        .setText(R.id.tv_content, item.getDescription())
                        .setText(R.id.tv_zan_num, item.getAttached().getData().getLike() + "")
                        .setText(R.id.tv_comment_num, item.getAttached().getData().getComment() + "");
                // A new grid adapter is built on every bind, holding this item's image list and
                // the width field.
                NineImageBeanAdapter nineImageBeanAdapter1 = new NineImageBeanAdapter(item.getImgs(), width);
                ((MyGridView) helper.getView(R.id.mgv_imgs)).setAdapter(nineImageBeanAdapter1);
                break;
        }
    }
}
