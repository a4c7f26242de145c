/*
 * Holds a login response (token, user, error) and keeps it in the private auth SharedPreferences
 * file as one JSON string under the auth key. save writes this object, init reads it back, check
 * reports whether the key exists, and clear removes it. A login's Auth should be saved before
 * other code calls init or check.
 */
package com.calmelor.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 登录信息，保存在SharedPreferences中
 */
public class Auth {
    private static final String KEY = "auth";

    private String error;
    private String token;
    private User user;

    /**
     * 保存登录信息
     * @param context 上下文
     */
    public void save(Context context) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // check and init see the new login right away.
        preferences(context).edit().putString(KEY, JSON.toJSONString(this)).apply();
    }

    /**
     * 读取保存的登录信息，未登录时返回null
     * @param context 上下文
     * @return 登录信息
     */
    public static Auth init(Context context) {
        return JSON.parseObject(preferences(context).getString(KEY, null), Auth.class);
    }

    /**
     * 是否已登录
     * @param context 上下文
     * @return 已登录返回true
     */
    public static boolean check(Context context) {
        // Only the key's presence counts; the stored token itself is not inspected.
        return preferences(context).contains(KEY);
    }

    /**
     * 退出登录
     * @param context 上下文
     */
    public static void clear(Context context) {
        preferences(context).edit().remove(KEY).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
