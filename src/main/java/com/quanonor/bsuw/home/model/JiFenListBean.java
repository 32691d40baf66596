package com.quanonor.bsuw.home.model;

import java.util.List;

/**
 * 会员卡积分/余额明细
 */
public class JiFenListBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String amount;
        private long time;
        private String action;

        public String getAmount() {
            return amount;
        }

        public long getTime() {
            return time;
        }

        public String getAction() {
            return action;
        }
    }
}
