package com.quanonor.bsuw.V3model.choiceBean;

import java.io.Serializable;
import java.util.List;

public class AllIndustryBean implements Serializable {

    private List<IndustryBean> industry;

    public List<IndustryBean> getIndustry() {
        return industry;
    }

    public static class IndustryBean implements Serializable {

        private String name;
        private List<NodeBeanX> node;

        public String getName() {
            return name;
        }

        public List<NodeBeanX> getNode() {
            return node;
        }

        public static class NodeBeanX implements Serializable {

            private String name;
            private List<NodeBean> node;

            public String getName() {
                return name;
            }

            public List<NodeBean> getNode() {
                return node;
            }

            public static class NodeBean implements Serializable {

                private int id;
                private String name;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
