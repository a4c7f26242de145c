package com.calmelor.android.host;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.calmelor.android.MainActivity;
import com.calmelor.android.R;
import com.calmelor.android.server.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host for the README's start command: it starts the stand-in API server on this machine, points
 * the app at it, opens MainActivity under Robolectric and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        ApiServer server = ApiServer.start(new File(args[0]), 0);
        System.setProperty("calmelor.api.host", server.getBaseUrl());
        boolean ok = JUnitCore.runClasses(Start.class).wasSuccessful();
        server.stop();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void showMainActivity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        StringBuilder words = new StringBuilder("Tabs:");
        for (String tag : new String[]{"home", "category", "explore", "more"}) {
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabHost).getSpecByTag(tag));
            words.append(' ').append(texts(spec.getIndicatorAsView()));
        }
        System.out.println(words);
        System.out.println("Home (" + list.getAdapter().getItemCount() + " posts):");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + texts(list.getChildAt(i)));
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    sb.append(sb.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return sb.toString();
    }
}
