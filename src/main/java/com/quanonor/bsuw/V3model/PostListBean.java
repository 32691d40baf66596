package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

import java.io.Serializable;
import java.util.List;

public class PostListBean implements Serializable {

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
        private String type;
        private String class_id;
        private String title;
        private String description;
        private String created_at;
        private boolean hot;
        private List<ImageBean> imgs;
        private UserInfoBean user_info;
        private AttachedBean attached;
        private TagsBean tags;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getClass_id() {
            return class_id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCreated_at() {
            return created_at;
        }

        public boolean isHot() {
            return hot;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public AttachedBean getAttached() {
            return attached;
        }

        public TagsBean getTags() {
            return tags;
        }

        @SuppressWarnings("unchecked")
        public <T extends ContentBody> List<T> getImgs() {
            return (List<T>) (List<?>) imgs;
        }

        public static class AttachedBean implements Serializable {

            private DataBean data;

            public DataBean getData() {
                return data;
            }

            public static class DataBean implements Serializable {

                private int comment;
                private int like;
                private int pv;

                public int getComment() {
                    return comment;
                }

                public int getLike() {
                    return like;
                }

                public void setLike(int like) {
                    this.like = like;
                }

                public int getPv() {
                    return pv;
                }
            }
        }

        public static class TagsBean implements Serializable {

            private ExtBean ext;

            public ExtBean getExt() {
                return ext;
            }

            public static class ExtBean implements Serializable {

                private boolean favorite;
                private boolean focus;

                public boolean isFavorite() {
                    return favorite;
                }

                public boolean isFocus() {
                    return focus;
                }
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
