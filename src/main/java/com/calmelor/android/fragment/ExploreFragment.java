/*
 * Shows an image feed that loads from a local cache first and then from the server. initData reads
 * the cache into imageList, and the cache callback starts update(), which fetches images from the
 * first held id onward. Scrolling near the end calls more(), which pages from the last held id and
 * appends the results. Both save what they fetch through ModelCache, and an ImageCreatedEvent
 * triggers another update() while the fragment is registered, from onCreate until onDestroy.
 */
package com.calmelor.android.fragment;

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
import com.calmelor.android.adapter.ImageAdapter;
import com.calmelor.android.api.ImageApi;
import com.calmelor.android.event.ImageCreatedEvent;
import com.calmelor.android.fragment.base.BaseFragment;
import com.calmelor.android.listener.EndlessRecyclerOnScrollListener;
import com.calmelor.android.model.Image;
import com.calmelor.android.utils.ModelCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片Fragment
 */
public class ExploreFragment extends BaseFragment {

    private ImageApi api;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private ImageAdapter adapter;
    private List<Image> imageList;

    private ModelCache<Image> modelCache;

    public static ExploreFragment newInstance() {
        ExploreFragment fragment = new ExploreFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy; the bus delivers ImageCreatedEvent to onEvent by
        // that method's name.
        EventBus.getDefault().register(this);
        imageList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_with_refresh, container, false);

        return view;
    }

    @Override
    public void findView() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swiperefresh);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);

        // The layout manager is set here because setListener casts getLayoutManager() to
        // LinearLayoutManager for the endless-scroll listener.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void setListener() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ExploreFragment.this.update();
                    }
                }
        );
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int current_page) {
                // current_page is not passed on; more() pages by the id of the last held image
                // instead.
                ExploreFragment.this.more();
            }
        });
        adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Image object) {

            }
        });
    }

    @Override
    public void initData() {
        adapter = new ImageAdapter(getActivity(), imageList);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        api = new ImageApi(getActivity());
        modelCache = new ModelCache<>(getActivity(), "images", Image.class);
        // The server refresh starts only inside the cache callback, so update() takes its since_id
        // from the first cached image; with an empty cache it sends 0.
        modelCache.getList(new ModelCache.Listener<Image>() {
            @Override
            public void onResponse(ArrayList<Image> images) {
                imageList.addAll(images);
                adapter.notifyDataSetChanged();

                swipeRefreshLayout.setRefreshing(true);
                update();
            }
        });
    }

    /**
     * 返回最新图片列表
     */
    private void update() {
        // since_id is the id of imageList's first item, or 0 when nothing is held; the count 20
        // here must match the full-page checks against 20 below.
        api.update(
                imageList.size() > 0 ? imageList.get(0).getId() : 0,
                20,
                new Response.Listener<Image.Array>() {
                    @Override
                    public void onResponse(Image.Array response) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (response == null) {
                            Snackbar.make(swipeRefreshLayout, "发生错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                        } else if (response.getError() != null) {
                            Snackbar.make(swipeRefreshLayout, response.getError(), Snackbar.LENGTH_LONG).show();
                        } else {
                            // A reply of exactly 20, the count asked for, replaces the whole list;
                            // a shorter reply is prepended, e.g. 5 images land at positions 0 to 4
                            // and the existing rows shift down by 5.
                            if (response.getImages().size() == 20) {
                                imageList.clear();
                                imageList.addAll(response.getImages());
                                adapter.notifyDataSetChanged();
                            } else {
                                imageList.addAll(0, response.getImages());
                                adapter.notifyItemRangeInserted(0, response.getImages().size());
                            }

                            // Either way the view jumps to the top, where the new images were
                            // placed.
                            recyclerView.scrollToPosition(0);
                            // The second argument is true exactly when the list was replaced by a
                            // full page of 20, and false for a partial prepend.
                            modelCache.saveList(response.getImages(), response.getImages().size() == 20);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        Snackbar.make(recyclerView, "网络错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * 返回更多历史图片列表
     */
    private void more() {
        // With an empty list there is no last id to page from, so no request is made.
        if (imageList.size() > 0) {
            // max_id is the id of the last image held, e.g. a tail image with id 120 asks the
            // server for up to 20 images paged from 120.
            api.more(
                    imageList.get(imageList.size() - 1).getId(),
                    20,
                    new Response.Listener<Image.Array>() {
                        @Override
                        public void onResponse(Image.Array response) {
                            // The spinner is cleared here too, even though more() never starts it,
                            // so a pull-to-refresh running at the same time is also stopped.
                            swipeRefreshLayout.setRefreshing(false);
                            if (response == null) {
                                Snackbar.make(swipeRefreshLayout, "发生错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                            } else if (response.getError() != null) {
                                Snackbar.make(swipeRefreshLayout, response.getError(), Snackbar.LENGTH_LONG).show();
                            } else {
                                // The page lands after the images held, e.g. 20 held plus 20 new
                                // notifies positions 20 to 39.
                                int insertStart = imageList.size();
                                imageList.addAll(response.getImages());
                                adapter.notifyItemRangeInserted(insertStart, response.getImages().size());

                                // Appended pages are always saved with false, unlike update(),
                                // where a full page passes true.
                                modelCache.saveList(response.getImages(), false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            swipeRefreshLayout.setRefreshing(false);
                            Snackbar.make(recyclerView, "网络错误，请稍后重试", Snackbar.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * 新图片创建后自动刷新最新列表
     */
    public void onEvent(ImageCreatedEvent event) {
        // Turns the spinner on by hand before update(), as a pull would, since setRefreshing alone
        // does not call onRefresh.
        swipeRefreshLayout.setRefreshing(true);
        update();
    }

}
