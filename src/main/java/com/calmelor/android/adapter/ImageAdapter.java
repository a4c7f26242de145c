/*
 * Adapts a list of Image objects owned by the caller to a RecyclerView of item_image cards. Each
 * bind sets the caption through StringUtils.mention and loads the URL into a GifImageView with
 * Glide, behind a LoadingDrawable placeholder. Each card has two click targets. Tapping the
 * picture starts ViewerActivity with the URL and caption as extras. Tapping the rest of the card
 * goes to the optional OnItemClickListener.
 */
package com.calmelor.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmelor.android.R;
import com.calmelor.android.activity.ViewerActivity;
import com.calmelor.android.model.Image;
import com.calmelor.android.utils.StringUtils;
import com.calmelor.android.view.LoadingDrawable;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Binds images to cards with the picture and its caption. Tapping the picture opens it in
 * ViewerActivity; the row click listener is optional.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
    private List<Image> imageList;
    private Activity context;

    private ImageAdapter.OnItemClickListener listener;

    /**
     * Receives the adapter position and the Image bound at that row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, Image object);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * GifImageView is an ImageView, so Glide can load a still bitmap into it here.
         */
        private GifImageView image;
        private TextView text;

        public MyViewHolder(View view) {
            super(view);

            image = (GifImageView) view.findViewById(R.id.item_image_imageView);
            text = (TextView) view.findViewById(R.id.item_image_text_textView);
        }
    }

    /**
     * The Activity inflates rows, drives Glide and starts ViewerActivity, so it must stay valid
     * while the list is shown.
     */
    public ImageAdapter(Activity context, List<Image> imageList) {
        this.context = context;
        // Keeps the caller's list by reference; the caller changes it and notifies.
        this.imageList = imageList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_image, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Image image = imageList.get(position);
        // Mentions in the caption are coloured.
        holder.text.setText(StringUtils.mention(image.getText()));
        // asBitmap shows a still frame; ViewerActivity plays GIFs.
        Glide.with(context).load(image.getUrl()).asBitmap().placeholder(LoadingDrawable.newInstance(context)).into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image is not Serializable, so the URL and caption travel as two String extras,
                // named image and text.
                Intent i = new Intent(context, ViewerActivity.class);
                i.putExtra("image", image.getUrl());
                i.putExtra("text", image.getText());
                context.startActivity(i);
            }
        });

        // Taps on the picture are taken by its own listener above, so this one fires only for the
        // caption and the card around it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(position, image);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return imageList == null ? 0 : imageList.size();
    }

    /**
     * The field is read when a row is tapped, so the listener can be set or replaced after rows
     * are bound.
     */
    public void setOnItemClickListener(ImageAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
