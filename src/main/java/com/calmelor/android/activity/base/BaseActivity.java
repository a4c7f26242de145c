package com.calmelor.android.activity.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.calmelor.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Once the layout is set, a Toolbar with id toolbar becomes the action bar, then the views are
     * found, the listeners set and the data loaded, in that order.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        findView();
        setOnListener();
        initData();
    }

    /**
     * Umeng analytics keeps the context it is resumed with; the profile sign-in on login runs
     * against it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** 初始化控件 */
    public abstract void findView();

    /** 设置监听 */
    public abstract void setOnListener();

    /** 初始化数据 */
    public abstract void initData();
}
