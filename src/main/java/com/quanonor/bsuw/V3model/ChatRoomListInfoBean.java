package com.quanonor.bsuw.V3model;

import java.io.Serializable;
import java.util.List;

public class ChatRoomListInfoBean implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int onlineusercount;

        public int getOnlineusercount() {
            return onlineusercount;
        }
    }
}
