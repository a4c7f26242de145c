package com.calmelor.android.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment的基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Runs once the view exists. initData comes before setListener, because subclasses create
     * their adapter in initData and set its listener in setListener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findView();
        initData();
        setListener();
    }

    /** 初始化控件 */
    public abstract void findView();

    /** 设置监听 */
    public abstract void setListener();

    /** 初始化数据 */
    public abstract void initData();
}
