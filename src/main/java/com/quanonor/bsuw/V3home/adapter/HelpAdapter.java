/*
 * Builds an expandable help list. Level 0 rows are headers backed by
 * HelpAndFeedbackActivity.Level0, level 1 rows are their nested entries backed by Level1, and each
 * level has its own layout. Tapping a header expands or collapses its children in place through
 * the base adapter.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3home.mineActivity.HelpAndFeedbackActivity;

import java.util.List;

public class HelpAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    //<editor-fold desc="type">
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    //</editor-fold>

    public HelpAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_LEVEL_0, R.layout.help_list_item);
        addItemType(TYPE_LEVEL_1, R.layout.help_list_item_sub);//添加布局类型
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                // The cast relies on every type 0 item being a Level0, just as every type 1 item
                // below must be a Level1.
                final HelpAndFeedbackActivity.Level0 lv0 = (HelpAndFeedbackActivity.Level0) item;
                helper.setText(R.id.tv_content, lv0.getKey());
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not at bind time, because expanding
                        // or collapsing earlier headers shifts the rows below them.
                        int pos = helper.getAdapterPosition();
                        if (lv0.isExpanded()) {

                            collapse(pos);
                        } else {

                            expand(pos);
                        }
                    }
                });
                break;
            case TYPE_LEVEL_1:
                HelpAndFeedbackActivity.Level1 lv1 = (HelpAndFeedbackActivity.Level1) item;
                helper.setText(R.id.tv_sub, lv1.getKey());
                break;
        }
    }

}
