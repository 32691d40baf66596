/*
 * Orders address-book entries by their initial: # comes first, @ comes last, and everything else
 * sits between them in natural String order. For example, A, @, #, B sorts to #, A, B, @.
 */
package com.quanonor.bsuw.V3home.adapter;

import com.quanonor.bsuw.V3model.AddressBookBean;

import java.util.Comparator;

public class AddressBookPinyinComparator implements Comparator<AddressBookBean.DataBean> {
    public AddressBookPinyinComparator() {
    }

    @Override
    public int compare(AddressBookBean.DataBean t1, AddressBookBean.DataBean t2) {
        if(t1.getInitial().equals(t2.getInitial())){
            return 0;
        }else if(t1.getInitial().equals("@") || t2.getInitial().equals("#")){
            return 1;
        }else if(t1.getInitial().equals("#") || t2.getInitial().equals("@")){
            return -1;
        } else{
            return t1.getInitial().compareTo(t2.getInitial());
        }
    }
}
