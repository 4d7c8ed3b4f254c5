/*
 * Shows images from a list of URLs in a RecyclerView, using one plain ImageView per item built in
 * code. Glide loads each URL into its view when the row is bound. It shows a circular progress
 * drawable until the image arrives and a fixed cover placeholder if loading fails.
 */
package com.calvitia.ui.map.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvitia.ui.R;
import com.calvitia.ui.base.CustomBindingAdapters;

import java.util.List;

/**
 * A row of cover images, each loaded from its URL with a spinner while loading and the cover
 * placeholder on error.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {

    private final Context context;
    private final List<String> imageUrls;

    public ImageListAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Built with the adapter's context. Width wraps the image and height fills the list, so
        // adjustViewBounds lets the width follow the image's aspect ratio and the row keeps its
        // height.
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide cancels the earlier request of a view it loads into again, so a recycled view does
        // not end up with the image of a previous position. A new progress drawable is made for
        // every bind.
        Glide.with(context)
                .load(imageUrls.get(position))
                .placeholder(CustomBindingAdapters.getCircularProgressDrawable(context))
                .error(R.drawable.entity_cover_image_placeholder_3x1)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
