package com.quanonor.bsuw.V3model;

import java.io.Serializable;
import java.util.List;

public class IntegrateLotteryInfoBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int leftover;
        private boolean luckyDraw;
        private List<ListBean> list;

        public int getLeftover() {
            return leftover;
        }

        public void setLeftover(int leftover) {
            this.leftover = leftover;
        }

        public boolean isLuckyDraw() {
            return luckyDraw;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Serializable {

            private int award_id;
            private String uri;

            public int getAward_id() {
                return award_id;
            }

            public String getUri() {
                return uri;
            }
        }
    }
}
