/*
 * Shows the user's collected articles, split into two view types by whether the article has
 * images. Both types use the same layout, but only type 1 shows and fills the image view. A map
 * from article id to collection time, given at construction, supplies the "collected at" line. A
 * delete-mode flag, switched by alterDelete, shows or hides each row's delete overlay. Taps on the
 * delete views are reported through the adapter's child-click listener.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.CollectArticleBean;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.TimeSwichUtils;

import java.util.List;
import java.util.Map;

public class CollectArticleAdapter extends BaseQuickAdapter<CollectArticleBean.DataBeanXX, BaseViewHolder> {

    /**
     * Delete mode; it is false until alterDelete is called and is read on every bind.
     */
    private boolean isDelete;

    /**
     * Keyed by article id; an id with no entry hides the time line for that row.
     */
    private Map<String, Integer> times;

    public CollectArticleAdapter(List<CollectArticleBean.DataBeanXX> data, Map<String, Integer> times) {
        super(data);

        this.times = times;

        //一下代码会将数据的type分成示例中的两类，并在getItemType()方法中使用返回的type进行加载不同的布局。
        setMultiTypeDelegate(new MultiTypeDelegate<CollectArticleBean.DataBeanXX>() {
            @Override
            protected int getItemType(CollectArticleBean.DataBeanXX entity) {
                //根据你的实体类来判断布局类型
                if (entity.getImgs().size() <= 0) {
                    return 0;
                }
                return 1;
            }
        });
        //一下代码会将示例中的两类布局id填充。
        getMultiTypeDelegate()
                .registerItemType(0, R.layout.collect_article_item)
                .registerItemType(1, R.layout.collect_article_item);

    }

    /**
     * 在布局中滹用type获取的type做判断加载不同布局
     */
    @Override
    protected void convert(BaseViewHolder holder, CollectArticleBean.DataBeanXX item) {
        holder.addOnClickListener(R.id.fl_delete)
                .addOnClickListener(R.id.ll_delete);
        //添加时间与内容
        if (times.get(item.getId()) != null) {
            // Visibility is set in both branches because rows are recycled between items that may
            // or may not have a time.
            holder.getView(R.id.tv_collect_time).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_collect_time, "收藏于: " + TimeSwichUtils.getTime(times.get(item.getId())));
        } else {
            holder.getView(R.id.tv_collect_time).setVisibility(View.GONE);
        }
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.tv_collect_name, item.getUser_info().getData().getUsername())
                        .setText(R.id.tv_content_title, item.getTitle());
                ImageUtils.LoadImageHead((ImageView) holder.getView(R.id.civ_collect_head), item.getUser_info().getData().getAvatar());
                break;
            case 1:
                holder.setText(R.id.tv_collect_name, item.getUser_info().getData().getUsername())
                        .setText(R.id.tv_content_title, item.getTitle());
                ImageUtils.LoadImageHead((ImageView) holder.getView(R.id.civ_collect_head), item.getUser_info().getData().getAvatar());
                // Holders are pooled per view type, so a type 0 holder never inherits this VISIBLE
                // from a type 1 item. Only the first image of the article is shown.
                holder.getView(R.id.iv_img).setVisibility(View.VISIBLE);
                ImageUtils.LoadImage((ImageView) holder.getView(R.id.iv_img), ((ImageBean) item.getImgs().get(0)).getPath());
                break;
        }

        if (!isDelete) {
            holder.getView(R.id.fl_delete).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.fl_delete).setVisibility(View.VISIBLE);
        }
    }

    public void alterDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }

}
