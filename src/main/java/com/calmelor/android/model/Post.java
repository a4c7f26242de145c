/*
 * Models a post with its HTML content, category, view count and share counts for each channel, and
 * can write the content to a local HTML file for a WebView. saveHtml wraps content in a minimal
 * page and writes it to the app's files directory, under a name built from id. getHtmlFile returns
 * that file only once it exists, so saveHtml must run before it. Array and Single wrap list and
 * single-post responses, each with an error string.
 */
package com.calmelor.android.model;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

/**
 * 文章
 */
public class Post implements Serializable {
    private int id;
    private String title;
    private String brief_content;
    /** 文章内容(HTML) */
    private String content;
    private String main_img;
    /** 发布时间，格式为yyyy-MM-dd HH:mm:ss */
    private String created_at;
    /**
     * Category is Serializable too, so a Post can be passed with its category as a Serializable
     * extra.
     */
    private Category category;
    private int views_count;
    /** 各渠道的分享次数 */
    private int wx_timeline;
    private int wx_message;
    private int qq_message;
    /**
     * The four counters carry the same names as the Share type values, one counter for each
     * channel.
     */
    private int qzone;

    /**
     * 把文章内容保存为本地HTML文件，供WebView加载
     * @param context 上下文
     */
    public void saveHtml(Context context) {
        // The charset meta matches the utf-8 writer below, and the viewport meta scales the page
        // to the device width. content is inserted as is, so a null content becomes the text null
        // in the body.
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "</head><body>" + content + "</body></html>";
        try {
            // FileOutputStream truncates an existing file, so saving the same post again replaces
            // its page.
            Writer writer = new OutputStreamWriter(new FileOutputStream(htmlFile(context)), "utf-8");
            writer.write(html);
            writer.close();
        } catch (IOException e) {
            // Failures are only printed; the caller learns nothing beyond what getHtmlFile later
            // finds on disk.
            e.printStackTrace();
        }
    }

    /**
     * 返回保存的HTML文件，没有保存过时返回null
     * @param context 上下文
     * @return HTML文件
     */
    public File getHtmlFile(Context context) {
        File file = htmlFile(context);
        return file.exists() ? file : null;
    }

    private File htmlFile(Context context) {
        // The name depends only on id. Post 42 is stored at files/post_42.html, and every Post
        // object with that id shares it.
        return new File(context.getFilesDir(), "post_" + id + ".html");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief_content() {
        return brief_content;
    }

    public void setBrief_content(String brief_content) {
        this.brief_content = brief_content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMain_img() {
        return main_img;
    }

    public void setMain_img(String main_img) {
        this.main_img = main_img;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getViews_count() {
        return views_count;
    }

    public void setViews_count(int views_count) {
        this.views_count = views_count;
    }

    public int getWx_timeline() {
        return wx_timeline;
    }

    public void setWx_timeline(int wx_timeline) {
        this.wx_timeline = wx_timeline;
    }

    public int getWx_message() {
        return wx_message;
    }

    public void setWx_message(int wx_message) {
        this.wx_message = wx_message;
    }

    public int getQq_message() {
        return qq_message;
    }

    public void setQq_message(int qq_message) {
        this.qq_message = qq_message;
    }

    public int getQzone() {
        return qzone;
    }

    public void setQzone(int qzone) {
        this.qzone = qzone;
    }

    /**
     * 文章列表的返回结果
     */
    public static class Array {
        private String error;
        /**
         * May be null if the response lacks the list; nothing here substitutes an empty one.
         */
        private List<Post> posts;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public List<Post> getPosts() {
            return posts;
        }

        public void setPosts(List<Post> posts) {
            this.posts = posts;
        }
    }

    /**
     * 单篇文章的返回结果
     */
    public static class Single {
        private String error;
        private Post post;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public Post getPost() {
            return post;
        }

        public void setPost(Post post) {
            this.post = post;
        }
    }
}
