package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FriendListBean implements Serializable {

    private List<UserInfoBean.DataBean> data;
    private MetaBean meta;

    public List<UserInfoBean.DataBean> getData() {
        return data;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class MetaBean implements Serializable {

        private int page;
        private Map<String, String> share;

        public int getPage() {
            return page;
        }

        public Map<String, String> getShare() {
            return share;
        }
    }
}
