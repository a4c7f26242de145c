/*
 * Appends URL-encoded query parameters to a URL, choosing each separator from what the URL already
 * contains and ends with.
 */
package com.calmelor.android.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * URL工具类
 */
public class URLUtils {

    /**
     * 把GET参数编码后拼接到URL上
     * @param url 源URL
     * @param params GET参数
     * @return 目标URL
     */
    public static String appendQueryParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        try {
            // params must not be null, because entrySet is called on it directly.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // 没有参数时先加?，已有参数时用&连接
                String current = builder.toString();
                if (!current.contains("?")) {
                    builder.append('?');
                } else if (!current.endsWith("?") && !current.endsWith("&")) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return builder.toString();
    }
}
