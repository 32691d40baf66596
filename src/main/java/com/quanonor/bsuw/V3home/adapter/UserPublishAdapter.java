/*
 * Shows a user's own posts in three row layouts chosen by class_id: general posts, moment or diary
 * entries, and business moments. Every row shows its time, and rows of type 0 and 2 also show
 * stats. A shared delete flag, toggled through alterDelete, shows or hides the delete control on
 * every row at once.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.PostListBean;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.V3util.NumberUtils;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class UserPublishAdapter extends BaseQuickAdapter<PostListBean.DataBeanXX, BaseViewHolder> {
    /**
     * When true, every row shows its fl_delete view.
     */
    private boolean isDelete;

    public UserPublishAdapter(@Nullable List<PostListBean.DataBeanXX> data) {
        super(data);

        // The delegate maps each item to a view type, and registerItemType below maps that type to
        // a layout.
        setMultiTypeDelegate(new MultiTypeDelegate<PostListBean.DataBeanXX>() {
            @Override
            protected int getItemType(PostListBean.DataBeanXX entity) {
                String class_id = entity.getClass_id();
                // Any unknown class_id falls through to type 0, the same as the order kinds. A
                // null class_id throws NullPointerException from the String switch.
                switch (class_id) {
                    case "moment_share":
                    case "diary":
                        return 1;
                    case "moment_bisynes":
                        return 2;
                    case "order":
                    case "order_admin":
                    case "order_money":
                    case "order_ads":
                    case "order_diary":
                        return 0;
                    default:
                        return 0;
                }
            }
        });
        // The ids must match the values returned by getItemType, for example moment_bisynes gives
        // 2, which gives user_publish_busin_item.
        getMultiTypeDelegate().registerItemType(0, R.layout.user_publish_item)
                .registerItemType(1, R.layout.user_publish_dynamic_item)
                .registerItemType(2, R.layout.user_publish_busin_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostListBean.DataBeanXX item) {
        // Both delete ids are registered on every layout, so each layout needs views with these
        // ids.
        helper.setText(R.id.tv_time, item.getCreated_at())
                .addOnClickListener(R.id.fl_delete)
                .addOnClickListener(R.id.ll_delete);
        switch (helper.getItemViewType()) {
            case 0:
                // Only the first image is shown. The element is cast to ImageBean, so imgs must
                // hold ImageBean objects.
                if (item.getImgs() != null && item.getImgs().size() > 0) {
                    ImageUtils.LoadImage((ImageView) helper.getView(R.id.riv_icon), ((ImageBean) item.getImgs().get(0)).getPath());
                }
                // The browse count is formatted by NumberUtils, while likes and comments are shown
                // as raw numbers. getAttached() and getData() must be non-null here.
                helper.setText(R.id.tv_content, item.getTitle())
                        .setText(R.id.tv_browse, NumberUtils.switchNumber(item.getAttached().getData().getPv()))
                        .setText(R.id.tv_zan, item.getAttached().getData().getLike() + "")
                        .setText(R.id.tv_comment, item.getAttached().getData().getComment() + "");
                break;
            case 1:
                if (item.getImgs() != null && item.getImgs().size() > 0) {
                    // The visibility is reset explicitly in both branches because recycled rows
                    // may keep GONE or VISIBLE from an earlier item.
                    helper.getView(R.id.riv_icon).setVisibility(View.VISIBLE);
                    ImageUtils.LoadImage((ImageView) helper.getView(R.id.riv_icon), ((ImageBean) item.getImgs().get(0)).getPath());
                } else {
                    helper.getView(R.id.riv_icon).setVisibility(View.GONE);
                }
                // Dynamic rows show the description instead of the title.
                helper.setText(R.id.tv_content, item.getDescription());
                break;
            case 2:
                helper.setText(R.id.tv_content, item.getTitle())
                        .setText(R.id.tv_browse, NumberUtils.switchNumber(item.getAttached().getData().getPv()))
                        .setText(R.id.tv_zan, item.getAttached().getData().getLike() + "")
                        .setText(R.id.tv_comment, item.getAttached().getData().getComment() + "");
                break;
        }
        // This runs for every view type, so all three layouts must contain fl_delete.
        if (isDelete) {
            helper.getView(R.id.fl_delete).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.fl_delete).setVisibility(View.GONE);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row so the new flag applies to the visible ones.
     */
    public void alterDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }
}
