package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

import java.io.Serializable;
import java.util.List;

public class CollectUWBean implements Serializable {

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
        private String created_at_p;
        private DataBean data;
        private UserInfoBean user_info;

        public String getId() {
            return id;
        }

        public String getCreated_at_p() {
            return created_at_p;
        }

        public DataBean getData() {
            return data;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public static class DataBean implements Serializable {

            private String type;
            private Object body;

            public String getType() {
                return type;
            }

            public Object getBody() {
                return body;
            }
        }
    }

    public static class MetaBean implements Serializable {

        private int page;

        public int getPage() {
            return page;
        }
    }
}
