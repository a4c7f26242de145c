/*
 * Fetches the category list: update() resets the shared maps and queues one FastJsonRequest to the
 * categories endpoint, parsed into Category.Array.
 */
package com.calmelor.android.api;

import android.app.Activity;

import com.android.volley.Response;
import com.calmelor.android.api.base.BaseApi;
import com.calmelor.android.api.base.Config;
import com.calmelor.android.model.Category;
import com.calmelor.android.net.FastJsonRequest;

/**
 * 分类相关API
 */
public class CategoryApi extends BaseApi {
    public static final String URL_CATEGORY_INDEX = Config.URL_HOST + "/api/categories";

    public CategoryApi(Activity mContext) {
        super(mContext);
    }

    /**
     * 返回分类信息
     *
     * @param count 每页返回的数量
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void update(
            int count,
            Response.Listener<Category.Array> listener, Response.ErrorListener errorListener) {

        clear();

        // No query or form fields are set, so after clear() getRequestUrl returns
        // URL_CATEGORY_INDEX unchanged and null is passed for the params.
        FastJsonRequest<Category.Array> request = new FastJsonRequest<>(getRequestUrl(URL_CATEGORY_INDEX), null, Category.Array.class, listener, errorListener);
        mQueue.add(request);
    }
}
