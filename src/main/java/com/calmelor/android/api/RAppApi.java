/*
 * Lists apps from one endpoint. update() asks for count apps and more() adds a page number; both
 * end in execute(), which builds the URL from the current query map and queues a request parsed
 * into RApp.Array.
 */
package com.calmelor.android.api;

import android.app.Activity;

import com.android.volley.Response;
import com.calmelor.android.api.base.BaseApi;
import com.calmelor.android.api.base.Config;
import com.calmelor.android.model.RApp;
import com.calmelor.android.net.FastJsonRequest;

/**
 * 应用相关API
 */
public class RAppApi extends BaseApi {
    public static final String URL = Config.URL_HOST + "/api/apps";

    public RAppApi(Activity mContext) {
        super(mContext);
    }

    /**
     * 返回新应用列表
     *
     * @param count 结果返回的数量
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void update(
            int count,
            Response.Listener<RApp.Array> listener, Response.ErrorListener errorListener) {

        clear();
        withQuery("count", "" + count);

        execute(listener, errorListener);
    }

    /**
     * 获取更多历史应用
     *
     * @param count 结果返回的数量
     * @param page 页码
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void more(
            int count, int page,
            Response.Listener<RApp.Array> listener, Response.ErrorListener errorListener) {

        clear();
        withQuery("count", "" + count);
        // e.g. count 20 and page 3 append count=20 and page=3 to URL, while update() sends no page
        // field at all.
        withQuery("page", "" + page);

        execute(listener, errorListener);
    }

    /**
     * Must be called after the query fields are set, since getRequestUrl reads mQuery when the
     * request is built.
     */
    private void execute(Response.Listener listener, Response.ErrorListener errorListener) {
        FastJsonRequest<RApp.Array> request = new FastJsonRequest<>(getRequestUrl(URL), null, RApp.Array.class, listener, errorListener);
        mQueue.add(request);
    }
}
