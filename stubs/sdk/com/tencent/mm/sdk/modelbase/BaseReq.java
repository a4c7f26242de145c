package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's BaseReq: a request sent with IWXAPI.sendReq.
 */
public abstract class BaseReq {

    /** 原样带回到回应里 */
    public String transaction;

    public abstract int getType();
}
