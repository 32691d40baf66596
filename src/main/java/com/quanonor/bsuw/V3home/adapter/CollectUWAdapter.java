/*
 * Shows collected chat messages, each with the sender's avatar, the sender's name and the
 * collection time string. Entries whose data type is "text" become type 1 and render the body as
 * text with small emoji faces through MoonUtil. Every other entry, including one with no type,
 * becomes type 2 and renders an image taken from the body's "url" key. Both types share one
 * layout. alterDelete toggles a flag that shows or hides every row's delete overlay and then
 * rebinds the list.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.google.gson.internal.LinkedTreeMap;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.CollectUWBean;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;
import java.util.Set;

public class CollectUWAdapter extends BaseQuickAdapter<CollectUWBean.DataBeanX, BaseViewHolder> {

    private boolean isDelete;

    public CollectUWAdapter(@Nullable List<CollectUWBean.DataBeanX> data) {
        super(data);

        setMultiTypeDelegate(new MultiTypeDelegate<CollectUWBean.DataBeanX>() {
            @Override
            protected int getItemType(CollectUWBean.DataBeanX entity) {
                //根据你的实体类来判断布局类型
                if (entity.getData().getType() != null &&
                        entity.getData().getType().equals("text")) {
                    return 1;
                }
                return 2;
            }
        });
        //一下代码会将示例中的两类布局id填充。
        getMultiTypeDelegate()
                .registerItemType(1, R.layout.collect_uw_text_item)
                .registerItemType(2, R.layout.collect_uw_text_item);

    }

    @Override
    protected void convert(BaseViewHolder holder, CollectUWBean.DataBeanX item) {
        ImageUtils.LoadImageHead((ImageView) holder.getView(R.id.civ_collect_head), item.getUser_info().getData().getAvatar());
        holder.setText(R.id.tv_collect_time, "收藏于: " + item.getCreated_at_p())
                .setText(R.id.tv_collect_name, item.getUser_info().getData().getUsername())
                .addOnClickListener(R.id.fl_delete)
                .addOnClickListener(R.id.ll_delete);
        switch (holder.getItemViewType()) {
            case 1://文字
                // Each branch sets both views, so a recycled row shows only the view that belongs
                // to its type.
                holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_img).setVisibility(View.GONE);
                MoonUtil.identifySmallFaceExpression(holder.getView(R.id.tv_content).getContext(),
                        holder.getView(R.id.tv_content), (String) item.getData().getBody(), 0);
                break;
            case 2://图片
                holder.getView(R.id.iv_img).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_content).setVisibility(View.GONE);
                // Image bodies arrive as a Gson LinkedTreeMap, so the url is found by scanning the
                // map's keys. With no "url" key, url keeps its initial value.
                LinkedTreeMap linkedTreeMap = (LinkedTreeMap) item.getData().getBody();
                Set<String> keySet = linkedTreeMap.keySet();
                String url = "";
                for (String key : keySet) {
                    if (key.equals("url")) {
                        url = (String) linkedTreeMap.get(key);
                    }
                }
                ImageUtils.LoadImage((ImageView) holder.getView(R.id.iv_img), url);
                break;
        }

        if (isDelete) {
            holder.getView(R.id.fl_delete).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.fl_delete).setVisibility(View.GONE);
        }
    }

    public void alterDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }
}
