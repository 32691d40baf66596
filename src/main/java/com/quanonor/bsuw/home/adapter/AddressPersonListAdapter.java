/*
 * Lists contacts grouped by the first character of each entry's initial, with a letter header
 * above the first row of each group. The SectionIndexer methods turn that character into a section
 * number, and getView compares positions to decide where headers go. Each row shows an avatar, a
 * name and a nickname line. Rows whose is_friend flag is false show an add button that reports the
 * row position to AddressListener. Headers come out grouped only if the list is already ordered by
 * initial.
 */
package com.quanonor.bsuw.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quanonor.bsuw.R;
import com.quanonor.bsuw.home.model.AddressListResultsBean;
import com.quanonor.bsuw.util.ImageUtils;
import com.quanonor.bsuw.view.im.CircleImageView;

import java.util.List;

public class AddressPersonListAdapter extends BaseAdapter implements SectionIndexer  {
    private List<AddressListResultsBean.DataBean> list;
    private AddressListener addressListener;

    public void setAddressListener(AddressListener addressListener) {
        this.addressListener = addressListener;
    }

    public AddressPersonListAdapter(List<AddressListResultsBean.DataBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_person_list_item, null);
            viewHolder.mInitial = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.mHeadAddress = (CircleImageView) convertView.findViewById(R.id.head_address);
            viewHolder.mAddressPersonName = (TextView) convertView.findViewById(R.id.address_person_name);
            viewHolder.mAddressPersonNickname = (TextView) convertView.findViewById(R.id.address_person_nickname);
            viewHolder.mAddressPersonAdd = (LinearLayout) convertView.findViewById(R.id.address_person_add);
            viewHolder.mAddressPersonAddtv = (TextView) convertView.findViewById(R.id.address_person_addtv);
            viewHolder.mAddressPersonAddiv = (ImageView) convertView.findViewById(R.id.address_person_addiv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Example: initials A, A, B give sections 65, 65, 66; positions 0 and 2 start their
        // sections and show a header, while position 1 does not.
        int section = getSectionForPosition(position);
        if(position == getPositionForSection(section))
        {
            viewHolder.mInitial.setVisibility(View.VISIBLE);
            viewHolder.mInitial.setText(list.get(position).getInitial());
        }
        else
        {
            viewHolder.mInitial.setVisibility(View.GONE);
        }
        ImageUtils.LoadImageHead(viewHolder.mHeadAddress, list.get(position).getAvatar());
        // The nickname line puts a fixed label before the username.
        viewHolder.mAddressPersonNickname.setText("昵称:" + list.get(position).getUsername());
        viewHolder.mAddressPersonName.setText(list.get(position).getName());
        // Both branches set the text, icon and click handler, so a recycled row carries nothing
        // over from its previous contact.
        if (!list.get(position).isIs_friend()){
            viewHolder.mAddressPersonAddtv.setText("添加");
            viewHolder.mAddressPersonAddiv.setBackgroundResource(R.mipmap.addfriend);
            viewHolder.mAddressPersonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addressListener != null){
                        addressListener.onItemClickListener(position);
                    }
                }
            });
        } else {
            viewHolder.mAddressPersonAddtv.setText("");
            viewHolder.mAddressPersonAddiv.setBackgroundResource(0);
            viewHolder.mAddressPersonAdd.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * No section labels are supplied; sections serve only to place headers in getView.
     */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * Scans from the top for the first entry whose upper-cased initial starts with character code
     * sectionIndex, and gives -1 when none match. The cost grows with list size and is paid once
     * per getView call. Since getSectionForPosition does not upper-case, a header shows only for
     * initials whose first character is unchanged by upper-casing.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getInitial().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The section number is the first character's code, e.g. initial "B" gives 66; every initial
     * must be non-empty or charAt throws.
     */
    @Override
    public int getSectionForPosition(int position) {
        return list.get(position).getInitial().charAt(0);
    }

    class ViewHolder {
        TextView mInitial;
        CircleImageView mHeadAddress;
        TextView mAddressPersonName;
        TextView mAddressPersonNickname;
        LinearLayout mAddressPersonAdd;
        TextView mAddressPersonAddtv;
        ImageView mAddressPersonAddiv;
    }

    /**
     * Receives the position of the row whose add button was tapped.
     */
    public interface AddressListener{
        void onItemClickListener(int position);
    }
}
