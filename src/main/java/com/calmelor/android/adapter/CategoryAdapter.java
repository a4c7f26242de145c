/*
 * Adapts a list of Category objects owned by the caller to a RecyclerView. onCreateViewHolder
 * inflates item_category rows. onBindViewHolder writes each category's name and wires a row click
 * that passes the position and category to the optional OnItemClickListener. The list is read on
 * every count and bind, so the caller's changes show once it notifies the adapter.
 */
package com.calmelor.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmelor.android.R;
import com.calmelor.android.model.Category;

import java.util.List;

/**
 * Binds categories to rows showing their names. The click listener is optional.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
    private List<Category> categoryList;
    private Activity context;

    private CategoryAdapter.OnItemClickListener listener;

    /**
     * Receives the adapter position and the Category bound at that row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, Category object);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;

        public MyViewHolder(View view) {
            super(view);

            // The TextView is looked up once per holder and reused on every later bind.
            name = (TextView) view.findViewById(R.id.item_category_name_textView);
        }
    }

    public CategoryAdapter(Activity context, List<Category> categoryList) {
        this.context = context;
        // Keeps the caller's list by reference; the caller refills it and notifies.
        this.categoryList = categoryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it; the RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Category category = categoryList.get(position);
        holder.name.setText(category.getName());

        // Each bind replaces the row's click listener, so a recycled row reports the category it
        // now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while no listener is set.
                if (listener != null)
                    listener.onItemClick(position, category);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return categoryList == null ? 0 : categoryList.size();
    }

    /**
     * The field is read when a row is tapped, not at bind, so the listener can be set, replaced or
     * set to null at any time.
     */
    public void setOnItemClickListener(CategoryAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
