/*
 * Binds replies under a comment: the author name, the raw created_at string and the avatar. The
 * text is passed to MoonUtil.identifyFaceExpression with the stored context and
 * ImageSpan.ALIGN_BOTTOM.
 */
package com.quanonor.bsuw.home.adapter2;

import android.content.Context;
import android.text.style.ImageSpan;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.home.model.GetLiuYanBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

/**
 * 评论回复
 */
public class CommentReplyAdapter extends BaseQuickAdapter<GetLiuYanBean.Data, BaseViewHolder> {

    private Context context;

    public CommentReplyAdapter(int layoutResId, @Nullable List<GetLiuYanBean.Data> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetLiuYanBean.Data item) {
        helper.setText(R.id.tv_comment_name, item.getUser().getUsername())
                .setText(R.id.tv_comment_time, item.getCreated_at());

        ImageUtils.LoadImage((ImageView) helper.getView(R.id.civ_comment_head), item.getUser().getAvatar());
        //评论被回复则前面添加"回复xxx"
        if (item.getReply_user().getUser_id().equals("0")) {
            MoonUtil.identifyFaceExpression(context, helper.getView(R.id.tv_comment), item.getText(), ImageSpan.ALIGN_BOTTOM);
        } else {
            String contact = "回复" + item.getReply_user().getUsername() + ": " + item.getText();
            MoonUtil.identifyFaceExpression(context, helper.getView(R.id.tv_comment), contact, ImageSpan.ALIGN_BOTTOM);
        }
    }
}
