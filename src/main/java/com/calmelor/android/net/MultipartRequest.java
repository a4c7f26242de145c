/*
 * Volley request that uploads text fields and files as one multipart/form-data body and parses the
 * reply with FastJsonRequest.parse. Callers add parts with addPart and addImagePart before the
 * request is queued. getBody then writes every text part and then every file part, each group in
 * insertion order, separated by the boundary that getBodyContentType also puts in the header. The
 * whole body, file contents included, is built in memory.
 */
package com.calmelor.android.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 以multipart/form-data上传文本和图片的Volley请求，返回结果用fastjson解析
 */
public class MultipartRequest<T> extends Request<T> {
    /**
     * The header and the body must carry the same boundary, so it is fixed once per request; the
     * timestamp makes it differ between requests.
     */
    private final String mBoundary = "----CalmelorBoundary" + System.currentTimeMillis();
    /**
     * LinkedHashMap keeps the parts in the order they were added. Adding the same name twice
     * replaces the earlier value.
     */
    private final Map<String, String> mParts = new LinkedHashMap<>();
    private final Map<String, File> mImageParts = new LinkedHashMap<>();
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;

    public MultipartRequest(int method, String url, Class<T> clazz,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    /** 添加文本字段 */
    public void addPart(String name, String value) {
        mParts.put(name, value);
    }

    /** 添加图片字段 */
    public void addImagePart(String name, File file) {
        mImageParts.put(name, file);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> part : mParts.entrySet()) {
                body.write(("--" + mBoundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=utf-8\r\n\r\n"
                        + part.getValue() + "\r\n").getBytes("utf-8"));
            }
            for (Map.Entry<String, File> part : mImageParts.entrySet()) {
                File file = part.getValue();
                // The MIME type is guessed from the file extension, for example image/png for
                // a.png. When the extension is unknown, application/octet-stream is used.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                body.write(("--" + mBoundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("utf-8"));
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    body.write(buffer, 0, length);
                }
                in.close();
                body.write("\r\n".getBytes("utf-8"));
            }
            // The closing delimiter has two dashes after the boundary, which marks the end of the
            // multipart body.
            body.write(("--" + mBoundary + "--\r\n").getBytes("utf-8"));
        } catch (IOException e) {
            // 读不到图片时由Volley交给ErrorListener
            throw new RuntimeException(e);
        }
        return body.toByteArray();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return FastJsonRequest.parse(response, mClazz);
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
