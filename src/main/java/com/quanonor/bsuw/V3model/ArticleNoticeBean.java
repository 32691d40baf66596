package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

import java.io.Serializable;
import java.util.List;

public class ArticleNoticeBean implements Serializable {

    private List<DataBeanX> data;
    private MetaBean meta;

    public List<DataBeanX> getData() {
        return data;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class DataBeanX implements Serializable {

        private String post_id;
        private String message;
        private String created_at;
        private UserInfoBean user_info;

        public String getPost_id() {
            return post_id;
        }

        public String getMessage() {
            return message;
        }

        public String getCreated_at() {
            return created_at;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }
    }

    public static class MetaBean implements Serializable {

        private int page;

        public int getPage() {
            return page;
        }
    }
}
