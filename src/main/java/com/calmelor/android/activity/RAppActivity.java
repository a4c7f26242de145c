/*
 * Shows a pull-to-refresh list of recommended apps fetched through RAppApi in pages of 20.
 * findView builds the views, setOnListener wires refresh and load-more, and initData creates the
 * list, wraps RAppAdapter in an AdvanceAdapter with a load-more footer, then starts the first
 * load. update replaces the shared apps list with page one, while more appends a later page. Both
 * hide the footer once a page comes back with fewer than 20 items, which ends paging. The same
 * apps list instance is shared with RAppAdapter, so changes appear after notifyDataSetChanged.
 */
package com.calmelor.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calmelor.android.R;
import com.calmelor.android.activity.base.BaseActivity;
import com.calmelor.android.adapter.AdvanceAdapter;
import com.calmelor.android.adapter.RAppAdapter;
import com.calmelor.android.api.RAppApi;
import com.calmelor.android.model.RApp;
import com.calmelor.android.view.FooterMoreView;
import com.calmelor.android.view.MyItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RAppActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FooterMoreView footerMoreView;

    private RAppApi api;

    /**
     * Backing list handed to RAppAdapter in initData; it is changed in place and never reassigned,
     * so the adapter keeps reading the same instance.
     */
    private List<RApp> apps;
    private RAppAdapter adapter;
    /**
     * Wraps the inner adapter so the footer view can be appended after the app rows.
     */
    private AdvanceAdapter advanceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapp);

    }

    @Override
    public void findView() {
        // The up arrow enabled here is handled in onOptionsItemSelected. The views looked up below
        // are used by setOnListener and initData, so this method must run before them.
        getSupportActionBar().setTitle("应用推荐");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        footerMoreView = new FooterMoreView(this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyItemDecoration());
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void setOnListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        });

        // The page number comes from the items already loaded: 40 items gives 40 / 20 + 1 = 3. A
        // partial last page hides the footer, so load-more is not offered again after it.
        footerMoreView.setOnLoadMoreListener(new FooterMoreView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // next page number, 20 items per page
                more(apps.size() / 20 + 1);
            }
        });
    }

    @Override
    public void initData() {
        apps = new ArrayList<>();
        adapter = new RAppAdapter(this, apps);
        advanceAdapter = new AdvanceAdapter(adapter);

        advanceAdapter.addFooter(footerMoreView);
        // The footer stays hidden until a full page of 20 shows that more may exist.
        footerMoreView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(advanceAdapter);

        api = new RAppApi(this);

        // The first load runs 50 ms later through a main-thread handler, with the refresh spinner
        // switched on first, so it looks the same as a user pull.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                update();
            }
        }, 50);
    }

    /**
     * Requests the first 20 apps and replaces the whole list, and both callbacks stop the refresh
     * spinner. A null response, or one that carries an error message, leaves the current list
     * unchanged and shows a snackbar.
     */
    public void update() {
        api.update(20, new Response.Listener<RApp.Array>() {
            @Override
            public void onResponse(RApp.Array response) {
                swipeRefreshLayout.setRefreshing(false);
                if (response == null) {
                    Snackbar.make(swipeRefreshLayout, "发生错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                } else if (response.getError() != null) {
                    Snackbar.make(swipeRefreshLayout, response.getError(), Snackbar.LENGTH_LONG).show();
                } else {
                    // Exactly 20 items means a further page may exist, so the footer is shown; 12
                    // items hides it.
                    if (response.getRapps().size() < 20)
                        footerMoreView.setVisibility(View.GONE);
                    else
                        footerMoreView.setVisibility(View.VISIBLE);

                    apps.clear();
                    apps.addAll(response.getRapps());
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                Snackbar.make(recyclerView, "网络错误，请稍后重试", Snackbar.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Appends page number page, of 20 items, to the list. Unlike update, it only ever hides the
     * footer and never shows it. It resets the footer's loading state in both the success and the
     * network-error callback.
     */
    public void more(int page) {
        api.more(20, page, new Response.Listener<RApp.Array>() {
            @Override
            public void onResponse(RApp.Array response) {
                footerMoreView.setLoading(false);
                if (response == null) {
                    Snackbar.make(swipeRefreshLayout, "发生错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                } else if (response.getError() != null) {
                    Snackbar.make(swipeRefreshLayout, response.getError(), Snackbar.LENGTH_LONG).show();
                } else {
                    if (response.getRapps().size() < 20) {
                        footerMoreView.setVisibility(View.GONE);
                    }

                    apps.addAll(response.getRapps());
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                footerMoreView.setLoading(false);
                Snackbar.make(recyclerView, "网络错误，请稍后重试", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // The up arrow finishes the activity, but the item is still passed to the superclass and
        // its result returned.
        return super.onOptionsItemSelected(item);
    }
}
