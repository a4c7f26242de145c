/*
 * Records that a post was shared. store() resets the maps, adds the user token to the query when
 * it can be read, puts post_id and type in the form map, and queues a FastJsonRequest parsed into
 * Share.Single.
 */
package com.calmelor.android.api;

import android.app.Activity;

import com.android.volley.Response;
import com.calmelor.android.api.base.BaseApi;
import com.calmelor.android.api.base.Config;
import com.calmelor.android.model.Share;
import com.calmelor.android.net.FastJsonRequest;

/**
 * 分享相关的API
 */
public class ShareApi extends BaseApi {
    private static final String URL = Config.URL_HOST + "/api/shares";

    public ShareApi(Activity mContext) {
        super(mContext);
    }

    /**
     * 提交文章的分享记录
     *
     * @param post_id 文章的id
     * @param type 分享类型
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void store(
            String post_id,
            String type,
            Response.Listener<Share.Single> listener, Response.ErrorListener errorListener) {

        clear();

        try {
            // A failure to read the token is ignored, so the share is still sent, just without a
            // token field in the URL.
            withAuth();
        } catch (Exception e) {
            //do nothing
        }

        withParams("post_id", post_id);
        withParams("type", type);

        FastJsonRequest<Share.Single> request = new FastJsonRequest<>(getRequestUrl(URL), mParams, Share.Single.class, listener, errorListener);
        mQueue.add(request);
    }
}
