/*
 * Keeps one Tencent SDK object and builds the bundles for three shares: a post to QQ friends, a
 * post to Qzone, and an image to QQ friends. Each share fills in the keys the SDK expects and
 * passes the bundle to the shared instance, which reports back through the given listener.
 */
package com.calmelor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.calmelor.android.model.Post;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * Login and share calls to the QQ SDK; the results come back to the given IUiListener.
 */
public class QQUtils {

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Created on the first getTencent call and reused after that.
     */
    private static Tencent mTencent;

    public static Tencent getTencent(Context mContext) {
        if (mTencent == null) {
            // The application context is passed in, so the static instance does not hold on to the
            // first calling activity.
            mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());
        }

        return mTencent;
    }

    /** 分享文章给QQ好友 */
    public static void sharePostQQ(Activity activity, Post post, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, post.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, post.getBrief_content());
        // Both post shares link to the same page, built by appending the post id to a fixed
        // address.
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.sharesite.example/posts/" + post.getId());
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, post.getMain_img());
        getTencent(activity).shareToQQ(activity, params, listener);
    }

    /** 分享文章到QQ空间，图片以列表传入 */
    public static void sharePostQzone(Activity activity, Post post, IUiListener listener) {
        ArrayList<String> images = new ArrayList<>();
        // The Qzone image key takes a list, so the single main image is wrapped in a one-element
        // list.
        images.add(post.getMain_img());

        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, post.getTitle());
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, post.getBrief_content());
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, "http://www.sharesite.example/posts/" + post.getId());
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        getTencent(activity).shareToQzone(activity, params, listener);
    }

    /** 分享图片给QQ好友 */
    public static void shareImageQQ(Activity activity, String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        // An image share to QQ sends only the type and the image address; no title, summary or
        // link is set.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        getTencent(activity).shareToQQ(activity, params, listener);
    }
}
