package com.quanonor.bsuw.V3model;

import java.io.Serializable;
import java.util.List;

public class IntegrateSignInDetailBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private boolean sign_today;
        private int sign_count_lately;
        private List<Integer> point;

        public boolean isSign_today() {
            return sign_today;
        }

        public int getSign_count_lately() {
            return sign_count_lately;
        }

        public List<Integer> getPoint() {
            return point;
        }
    }
}
