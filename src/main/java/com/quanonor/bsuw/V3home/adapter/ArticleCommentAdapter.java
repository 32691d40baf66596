/*
 * Binds comment rows under an article and picks one of two layouts by reply count. With the
 * list-only constructor, a MultiTypeDelegate maps a comment with no replies to type 1 (the
 * no-reply layout) and any other count to type 2. For both types, convert sets the commenter's
 * name and avatar and renders the content with small emoji faces through MoonUtil. Type 2 also
 * shows the reply-count row and makes it clickable.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.CommentListBean;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class ArticleCommentAdapter extends BaseQuickAdapter<CommentListBean.DataBeanX, BaseViewHolder> {
    /**
     * Single-layout constructor. It registers no multi-type delegate.
     */
    public ArticleCommentAdapter(int layoutResId, @Nullable List<CommentListBean.DataBeanX> data) {
        super(layoutResId, data);
    }

    public ArticleCommentAdapter(@Nullable List<CommentListBean.DataBeanX> data) {
        super(data);
        setMultiTypeDelegate(new MultiTypeDelegate<CommentListBean.DataBeanX>() {
            @Override
            protected int getItemType(CommentListBean.DataBeanX item) {

                // For example, 0 replies gives type 1 and 3 replies give type 2.
                if (item.getComment_count() == 0) {
                    return 1;
                } else
                    return 2;
            }
        });
        getMultiTypeDelegate()
                .registerItemType(1, R.layout.article_comment_noreply_item)
                .registerItemType(2, R.layout.article_comment_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentListBean.DataBeanX item) {
        switch (helper.getItemViewType()) {
            case 1:
                // Only the user area is clickable in this layout. Commenter data is read through
                // getFrom_user().getData(), so both of those must be non-null.
                helper.setText(R.id.tv_comment_name, item.getFrom_user().getData().getUsername()).addOnClickListener(R.id.ll_user);
                MoonUtil.identifySmallFaceExpression(helper.getView(R.id.tv_comment).getContext(),
                        helper.getView(R.id.tv_comment), item.getContent(), 0);
                ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head), item.getFrom_user().getData().getAvatar());
                break;
            case 2:
                helper.setText(R.id.tv_comment_name, item.getFrom_user().getData().getUsername());
                MoonUtil.identifySmallFaceExpression(helper.getView(R.id.tv_comment).getContext(),
                        helper.getView(R.id.tv_comment), item.getContent(), 0);

                ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head), item.getFrom_user().getData().getAvatar());

                if (item.getComment_count() > 0) {
                    helper.getView(R.id.ll_more_comment).setVisibility(View.VISIBLE);
                    // For example, a count of 5 shows 5条评论.
                    helper.setText(R.id.tv_comment_reply, item.getComment_count() + "条评论");
                }
                // Both the more-comments row and the user area report their clicks through the
                // adapter's child click listener.
                helper.addOnClickListener(R.id.ll_more_comment).addOnClickListener(R.id.ll_user);
                break;
        }


    }


}
