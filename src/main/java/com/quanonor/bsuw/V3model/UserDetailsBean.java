/*
 * Combines one UserInfoBean.DataBean with a MetaBean. The MetaBean holds counts, a url, a bg int,
 * a nullable hot value and a RelationshipBean of flags and an alias. Every class here implements
 * Serializable so the whole object can go through Java serialization, which also requires
 * UserInfoBean.DataBean to be serializable at runtime.
 */
package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.UserInfoBean;

import java.io.Serializable;

public class UserDetailsBean implements Serializable{

    /**
     * Java serialization throws NotSerializableException if the object in this field does not
     * implement Serializable.
     */
    private UserInfoBean.DataBean data;
    private MetaBean meta;

    public UserInfoBean.DataBean getData() {
        return data;
    }

    public void setData(UserInfoBean.DataBean data) {
        this.data = data;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public static class MetaBean implements Serializable{

        /**
         * fansCount and focusCount default to 0, so a missing count cannot be told apart from an
         * explicit zero.
         */
        private int fansCount;
        private int focusCount;
        private String url;
        private int bg;
        /**
         * hot is a boxed Integer, unlike the int fields around it, so it can be null; unboxing it
         * straight into an int throws NullPointerException.
         */
        private Integer hot;
        private RelationshipBean relationship;

        public int getFansCount() {
            return fansCount;
        }

        public void setFansCount(int fansCount) {
            this.fansCount = fansCount;
        }

        public int getFocusCount() {
            return focusCount;
        }

        public void setFocusCount(int focusCount) {
            this.focusCount = focusCount;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getBg() {
            return bg;
        }

        public void setBg(int bg) {
            this.bg = bg;
        }

        public Integer getHot() {
            return hot;
        }

        public void setHot(Integer hot) {
            this.hot = hot;
        }

        public RelationshipBean getRelationship() {
            return relationship;
        }

        public void setRelationship(RelationshipBean relationship) {
            this.relationship = relationship;
        }

        /**
         * Holds an alias string and four flags, oneself, friend, fans and focus, each exposed
         * through an is-getter; unset flags read false.
         */
        public static class RelationshipBean implements Serializable{

            private String alias;
            private boolean oneself;
            private boolean friend;
            private boolean fans;
            private boolean focus;

            public boolean isFocus() {
                return focus;
            }

            public void setFocus(boolean focus) {
                this.focus = focus;
            }

            public boolean isFans() {
                return fans;
            }

            public void setFans(boolean fans) {
                this.fans = fans;
            }

            public boolean isFriend() {
                return friend;
            }

            public void setFriend(boolean friend) {
                this.friend = friend;
            }

            public String getAlias() {
                return alias;
            }

            public void setAlias(String alias) {
                this.alias = alias;
            }

            public boolean isOneself() {
                return oneself;
            }

            public void setOneself(boolean oneself) {
                this.oneself = oneself;
            }
        }
    }
}
