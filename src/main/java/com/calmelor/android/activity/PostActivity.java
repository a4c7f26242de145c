package com.calmelor.android.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.calmelor.android.R;
import com.calmelor.android.activity.base.BaseActivity;
import com.calmelor.android.fragment.PostFragment;
import com.calmelor.android.model.Category;

/**
 * Lists the posts of the Category passed as the "category" extra, titled with its name.
 */
public class PostActivity extends BaseActivity {

    private Category category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView, because findView titles the screen with it.
        category = (Category) getIntent().getSerializableExtra("category");
        setContentView(R.layout.activity_post);

        // A recreated activity already has its PostFragment back in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PostFragment.newInstance("" + category.getId()))
                    .commit();
        }
    }

    @Override
    public void findView() {
        getSupportActionBar().setTitle(category.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void setOnListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
