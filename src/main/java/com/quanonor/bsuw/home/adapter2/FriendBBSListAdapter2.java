/*
 * Shows a user's forum posts in two layouts. Posts of type "1" use the share layout with a title,
 * time and one image. All others use the default layout with time, title, like, view and comment
 * counts, plus an optional picture. The constructor registers the type delegate and both layouts,
 * and convert branches on the view type the delegate assigned.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.bean.FriendBBSBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class FriendBBSListAdapter2 extends BaseQuickAdapter<FriendBBSBean.Data,BaseViewHolder> {
    /**
     * View-type keys; each is paired with a layout in the constructor and matched again in
     * convert, so the three places must agree.
     */
    private final int SHARE_TYPE = 1;
    private final int DEFAULT_TYPE = 0;

    public FriendBBSListAdapter2(List<FriendBBSBean.Data> data) {
        super(data);

        setMultiTypeDelegate(new MultiTypeDelegate<FriendBBSBean.Data>() {
            @Override
            protected int getItemType(FriendBBSBean.Data userBbsList) {
                String type = userBbsList.getType();
                 // Only the exact string "1" selects the share layout.
                 if (type.equals("1")) {
                    return SHARE_TYPE;
                } else {
                    return DEFAULT_TYPE;
                }
            }
        });

        getMultiTypeDelegate().registerItemType(SHARE_TYPE,R.layout.fragment_friend_share_bbs_list)
                .registerItemType(DEFAULT_TYPE,R.layout.fragment_friend_bbs_list2);

    }

    @Override
    protected void convert(BaseViewHolder helper, FriendBBSBean.Data item) {
        switch (helper.getItemViewType()){
            case DEFAULT_TYPE:
                helper.setText(R.id.tv_fribbs_time, item.getCreated_at())
                        .setText(R.id.tv_fribbs_content, item.getTitle())
                        .setText(R.id.tv_fbbs_like, item.getGood_count())
                        .setText(R.id.tv_fbbs_see, item.getView_count())
                        .setText(R.id.tv_fbbs_comment, item.getComment_count());
                // A first image entry of "local" marks a post with no picture, so the image view
                // is hidden. Any other entry is shown, with "listOne" appended to its address.
                // Both branches set visibility because rows are recycled.
                if (item.getImg().get(0).equals("local")) {
                    //  没有图片
                    helper.getView(R.id.iv_fribbs_img).setVisibility(View.GONE);
                } else {
                    //    有图片
                    helper.getView(R.id.iv_fribbs_img).setVisibility(View.VISIBLE);
                    ImageUtils.LoadImageNone((ImageView) helper.getView(R.id.iv_fribbs_img), item.getImg().get(0)+"listOne");
                }
                break;
            case SHARE_TYPE:

                helper.setText(R.id.mtv_fbbs_url, item.getTitle())
                        .setText(R.id.tv_fribbs_time, item.getCreated_at());
                // Share rows load the first image as given, with no suffix.
                ImageUtils.LoadImage((ImageView) helper.getView(R.id.miv_fbbs_url), item.getImg().get(0));
                break;


        }
    }
}
