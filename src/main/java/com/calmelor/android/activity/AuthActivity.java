package com.calmelor.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.calmelor.android.R;
import com.calmelor.android.activity.base.BaseActivity;
import com.calmelor.android.fragment.auth.LoginFragment;
import com.calmelor.android.fragment.auth.RegisterFragment;

/**
 * Login and sign-up screen. The menu items come from the fragments: the login screen offers
 * register and the register screen offers login, each swapping the fragment in the container.
 */
public class AuthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        // A recreated activity keeps the fragment it was showing.
        if (savedInstanceState == null) {
            show(LoginFragment.newInstance(), "登录");
        }
    }

    @Override
    public void findView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Matches the fragment restored into the container, or the login screen shown first.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof RegisterFragment) {
            getSupportActionBar().setTitle("注册");
        } else {
            getSupportActionBar().setTitle("登录");
        }
    }

    @Override
    public void setOnListener() {

    }

    @Override
    public void initData() {

    }

    /**
     * 切换登录/注册页面
     */
    private void show(Fragment fragment, String title) {
        getSupportActionBar().setTitle(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_register:
                show(RegisterFragment.newInstance(), "注册");
                break;
            case R.id.action_login:
                show(LoginFragment.newInstance(), "登录");
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
