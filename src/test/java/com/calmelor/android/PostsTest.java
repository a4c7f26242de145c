/*
 * Tests for the home timeline, the per-category post lists and PostShowActivity, run against the
 * server from AppTestBase. The static helpers read and write the "model_cache" preferences
 * directly. Home seeds a cached timeline before the activity starts, and cached counts the entries
 * stored under a key, so tests can check what the lists keep between starts. List, text, title and
 * snackbar read views from a built activity or fragment. Snackbar returns null while no snackbar
 * is shown.
 */
package com.calmelor.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calmelor.android.activity.PostActivity;
import com.calmelor.android.activity.PostShowActivity;
import com.calmelor.android.listener.EndlessRecyclerOnScrollListener;
import com.calmelor.android.utils.RelativeDateFormat;
import com.calmelor.android.view.FragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostsTest extends AppTestBase {

    @Test
    public void homeShowsTheTimelineLoadsOlderPostsAndKeepsThemForTheNextStart() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(a, "home");
        // More than one child means the first rows have loaded and been laid out.
        waitFor(() -> rv.getChildCount() > 1);
        View row = rv.getChildAt(0);
        // Joins the category, title and views count with the four share counts, written one after
        // another, into one string for the first post.
        assertEquals("科技 年末的书单 28人阅读 1101", text(row, R.id.item_post_category_textView) + " "
                + text(row, R.id.item_post_title_textView) + " " + text(row, R.id.item_post_views_textView) + " "
                + text(row, R.id.item_post_share_pengyouquan_textView) + text(row, R.id.item_post_share_weixin_textView)
                + text(row, R.id.item_post_share_qq_textView) + text(row, R.id.item_post_share_qzone_textView));
        // The expected time comes from the same RelativeDateFormat, so the check does not depend
        // on the current date.
        assertEquals(RelativeDateFormat.format("2026-12-14 23:00:00"), text(row, R.id.item_post_time_textView));
        // "timeline" asks for every category
        assertEquals("摄影", text(rv.getChildAt(1), R.id.item_post_category_textView));

        // Scrolls on each check until the last laid-out row is the oldest post, so every older
        // page has loaded.
        waitFor(() -> {
            rv.scrollBy(0, 5000);
            return "手机拍照的十个小技巧".equals(text(rv.getChildAt(rv.getChildCount() - 1), R.id.item_post_title_textView));
        });
        assertEquals(25, rv.getAdapter().getItemCount());

        // A second MainActivity shows all 25 posts right after setup, read from the cache that the
        // first one filled.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(25, list(b, "home").getAdapter().getItemCount());
    }

    @Test
    public void aFullPageReplacesTheCachedPostsAndFewerGoOnTop() throws Exception {
        // The cache holds one post with id 20 as the newest. The posts the server returns with it
        // are fewer than a full page, so they are placed above the cached post.
        RecyclerView rv = home(20);
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("年末的书单", text(rv.getChildAt(0), R.id.item_post_title_textView));
        // The 6 entries shown are also what is stored under the timeline key.
        assertEquals(6, cached("posts_timeline"));

        // With id 4 as the newest cached post, a full page of 20 comes back and replaces the
        // cache, giving 20, not 21.
        RecyclerView full = home(4);
        waitFor(() -> full.getAdapter().getItemCount() > 1);
        assertEquals(20, full.getAdapter().getItemCount());
        assertEquals(20, cached("posts_timeline"));
    }

    @Test
    public void withoutTheServerHomeSaysSoAndAnEmptyListAsksForNothingMore() throws Exception {
        // With the server stopped, the first load fails and a snackbar reports the network error.
        server.stop();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "网络错误，请稍后重试".equals(snackbar(a)));
        RecyclerView rv = list(a, "home");
        // The scroll listeners are private, so reflection reaches the list and takes its first
        // entry as the endless-scroll listener.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        ((EndlessRecyclerOnScrollListener) ((List<?>) listeners.get(rv)).get(0)).onLoadMore(2);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void aCategoryOpensOnlyItsPostsCachedUnderItsOwnKey() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag("category");
        // Advances the main looper a second so the category tab can load and lay out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView categories = list(a, "category");
        waitFor(() -> categories.getChildCount() == 3);
        // The second of the three categories opens PostActivity with that category.
        categories.getChildAt(1).performClick();

        PostActivity p = Robolectric.buildActivity(PostActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("生活", p.getSupportActionBar().getTitle());
        RecyclerView rv = (RecyclerView) p.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() > 0);
        assertEquals("生活", text(rv.getChildAt(0), R.id.item_post_category_textView));
        assertEquals(8, rv.getAdapter().getItemCount());
        // The category's posts are stored under their own key, apart from posts_timeline.
        assertEquals(8, cached("posts_2"));
    }

    @Test
    public void tappingAPostDrawsItThenLoadsItsSavedHtmlAndUpCloses() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = list(a, "home");
        waitFor(() -> rv.getChildCount() > 0);
        rv.getChildAt(0).performClick();

        PostShowActivity s = Robolectric.buildActivity(PostShowActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("年末的书单", title(s));
        WebView web = (WebView) s.findViewById(R.id.post_content_webView);
        // The post body is loaded into the WebView from a saved file. Its URL is turned back into
        // a path to read the HTML.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String html = new String(Files.readAllBytes(Paths.get(URI.create(shadowOf(web).getLastLoadedUrl()))), "utf-8");
        assertTrue(html.contains("这是第25篇文章的正文"));

        // Up only closes the screen when it was opened from MainActivity, and no new activity is
        // started.
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertTrue(s.isFinishing());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void openedByIdItDrawsThePostOnceFetchedUpOpensHomeAndAServerErrorIsShown() throws Exception {
        // With isLaunch false, Up from a post opened by id starts MainActivity.
        MainActivity.isLaunch = false;
        PostShowActivity s = Robolectric.buildActivity(PostShowActivity.class, new Intent().putExtra("id", "7")).setup().get();
        waitFor(() -> "家常红烧肉的做法".equals(title(s)));
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // The server has no post 99, and its error is shown in a snackbar.
        PostShowActivity missing = Robolectric.buildActivity(PostShowActivity.class, new Intent().putExtra("id", "99")).setup().get();
        waitFor(() -> "文章不存在".equals(snackbar(missing)));
    }

    private static RecyclerView home(int newestCachedId) {
        // Seeds a one-post timeline whose id is the given value. commit writes synchronously, so
        // the activity built on the next line reads it.
        cache().edit().putString("posts_timeline", "[{\"id\":" + newestCachedId + ",\"created_at\":\"2026-12-01 00:00:00\",\"category\":{\"name\":\"科技\"}}]").commit();
        return list(Robolectric.buildActivity(MainActivity.class).setup().get(), "home");
    }

    private static int cached(String key) {
        // A missing key reads as "[]", so it counts 0.
        return JSON.parseArray(cache().getString(key, "[]")).size();
    }

    private static SharedPreferences cache() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("model_cache", 0);
    }

    private static RecyclerView list(FragmentActivity a, String tag) {
        return (RecyclerView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recyclerView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        // Concatenating with "" turns a null title into the string "null" instead of throwing.
        return "" + ((CollapsingToolbarLayout) a.findViewById(R.id.collapsing_toolbar)).getTitle();
    }

    private static String snackbar(Activity a) {
        TextView text = (TextView) a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
