/*
 * Queries the posts endpoint. update() and more() fetch a page of posts from a given id,
 * optionally narrowed to one category, and show() fetches a single post by id. The list calls put
 * all their fields in the query string of URL_POST, while show() builds its own path and passes
 * the request method explicitly.
 */
package com.calmelor.android.api;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.calmelor.android.api.base.BaseApi;
import com.calmelor.android.api.base.Config;
import com.calmelor.android.model.Post;
import com.calmelor.android.net.FastJsonRequest;

/**
 * 文章相关API
 */
public class PostApi extends BaseApi {
    private static final String URL_POST = Config.URL_HOST + "/api/posts";

    public PostApi(Activity mContext) {
        super(mContext);
    }

    /**
     * 返回新文章列表
     *
     * @param since_id 最新的id
     * @param count 结果返回的数量
     * @param category 分类
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void update(int since_id, int count, String category, Response.Listener<Post.Array> listener, Response.ErrorListener errorListener) {

        clear();
        withQuery("since_id", "" + since_id);
        withQuery("count", "" + count);
        // "timeline" adds no category field, so the list is not narrowed; any other name is sent
        // as given. A null category throws NullPointerException here, before any request is
        // queued.
        if (!category.equals("timeline")) {
            withQuery("category", category);
        }

        FastJsonRequest<Post.Array> request = new FastJsonRequest<>(getRequestUrl(URL_POST), null, Post.Array.class, listener, errorListener);
        mQueue.add(request);
    }

    /**
     * 获取更多历史文章
     *
     * @param max_id 最小的id
     * @param count 结果返回的数量
     * @param category 分类
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void more(
            int max_id,
            int count,
            String category,
            Response.Listener<Post.Array> listener, Response.ErrorListener errorListener) {

        clear();
        withQuery("max_id", "" + max_id);
        withQuery("count", "" + count);
        if (!category.equals("timeline")) {
            withQuery("category", category);
        }

        FastJsonRequest<Post.Array> request = new FastJsonRequest<>(getRequestUrl(URL_POST), null, Post.Array.class, listener, errorListener);
        mQueue.add(request);
    }

    public void show(
            String id,
            Response.Listener<Post.Single> listener, Response.ErrorListener errorListener) {

        clear();

        // The id is appended to the path, e.g. id "42" gives URL_HOST + "/api/posts/42"; clear()
        // left mQuery empty, so no query string is added, and the method is given explicitly as
        // GET.
        FastJsonRequest<Post.Single> request = new FastJsonRequest<>(Request.Method.GET, getRequestUrl(Config.URL_HOST + "/api/posts/" + id), null, null, Post.Single.class, listener, errorListener);
        mQueue.add(request);
    }
}
