/*
 * Records one share of a post. post_id points at a Post id, and type names the channel, whose
 * values match Post's four counter fields. Single wraps the server's reply with an error string.
 */
package com.calmelor.android.model;

/**
 * 文章的分享记录
 */
public class Share {
    private int id;
    /**
     * Holds the id of the shared Post, not the Post object itself.
     */
    private int post_id;
    /** 分享类型：wx_timeline、wx_message、qq_message、qzone */
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 提交分享记录的返回结果
     */
    public static class Single {
        private String error;
        private Share share;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public Share getShare() {
            return share;
        }

        public void setShare(Share share) {
            this.share = share;
        }
    }
}
