/*
 * Models an uploaded picture with an id, a caption, a url and a creation time. Two response
 * wrappers sit beside it: Array for a list of images and Single for one upload result. Each
 * wrapper carries an error string next to its payload.
 */
package com.calmelor.android.model;

import java.util.List;

/**
 * 图片
 */
public class Image {
    private int id;
    /** 图片的描述 */
    private String text;
    /** 图片地址 */
    private String url;
    /**
     * Kept as the raw string from the response; nothing here parses it as a date.
     */
    private String created_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Fastjson names properties after getters, so getCreated_at maps to the created_at key in the
     * JSON.
     */
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * 图片列表的返回结果
     */
    public static class Array {
        private String error;
        /**
         * May be null if the response lacks the list; nothing here substitutes an empty one.
         */
        private List<Image> images;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public List<Image> getImages() {
            return images;
        }

        public void setImages(List<Image> images) {
            this.images = images;
        }
    }

    /**
     * 上传图片的返回结果
     */
    public static class Single {
        private String error;
        private Image image;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
        }
    }
}
