package com.quanonor.bsuw.home.model;

import java.io.Serializable;
import java.util.List;

public class BBS2Bean implements Serializable {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {

        private String title;
        private String created_at;
        private List<String> img;

        public String getTitle() {
            return title;
        }

        public String getCreated_at() {
            return created_at;
        }

        public List<String> getImg() {
            return img;
        }
    }
}
