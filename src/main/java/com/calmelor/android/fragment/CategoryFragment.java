/*
 * Shows the category list in a pull-to-refresh RecyclerView and opens PostActivity for a tapped
 * category. findView builds the adapter over categoryList, setListener wires refresh and tap
 * handling to that adapter, and initData attaches it and starts the first load. Every load goes
 * through update(), which asks CategoryApi for the list and, on success, refills categoryList in
 * place and notifies the adapter.
 */
package com.calmelor.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calmelor.android.R;
import com.calmelor.android.activity.PostActivity;
import com.calmelor.android.adapter.CategoryAdapter;
import com.calmelor.android.api.CategoryApi;
import com.calmelor.android.fragment.base.BaseFragment;
import com.calmelor.android.model.Category;
import com.calmelor.android.view.MyItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类Fragment
 */
public class CategoryFragment extends BaseFragment {

    private CategoryApi api;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private List<Category> categoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists, so the adapter built in findView and every later
        // update() work on this one list object.
        categoryList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_list_with_refresh, null);
        return view;
    }

    @Override
    public void findView() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);

        // The adapter is built here rather than in initData because setListener registers its
        // click listener and initData attaches it; both would hit a null adapter if this had not
        // run first.
        adapter = new CategoryAdapter(getActivity(), categoryList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CategoryFragment.this.update();
            }
        });

        adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Category object) {
                Intent intent = new Intent(getActivity(), PostActivity.class);
                intent.putExtra("category", object);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new MyItemDecoration());

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        api = new CategoryApi(getActivity());

        // The first load is posted 50 ms later to a Handler on the calling thread's looper; it
        // turns the spinner on itself because setRefreshing(true) does not invoke onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                update();
            }
        }, 50);
    }

    /**
     * 返回分类信息
     */
    public void update() {
        api.update(
                20,
                new Response.Listener<Category.Array>() {
                    @Override
                    public void onResponse(Category.Array response) {
                        // The spinner stops on every reply. A null body then gets a generic
                        // message, a body carrying an error string shows that string, and only a
                        // body without an error replaces the list.
                        swipeRefreshLayout.setRefreshing(false);
                        if (response == null) {
                            Snackbar.make(swipeRefreshLayout, "发生错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                        } else if (response.getError() != null) {
                            Snackbar.make(swipeRefreshLayout, response.getError(), Snackbar.LENGTH_LONG).show();
                        } else {
                            // categoryList is cleared and refilled in place rather than
                            // reassigned, keeping the object the adapter was given;
                            // notifyDataSetChanged then redraws every row.
                            categoryList.clear();
                            categoryList.addAll(response.getCategories());
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);

                        // Network failures anchor the Snackbar on the RecyclerView, while reply
                        // errors above anchor it on the refresh layout.
                        Snackbar.make(recyclerView, "网络错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                    }
                }
        );
    }
}
