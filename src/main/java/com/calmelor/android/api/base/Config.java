package com.calmelor.android.api.base;

/**
 * API请求配置
 */
public class Config {
    /**
     * 请求域名
     */
    public static final String URL_HOST = System.getProperty("calmelor.api.host", "https://www.picsite.example");
}
