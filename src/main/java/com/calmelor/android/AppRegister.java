/*
 * Broadcast receiver that, for every broadcast delivered to it, creates a Weixin SDK API handle
 * and registers the app ID from WeixinUtils with it.
 */
package com.calmelor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmelor.android.utils.WeixinUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null);
        iwxapi.registerApp(WeixinUtils.WEIXIN_APP_ID);
    }
}
