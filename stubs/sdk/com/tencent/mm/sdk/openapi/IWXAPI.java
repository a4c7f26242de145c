package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the old WeChat SDK's IWXAPI: the calls the app makes to WeChat.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** 发送请求，WeChat 的回应交给 WXEntryActivity */
    boolean sendReq(BaseReq req);

    /** 把 WXEntryActivity 收到的回应交给 handler，没有回应时返回 false */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
