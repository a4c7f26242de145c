/*
 * Shows one category of posts in a pull-to-refresh list. The list first fills from a per-category
 * local cache and then fetches newer posts from the server. postArrayList is the single list the
 * adapter renders, and every change to it is followed by a matching adapter notification. update()
 * asks for posts newer than the first item and either replaces the list or prepends to it. more()
 * runs from the endless-scroll listener and appends posts older than the last item. Both paths
 * hand the fetched page to the model cache.
 */
package com.calmelor.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.calmelor.android.activity.PostShowActivity;
import com.calmelor.android.adapter.PostAdapter;
import com.calmelor.android.api.PostApi;
import com.calmelor.android.fragment.base.BaseFragment;
import com.calmelor.android.listener.EndlessRecyclerOnScrollListener;
import com.calmelor.android.model.Post;
import com.calmelor.android.utils.ModelCache;

import java.util.ArrayList;

public class PostFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private PostAdapter adapter;
    /**
     * Persisted list for this category only, keyed "posts_" plus the category.
     */
    private ModelCache<Post> modelCache;
    /**
     * Created once in onCreate and handed to the adapter in initData, so adds and clears here are
     * what the adapter displays.
     */
    private ArrayList<Post> postArrayList;
    private String category;

    private PostApi api;

    public static PostFragment newInstance(String category) {
        PostFragment fragment = new PostFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postArrayList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_with_refresh, container, false);
    }

    @Override
    public void findView() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        // The endless-scroll listener in setListener casts to LinearLayoutManager, so the manager
        // must stay of this type.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        });

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                more();
            }
        });

        // The adapter is built in initData, so this call needs initData to have run before
        // setListener.
        adapter.setOnItemClickListener(new PostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Post object) {
                Intent i = new Intent(getActivity(), PostShowActivity.class);
                // The whole Post goes along as an extra, so the detail screen receives it without
                // another request.
                i.putExtra("post", object);
                startActivity(i);
            }
        });

    }

    @Override
    public void initData() {
        adapter = new PostAdapter(getActivity(), postArrayList);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        api = new PostApi(getActivity());

        // Without a "category" argument the fragment falls back to "timeline", giving the cache
        // key "posts_timeline".
        if (getArguments() != null && getArguments().containsKey("category")) {
            category = getArguments().getString("category");
        } else {
            category = "timeline";
        }

        modelCache = new ModelCache<>(getActivity(), "posts_"+category, Post.class);
        modelCache.getList(new ModelCache.Listener<Post>() {
            @Override
            public void onResponse(ArrayList<Post> postList) {
                postArrayList.addAll(postList);
                adapter.notifyDataSetChanged();

                // setRefreshing(true) does not fire onRefresh, so update() is called directly. It
                // runs only after the cached list is in place, so the newest cached id is used as
                // the cursor.
                swipeRefreshLayout.setRefreshing(true);
                update();
            }
        });

    }

    private void update() {
        // The first item's id is the newest known post; an empty list sends 0 and asks for up to
        // 20 posts.
        api.update(postArrayList.size()>0 ? postArrayList.get(0).getId() : 0,
                20,
                category,
                new Response.Listener<Post.Array>() {
                    @Override
                    public void onResponse(Post.Array response) {
                        swipeRefreshLayout.setRefreshing(false);

                        if (response == null) {
                            Snackbar.make(swipeRefreshLayout, "发生错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                        } else if (response.getError() != null) {
                            Snackbar.make(swipeRefreshLayout, response.getError(), Snackbar.LENGTH_LONG).show();
                        } else {
                            // A full page of 20 means the new posts may not connect to the cached
                            // ones, so the old list is dropped rather than left with a hole.
                            if (response.getPosts().size() == 20) {
                                //返回满一页时整体替换列表
                                postArrayList.clear();
                                postArrayList.addAll(response.getPosts());
                                adapter.notifyDataSetChanged();
                            } else {
                                // A short page fits in front: for example, 3 new posts go to
                                // positions 0–2 and the existing items shift down by 3.
                                postArrayList.addAll(0, response.getPosts());
                                adapter.notifyItemRangeInserted(0, response.getPosts().size());
                            }
                            // Scrolls up so the newest posts just fetched are visible.
                            recyclerView.scrollToPosition(0);
                            // The second argument is true exactly when the page was full, the same
                            // case in which the list was replaced.
                            modelCache.saveList(response.getPosts(), response.getPosts().size() == 20);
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


    private void more() {
        // With an empty list there is no oldest id to page from, so the scroll event is ignored.
        if (postArrayList.size() > 0) {
            // The last item's id is the oldest post shown; the server is asked for up to 20 posts
            // after it in this category.
            api.more(postArrayList.get(postArrayList.size()-1).getId(),
                    20,
                    category,
                    new Response.Listener<Post.Array>() {
                    @Override
                    public void onResponse(Post.Array response) {
                        swipeRefreshLayout.setRefreshing(false);

                        if (response == null) {
                            Snackbar.make(swipeRefreshLayout, "发生错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                        } else if (response.getError() != null) {
                            Snackbar.make(swipeRefreshLayout, response.getError(), Snackbar.LENGTH_LONG).show();
                        } else {
                            // Taken before the append: with 40 posts and 20 returned, positions
                            // 40–59 are reported as inserted.
                            int insertStart = postArrayList.size();
                            postArrayList.addAll(response.getPosts());
                            adapter.notifyItemRangeInserted(insertStart, response.getPosts().size());
                            // Appended pages always pass false, unlike a full refresh page.
                            modelCache.saveList(response.getPosts(), false);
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
    }

}
