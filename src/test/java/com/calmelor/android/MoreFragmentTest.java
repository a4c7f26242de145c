/*
 * Tests for the more tab: the daily check-in status, cache size and clearing, FileSizeUtil's unit
 * formatting, and the app list and download in RAppActivity. More builds MainActivity, switches to
 * the more tab and stores main and tabHost, which later steps use to read started activities or
 * switch tabs. Tests that touch Glide reset its statics with reset from AppTestBase, because they
 * outlive one test.
 */
package com.calmelor.android;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.calmelor.android.activity.RAppActivity;
import com.calmelor.android.model.Auth;
import com.calmelor.android.utils.FileSizeUtil;
import com.calmelor.android.view.FragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreFragmentTest extends AppTestBase {
    private MainActivity main;
    private FragmentTabHost tabHost;

    /** MainActivity switched to the more tab; returns the tab's view. */
    private View more() {
        // The tab switch is a queued transaction, and the fragment can be looked up by tag only
        // after it has run.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag("more");
        FragmentManager manager = main.getSupportFragmentManager();
        manager.executePendingTransactions();
        return manager.findFragmentByTag("more").getView();
    }

    @Test
    public void checkInIsKeptOnceADay() throws Exception {
        // Registers straight through the server's HTTP API and saves the parsed Auth, so the tab
        // opens already logged in.
        String auth = new String(new URL(server.getBaseUrl()
                + "/api/auth/register?name=a&email=a@b.c&password=p").openStream().readAllBytes(), "UTF-8");
        JSON.parseObject(auth, Auth.class).save(RuntimeEnvironment.getApplication());
        View more = more();
        TextView status = (TextView) more.findViewById(R.id.fragment_more_user_qiandao_status);

        // The first tap checks in, and a second tap on the same day reports that check-in was
        // already done.
        more.findViewById(R.id.fragment_more_user_qiandao).performClick();
        waitFor(() -> status.getText().toString().equals("已签到"));
        more.findViewById(R.id.fragment_more_user_qiandao).performClick();
        waitFor(() -> status.getText().toString().equals("今日已签到"));

        // logging out resets the status for the next user
        more.findViewById(R.id.fragment_more_avatar_box).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("未签到", status.getText().toString());
    }

    @Test
    public void clearCacheEmptiesGlidesDiskCache() throws Exception {
        // Glide and its disk cache are kept in statics, with an earlier test's cache dir
        reset(Glide.class, "glide");
        // Clears the disk cache wrapper along with Glide, so both are rebuilt with this test's
        // cache directory.
        reset(DiskLruCacheWrapper.class, "wrapper");
        File app = RuntimeEnvironment.getApplication().getCacheDir();
        // A 4096-byte file in Glide's photo cache makes the size row show kilobytes.
        File photo = new File(Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication()), "photo");
        Files.write(photo.toPath(), new byte[4096]);
        View more = more();
        TextView size = (TextView) more.findViewById(R.id.fragment_more_cache_size_textView);
        assertTrue(size.getText().toString().endsWith("KB"));

        more.findViewById(R.id.fragment_more_clear_cache).performClick();
        // the row then shows the whole cache directory again, as when the tab is shown
        waitFor(() -> !photo.exists() && size.getText().toString().equals(FileSizeUtil.getAutoFileOrFilesSize(app.getPath())));

        // A new file in the app cache, then leaving the tab and coming back, shows that the size
        // is recomputed when the tab is shown.
        Files.write(new File(app, "other").toPath(), new byte[4096]);
        tabHost.setCurrentTabByTag("home");
        tabHost.setCurrentTabByTag("more");
        waitFor(() -> size.getText().toString().endsWith("KB"));
    }

    @Test
    public void fileSizeCountsNestedFilesInItsUnits() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        new File(dir, "sub").mkdir();
        // setLength grows or shrinks the file without writing data, so a size of gigabytes costs
        // nothing.
        RandomAccessFile file = new RandomAccessFile(new File(dir, "sub/a"), "rw");
        String[] sizes = {"1023B", "1.00KB", "1.50MB", "2.00GB"};
        // 1023 stays in bytes, 1024 is exactly 1.00KB, 3 << 19 = 1572864 is 1.5 × 1048576 and
        // gives 1.50MB, and 2L << 30 = 2147483648 gives 2.00GB. The L is needed because int 2 <<
        // 30 overflows to a negative number.
        long[] lengths = {1023, 1024, 3 << 19, 2L << 30};
        for (int i = 0; i < sizes.length; i++) {
            file.setLength(lengths[i]);
            // The file sits in a subdirectory, so the size counts nested files too.
            assertEquals(sizes[i], FileSizeUtil.getAutoFileOrFilesSize(dir.getPath()));
        }
        file.close();
    }

    @Test
    public void listsAppsByPageWithTheFooterAfterAFullPageOnly() throws Exception {
        more().findViewById(R.id.fragment_more_app_download).performClick();
        // RAppActivity is built from the intent the more tab started.
        RAppActivity activity = Robolectric.buildActivity(RAppActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // the first load is posted 50 ms after setup
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // 20 apps plus the footer row make 21 items.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        waitFor(() -> list.findViewHolderForAdapterPosition(20) != null);
        View footer = list.findViewHolderForAdapterPosition(20).itemView;
        assertEquals(View.VISIBLE, footer.getVisibility());

        // 23 apps: page 2 holds the last 3, a short page, so the footer goes
        footer.findViewById(R.id.footer_more_textView).performClick();
        // 23 apps plus the footer make 24, and the same footer view is now hidden.
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        assertEquals(View.GONE, footer.getVisibility());

        // Reloading the first page brings back 20 apps plus a visible footer.
        activity.update();
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    @Test
    public void downloadQueuesTheApkIntoDownloads() throws Exception {
        RAppActivity activity = Robolectric.buildActivity(RAppActivity.class).setup().get();
        // Built without an intent, the activity still posts its first load 50 ms after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // More than one child means at least one app row is laid out besides the footer.
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(0).findViewById(R.id.item_app_download_button).performClick();

        // Robolectric's download manager shadow keeps every enqueued request, so the click's
        // request can be read back.
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(server.getBaseUrl() + "/files/app.apk", request.getUri().toString());
        // The destination is in a Download directory, under the file name checked here.
        assertTrue(request.getDestination().getPath().endsWith("/Download/com.example.files.apk"));
    }
}
