/*
 * Binds recommended apps to item_app rows showing name, description, icon and a download button.
 * Tapping download builds a DownloadManager request from the app's download URL and enqueues it.
 * The file is saved into the public Downloads directory, named after the package with an .apk
 * suffix. Taps elsewhere on the row go to an optional OnItemClickListener. The apps list is shared
 * with the caller by reference and read again on each bind.
 */
package com.calmelor.android.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmelor.android.R;
import com.calmelor.android.model.RApp;
import com.calmelor.android.utils.CircleTransform;
import com.calmelor.android.utils.FileUtils;

import java.io.File;
import java.util.List;

public class RAppAdapter extends RecyclerView.Adapter<RAppAdapter.MyViewHolder> {
    private List<RApp> apps;
    private Context context;

    private OnItemClickListener listener;

    /**
     * Fetched once from the context in the constructor and reused for every download.
     */
    DownloadManager downloadManager;

    public interface OnItemClickListener {
        void onItemClick(int position, RApp app);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name, text;
        private Button download;
        private ImageView icon;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.item_app_name_textView);
            text = (TextView) view.findViewById(R.id.item_app_description_textView);
            download = (Button) view.findViewById(R.id.item_app_download_button);
            icon = (ImageView) view.findViewById(R.id.item_app_icon_imageView);
        }
    }

    public RAppAdapter(Context context, List<RApp> apps) {
        this.context = context;
        this.apps = apps;

        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_app, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final RApp app = apps.get(position);
        holder.name.setText(app.getName());
        holder.text.setText(app.getDescription());

        // The logo shows as a placeholder while the icon loads; the icon then cross-fades in, is
        // fitted to the view and is passed through CircleTransform.
        Glide.with(context).load(app.getIcon()).placeholder(R.drawable.ic_action_logo).crossFade().fitCenter().transform(new CircleTransform(context)).into(holder.icon);

        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.getFileDir(context);

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(app.getDownload_url()));
                // getName keeps only the last path segment. A package name com.example.app gives
                // com.example.app.apk, and a name containing a slash, such as a/b, gives b.apk.
                String fileName = new File(app.getPackage_name() + ".apk").getName();
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setTitle(app.getName());
                request.setDescription(app.getDescription());
                // The system notification stays visible while the download runs and after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The download may run over either mobile data or Wi-Fi.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

                // Each tap enqueues its own separate request.
                downloadManager.enqueue(request);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(position, app);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return apps == null ? 0 : apps.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
