package com.calmelor.android.api.base;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calmelor.android.model.Auth;
import com.calmelor.android.net.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * API的基类
 */
public abstract class BaseApi {

    protected Activity mContext;
    /**
     * One Volley queue, made on first use, serves every API instance, so new screens start no
     * more dispatcher threads.
     */
    private static RequestQueue sQueue;
    protected RequestQueue mQueue;
    protected Map<String, String> mQuery;
    protected Map<String, String> mParams;

    public BaseApi(Activity mContext) {
        this.mContext = mContext;

        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(mContext);
        }
        mQueue = sQueue;

        mQuery = new HashMap<>();
        mParams = new HashMap<>();
    }

    /**
     * 初始化请求参数
     * @return 当前BaseApi实例
     */
    public BaseApi clear() {
        // Both maps live as long as the instance, so every request method calls this first;
        // otherwise keys from the previous request would carry over.
        mQuery.clear();
        mParams.clear();
        return this;
    }

    /**
     * 在Get参数中添加token
     * @return 当前BaseApi实例
     * @throws Exception
     */
    public BaseApi withAuth() throws Exception {
        // Exceptions from Auth.init or getToken propagate, and each caller decides whether to go
        // on without a token.
        mQuery.put("token", Auth.init(mContext).getToken());
        return this;
    }

    /**
     * 添加GET请求参数
     * @param key Map的key
     * @param value Map的Value
     * @return 当前BaseApi实例
     */
    public BaseApi withQuery(String key, String value) {
        mQuery.put(key, value);
        return this;
    }

    /**
     * 添加POST请求参数
     * @param key Map的key
     * @param value Map的Value
     * @return 当前BaseApi实例
     */
    public BaseApi withParams(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * 根据GET请求参数map和源URL得到目标URL
     * @param url 源URL
     * @return 目标URL
     */
    protected String getRequestUrl(String url) {
        // An empty query leaves the URL untouched. Values must be added before this call, because
        // they are read here.
        if (!mQuery.isEmpty()) {
            url = URLUtils.appendQueryParams(url, mQuery);
        }
        return url;
    }

    protected void toLogin() {

    }

}
