package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CollectArticleBean implements Serializable {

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
        private String title;
        private String class_id;
        private List<ImageBean> imgs;
        private UserInfoBean user_info;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getClass_id() {
            return class_id;
        }

        public List<ImageBean> getImgs() {
            return imgs;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }
    }

    public static class MetaBean implements Serializable {

        private int page;
        private Map<String, Integer> favorite_time;

        public int getPage() {
            return page;
        }

        public Map<String, Integer> getFavorite_time() {
            return favorite_time;
        }
    }
}
