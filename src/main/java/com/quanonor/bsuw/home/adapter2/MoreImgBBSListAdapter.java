/*
 * Lists forum posts in two layouts chosen by image count. Posts with exactly three images use type
 * 6, the three-image layout, and all others use type 5, the single-image layout. Every row shows
 * title and creation time, and images load with a size suffix appended to their addresses.
 */
package com.quanonor.bsuw.home.adapter2;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.BBS2Bean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class MoreImgBBSListAdapter extends BaseQuickAdapter<BBS2Bean.Data, BaseViewHolder> {

    public MoreImgBBSListAdapter(List<BBS2Bean.Data> data) {
        super(data);
        setMultiTypeDelegate(new MultiTypeDelegate<BBS2Bean.Data>() {
            @Override
            protected int getItemType(BBS2Bean.Data updateMessageBean2) {

                // Only exactly three images selects type 6; zero, two or four images all fall to
                // type 5.
                if (updateMessageBean2.getImg().size() == 3) {
                    return 6;
                } else {
                    return 5;
                }
            }

        });

        getMultiTypeDelegate().
                registerItemType(5, R.layout.moreimg_one_list_item).
                registerItemType(6, R.layout.moreimg_three_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, BBS2Bean.Data item) {

        switch (helper.getItemViewType()) {
            case 5:
                helper.setText(R.id.title, item.getTitle())
                        .setText(R.id.time, item.getCreated_at());

                // A row with no images skips loading. Otherwise only the first image is shown,
                // with "imgBig" appended, so a post with two images shows just one.
                if (item.getImg().size() != 0) {
                    ImageUtils.LoadImage((ImageView) helper.getView(R.id.icon), item.getImg().get(0)+"imgBig");
                }
                break;
            case 6:
                helper.setText(R.id.title, item.getTitle())
                        .setText(R.id.time, item.getCreated_at());
                // Confirms three images exist before reading indices 0 to 2, each with the
                // "imgMin" suffix.
                if (item.getImg().size()>=3){
                    ImageUtils.LoadImage((ImageView) helper.getView(R.id.icon_1), item.getImg().get(0)+"imgMin");
                    ImageUtils.LoadImage((ImageView) helper.getView(R.id.icon_2), item.getImg().get(1)+"imgMin");
                    ImageUtils.LoadImage((ImageView) helper.getView(R.id.icon_3), item.getImg().get(2)+"imgMin");
                }

                break;
        }
    }
}
