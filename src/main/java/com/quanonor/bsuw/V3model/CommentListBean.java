package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

import java.io.Serializable;
import java.util.List;

public class CommentListBean implements Serializable {

    private List<DataBeanX> data;
    private MetaBean meta;

    public List<DataBeanX> getData() {
        return data;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class DataBeanX implements Serializable {

        private String id;
        private String content;
        private int comment_count;
        private UserInfoBean from_user;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public int getComment_count() {
            return comment_count;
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
