package com.quanonor.bsuw.V3model;

import java.io.Serializable;
import java.util.List;

public class IntegrateTokenTaskBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private int token;
        private List<AwardBean> award;

        public int getToken() {
            return token;
        }

        public List<AwardBean> getAward() {
            return award;
        }

        public static class AwardBean implements Serializable {

            private int token;
            private int award;
            private boolean get;

            public int getToken() {
                return token;
            }

            public int getAward() {
                return award;
            }

            public boolean isGet() {
                return get;
            }
        }
    }
}
