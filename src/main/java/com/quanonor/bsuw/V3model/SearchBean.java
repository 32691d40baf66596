package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

import java.io.Serializable;
import java.util.List;

public class SearchBean implements Serializable {

    private List<UserInfoBean.DataBean> data;

    public List<UserInfoBean.DataBean> getData() {
        return data;
    }
}
