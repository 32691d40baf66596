package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.ContentBody;
import com.quanonor.bsuw.V3model.basebean.ImageBean;
import com.quanonor.bsuw.V3model.basebean.RedactContentBody;

import java.util.List;

public class UpBean {

    public static class UpArticleBean {

        private String user_id;
        private String class_id;
        private String type;
        private String title;
        private List<ContentBody> body;
        private List<ImageBean> imgs;
        private List<Integer> at;
        private List<Integer> whitelist;
        private List<Integer> blacklist;
        private String to;
        private String delete;
        private String name;
        private String phone;
        private String province;
        private String city;
        private String datetime;
        private String time;
        private BisynesBean bisynes;

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setClass_id(String class_id) {
            this.class_id = class_id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setBody(List<ContentBody> body) {
            this.body = body;
        }

        public void setImgs(List<ImageBean> imgs) {
            this.imgs = imgs;
        }

        public void setAt(List<Integer> at) {
            this.at = at;
        }

        public void setWhitelist(List<Integer> whitelist) {
            this.whitelist = whitelist;
        }

        public void setBlacklist(List<Integer> blacklist) {
            this.blacklist = blacklist;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public void setDelete(String delete) {
            this.delete = delete;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setBisynes(BisynesBean bisynes) {
            this.bisynes = bisynes;
        }

        public static class BisynesBean {

            private String name;
            private String phone;
            private String province;
            private String city;
            private String datetime;
            private String time;

            public void setName(String name) {
                this.name = name;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setDatetime(String datetime) {
                this.datetime = datetime;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }

    public static class UpRedactArticleBean {

        private String title;
        private List<ImageBean> imgs;
        private List<RedactContentBody> body;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImgs(List<ImageBean> imgs) {
            this.imgs = imgs;
        }

        public void setBody(List<RedactContentBody> body) {
            this.body = body;
        }
    }

    public static class UpReportBean {

        private String type;
        private String topic_id;
        private String illegal_user_id;
        private String mark;
        private List<String> imgs;

        public void setType(String type) {
            this.type = type;
        }

        public void setTopic_id(String topic_id) {
            this.topic_id = topic_id;
        }

        public void setIllegal_user_id(String illegal_user_id) {
            this.illegal_user_id = illegal_user_id;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }

        public void setImgs(List<String> imgs) {
            this.imgs = imgs;
        }
    }
}
