/*
 * Feeds a waterfall list of advisory posts, where each item's type picks a layout: types 1 and 2
 * share the post layout and type 3 uses the share layout. For types 1 and 2, convert fills the
 * title, counters, description, author, relative time and like state. It also registers the like
 * icon as a child click, so the host's item-child listener handles taps. Only type 1 also sizes
 * and loads a cover image. Type 3 shows the author, time, title as content and a sized cover
 * image.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.AdvisoryV4Bean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.util.TimeSwichUtils;
import com.quanonor.bsuw.util.im.ScreenUtil;

import java.util.List;

public class AdvisoryFallsBaseListAdapter extends BaseMultiItemQuickAdapter<AdvisoryV4Bean.Data, BaseViewHolder> {

    /**
     * Each addItemType maps a value of getItemType to a layout. Any other type reaches the empty
     * default branch of convert and gets nothing bound.
     */
    public AdvisoryFallsBaseListAdapter(List<AdvisoryV4Bean.Data> data) {
        super(data);
        addItemType(1, R.layout.fragment_advisory_falls_list_item);
        addItemType(2, R.layout.fragment_advisory_falls_list_item);
        addItemType(3, R.layout.fragment_advisory_share_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AdvisoryV4Bean.Data item) {
        switch (item.getItemType()) {
            case 1:
                // The like count gets an empty string appended, so it is shown as text rather than
                // read as a string resource id. user_info is read directly and must be non-null.
                helper.setText(R.id.advisory_title_tv, item.getTitle())
                        .setText(R.id.advisory_pv_tv, item.getView_count())
                        .setText(R.id.advisory_comment_tv, item.getComment_count())
                        .setText(R.id.advisory_content_tv, item.getDescription())
                        .setText(R.id.advisory_like_tv, item.getGood_count() + "")
                        .setText(R.id.advisory_nickname_tv, item.getUser_info().getUsername())
                        .setText(R.id.advisory_time_tv, TimeSwichUtils.getTimeRange(item.getCreated_at()))
                        .addOnClickListener(R.id.advisory_like_iv);

                ImageUtils.LoadImageHead(helper.getView(R.id.advisory_head_iv), item.getUser_info().getAvatar());
                // Both branches set the like background because RecyclerView reuses holders, and a
                // reused holder would otherwise keep another item's icon.
                if (item.isIs_vote()) {
                    helper.setBackgroundRes(R.id.advisory_like_iv, R.mipmap.likenew);
                } else {
                    helper.setBackgroundRes(R.id.advisory_like_iv, R.mipmap.unlike);
                }
                ViewGroup.LayoutParams layoutParams1 = helper.getView(R.id.advisory_image_iv).getLayoutParams();
                //写死宽高
                layoutParams1.width = ScreenUtil.screenWidth / 2;
                // The size is fixed whatever the picture's proportions: half the screen wide (540
                // on a 1080 screen) and 500 pixels high.
                layoutParams1.height = 500;
                helper.getView(R.id.advisory_image_iv).setLayoutParams(layoutParams1);
                ImageUtils.LoadImage((ImageView) helper.getView(R.id.advisory_image_iv), item.getImg());
                break;
            case 2:
                helper.setText(R.id.advisory_title_tv, item.getTitle())
                        .setText(R.id.advisory_pv_tv, item.getView_count())
                        .setText(R.id.advisory_comment_tv, item.getComment_count())
                        .setText(R.id.advisory_content_tv, item.getDescription())
                        .setText(R.id.advisory_like_tv, item.getGood_count() + "")
                        .setText(R.id.advisory_nickname_tv, item.getUser_info().getUsername())
                        .setText(R.id.advisory_time_tv, TimeSwichUtils.getTimeRange(item.getCreated_at()))
                        .addOnClickListener(R.id.advisory_like_iv);

                ImageUtils.LoadImageHead(helper.getView(R.id.advisory_head_iv), item.getUser_info().getAvatar());
                if (item.isIs_vote()) {
                    helper.setBackgroundRes(R.id.advisory_like_iv, R.mipmap.likenew);
                } else {
                    helper.setBackgroundRes(R.id.advisory_like_iv, R.mipmap.unlike);
                }
                // Type 2 binds the same fields as type 1 but neither sizes nor loads
                // advisory_image_iv.
                break;
            case 3:
                helper.setText(R.id.tv_name, item.getUser_info().getUsername())
                        .setText(R.id.tv_time, TimeSwichUtils.getTimeRange(item.getCreated_at()))
                        .setText(R.id.tv_advisory_content, item.getTitle());
                ImageUtils.LoadImageHead(helper.getView(R.id.iv_head), item.getUser_info().getAvatar());

                // Share covers get the same fixed size as type 1 covers: half the screen width by
                // 500 pixels.
                ViewGroup.LayoutParams layoutParams2 = helper.getView(R.id.iv_advisory_image).getLayoutParams();
                //写死宽高
                layoutParams2.width = ScreenUtil.screenWidth / 2;
                layoutParams2.height = 500;
                helper.getView(R.id.iv_advisory_image).setLayoutParams(layoutParams2);
                ImageUtils.LoadImage((ImageView) helper.getView(R.id.iv_advisory_image), item.getImg());
                break;
            default:
                break;

        }
    }
}
