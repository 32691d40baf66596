/*
 * Backs the post editor. Each edit block becomes either a content row with text and an image, or a
 * divider row for types other than "text", "img" and "img_text". Content rows register taps on
 * add, text, delete and image. Divider rows register delete and add. All of these reach the
 * hosting screen through the adapter's child click listener.
 */
package com.quanonor.bsuw.home.adapter2;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.RedactBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class RedactAdapter extends BaseQuickAdapter<RedactBean, BaseViewHolder> {

    /**
     * Image addresses kept beside the blocks, read at the row's adapter position minus one.
     */
    private List<String>imgList;

    public RedactAdapter(List<RedactBean> list,List<String>imgList) {
        super(list);
        this.imgList=imgList;
        setMultiTypeDelegate(new MultiTypeDelegate<RedactBean>() {
            @Override
            protected int getItemType(RedactBean redactBean) {
                if (redactBean.getType().equals("text") ||
                        redactBean.getType().equals("img") ||
                        redactBean.getType().equals("img_text")) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });

        getMultiTypeDelegate().registerItemType(1, R.layout.redact_list_item)
                .registerItemType(2, R.layout.redact_list_item_line);
    }

    @Override
    protected void convert(BaseViewHolder helper, RedactBean item) {

        switch (helper.getItemViewType()) {
            case 1:
                helper
                        .setText(R.id.redact_item_tv, item.getText())
                        .addOnClickListener(R.id.redact_item_add)
                        .addOnClickListener(R.id.redact_item_tv)
                        .addOnClickListener(R.id.redact_item_del)
                        .addOnClickListener(R.id.redact_item_img);
                // Every content row loads an image from imgList, text-only blocks included, so the
                // list needs an entry for each position read here.
                ImageUtils.LoadImage((ImageView) helper.getView(R.id.redact_item_img),imgList.get(helper.getAdapterPosition()-1));
                break;
            // Divider rows expose only delete and add; they carry no text or image.
            case 2:
                helper.addOnClickListener(R.id.redact_item_del).addOnClickListener(R.id.redact_item_add);
                break;
        }
    }

}
