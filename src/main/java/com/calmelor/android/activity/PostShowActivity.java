/*
 * Detail screen for a single post, showing the header image, the title and an HTML body in a
 * WebView, with sharing offered through a floating menu. The post id comes from the intent. A Post
 * passed in the intent is rendered at once, before api.show fetches a fresh copy whose HTML is
 * saved and rendered again through notifyDataChange. Weixin shares reuse the bitmap shown in the
 * header, while QQ and Qzone shares keep their listener in a field so that onActivityResult can
 * route the SDK result to it. Successful QQ and Qzone shares are logged to analytics and recorded
 * through ShareApi.
 */
package com.calmelor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionMenu;
import com.calmelor.android.R;
import com.calmelor.android.activity.base.BaseActivity;
import com.calmelor.android.api.PostApi;
import com.calmelor.android.api.ShareApi;
import com.calmelor.android.listener.QQUiListener;
import com.calmelor.android.model.Post;
import com.calmelor.android.utils.AppUtils;
import com.calmelor.android.utils.QQUtils;
import com.calmelor.android.utils.WeixinUtils;
import com.calmelor.android.view.LoadingDrawable;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class PostShowActivity extends BaseActivity {

    private PostApi api;
    private ShareApi shareApi;

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView mainImageView;
    private WebView webView;
    private NestedScrollView scrollView;
    private FloatingActionMenu floatingActionMenu;

    /**
     * Sent to api.show and ShareApi. A post extra overrides an id extra because it is read second;
     * for example, an id extra of "5" with a post of id 7 gives "7".
     */
    private String id;
    private Post post;

    /**
     * Holds the listener of the latest QQ or Qzone share click, with each click replacing the
     * previous one; onActivityResult passes it to the Tencent SDK, and it is null until such a
     * click.
     */
    private QQUiListener qqUiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }
        if (getIntent().hasExtra("post")) {
            post = (Post) getIntent().getSerializableExtra("post");
            id = "" + post.getId();
        }
        setContentView(R.layout.activity_post_show);
    }

    @Override
    public void findView() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mainImageView = (ImageView) findViewById(R.id.post_main_imageView);
        webView = (WebView) findViewById(R.id.post_content_webView);
        scrollView = (NestedScrollView) findViewById(R.id.post_content_scrollView);

        //share
        floatingActionMenu = (FloatingActionMenu) findViewById(R.id.fab_share_menu);
    }

    @Override
    public void setOnListener() {
        floatingActionMenu.setClosedOnTouchOutside(true);
        // The two Weixin buttons differ only in which WeixinUtils share method they call.
        findViewById(R.id.fab_share_pengyouquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionMenu.close(true);
                // Reuses the header image already on screen as the share thumbnail. Glide loads it
                // as a bitmap in notifyDataChange; until then the loading GIF's frame is used.
                Bitmap bitmap = WeixinUtils.getBitmap(mainImageView.getDrawable());
                WeixinUtils.sharePostTimeline(PostShowActivity.this, post, bitmap);
            }
        });
        findViewById(R.id.fab_share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionMenu.close(true);
                Bitmap bitmap = WeixinUtils.getBitmap(mainImageView.getDrawable());

                WeixinUtils.sharePostWeixin(PostShowActivity.this, post, bitmap);
            }
        });
        findViewById(R.id.fab_share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only closes the menu; no share is started.
                floatingActionMenu.close(true);
            }
        });
        findViewById(R.id.fab_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionMenu.close(true);

                // A new listener is created per click so that onActivityResult, which reads the
                // field, gets the listener of the share just started.
                qqUiListener = new QQUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        super.onComplete(response);

                        // The anonymous HashMap subclass fills the analytics attributes in its
                        // initializer with the post id and title.
                        MobclickAgent.onEvent(PostShowActivity.this, "share_qq", new HashMap<String, String>() {
                            {
                                put("post_id", id);
                                put("title", post.getTitle());
                            }
                        });

                        // Records the share under the qq_message channel, passing null for both
                        // callbacks, so nothing here reacts to its outcome.
                        shareApi.store(id, "qq_message", null, null);

                        Toast.makeText(PostShowActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    }
                };

                QQUtils.sharePostQQ(PostShowActivity.this, post, qqUiListener);
            }
        });
        findViewById(R.id.fab_share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingActionMenu.close(true);

                qqUiListener = new QQUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        super.onComplete(response);

                        MobclickAgent.onEvent(PostShowActivity.this, "share_qzone", new HashMap<String, String>() {
                            {
                                put("post_id", id);
                                put("title", post.getTitle());
                            }
                        });

                        // Same as the QQ flow, but recorded under the qzone channel and logged as
                        // share_qzone.
                        shareApi.store(id, "qzone", null, null);

                        Toast.makeText(PostShowActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    }
                };

                QQUtils.sharePostQzone(PostShowActivity.this, post, qqUiListener);
            }
        });
    }

    @Override
    public void initData() {

        api = new PostApi(this);
        shareApi = new ShareApi(this);

        initWebView();
        // Renders the passed-in post immediately so the screen is filled while the fresh copy
        // loads.
        if (post != null)
            notifyDataChange(post);

        api.show(id, new Response.Listener<Post.Single>() {
            @Override
            public void onResponse(Post.Single response) {
                // A null response, a response carrying an error and a network failure each end in
                // a Snackbar and leave whatever is already shown.
                if (response == null) {
                    Snackbar.make(scrollView, "发生错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                } else if (response.getError() != null) {
                    Snackbar.make(scrollView, response.getError(), Snackbar.LENGTH_LONG).show();
                } else {
                    post = response.getPost();
                    // The fresh HTML is saved first because notifyDataChange loads the body from
                    // the file that getHtmlFile returns.
                    post.saveHtml(PostShowActivity.this);
                    notifyDataChange(response.getPost());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Snackbar.make(scrollView, "网络错误，请稍后重试", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    private void notifyDataChange(Post post) {
        // The fetch callback may arrive after the activity has started finishing, so views and
        // Glide are not touched then.
        if(!isFinishing()){
            Glide.with(this).load(post.getMain_img())
                    .asBitmap()
                    .placeholder(LoadingDrawable.newInstance(this))
                    .into(mainImageView);
            collapsingToolbarLayout.setTitle(post.getTitle());

            File file = post.getHtmlFile(PostShowActivity.this);
            // With no saved file, the WebView keeps its current page.
            if (file != null) {
                webView.loadUrl(Uri.fromFile(file).toString());
            }
            webView.setWebChromeClient(new WebChromeClient());
            // Any SSL error cancels the request, so the page does not load content over a failed
            // certificate.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }
            });
        }
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        //设置支持javascript
        settings.setJavaScriptEnabled(true);
        //设置支持缩放
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("utf-8");
        // Lets the page's viewport meta tag set the layout width instead of the device width.
        settings.setUseWideViewPort(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation is delegated to AppUtils instead of just finishing.
                AppUtils.navigateUp(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //QQ分享回调
        Tencent.onActivityResultData(requestCode, resultCode, data, qqUiListener);
        // Besides the general routing above, the result for request 10100 with result 10101 is
        // also handed to handleResultData with the same listener.
        if (requestCode == 10100 && resultCode == 10101) {
            Tencent.handleResultData(data, qqUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
