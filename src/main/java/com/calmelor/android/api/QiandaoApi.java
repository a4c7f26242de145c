package com.calmelor.android.api;

import android.app.Activity;

import com.android.volley.Response;
import com.calmelor.android.api.base.BaseApi;
import com.calmelor.android.api.base.Config;
import com.calmelor.android.model.Qiandao;
import com.calmelor.android.net.FastJsonRequest;

/**
 * 签到相关API
 */
public class QiandaoApi extends BaseApi {
    private static final String URL = Config.URL_HOST + "/api/qiandao";

    public QiandaoApi(Activity mContext) {
        super(mContext);
    }

    /**
     * 当前用户签到
     *
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void store(Response.Listener<Qiandao> listener, Response.ErrorListener errorListener) {

        clear();
        // Without a token the request still goes out and the server answers the error.
        try {
            withAuth();
        } catch (Exception e) {
            //do nothing
        }

        // The empty params map makes this a POST; the token rides in the query string.
        FastJsonRequest<Qiandao> request = new FastJsonRequest<>(getRequestUrl(URL), mParams, Qiandao.class, listener, errorListener);
        mQueue.add(request);
    }
}
