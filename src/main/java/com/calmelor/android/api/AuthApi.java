/*
 * Builds the four account requests (email login, registration and the two third-party sign-ins).
 * Each resets the instance's shared query and form maps, fills the form map, and queues a
 * FastJsonRequest whose reply is parsed into Auth and handed to the caller's listeners. None of
 * these methods adds query fields or a token, so getRequestUrl returns each endpoint unchanged.
 */
package com.calmelor.android.api;

import android.app.Activity;

import com.android.volley.Response;
import com.calmelor.android.api.base.BaseApi;
import com.calmelor.android.api.base.Config;
import com.calmelor.android.model.Auth;
import com.calmelor.android.net.FastJsonRequest;

/**
 * 用户Auth相关API
 */
public class AuthApi extends BaseApi {

    public static final String URL_LOGIN = Config.URL_HOST + "/api/auth/login";
    public static final String URL_REGISTER = Config.URL_HOST + "/api/auth/register";
    public static final String URL_QQ_LOGIN = Config.URL_HOST + "/api/auth/login-qq";
    public static final String URL_WEIXIN_LOGIN = Config.URL_HOST + "/api/auth/login-weixin";

    public AuthApi(Activity mContext) {
        super(mContext);
    }

    /**
     * 使用邮箱和密码登录
     *
     * @param email 邮箱
     * @param password 密码
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void login(
            final String email,
            final String password,
            Response.Listener<Auth> listener, Response.ErrorListener errorListener) {

        // clear() comes first because mQuery and mParams are instance fields kept between calls;
        // without it, fields from an earlier request on the same AuthApi would be sent again, e.g.
        // the name from a previous register() would ride along with this login.
        clear();
        withParams("email", email);
        withParams("password", password);

        // mParams is read when the request is built, after both withParams calls; the request runs
        // asynchronously, so the listeners fire later, not before login() returns.
        FastJsonRequest<Auth> request = new FastJsonRequest<>(getRequestUrl(URL_LOGIN), mParams, Auth.class, listener, errorListener);
        mQueue.add(request);
    }

    /**
     * 使用腾讯提供的access_token和openid登录
     *
     * @param access_token 腾讯提供的access_token
     * @param openid 腾讯提供的openid
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void loginQQ(
            final String access_token,
            final String openid,
            Response.Listener<Auth> listener, Response.ErrorListener errorListener) {
        clear();

        withParams("access_token", access_token);
        withParams("openid", openid);

        FastJsonRequest<Auth> request = new FastJsonRequest<>(getRequestUrl(URL_QQ_LOGIN), mParams, Auth.class, listener, errorListener);
        mQueue.add(request);
    }

    /**
     * 使用微信开放平台提供的授权临时code登录
     *
     * @param code 微信开放平台提供的授权临时code
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void loginWeixin(
            final String code,
            Response.Listener<Auth> listener, Response.ErrorListener errorListener) {
        clear();
        withParams("code", code);

        FastJsonRequest<Auth> request = new FastJsonRequest<>(getRequestUrl(URL_WEIXIN_LOGIN), mParams, Auth.class, listener, errorListener);
        mQueue.add(request);
    }

    /**
     * 注册新用户
     *
     * @param name 注册名字
     * @param email 注册邮箱
     * @param password 注册密码
     * @param listener 成功监听器
     * @param errorListener 失败监听器
     */
    public void register(
            final String name,
            final String email,
            final String password,
            Response.Listener<Auth> listener, Response.ErrorListener errorListener) {

        // Registration sends name, email and password as three form fields and expects the same
        // Auth reply as the login calls.
        clear();
        withParams("name", name);
        withParams("email", email);
        withParams("password", password);

        FastJsonRequest<Auth> request = new FastJsonRequest<>(getRequestUrl(URL_REGISTER), mParams, Auth.class, listener, errorListener);
        mQueue.add(request);
    }

}
