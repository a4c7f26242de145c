/*
 * Tests sharing to WeChat and QQ from a post and from the image viewer, and whether the server's
 * per-post share counters change. Count reads a counter of post 1 from the server's API before and
 * after a share. AnswerFromWeixin takes the WXEntryActivity intent started on the application and
 * builds that activity, so the reply is handled as it would be. A static WeixinUtils field is
 * cleared before each test.
 */
package com.calmelor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.calmelor.android.activity.PostShowActivity;
import com.calmelor.android.activity.ViewerActivity;
import com.calmelor.android.utils.WeixinUtils;
import com.calmelor.android.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    @Before
    public void resetWeixin() throws Exception {
        // The field is static, so without this reset a value from an earlier test's application
        // would carry over.
        reset(WeixinUtils.class, "mWeixinAPI");
    }

    @Test
    public void weixinPostShareIsRecorded() throws Exception {
        int before = count("wx_message");
        openPost().findViewById(R.id.fab_share_weixin).performClick();
        // The reply shows the success toast and closes the entry activity.
        WXEntryActivity entry = answerFromWeixin();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // The counter is checked on the server, so the wait covers the request that records the
        // share.
        waitFor(() -> count("wx_message") == before + 1);
    }

    @Test
    public void qqPostShareIsRecorded() throws Exception {
        int before = count("qq_message");
        openPost().findViewById(R.id.fab_share_qq).performClick();
        // QQ has no entry activity to answer, so the counter itself is awaited.
        waitFor(() -> count("qq_message") == before + 1);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageSharesAreNotRecorded() throws Exception {
        int before = count("wx_message");
        Intent intent = new Intent().putExtra("image", server.getBaseUrl() + "/files/photo.png");
        Activity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        whenLoaded(viewer, R.id.activity_viewer_imageView);
        viewer.findViewById(R.id.fab_share_qq).performClick();
        viewer.findViewById(R.id.fab_share_weixin).performClick();
        answerFromWeixin();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Gives any request that would record the share time to reach the server, so an unchanged
        // count is meaningful.
        Thread.sleep(500);
        assertEquals(before, count("wx_message"));
    }

    @Test
    public void weixinSharesTheLoadingFrameAndAGif() throws Exception {
        Intent intent = new Intent().putExtra("image", server.getBaseUrl() + "/files/anim.gif");
        Activity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        // The share is tapped before the GIF arrives, while the loading frame is still shown.
        viewer.findViewById(R.id.fab_share_pengyouquan).performClick();
        answerFromWeixin();
        // anim.gif is 16 pixels wide, the loading GIF 32
        ImageView image = viewer.findViewById(R.id.activity_viewer_imageView);
        // Width 16 means the real GIF has replaced the 32-pixel loading frame, and the second
        // share uses it.
        waitFor(() -> image.getDrawable().getIntrinsicWidth() == 16);
        viewer.findViewById(R.id.fab_share_weixin).performClick();
        answerFromWeixin();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private static Activity openPost() throws Exception {
        // Post 1 is the post whose counters count reads.
        Intent intent = new Intent().putExtra("id", "1");
        Activity activity = Robolectric.buildActivity(PostShowActivity.class, intent).setup().get();
        whenLoaded(activity, R.id.post_main_imageView);
        return activity;
    }

    /** The share buttons read the image as a bitmap, so Glide must have loaded it from the server. */
    private static void whenLoaded(Activity activity, int imageId) throws Exception {
        // Waits until the drawable is a BitmapDrawable, which the share buttons need to read the
        // image.
        ImageView image = activity.findViewById(imageId);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    /** The stand-in WeChat starts WXEntryActivity with its answer from a background task. */
    private static WXEntryActivity answerFromWeixin() throws Exception {
        // The reply intent is started on the application, and a later step sees it only after the
        // wait.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    private int count(String type) throws Exception {
        // Reads the post's JSON from the server and takes the named counter from its "post"
        // object.
        try (InputStream in = new URL(server.getBaseUrl() + "/api/posts/1").openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("post").getIntValue(type);
        }
    }
}
