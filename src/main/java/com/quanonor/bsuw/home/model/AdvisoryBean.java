package com.quanonor.bsuw.home.model;

import java.io.Serializable;

public class AdvisoryBean implements Serializable {

    public static class MomentBean implements Serializable {

        public static class ImgBean implements Serializable {

            private String url;
            private int width;
            private int height;

            public String getUrl() {
                return url;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }
    }
}
