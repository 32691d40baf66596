package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

import java.io.Serializable;
import java.util.List;

public class ArticleDetailsBean implements Serializable {

    private DataBeanXXX data;
    private MetaBean meta;

    public DataBeanXXX getData() {
        return data;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class DataBeanXXX implements Serializable {

        private String id;
        private String title;
        private String class_id;
        private String created_at;
        private List<ImgsBean> imgs;
        private UserInfoBean user_info;
        private ContentBean content;
        private AttachedBean attached;
        private TagsBean tags;
        private BisynesBean bisynes;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getClass_id() {
            return class_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public List<ImgsBean> getImgs() {
            return imgs;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public ContentBean getContent() {
            return content;
        }

        public AttachedBean getAttached() {
            return attached;
        }

        public TagsBean getTags() {
            return tags;
        }

        public BisynesBean getBisynes() {
            return bisynes;
        }

        public static class ImgsBean implements Serializable {

            private String path;

            public String getPath() {
                return path;
            }
        }

        public static class ContentBean implements Serializable {

            private DataBean data;

            public DataBean getData() {
                return data;
            }

            public static class DataBean implements Serializable {

                private List<ContentBody> content;

                public List<ContentBody> getContent() {
                    return content;
                }
            }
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

                private boolean like;
                private boolean favorite;
                private boolean focus;
                private boolean oneself;

                public boolean isLike() {
                    return like;
                }

                public void setLike(boolean like) {
                    this.like = like;
                }

                public boolean isFavorite() {
                    return favorite;
                }

                public void setFavorite(boolean favorite) {
                    this.favorite = favorite;
                }

                public boolean isFocus() {
                    return focus;
                }

                public boolean isOneself() {
                    return oneself;
                }
            }
        }

        public static class BisynesBean implements Serializable {

            private DataBean data;

            public DataBean getData() {
                return data;
            }

            public static class DataBean implements Serializable {

                private String name;
                private String phone;
                private String datetime;
                private String time;
                private int province;
                private int city;
                private LocalityBean locality;

                public String getName() {
                    return name;
                }

                public String getPhone() {
                    return phone;
                }

                public String getDatetime() {
                    return datetime;
                }

                public String getTime() {
                    return time;
                }

                public int getProvince() {
                    return province;
                }

                public int getCity() {
                    return city;
                }

                public LocalityBean getLocality() {
                    return locality;
                }

                public static class LocalityBean implements Serializable {

                    private double lat;

                    public double getLat() {
                        return lat;
                    }
                }
            }
        }
    }

    public static class MetaBean implements Serializable {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
