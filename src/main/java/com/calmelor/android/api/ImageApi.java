/*
 * Wraps the images endpoint. update() and more() fetch a page of the list by id, from since_id or
 * from max_id, with a count. store() uploads a photo with its text as a multipart POST. All three
 * share one URL and differ only in query fields and request type; each resets the instance maps
 * before adding its own fields.
 */
package com.calmelor.android.api;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.calmelor.android.api.base.BaseApi;
import com.calmelor.android.api.base.Config;
import com.calmelor.android.model.Image;
import com.calmelor.android.net.FastJsonRequest;
import com.calmelor.android.net.MultipartRequest;

import java.io.File;

/**
 * 图片相关API
 */
public class ImageApi extends BaseApi {
    private static final String URL = Config.URL_HOST + "/api/images";

    public ImageApi(Activity mContext) {
        super(mContext);
    }

    /**
     * 返回新图片列表
     *
     * @param since_id 最新的id
     * @param count 结果返回的数量
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void update(
            int since_id,
            int count,
            Response.Listener<Image.Array> listener, Response.ErrorListener errorListener) {

        clear();
        // The ints become decimal strings, so since_id 0 is sent as "0"; getRequestUrl must be
        // called after these puts because it reads mQuery at the moment it runs.
        withQuery("since_id", "" + since_id);
        withQuery("count", "" + count);

        FastJsonRequest<Image.Array> request = new FastJsonRequest<>(getRequestUrl(URL), null, Image.Array.class, listener, errorListener);
        mQueue.add(request);
    }

    /**
     * 获取更多历史图片
     *
     * @param max_id 最小的id
     * @param count 结果返回的数量
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void more(
            int max_id,
            int count,
            Response.Listener<Image.Array> listener, Response.ErrorListener errorListener) {

        clear();
        withQuery("max_id", "" + max_id);
        withQuery("count", "" + count);

        FastJsonRequest<Image.Array> request = new FastJsonRequest<>(getRequestUrl(URL), null, Image.Array.class, listener, errorListener);
        mQueue.add(request);
    }

    /**
     * 上传图片信息
     *
     * @param text 图片的描述信息
     * @param image 原图的本地地址
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void store(
            String text, String image,
            Response.Listener<Image.Single> listener, Response.ErrorListener errorListener) {

        clear();
        try {
            // withAuth runs after clear() so the token it puts in the query survives; if it
            // throws, the exception is swallowed and the upload is still sent, only without a
            // token field.
            withAuth();
        } catch (Exception e) {
            //do nothing
        }

        MultipartRequest<Image.Single> request = new MultipartRequest<>(
                Request.Method.POST, getRequestUrl(URL),
                Image.Single.class, listener, errorListener);

        // The text and the file at the given local path go in the multipart body, not in mParams,
        // which store() leaves empty.
        request.addPart("text", text);
        request.addImagePart("photo", new File(image));

        mQueue.add(request);
    }
}
