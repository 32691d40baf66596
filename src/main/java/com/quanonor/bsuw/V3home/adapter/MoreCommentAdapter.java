/*
 * Binds comment rows with the commenter's name and avatar. The content text is passed through
 * MoonUtil.identifySmallFaceExpression to fill tv_content instead of being set directly.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.CheckCommentBean;
import com.quanonor.bsuw.home.im.emoji.MoonUtil;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class MoreCommentAdapter extends BaseQuickAdapter<CheckCommentBean.DataBeanXX, BaseViewHolder> {
	public MoreCommentAdapter(int layoutResId, @Nullable List<CheckCommentBean.DataBeanXX> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, CheckCommentBean.DataBeanXX item) {
		// ll_user is registered as a child click target, so taps on the user area reach the
		// adapter's child click listener.
		helper
				.setText(R.id.tv_name, item.getFrom_user().getData().getUsername())
				.addOnClickListener(R.id.ll_user);
		MoonUtil.identifySmallFaceExpression(helper.getView(R.id.tv_content).getContext(),
				helper.getView(R.id.tv_content), item.getContent(), 0);
		ImageUtils.LoadImageHead((ImageView) helper.getView(R.id.civ_head), item.getFrom_user().getData().getAvatar());
	}
}
