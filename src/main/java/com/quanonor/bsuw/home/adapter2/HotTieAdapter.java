/*
 * Renders a list of posts in which each entry's item type picks one of four registered row
 * layouts. On every bind, convert reloads the cached login user, splits the post's created_at
 * string into date and time parts, and sets the like icon and registers it as a click target. It
 * then fills the chosen layout: a tinted background for type 1 posts, the title, the view, comment
 * and like counts, the image, and the author's name unless the post belongs to the logged-in user.
 * Layouts 1 and 4 also show a month and day label, while 2 and 3 show only the hour.
 */
package com.quanonor.bsuw.home.adapter2;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.HotTieBean;
import com.quanonor.bsuw.login.model.LoginBean;
import com.quanonor.bsuw.util.CacheUtils;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class HotTieAdapter extends BaseMultiItemQuickAdapter<HotTieBean.Data, BaseViewHolder> {
    /**
     * Reassigned on every convert call; its user id is compared with each post's author id.
     */
    private LoginBean loginBean;

    public HotTieAdapter(List<HotTieBean.Data> data) {
        super(data);
        // These type numbers are what each entry's getItemType must return, and the switch in
        // convert uses the same numbers.
        addItemType(1, R.layout.fragment_bbs_list_item_first);
        addItemType(2,R.layout.fragment_bbs_list_item_end);
        addItemType(3,R.layout.fragment_bbs_list_item_centre);
        addItemType(4,R.layout.fragment_bbs_list_item_only);
    }

    @Override
    protected void convert(BaseViewHolder helper, HotTieBean.Data item) {
        // If nothing is cached under "user", loginBean becomes null and the id comparison further
        // down throws.
        loginBean= (LoginBean) CacheUtils.getInstance().loadCache("user");
        // created_at must have the form YYYY-MM-DD hh:mm:ss. Splitting on the space gives the date
        // and time halves, the time split gives hh, mm, ss, and the date split gives YYYY, MM, DD.
        // A value with no space or colon makes the indexing throw.
        String[] split = item.getCreated_at().split(" ");
        String[] split2 = split[1].split(":");
        String[] split1 = split[0].split("-");

        // Taps on the like icon reach the adapter's child-click listener, and the icon image
        // toggles between liked and unliked from is_vote.
        helper.addOnClickListener(R.id.iv_bbs_like);
        if (item.isIs_vote())
            helper.setBackgroundRes(R.id.iv_bbs_like, R.mipmap.likenew);
        else
            helper.setBackgroundRes(R.id.iv_bbs_like, R.mipmap.unlike);


        // Each case touches only view ids from its own layout. An item type outside 1 to 4 matches
        // no case and leaves the row's text and image unbound.
        switch (item.getItemType())
        {
            case 1:
                // The background is set in both branches because holders are recycled and could
                // otherwise keep the colour of an earlier post.
                if(item.getType()==1)
                    helper.getView(R.id.rl_bbs_first_bg).setBackgroundResource(R.color.share_background);
                else
                    helper.getView(R.id.rl_bbs_first_bg).setBackgroundResource(R.color.white);

                // The date label is split1[1] + 月 + split1[2] + 日, so the month and day keep any
                // leading zeros; the hour label keeps hours and minutes and drops the seconds.
                helper.setText(R.id.tv_bbs_first_time,split1[1]+"月"+split1[2]+"日")
                        .setText(R.id.tv_bbs_first_hour,split2[0]+":"+split2[1])
                        .setText(R.id.tv_bbs_first_content,item.getTitle())
                        .setText(R.id.tv_bbs_first_pv,""+item.getView_count())
                        .setText(R.id.tv_bbs_first_comment,""+item.getComment_count())
                      .setText(R.id.tv_bbs_first_like,""+item.getGood_count());
                // equals is called on the post's user id, so that id must be non-null. The name's
                // visibility is set in both branches so a recycled view never keeps a stale state.
                if (item.getUser_id().equals(loginBean.getUser().getId())){
                    helper.getView(R.id.tv_bbs_first_name).setVisibility(View.GONE);
                }else {
                    helper.getView(R.id.tv_bbs_first_name).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_bbs_first_name,item.getUser_info().getUsername());
                }

                ImageUtils.LoadImageNone(helper.getView(R.id.iv_bbs_first),item.getImg());
                break;
            // The end layout binds the same fields as the first layout except the date label.
            case 2:
                if(item.getType()==1)
                    helper.getView(R.id.rl_bbs_end_bg).setBackgroundResource(R.color.share_background);
                else
                    helper.getView(R.id.rl_bbs_end_bg).setBackgroundResource(R.color.white);
                        helper.setText(R.id.tv_bbs_end_hour,split2[0]+":"+split2[1])
                        .setText(R.id.tv_bbs_end_content,item.getTitle())
                        .setText(R.id.tv_bbs_end_pv,""+item.getView_count())
                        .setText(R.id.tv_bbs_end_comment,""+item.getComment_count())

                        .setText(R.id.tv_bbs_end_like,""+item.getGood_count());
                if (item.getUser_id().equals(loginBean.getUser().getId())){
                    helper.getView(R.id.tv_bbs_end_name).setVisibility(View.GONE);
                }else {
                    helper.getView(R.id.tv_bbs_end_name).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_bbs_end_name,item.getUser_info().getUsername());
                }
                ImageUtils.LoadImageNone(helper.getView(R.id.iv_bbs_end),item.getImg());
                break;
            // The centre layout binds the same fields as the end layout, under its own view ids.
            case 3:
                if(item.getType()==1)
                    helper.getView(R.id.rl_bbs_centre_bg).setBackgroundResource(R.color.share_background);
                else
                    helper.getView(R.id.rl_bbs_centre_bg).setBackgroundResource(R.color.white);
                helper.setText(R.id.tv_bbs_centre_hour,split2[0]+":"+split2[1])
                        .setText(R.id.tv_bbs_centre_content,item.getTitle())
                        .setText(R.id.tv_bbs_centre_pv,""+item.getView_count())
                        .setText(R.id.tv_bbs_centre_comment,""+item.getComment_count())
                        .setText(R.id.tv_bbs_centre_like,""+item.getGood_count());
                if (item.getUser_id().equals(loginBean.getUser().getId())){
                    helper.getView(R.id.tv_bbs_centre_name).setVisibility(View.GONE);
                }else {
                    helper.getView(R.id.tv_bbs_centre_name).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_bbs_centre_name,item.getUser_info().getUsername());
                }


                ImageUtils.LoadImageNone(helper.getView(R.id.iv_bbs_centre),item.getImg());
                break;
            // The only layout shows both date and hour like the first layout; because of the
            // string concatenation, a null title is shown as the text null.
            case 4:
                if(item.getType()==1)
                    helper.getView(R.id.rl_bbs_only_bg).setBackgroundResource(R.color.share_background);
                else
                    helper.getView(R.id.rl_bbs_only_bg).setBackgroundResource(R.color.white);
                helper.setText(R.id.tv_bbs_only_time,split1[1]+"月"+split1[2]+"日")
                        .setText(R.id.tv_bbs_only_hour,split2[0]+":"+split2[1])
                        .setText(R.id.tv_bbs_only_content,""+item.getTitle())
                        .setText(R.id.tv_bbs_only_pv,""+item.getView_count())
                        .setText(R.id.tv_bbs_only_comment,""+item.getComment_count())
                        .setText(R.id.tv_bbs_only_like,""+item.getGood_count());
                if (item.getUser_id().equals(loginBean.getUser().getId())){
                    helper.getView(R.id.tv_bbs_only_name).setVisibility(View.GONE);
                }else {
                    helper.getView(R.id.tv_bbs_only_name).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_bbs_only_name,item.getUser_info().getUsername());
                }

                ImageUtils.LoadImageNone( helper.getView(R.id.iv_bbs_only),item.getImg());
             break;
        }

    }
}
