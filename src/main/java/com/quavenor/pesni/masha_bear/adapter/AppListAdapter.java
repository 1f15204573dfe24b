/*
 * Binds a list of AppItem entries to RecyclerView rows, each showing the item's title and
 * description plus an image fetched from the item's URL through the application's shared Volley
 * queue. Each row starts with a placeholder, and its image view's tag records the URL it was last
 * bound to, so a late response only lands if the row still shows that item. Taps go through the
 * view holder to an optional listener with the adapter position. The adapter keeps the list it is
 * given, not a copy, so the caller changes it and must notify the adapter.
 */
package com.quavenor.pesni.masha_bear.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.quavenor.pesni.masha_bear.R;
import com.quavenor.pesni.masha_bear.application.StarterApplication;
import com.quavenor.pesni.masha_bear.model.AppItem;

import java.util.ArrayList;

/**
 * One row per other app: title, description and the image loaded from its URL.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Receives the adapter position read at tap time and the row view that was tapped.
     */
    public interface OnAppClickListener {
        void onAppClick(int position, View view);
    }

    private final ArrayList<AppItem> appItems;
    private final Context context;
    /**
     * Null until setOnAppClickListener is called; onClick checks it, so taps before then are
     * dropped.
     */
    private OnAppClickListener onAppClickListener;

    public AppListAdapter(ArrayList<AppItem> appItems, Context context) {
        this.appItems = appItems;
        this.context = context;
    }

    public void setOnAppClickListener(OnAppClickListener onAppClickListener) {
        this.onAppClickListener = onAppClickListener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's size params resolve against it.
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        final AppItem item = appItems.get(position);
        holder.titleView.setText(item.getTitle());
        holder.descriptionView.setText(item.getDescription());
        // Reset to the placeholder first, so a recycled row never shows the previous app's bitmap
        // while the new one loads.
        holder.imageView.setImageResource(R.drawable.ic_app_placeholder);
        // The tag records which URL this row now wants, and the response callback compares against
        // it.
        holder.imageView.setTag(item.getImage());
        // A max width and height of 0 ask Volley for the full decoded size, scaled with
        // CENTER_INSIDE; the error listener is null, so a failed load leaves the placeholder in
        // place.
        StarterApplication.getInstance().addToRequestQueue(new ImageRequest(item.getImage(),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // The row may have been bound to another app while the image loaded.
                        if (item.getImage().equals(holder.imageView.getTag())) {
                            holder.imageView.setImageBitmap(response);
                        }
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null));
    }

    @Override
    public int getItemCount() {
        return appItems.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView titleView, descriptionView;
        final ImageView imageView;

        AppViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            descriptionView = itemView.findViewById(R.id.tvDescription);
            imageView = itemView.findViewById(R.id.ivImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (onAppClickListener != null) {
                // getAdapterPosition can be NO_POSITION (-1) while a row is being removed or
                // before a data change is laid out; the listener gets the value as it is.
                onAppClickListener.onAppClick(getAdapterPosition(), view);
            }
        }
    }
}
