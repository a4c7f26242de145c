/*
 * Receives WeChat's callbacks for the login and share requests sent through WeixinUtils. onCreate
 * and onNewIntent pass the incoming intent to the shared IWXAPI, which calls back onResp here. A
 * successful auth response starts a server login with the code, shown under a progress dialog. A
 * successful share response may be logged to analytics and stored via ShareApi, then toasted
 * before the activity closes. Any non-OK result closes the activity at once.
 */
package com.calmelor.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calmelor.android.api.AuthApi;
import com.calmelor.android.api.ShareApi;
import com.calmelor.android.event.LoggedEvent;
import com.calmelor.android.model.Auth;
import com.calmelor.android.utils.WeixinUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private ShareApi shareApi;
    private AuthApi authApi;

    private MaterialDialog dialog;

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WeixinUtils.getWXAPI(this);
        shareApi = new ShareApi(this);
        authApi = new AuthApi(this);

        // Shown only while the auth code is being exchanged; outside touches cannot dismiss it
        // mid-request.
        dialog = new MaterialDialog.Builder(this).content("努力登录中...").progress(true, 0).build();
        dialog.setCanceledOnTouchOutside(false);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Updating the stored intent keeps getIntent in step when a running instance receives a
        // new callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled, denied or failed results all fall to default and finish without a message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // For login the activity stays open here, and login decides when it closes.
                if (resp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) resp).code;
                    login(code);
                } else if (resp instanceof SendMessageToWX.Resp) {
                    // Transactions look like "post_timeline_42": index 1 is the scene and index 2
                    // the post id. A "post_favorite_" share matches here but has no branch, and
                    // image shares ("img...") skip this block; both still get the toast.
                    if (resp.transaction.contains("post_")) {
                        final String scene = resp.transaction.split("_")[1];
                        final String id = resp.transaction.split("_")[2];
                        if (scene.equals("timeline")) {
                            MobclickAgent.onEvent(this, "share_pengyouquan", new HashMap<String, String>() {{
                                put("post_id", id);
                            }});
                            shareApi.store(id, "wx_timeline", null, null);
                        } else if (scene.equals("weixin")) {
                            MobclickAgent.onEvent(this, "share_weixin", new HashMap<String, String>() {{
                                put("post_id", id);
                            }});
                            shareApi.store(id, "wx_message", null, null);
                        }
                    }

                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Exchanges the WeChat code for an Auth. A non-null error string is toasted; otherwise the
     * Auth is saved and a LoggedEvent posted, so subscribers can react before the activity
     * finishes. A network failure dismisses the dialog, shows a toast and finishes.
     */
    private void login(String code) {
        dialog.show();
        authApi.loginWeixin(code, new Response.Listener<Auth>() {
            @Override
            public void onResponse(Auth response) {
                dialog.dismiss();

                if (response.getError() != null) {
                    Toast.makeText(WXEntryActivity.this, response.getError(), Toast.LENGTH_SHORT).show();
                } else {
                    response.save(WXEntryActivity.this);
                    EventBus.getDefault().post(new LoggedEvent(response));
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(WXEntryActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
