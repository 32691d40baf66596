package com.quanonor.bsuw.V3model;

import java.io.Serializable;
import java.util.List;

public class GoIntegrateTaskBean implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String id;
        private String type;
        private int stage_id;
        private List<String> task;
        private DetailBean detail;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public int getStage_id() {
            return stage_id;
        }

        public List<String> getTask() {
            return task;
        }

        public DetailBean getDetail() {
            return detail;
        }

        public static class DetailBean implements Serializable {

            private CreatedBean created;

            public CreatedBean getCreated() {
                return created;
            }

            public static class CreatedBean implements Serializable {

                private String class_id;

                public String getClass_id() {
                    return class_id;
                }
            }
        }
    }
}
