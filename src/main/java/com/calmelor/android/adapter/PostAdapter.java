/*
 * Binds a list of Post objects to item_post rows in a RecyclerView: category, title, relative
 * creation time, view count, four share counters and a centre-cropped main image. Row taps go to
 * an optional OnItemClickListener with the bound position and post. The list is held by reference,
 * so the caller changes the posts and then calls a notify method.
 */
package com.calmelor.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmelor.android.R;
import com.calmelor.android.model.Post;
import com.calmelor.android.utils.RelativeDateFormat;
import com.calmelor.android.view.LoadingDrawable;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.MyViewHolder> {
    private List<Post> postList;
    private Activity context;

    private PostAdapter.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, Post post);
    }

    /**
     * Holds the row's views, looked up once, so binding only sets their values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView category, title;
        private GifImageView main_img;
        private TextView time, views, wxTimeline, wxMessage, qqMessage, qZone;

        public MyViewHolder(View view) {
            super(view);

            category = (TextView) view.findViewById(R.id.item_post_category_textView);
            title = (TextView) view.findViewById(R.id.item_post_title_textView);
            main_img = (GifImageView) view.findViewById(R.id.item_post_main_imageView);

            time = (TextView) view.findViewById(R.id.item_post_time_textView);
            views = (TextView) view.findViewById(R.id.item_post_views_textView);
            wxTimeline = (TextView) view.findViewById(R.id.item_post_share_pengyouquan_textView);
            wxMessage = (TextView) view.findViewById(R.id.item_post_share_weixin_textView);
            qqMessage = (TextView) view.findViewById(R.id.item_post_share_qq_textView);
            qZone = (TextView) view.findViewById(R.id.item_post_share_qzone_textView);
        }
    }

    public PostAdapter(Activity context, List<Post> postList) {
        this.context = context;
        this.postList = postList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_post, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Post post = postList.get(position);
        // Each post needs a non-null category, or this call throws.
        holder.category.setText(post.getCategory().getName());
        holder.title.setText(post.getTitle());

        holder.time.setText(RelativeDateFormat.format(post.getCreated_at()));
        // The counts are concatenated into strings so that setText receives text rather than an
        // int, which it would treat as a resource id; a count of 0 becomes "0".
        holder.views.setText(post.getViews_count() + "人阅读");
        holder.wxTimeline.setText("" + post.getWx_timeline());
        holder.wxMessage.setText("" + post.getWx_message());
        holder.qqMessage.setText("" + post.getQq_message());
        holder.qZone.setText("" + post.getQzone());
        // asBitmap decodes a static bitmap, so an animated main image shows a single frame. The
        // loading drawable stays in place until that bitmap arrives.
        Glide.with(context).load(post.getMain_img()).asBitmap().placeholder(LoadingDrawable.newInstance(context)).centerCrop().into(holder.main_img);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, while listener is read at click
                // time, so a listener set after binding still receives taps.
                if (listener != null)
                    listener.onItemClick(position, post);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called for it.
        return postList == null ? 0 : postList.size();
    }

    public void setOnItemClickListener(PostAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
