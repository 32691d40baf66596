/*
 * Binds feed posts into a list that picks one of several row layouts per post: article posts are
 * sorted by how many images they have, and all other posts use a share layout. The constructor
 * installs the type rule and registers a layout for each type. convert then fills the common
 * header and tag labels, and after that the counters and images for that view type. Articles with
 * three or more images get a grid with its own adapter, and tapping any image in it opens the
 * article details screen for that post.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.activity.ArticleDetailsActivity;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3util.NumberUtils;
import com.quanonor.bsuw.V3util.ScreenSizeUtils;
import com.quanonor.bsuw.V3util.view.MyGridView;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class MyWorldAdapter extends BaseQuickAdapter<PostListBean.DataBeanXX, BaseViewHolder> {
    /**
     * Used for the screen width when sizing the image grid, and for starting the details screen
     * when a grid image is tapped.
     */
    private Context context;

    public MyWorldAdapter(@Nullable List<PostListBean.DataBeanXX> data, final Context context) {
        super(data);
        this.context = context;
        // The delegate picks each row's view type from its bean, and the layout registered below
        // for that number is the one that gets inflated.
        setMultiTypeDelegate(new MultiTypeDelegate<PostListBean.DataBeanXX>() {
            @Override
            protected int getItemType(final PostListBean.DataBeanXX s) {
                // Worked cases: an article with 0, 1 or 2 images gets type 1, and one with 3 or
                // more gets type 3 (5 images gives 3). Any type string other than "article" gives
                // 4.
                if (s.getType().equals("article")) {
                    if (s.getImgs().size() == 1) {
                        return 1;
                    } else if (s.getImgs().size() == 1) {
                        return 1;
                    } else if (s.getImgs().size() >= 3) {
                        return 3;
                    } else {
                        return 1;
                    }
                } else {
                    return 4;
                }
            }
        });
        // These numbers must match what getItemType returns, because convert switches on the same
        // numbers.
        getMultiTypeDelegate()
                .registerItemType(1, R.layout.my_world_one_big_img_item)
                .registerItemType(2, R.layout.my_world_one_small_img_item)
                .registerItemType(3, R.layout.my_world_imgs_item)
                .registerItemType(4, R.layout.my_world_share_item);
    }

    /**
     * Rows are recycled, so each tag view is either shown or hidden here. Only showing them would
     * let a reused row keep a label from an earlier post.
     */
    @Override
    protected void convert(BaseViewHolder helper, PostListBean.DataBeanXX item) {
        //头像 用户名 token 评论 等级可用title 标签 首页内容
        ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head), item.getUser_info().getData().getAvatar());
        // Every registered layout needs the header, name, token, content and tag views, because
        // these are set before the per-type switch.
        helper.setText(R.id.tv_world_name, item.getUser_info().getData().getUsername())
                .setText(R.id.tv_world_token, "Token:" + item.getUser_info().getData().getLevel())
                .setText(R.id.tv_world_content, item.getDescription());
        if (item.isHot()) {
            helper.getView(R.id.tv_tags4).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_tags4, "# 热帖");
        } else {
            helper.getView(R.id.tv_tags4).setVisibility(View.GONE);
        }
        if (item.getTags().getExt().isFocus()) {
            helper.getView(R.id.tv_tags1).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_tags1, "# 关注的人");
        } else {
            helper.getView(R.id.tv_tags1).setVisibility(View.GONE);
        }
        if (item.getTags().getExt().isFavorite()) {
            helper.getView(R.id.tv_tags2).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_tags2, "# 收藏的文章");
        } else {
            helper.getView(R.id.tv_tags2).setVisibility(View.GONE);
        }
        // Turns the post's class id into its category label. "order" and "order_admin" share the
        // same label.
        switch (item.getClass_id()) {
            case "order":
                helper.setText(R.id.tv_tags3, "# 快讯");
                break;
            case "order_admin":
                helper.setText(R.id.tv_tags3, "# 快讯");
                break;
            case "moment_share":
                helper.setText(R.id.tv_tags3, "# 我的分享");
                break;
            case "moment_bisynes":
                helper.setText(R.id.tv_tags3, "# 我的商务");
                break;
            case "moment_diary":
                helper.setText(R.id.tv_tags3, "# 我的笔记");
                break;
            case "order_money":
                helper.setText(R.id.tv_tags3, "# 付费快讯");
                break;
        }
        // Reads the type the delegate assigned, so each case only touches views that its
        // registered layout contains.
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_browse_num, NumberUtils.switchNumber(item.getAttached().getData().getPv()))
                        .setText(R.id.tv_zan_num, item.getAttached().getData().getLike() + "")
                        .setText(R.id.tv_comment_num, item.getAttached().getData().getComment() + "");
                // Type 1 also covers articles with no images. The picture is cleared in that case
                // so a recycled row doesn't keep showing its old image.
                if (!item.getImgs().isEmpty()) {
                    ImageUtils.LoadImage((ImageView) helper.getView(R.id.riv_world), item.getImgs().get(0).getPath());
                } else {
                    ((ImageView) helper.getView(R.id.riv_world)).setImageDrawable(null);
                }
                break;
            case 2:
                helper.setText(R.id.tv_browse_num, NumberUtils.switchNumber(item.getAttached().getData().getPv()))
                        .setText(R.id.tv_zan_num, item.getAttached().getData().getLike() + "")
                        .setText(R.id.tv_comment_num, item.getAttached().getData().getComment() + "");
                ImageUtils.LoadImage((ImageView) helper.getView(R.id.riv_world), item.getImgs().get(0).getPath());
                break;
            case 3:
                helper.setText(R.id.tv_browse_num, NumberUtils.switchNumber(item.getAttached().getData().getPv()))
                        .setText(R.id.tv_zan_num, item.getAttached().getData().getLike() + "")
                        .setText(R.id.tv_comment_num, item.getAttached().getData().getComment() + "");
                // A new grid adapter is built on every bind and sized from the screen width, so a
                // recycled grid shows only this post's images.
                final MyGridView view = helper.getView(R.id.gv_imgs);
                NineImgsAdapter nineImgsAdapter = new NineImgsAdapter(item.getImgs(), ScreenSizeUtils.getInstance(context).getScreenWidth());
                nineImgsAdapter.setOnImageListener(new NineImgsAdapter.OnImageListener() {
                    @Override
                    public void viewImage(int position) {
                        // Whichever image was tapped, this opens details with the post id, the
                        // row's current adapter position and the "MyWorld" source tag.
                        ArticleDetailsActivity.actionStart(context, item.getId(), helper.getAdapterPosition(), "MyWorld");
                    }
                });
                view.setAdapter(nineImgsAdapter);
                break;
            case 4:
                // Share rows show only the first image, or no image when the list is empty.
                if (!item.getImgs().isEmpty()) {
                    ImageUtils.LoadImage((ImageView) helper.getView(R.id.iv_world), item.getImgs().get(0).getPath());
                } else {
                    ((ImageView) helper.getView(R.id.iv_world)).setImageDrawable(null);
                }
                break;
        }
    }
}
