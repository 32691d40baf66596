package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

import java.io.Serializable;
import java.util.List;

public class CheckCommentBean implements Serializable {

    private List<DataBeanXX> data;
    private MetaBean meta;

    public List<DataBeanXX> getData() {
        return data;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class DataBeanXX implements Serializable {

        private String id;
        private String content;
        private UserInfoBean from_user;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public UserInfoBean getFrom_user() {
            return from_user;
        }
    }

    public static class MetaBean implements Serializable {

        private int page;

        public int getPage() {
            return page;
        }
    }
}
