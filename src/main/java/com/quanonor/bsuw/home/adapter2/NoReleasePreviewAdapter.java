/*
 * Previews a post before it is published, built from edit blocks. Blocks of type "text", "img" or
 * "img_text" use the content layout, and any other type uses the divider layout. Content rows show
 * the block text. When the block has both width and height, they also show an image scaled to the
 * screen width. Image addresses come from a separate list supplied with the blocks.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.RedactBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.im.ScreenUtil;

import java.util.List;

public class NoReleasePreviewAdapter extends BaseQuickAdapter<RedactBean, BaseViewHolder> {

    /**
     * Image addresses kept beside the blocks, read at the row's adapter position minus one.
     */
    private List<String> imgList;

    public NoReleasePreviewAdapter(List<RedactBean> list, List<String> imgList) {
        super(list);
        this.imgList = imgList;
        setMultiTypeDelegate(new MultiTypeDelegate<RedactBean>() {
            @Override
            protected int getItemType(RedactBean redactBean) {
                if (redactBean.getType().equals("text") || redactBean.getType().equals("img") || redactBean.getType().equals("img_text")) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });

        getMultiTypeDelegate().registerItemType(1, R.layout.preview_list_item)
                .registerItemType(2, R.layout.preview_list_item_line);
    }

    @Override
    protected void convert(BaseViewHolder helper, RedactBean item) {

        // Only content rows are bound; divider rows need no data.
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.preview_list_content, item.getText());
                if (item.getHeight() != null && item.getWidth() != null) {
                    helper.getView(R.id.preview_list_img).setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = helper.getView(R.id.preview_list_img).getLayoutParams();
                    // Width is the screen width minus 48 pixels, and the height keeps the block's
                    // aspect ratio. On a 1080-pixel screen, an 800×600 block becomes 1032 wide and
                    // 1032 / 800 × 600 = 774 high.
                    layoutParams.width = ScreenUtil.screenWidth - 48;
                    layoutParams.height = (int) (layoutParams.width /
                            Double.parseDouble(item.getWidth() + "") * item.getHeight());
                    helper.getView(R.id.preview_list_img).setLayoutParams(layoutParams);
                    // The picture comes from imgList at this row's adapter position minus one, not
                    // from the block itself.
                    ImageUtils.LoadImageNone((ImageView) helper.getView(R.id.preview_list_img), imgList.get(helper.getAdapterPosition()-1));

                } else {
                    // A block lacking either dimension shows text only.
                    helper.getView(R.id.preview_list_img).setVisibility(View.GONE);
                }
        }
    }

}
