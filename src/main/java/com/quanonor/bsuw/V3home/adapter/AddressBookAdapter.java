/*
 * Binds address-book entries into rows showing an initial-letter header, the name, the username
 * and the avatar, plus an add button for entries that are not friends yet. The SectionIndexer
 * methods convert between a row and the character code of its initial. convert uses them to show
 * the header only on the first row of each initial, so the data must already be grouped by
 * initial, for example sorted with a comparator over getInitial.
 */
package com.quanonor.bsuw.V3home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3model.AddressBookBean;
import com.quanonor.bsuw.util.ImageUtils;

import java.util.List;

public class AddressBookAdapter extends BaseQuickAdapter<AddressBookBean.DataBean, BaseViewHolder> implements SectionIndexer {


    public AddressBookAdapter(int layoutResId, @Nullable List<AddressBookBean.DataBean> data) {
        super(layoutResId, data);
    }

    /**
     * For initials A, A, B: row 1 has section 65, and the first row for 65 is 0, so its header is
     * hidden. Row 2 is the first B and shows its header.
     */
    @Override
    protected void convert(BaseViewHolder helper, AddressBookBean.DataBean item) {
        // 根据position获取分类的首字母的Char ascii值
        int position = getSectionForPosition(helper.getLayoutPosition());
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (helper.getLayoutPosition() == getPositionForSection(position)) {
            helper.getView(R.id.tv_initial).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_initial,item.getInitial());
        } else {
            helper.getView(R.id.tv_initial).setVisibility(View.GONE);
        }

        helper.setText(R.id.tv_name,item.getName())
                .setText(R.id.tv_nickname,item.getUser_info().getUsername());
        ImageUtils.LoadImage((ImageView) helper.getView(R.id.civ_head),item.getUser_info().getAvatar());
        if(!item.isIs_friend()) {
            helper.getView(R.id.btn_add).setVisibility(View.VISIBLE);
            // The btn_add click is registered only for non-friends and reaches the adapter's child
            // click listener.
            helper.addOnClickListener(R.id.btn_add);
        } else {
            helper.getView(R.id.btn_add).setVisibility(View.GONE);
        }
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans linearly for the first row whose upper-cased initial starts with the given
        // character code and returns -1 if none does. It runs on every bind, so its cost grows
        // with list size.
        for(int i=0;i<getData().size();i++)
        {
            if (getData().get(i).getInitial().toUpperCase().charAt(0)==sectionIndex)
                return i;
        }

        return -1;

    }

    @Override
    public int getSectionForPosition(int position) {

        // Returns the first character of the initial as a char code without upper-casing it, so
        // headers match only when initials are already upper case. An empty initial throws.
        return getData().get(position).getInitial().charAt(0);
    }
}
