/*
 * Login gives ret 0, a new random access token each call and an openid stored once in shared
 * preferences, so it repeats across logins; shares give only ret 0.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the QQ SDK's Tencent. It acts as an installed QQ that grants every login and share:
 * the listener gets onComplete on the main looper, and nothing comes back through activity results.
 */
public class Tencent {

    private Context mContext;

    private Tencent(Context context) {
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context.getApplicationContext());
    }

    /** 登录：返回 ret、access_token 和本机 QQ 用户的 openid */
    public void login(Fragment fragment, String scope, IUiListener listener) {
        Map<String, Object> values = new HashMap<>();
        values.put("ret", 0);
        values.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.put("openid", openid());
        complete(listener, values);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, ok());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, ok());
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // Always false; the QQ SDK instead passes QQ's result to the listener.
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }

    private static Map<String, Object> ok() {
        Map<String, Object> values = new HashMap<>();
        values.put("ret", 0);
        return values;
    }

    private static void complete(final IUiListener listener, final Map<String, Object> values) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject(values));
            }
        });
    }

    /** 本机 QQ 用户的 openid，每次安装生成一次 */
    private String openid() {
        SharedPreferences preferences = mContext.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
        String openid = preferences.getString("openid", null);
        if (openid == null) {
            openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            preferences.edit().putString("openid", openid).apply();
        }
        return openid;
    }
}
