/*
 * Volley request that sends an optional form body and turns the reply into an object of a given
 * class with fastjson. The short constructor chooses GET or POST from whether params is null and
 * passes everything on to the full constructor. Volley then calls getParams and getHeaders to
 * build the request, parseNetworkResponse on a worker thread, and deliverResponse with the parsed
 * value. The static parse is shared with MultipartRequest.
 */
package com.calmelor.android.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用fastjson解析返回结果的Volley请求
 */
public class FastJsonRequest<T> extends Request<T> {
    private final Map<String, String> mParams;
    private final Map<String, String> mHeaders;
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;

    /**
     * params为null时发GET请求，否则以表单POST
     */
    public FastJsonRequest(String url, Map<String, String> params, Class<T> clazz,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(params == null ? Method.GET : Method.POST, url, params, null, clazz, listener, errorListener);
    }

    public FastJsonRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                           Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // BaseApi reuses one params map for every call, so the request keeps its own copy
        mParams = params == null ? null : new HashMap<>(params);
        mHeaders = headers;
        mClazz = clazz;
        mListener = listener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers given to the constructor replace Volley's default headers whole; they are not
        // merged with them.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parse(response, mClazz);
    }

    @Override
    protected void deliverResponse(T response) {
        // 不关心结果的请求可以不传监听器
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * 按响应头的编码把返回内容解析为clazz
     */
    static <T> Response<T> parse(NetworkResponse response, Class<T> clazz) {
        try {
            // The charset comes from the Content-Type response header, with utf-8 used when the
            // header names none. The cache entry is built from the same headers, so Volley can
            // cache the reply.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(JSON.parseObject(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Both an unknown charset name and JSON that does not fit clazz reach the error
            // listener as a ParseError instead of escaping as an exception.
            return Response.error(new ParseError(e));
        }
    }
}
