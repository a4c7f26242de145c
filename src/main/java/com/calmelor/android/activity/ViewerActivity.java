/*
 * Displays one image, given by the "image" intent extra, full screen and offers to share it to QQ,
 * Weixin chat or the Weixin timeline. A URL ending in ".gif" is downloaded to a file by Glide and
 * decoded into an animated GifDrawable. Any other URL is loaded as a bitmap and made zoomable with
 * PhotoViewAttacher. Tapping the image finishes the activity, either through the view's click
 * listener or through onPhotoTap. The QQ listener created on a share tap is kept in a field, so
 * onActivityResult can pass the QQ result back to the Tencent SDK with it.
 */
package com.calmelor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calmelor.android.R;
import com.calmelor.android.activity.base.BaseActivity;
import com.calmelor.android.listener.QQUiListener;
import com.calmelor.android.utils.QQUtils;
import com.calmelor.android.utils.WeixinUtils;
import com.calmelor.android.view.LoadingDrawable;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewerActivity extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener {
    /**
     * image is required, because initData calls endsWith on it and a missing extra fails there.
     * text stays null when the intent has no "text" extra.
     */
    private String image, text;

    private GifImageView imageView;
    private PhotoViewAttacher mAttacher;

    private Tencent mTencent;
    /**
     * Null until the QQ share button is tapped; onActivityResult passes it on as it stands.
     */
    private QQUiListener qqUiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        image = getIntent().getStringExtra("image");

        if (getIntent().hasExtra("text"))
            text = getIntent().getStringExtra("text");

        mTencent = Tencent.createInstance(QQUtils.QQ_APP_ID, getApplicationContext());
        setContentView(R.layout.activity_viewer);
    }

    @Override
    public void findView() {
        imageView = (GifImageView) findViewById(R.id.activity_viewer_imageView);
    }

    @Override
    public void setOnListener() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The Qzone button is hidden, which leaves QQ, Weixin chat and timeline sharing.
        findViewById(R.id.fab_share_qzone).setVisibility(View.GONE);
        findViewById(R.id.fab_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is created on each tap and replaces the field, so a result goes
                // to the most recent one.
                qqUiListener = new QQUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        super.onComplete(o);
                    }
                };
                QQUtils.shareImageQQ(ViewerActivity.this, image, qqUiListener);
            }
        });

        findViewById(R.id.fab_share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A GIF, or the loading drawable, gives its current frame as the thumbnail.
                Bitmap bitmap = WeixinUtils.getBitmap(imageView.getDrawable());
                WeixinUtils.shareImageWeixin(ViewerActivity.this, image, bitmap);
            }
        });

        findViewById(R.id.fab_share_pengyouquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = WeixinUtils.getBitmap(imageView.getDrawable());
                WeixinUtils.shareImageTimeline(ViewerActivity.this, image, bitmap);

            }
        });
    }

    @Override
    public void initData() {
        // The suffix test is case-sensitive, so "a.GIF" takes the bitmap path and is shown as a
        // still image.
        if (image.endsWith(".gif")) {
            // downloadOnly yields the cached file rather than a decoded image, because GifDrawable
            // is built from a file path to play the animation.
            Glide.with(this).load(image).downloadOnly(new ImageViewTarget<File>(imageView) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // The placeholder passed in is ignored and a new loading drawable is shown
                    // instead.
                    super.onLoadStarted(LoadingDrawable.newInstance(ViewerActivity.this));
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // errorDrawable is replaced by the app logo.
                    super.onLoadFailed(e, getResources().getDrawable(R.drawable.ic_action_logo));
                }

                @Override
                protected void setResource(File resource) {
                    try {
                        GifDrawable drawable = new GifDrawable(resource.getPath());
                        imageView.setImageDrawable(drawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A file that can't be decoded shows the error image in place of the
                        // loading drawable.
                        onLoadFailed(e, null);
                    }
                }
            });
        } else {
            Glide.with(this).load(image).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // A SimpleTarget has no view of its own, so the loading drawable is set on
                    // the image view until the bitmap replaces it.
                    imageView.setImageDrawable(LoadingDrawable.newInstance(ViewerActivity.this));
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    imageView.setImageBitmap(resource);

                    // The attacher is created only after the bitmap is set, and only on this path.
                    // GIFs are therefore not zoomable and close through the click listener.
                    mAttacher = new PhotoViewAttacher(imageView);
                    mAttacher.setOnPhotoTapListener(ViewerActivity.this);
                }
            });
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to Tencent. For the one request and result code pair tested
        // below, the data is also passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqUiListener);
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                Tencent.handleResultData(data, qqUiListener);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
