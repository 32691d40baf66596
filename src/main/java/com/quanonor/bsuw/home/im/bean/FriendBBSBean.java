package com.quanonor.bsuw.home.im.bean;

import java.io.Serializable;
import java.util.List;

public class FriendBBSBean implements Serializable {

    private String next_page;
    private List<Data> data;

    public String getNext_page() {
        return next_page;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {

        private String _id;
        private String url;
        private String type;
        private String title;
        private String created_at;
        private String comment_count;
        private String view_count;
        private String good_count;
        private List<String> img;

        public String get_id() {
            return _id;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getComment_count() {
            return comment_count;
        }

        public String getView_count() {
            return view_count;
        }

        public String getGood_count() {
            return good_count;
        }

        public List<String> getImg() {
            return img;
        }
    }
}
