/*
 * Every IWXAPI made here ignores the app id and the signature flag and never contacts WeChat; the
 * granted answer reaches the app's WXEntryActivity straight from sendReq.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

/**
 * Stand-in for the old WeChat SDK's WXAPIFactory. The IWXAPI it makes acts as an installed WeChat
 * that grants every request: sendReq answers at once by starting the app's WXEntryActivity with the
 * response in its extras, and handleIntent turns those extras back into the response.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInAPI(context.getApplicationContext());
    }

    private static class StandInAPI implements IWXAPI {

        private static final String EXTRA_RESP = "wx_stand_in_resp";
        private static final String EXTRA_TRANSACTION = "wx_stand_in_transaction";
        private static final String EXTRA_CODE = "wx_stand_in_code";
        private static final String EXTRA_STATE = "wx_stand_in_state";

        private static final String RESP_AUTH = "auth";
        private static final String RESP_MESSAGE = "message";

        private Context mContext;

        StandInAPI(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Fixed true, unlike the SDK, which checks whether WeChat is on the device.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent();
            intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity");
            // sendReq is called from background threads, outside any activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                intent.putExtra(EXTRA_RESP, RESP_AUTH);
                // The login code is a random id kept per install, the same for every login, not a
                // one-time code from WeChat.
                intent.putExtra(EXTRA_CODE, userId());
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else {
                intent.putExtra(EXTRA_RESP, RESP_MESSAGE);
            }
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String type = intent.getStringExtra(EXTRA_RESP);
            BaseResp resp;
            if (RESP_AUTH.equals(type)) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(EXTRA_CODE);
                authResp.state = intent.getStringExtra(EXTRA_STATE);
                resp = authResp;
            } else if (RESP_MESSAGE.equals(type)) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }

        /** 本机微信用户的 id，每次安装生成一次 */
        private String userId() {
            SharedPreferences preferences = mContext.getSharedPreferences("wx_stand_in", Context.MODE_PRIVATE);
            String id = preferences.getString("user_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString("user_id", id).apply();
            }
            return id;
        }
    }
}
