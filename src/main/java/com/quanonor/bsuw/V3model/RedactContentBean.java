package com.quanonor.bsuw.V3model;

import com.quanonor.bsuw.V3model.basebean.RedactContentBody;

import java.io.Serializable;
import java.util.List;

public class RedactContentBean implements Serializable {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX implements Serializable {

        private String title;
        private List<ImgsBean> imgs;
        private ContentBean content;

        public String getTitle() {
            return title;
        }

        public List<ImgsBean> getImgs() {
            return imgs;
        }

        public ContentBean getContent() {
            return content;
        }

        public static class ImgsBean implements Serializable {

            private String uri;
            private String path;
            private Integer width;
            private Integer height;

            public String getUri() {
                return uri;
            }

            public String getPath() {
                return path;
            }

            public Integer getWidth() {
                return width;
            }

            public Integer getHeight() {
                return height;
            }
        }

        public static class ContentBean implements Serializable {

            private DataBean data;

            public DataBean getData() {
                return data;
            }

            public static class DataBean implements Serializable {

                private List<RedactContentBody> content;

                public List<RedactContentBody> getContent() {
                    return content;
                }
            }
        }
    }
}
