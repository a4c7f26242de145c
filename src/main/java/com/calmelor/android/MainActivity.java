/*
 * Main screen that hosts four fragment tabs and a floating action menu for starting a new image
 * post from the camera or the gallery. onCreate starts analytics debug mode, the update check and
 * push, registers with EventBus, and then sets the layout. findView binds the views and builds the
 * tabs, setOnListener wires the two buttons, and initData makes the menu follow the selected tab.
 * setOnListener and initData read fields that findView assigns, so findView must run first. Login
 * and logout events received through EventBus are reported to analytics.
 */
package com.calmelor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.calmelor.android.activity.CreateActivity;
import com.calmelor.android.activity.base.BaseActivity;
import com.calmelor.android.event.LoggedEvent;
import com.calmelor.android.event.LogoutEvent;
import com.calmelor.android.fragment.CategoryFragment;
import com.calmelor.android.fragment.ExploreFragment;
import com.calmelor.android.fragment.MoreFragment;
import com.calmelor.android.fragment.PostFragment;
import com.calmelor.android.view.FragmentTabHost;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseActivity {

    /**
     * Static flag set true in onStart and cleared only in onDestroy, so it stays true while the
     * activity is stopped but not yet destroyed.
     */
    public static boolean isLaunch = false;

    private FragmentTabHost mTabHost;
    private FloatingActionMenu floatingActionMenu;
    private FloatingActionButton cameraFab;
    private FloatingActionButton galleryFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.setDebugMode(true);
        UmengUpdateAgent.update(this);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();

        // Registered here and unregistered in onDestroy; EventBus delivers LoggedEvent and
        // LogoutEvent to the matching onEvent methods by parameter type.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void findView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        floatingActionMenu = (FloatingActionMenu) findViewById(R.id.fab_add_menu);
        // The menu starts hidden without animation; the tab listener in initData shows it only on
        // the explore tab.
        floatingActionMenu.hideMenuButton(false);
        cameraFab = (FloatingActionButton) findViewById(R.id.fab_add_camera);
        galleryFab = (FloatingActionButton) findViewById(R.id.fab_add_gallery);
        // The tab host must be set up with the fragment manager and container before addTabs adds
        // any tab.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.container);
        addTabs();
    }

    @Override
    public void setOnListener() {
        cameraFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, CreateActivity.class);
                i.setAction(CreateActivity.ACTION_CAMERA);
                startActivity(i);
            }
        });
        galleryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, CreateActivity.class);
                i.setAction(CreateActivity.ACTION_GALLERY);
                startActivity(i);
            }
        });
    }

    @Override
    public void initData() {
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids come from addTabs, so this string must match the explore spec there.
                if (tabId.equals("explore")) {
                    floatingActionMenu.showMenuButton(true);
                } else {
                    floatingActionMenu.hideMenuButton(true);
                }
            }
        });
    }

    private void addTabs() {

        mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(View.inflate(this, R.layout.item_tab_home, null)), PostFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("category").setIndicator(View.inflate(this, R.layout.item_tab_category, null)), CategoryFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("explore").setIndicator(View.inflate(this, R.layout.item_tab_explore, null)), ExploreFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("more").setIndicator(View.inflate(this, R.layout.item_tab_more, null)), MoreFragment.class, null);

    }

    @Override
    protected void onStart() {
        super.onStart();
        isLaunch = true;
    }

    @Override
    protected void onDestroy() {
        isLaunch = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Concatenating with the empty string turns the numeric user id into the String that the
     * sign-in call takes.
     */
    public void onEvent(LoggedEvent event) {
        //umeng登录统计
        MobclickAgent.onProfileSignIn("" + event.getAuth().getUser().getId());
    }

    public void onEvent(LogoutEvent event) {
        MobclickAgent.onProfileSignOff();
    }

}
