/*
 * One test builds MainActivity, checks the label on each of the four tab indicators, and checks
 * that the floating add menu's button shows only while the explore tab is current.
 */
package com.calmelor.android;

import android.view.ViewGroup;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.calmelor.android.view.FragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void showsFourTabsAndTheAddMenuOnlyOnExplore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        String[] tags = {"home", "category", "explore", "more"};
        String[] words = {"首页", "分类", "发现", "我的"};
        // The label is the indicator view's child at index 1.
        for (int i = 0; i < 4; i++) {
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabHost).getSpecByTag(tags[i]));
            assertEquals(words[i], ((TextView) ((ViewGroup) spec.getIndicatorAsView()).getChildAt(1)).getText());
        }

        FloatingActionMenu menu = (FloatingActionMenu) activity.findViewById(R.id.fab_add_menu);
        // Hidden on the tab that opens first, shown on explore, and hidden again on leaving it.
        assertTrue(menu.isMenuButtonHidden());
        tabHost.setCurrentTabByTag("explore");
        assertFalse(menu.isMenuButtonHidden());
        tabHost.setCurrentTabByTag("more");
        assertTrue(menu.isMenuButtonHidden());
    }
}
