/*
 * Robolectric tests for the explore tab's image list, the full-screen viewer and the create screen
 * that posts a picture, run against the server from AppTestBase. The helpers share the main and
 * list fields, so openExplore must run before count, row or text. Row scrolls a position into view
 * before text reads that row's caption. Pick drives CreateActivity through a gallery result, so
 * the upload tests start with an image already chosen. Each asynchronous load is awaited with
 * waitFor on a condition, not with a fixed delay.
 */
package com.calmelor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmelor.android.activity.CreateActivity;
import com.calmelor.android.activity.ViewerActivity;
import com.calmelor.android.api.AuthApi;
import com.calmelor.android.model.Auth;
import com.calmelor.android.model.Image;
import com.calmelor.android.utils.ModelCache;
import com.calmelor.android.view.FragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ExploreTest extends AppTestBase {
    private MainActivity main;
    private RecyclerView list;

    private void openExplore() {
        // The tab switch queues a fragment transaction, and executing it at once lets the explore
        // fragment be found by its tag and have a view.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("explore");
        main.getSupportFragmentManager().executePendingTransactions();
        list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("explore").getView().findViewById(R.id.recyclerView);
    }

    /**
     * Waits for this exact size, so an earlier size, such as a single cached item, does not end
     * the wait.
     */
    private void count(int n) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == n);
    }

    /**
     * RecyclerView only holds view holders for laid-out positions. Scrolling first and then
     * waiting for a non-null holder makes an off-screen position readable.
     */
    private View row(int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the CharSequence as it is, not a String, so callers can still read its spans.
     */
    private CharSequence text(int position) throws Exception {
        return ((TextView) row(position).findViewById(R.id.item_image_text_textView)).getText();
    }

    /** Opens CreateActivity with the intent and answers its gallery pick with a copy of photo.png */
    private CreateActivity pick(Intent intent) throws Exception {
        // Setup starts the gallery pick, and that started intent is answered below.
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
        File photo = new File(create.getCacheDir(), "pick.png");
        Files.copy(new File("stubs/data/photo.png").toPath(), photo.toPath());
        // Delivers RESULT_OK with a file Uri to the request CreateActivity started, as if the user
        // had picked the copied photo.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return create;
    }

    @Test
    public void showsImagesLoadsOlderAndOpensTheViewer() throws Exception {
        openExplore();
        count(20);
        assertEquals("@小明 明天见", text(1).toString());
        // The first three characters are the @ mention, and exactly one colour span must cover
        // them.
        assertEquals(1, ((Spanned) text(1)).getSpans(0, 3, ForegroundColorSpan.class).length);
        ImageView image = (ImageView) row(1).findViewById(R.id.item_image_imageView);
        // Clicking before the bitmap arrives would test the placeholder, not the loaded image.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/files/photo.png", viewer.getStringExtra("image"));
        assertEquals("@小明 明天见", viewer.getStringExtra("text"));

        // Holds the start and count of the most recent insertion reported by the adapter.
        int[] inserted = new int[2];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        // Scrolling far past the end makes the list ask for the older page.
        list.scrollBy(0, 100000);
        count(25);
        // The 5 older images are inserted after the first 20, at position 20, giving 20 + 5 = 25,
        // and the list is not reset.
        assertArrayEquals(new int[]{20, 5}, inserted);
        assertEquals("今天的天空特别蓝", text(24).toString());
    }

    @Test
    public void cachedImagesShowFirstAndAFullPageReplacesThem() throws Exception {
        Image old = new Image();
        old.setId(1);
        // Seeds the "images" cache with one image before the activity opens, so it can be shown
        // before any network reply.
        new ModelCache<>(RuntimeEnvironment.getApplication(), "images", Image.class).saveList(Arrays.asList(old), true);
        openExplore();
        // Read right after setup, without waiting, so this is the cached list.
        assertEquals(1, list.getAdapter().getItemCount());
        // A full page of 20 replaces the cached item instead of adding to it, so the count is 20,
        // not 21.
        count(20);
        assertEquals("今天也要加油", text(0).toString());
    }

    @Test
    public void theViewerShowsAStillOrAGifAndATapCloses() throws Exception {
        // The same tap check is run once for a still image and once for a GIF.
        for (String file : new String[]{"photo.png", "anim.gif"}) {
            ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class,
                    new Intent().putExtra("image", server.getBaseUrl() + "/files/" + file)).setup().get();
            ImageView image = (ImageView) viewer.findViewById(R.id.activity_viewer_imageView);
            Class<?> type = file.endsWith(".gif") ? GifDrawable.class : BitmapDrawable.class;
            // anim.gif is 16 pixels wide, the loading GIF 32
            waitFor(() -> type.isInstance(image.getDrawable()) && image.getDrawable().getIntrinsicWidth() != 32);
            // A down and an up at the same time and point, the centre of the image, make a single
            // tap.
            long now = SystemClock.uptimeMillis();
            float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
            image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            // Advances the main looper by one second so any delayed handling of the tap has run
            // before isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(viewer.isFinishing());
        }
    }

    @Test
    public void postsAGalleryImageAndExploreShowsItFirst() throws Exception {
        openExplore();
        // Registers a new user through the app's own API and saves the returned auth, because
        // uploading needs a login.
        new AuthApi(main).register("w", "w@x.y", "secret", auth -> auth.save(main), null);
        waitFor(() -> Auth.check(main));
        count(20);
        main.findViewById(R.id.fab_add_gallery).performClick();
        // The add button's started intent carries the gallery action into CreateActivity.
        CreateActivity create = pick(shadowOf(main).getNextStartedActivity());
        ((TextInputLayout) create.findViewById(R.id.activity_create_textInput)).getEditText().setText("我的猫 cat");
        assertEquals("5/140", ((TextView) create.findViewById(R.id.activity_create_counter_textView)).getText().toString());
        shadowOf(create).clickMenuItem(R.id.action_upload);
        // The screen closes only after the upload succeeds, and the toast is checked after that.
        waitFor(create::isFinishing);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        // The new image goes in at the top: 20 + 1 = 21, and the previous first row moves to
        // position 1.
        count(21);
        assertEquals("我的猫 cat", text(0).toString());
        assertEquals("今天也要加油", text(1).toString());
    }

    @Test
    public void aCancelledCameraClosesTheScreen() {
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class,
                new Intent(CreateActivity.ACTION_CAMERA)).setup().get();
        // Setup starts the camera at once, with an output Uri for the photo.
        Intent camera = shadowOf(create).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written into the app's external pictures directory.
        assertEquals(create.getExternalFilesDir(Environment.DIRECTORY_PICTURES), new File(output.getPath()).getParentFile());
        // A cancelled camera leaves no image, and the screen finishes.
        shadowOf(create).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(create.isFinishing());
    }

    @Test
    public void anEmptyCaptionSendsNothingAndLoggedOutIsRefused() throws Exception {
        CreateActivity create = pick(new Intent(CreateActivity.ACTION_GALLERY));
        TextInputLayout input = (TextInputLayout) create.findViewById(R.id.activity_create_textInput);
        // With no caption the input shows an error, and no dialog is opened.
        shadowOf(create).clickMenuItem(R.id.action_upload);
        assertEquals("说两句呗~", input.getError());
        assertNull(ShadowDialog.getLatestDialog());

        // No login happens in this test, so a caption alone reaches the login check, which answers
        // with a snackbar.
        input.getEditText().setText("hi");
        shadowOf(create).clickMenuItem(R.id.action_upload);
        View decor = create.getWindow().getDecorView();
        // The snackbar is added to the decor view later, so its text view is awaited before it is
        // read.
        waitFor(() -> decor.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("请先登录", ((TextView) decor.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }
}
