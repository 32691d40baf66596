package com.quanonor.bsuw.home.model;

import java.util.List;

/**
 * 商家评论（留言）列表；meta.reply_comment 为被回复的评论
 */
public class GetLiuYanBean {

    private List<Data> data;
    private Meta meta;

    public List<Data> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    public static class Meta {

        private String count;
        private String next;
        private Reply_comment reply_comment;

        public String getCount() {
            return count;
        }

        public String getNext() {
            return next;
        }

        public Reply_comment getReply_comment() {
            return reply_comment;
        }

        public static class Reply_comment {

            private String text;
            private String created_at;
            private User user;

            public String getText() {
                return text;
            }

            public String getCreated_at() {
                return created_at;
            }

            public User getUser() {
                return user;
            }

            public static class User {

                private String user_id;
                private String username;
                private String avatar;

                public String getUser_id() {
                    return user_id;
                }

                public String getUsername() {
                    return username;
                }

                public String getAvatar() {
                    return avatar;
                }
            }
        }
    }

    public static class Data {

        private String id;
        private String text;
        private String created_at;
        private String score;
        private boolean is_merchant;
        private List<ImgBean> imgs;
        private User user;
        private Reply_user reply_user;

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getScore() {
            return score;
        }

        public boolean isIs_merchant() {
            return is_merchant;
        }

        public List<ImgBean> getImgs() {
            return imgs;
        }

        public User getUser() {
            return user;
        }

        public Reply_user getReply_user() {
            return reply_user;
        }

        public static class User {

            private String user_id;
            private String username;
            private String avatar;

            public String getUser_id() {
                return user_id;
            }

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }
        }

        public static class Reply_user {

            private String user_id;
            private String username;

            public String getUser_id() {
                return user_id;
            }

            public String getUsername() {
                return username;
            }
        }
    }
}
