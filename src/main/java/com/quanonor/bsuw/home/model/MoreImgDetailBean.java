package com.quanonor.bsuw.home.model;

import java.io.Serializable;
import java.util.List;

public class MoreImgDetailBean implements Serializable {

    private String comment_next_page;
    private Data data;

    public String getComment_next_page() {
        return comment_next_page;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {

        private String _id;
        private String user_id;
        private String title;
        private String created_at_p;
        private int good_count;
        private String comment_count;
        private String view_count;
        private boolean is_me;
        private boolean is_vote;
        private boolean is_collect;
        private List<String> img;
        private List<RedactBean> content;
        private List<Comment> comment;
        private List<Votes> votes;
        private User_infoBean user_info;

        public String get_id() {
            return _id;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getTitle() {
            return title;
        }

        public String getCreated_at_p() {
            return created_at_p;
        }

        public int getGood_count() {
            return good_count;
        }

        public String getComment_count() {
            return comment_count;
        }

        public String getView_count() {
            return view_count;
        }

        public boolean isIs_me() {
            return is_me;
        }

        public boolean isIs_vote() {
            return is_vote;
        }

        public void setIs_vote(boolean is_vote) {
            this.is_vote = is_vote;
        }

        public boolean isIs_collect() {
            return is_collect;
        }

        public void setIs_collect(boolean is_collect) {
            this.is_collect = is_collect;
        }

        public List<String> getImg() {
            return img;
        }

        public List<RedactBean> getContent() {
            return content;
        }

        public List<Comment> getComment() {
            return comment;
        }

        public List<Votes> getVotes() {
            return votes;
        }

        public User_infoBean getUser_info() {
            return user_info;
        }

        public static class User_infoBean implements Serializable {

            private String avatar;
            private String username;

            public String getAvatar() {
                return avatar;
            }

            public String getUsername() {
                return username;
            }
        }

        public static class Comment implements Serializable {

            private String text;
            private String created_at;
            private User_infoBean user_info;

            public String getText() {
                return text;
            }

            public String getCreated_at() {
                return created_at;
            }

            public User_infoBean getUser_info() {
                return user_info;
            }
        }

        public static class Votes implements Serializable {

            private String avatar;

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
