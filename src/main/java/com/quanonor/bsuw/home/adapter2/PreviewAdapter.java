/*
 * Previews a list of edited content blocks. Blocks typed text, img or img_text use
 * preview_list_item, and every other type uses preview_list_item_line. Content rows show the
 * block's text and, when both width and height are set, an image scaled to the screen width minus
 * 48 pixels with its aspect ratio kept.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.RedactBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.ScreenUtil;

import java.util.List;

public class PreviewAdapter extends BaseQuickAdapter<RedactBean, BaseViewHolder> {
    public PreviewAdapter(List<RedactBean> data) {
        super(data);
        setMultiTypeDelegate(new MultiTypeDelegate<RedactBean>() {
            @Override
            protected int getItemType(RedactBean entity) {
                // getType is compared with equals, so a block whose type is null throws here.
                if(entity.getType().equals("text")||entity.getType().equals("img")||entity.getType().equals("img_text")){
                    return  1;
                }
                return   2;
            }
        });
        getMultiTypeDelegate().registerItemType(1, R.layout.preview_list_item).registerItemType(2,R.layout.preview_list_item_line);

    }

    @Override
    protected void convert(BaseViewHolder helper, RedactBean item) {
        // Rows of type 2 receive no binding at all.
        if(helper.getItemViewType()==1){
            helper.setText(R.id.preview_list_content,item.getText());
            if(item.getHeight()!=null&&item.getWidth()!=null){
                View view=helper.getView(R.id.preview_list_img);
                view.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width= ScreenUtil.screenWidth-48;
                // Height keeps the source aspect ratio: on a 1080 px screen the width is 1032, so
                // an 800 by 600 image gets 1032 / 800.0 * 600 = 774. Parsing the width as a double
                // avoids integer division.
                lp.height= (int) (lp.width/Double.parseDouble(""+item.getWidth())*item.getHeight());
                view.setLayoutParams(lp);
                ImageUtils.LoadImageNone(helper.getView(R.id.preview_list_img),item.getUrl());

            }else{
                // Hidden explicitly because a recycled holder may still show an image from an
                // earlier block.
                helper.getView(R.id.preview_list_img).setVisibility(View.GONE);
            }

        }


    }
}
