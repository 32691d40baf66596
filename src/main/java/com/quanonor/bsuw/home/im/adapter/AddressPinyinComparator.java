package com.quanonor.bsuw.home.im.adapter;

import com.quanonor.bsuw.home.model.AddressListResultsBean;

import java.util.Comparator;

/**
 * 通讯录好友按首字母排序，"#" 排在最后
 */
public class AddressPinyinComparator implements Comparator<AddressListResultsBean.DataBean> {

    @Override
    public int compare(AddressListResultsBean.DataBean o1, AddressListResultsBean.DataBean o2) {
        String a = o1.getInitial() == null ? "#" : o1.getInitial();
        String b = o2.getInitial() == null ? "#" : o2.getInitial();
        if (a.equals(b)) {
            return 0;
        }
        if ("#".equals(a)) {
            return 1;
        }
        if ("#".equals(b)) {
            return -1;
        }
        return a.compareTo(b);
    }
}
