/*
 * Wraps the WeChat SDK for login and for sharing posts and images. getWXAPI lazily creates one
 * IWXAPI registered with the app id, and every other method sends through it. login asks for an
 * auth code. Each share method builds a WXMediaMessage on a parallel AsyncTask, with a 150x150
 * thumbnail, and sends it to a chat, the timeline or favorites. Post shares tag the request
 * transaction as "post_<scene>_<id>", which WXEntryActivity splits on '_' to learn where and what
 * was shared; image shares use "img" plus the current millis.
 */
package com.calmelor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.calmelor.android.model.Post;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import pl.droidsonroids.gif.GifDrawable;

public class WeixinUtils {

    /**
     * Used both to create the API object and to register the app with WeChat.
     */
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * Edge in pixels of the square thumbnail; createScaledBitmap does not keep aspect ratio, so a
     * 300x150 image is squeezed to 150x150.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Cached for the process once the first caller's Context creates it; Contexts passed on later
     * calls are not used.
     */
    private static IWXAPI mWeixinAPI;

    public static IWXAPI getWXAPI(Context mContext) {
        if (mWeixinAPI == null) {
            mWeixinAPI = WXAPIFactory.createWXAPI(mContext, WEIXIN_APP_ID, false);
            mWeixinAPI.registerApp(WEIXIN_APP_ID);
        }

        return mWeixinAPI;
    }

    /**
     * WeChat delivers the outcome to WXEntryActivity.onResp as a SendAuth.Resp, whose code that
     * activity trades for a login; the scope asks for user info and the state is a fixed string.
     */
    public static void login(Activity activity) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "com.calmelor.android";
        getWXAPI(activity).sendReq(req);
    }

    /**
     * The bitmap an image view shows, for the share thumbnail: a still image's bitmap, or the
     * current frame of a GifDrawable (a GIF, or the loading drawable while an image loads).
     */
    public static Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof GifDrawable) {
            return ((GifDrawable) drawable).getCurrentFrame();
        }
        // Any Drawable that is neither a GifDrawable nor a BitmapDrawable fails here with
        // ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public static void sharePostWeixin(final Activity activity, final Post post, final Bitmap bitmap) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                WXWebpageObject webpage = new WXWebpageObject();
                // The shared card links to the post's page by id, while messageExt carries the
                // bare id as a string.
                webpage.webpageUrl = "http://www.sharesite.example/posts/" + post.getId();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = post.getTitle();
                msg.description = post.getBrief_content();

                // Scaling and JPEG compression at quality 70 run here in doInBackground, off the
                // main thread.
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                msg.thumbData = baos.toByteArray();
                msg.messageExt = "" + post.getId();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // WXEntryActivity reads this back: splitting "post_weixin_42" on '_' gives scene
                // "weixin" and id "42", which it logs and stores as a wx_message share.
                req.transaction = "post_weixin_" + post.getId();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;

                getWXAPI(activity).sendReq(req);
                return null;
            }
        };

        // executeParallel uses the thread pool executor, so the share does not queue behind other
        // AsyncTasks that run serially.
        AsyncTaskCompat.executeParallel(task);
    }

    public static void sharePostTimeline(final Activity activity, final Post post, final Bitmap bitmap) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://www.sharesite.example/posts/" + post.getId();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = post.getTitle();
                msg.description = post.getBrief_content();

                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                msg.thumbData = baos.toByteArray();
                msg.messageExt = "" + post.getId();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Parsed by WXEntryActivity as scene "timeline" and recorded as a wx_timeline
                // share.
                req.transaction = "post_timeline_" + post.getId();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

                getWXAPI(activity).sendReq(req);
                return null;
            }
        };

        AsyncTaskCompat.executeParallel(task);
    }


    public static void sharePostFavorite(final Activity activity, final Post post, final Bitmap bitmap) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://www.sharesite.example/posts/" + post.getId();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = post.getTitle();
                msg.description = post.getBrief_content();

                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                msg.thumbData = baos.toByteArray();
                msg.messageExt = "" + post.getId();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // WXEntryActivity has no branch for "favorite", so a successful favorite only
                // shows the success toast.
                req.transaction = "post_favorite_" + post.getId();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneFavorite;

                getWXAPI(activity).sendReq(req);
                return null;
            }
        };

        AsyncTaskCompat.executeParallel(task);
    }

    public static void shareImageWeixin(final Activity activity, final String image, final Bitmap bitmap) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Any exception while building or sending is printed and swallowed, so the caller
                // gets no sign of failure.
                try {
                    WXImageObject imgObj = new WXImageObject();
                    // Only the image URL is sent, not image bytes; the bitmap serves solely as the
                    // thumbnail.
                    imgObj.imageUrl = image;

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true), true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // "img" plus the current millis contains no "post_", so WXEntryActivity only
                    // shows a toast for image shares.
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;

                    getWXAPI(activity).sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        };

        AsyncTaskCompat.executeParallel(task);
    }


    public static void shareImageTimeline(final Activity activity, final String image, final Bitmap bitmap) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    WXImageObject imgObj = new WXImageObject();
                    imgObj.imageUrl = image;

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imgObj;

                    msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true), true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Same transaction scheme as shareImageWeixin; only the scene differs.
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;

                    getWXAPI(activity).sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        };

        AsyncTaskCompat.executeParallel(task);
    }

    /**
     * With type "img" at time 1000 ms this returns "img1000"; a null type yields just "1000".
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
