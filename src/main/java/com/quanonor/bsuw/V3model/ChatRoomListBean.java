package com.quanonor.bsuw.V3model;

import java.io.Serializable;
import java.util.List;

public class ChatRoomListBean implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String roomid;
        private String name;
        private String img;
        private int token;

        public String getRoomid() {
            return roomid;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public int getToken() {
            return token;
        }
    }
}
