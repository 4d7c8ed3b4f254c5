package com.calvitia.ui.base;

import android.content.Context;
import android.widget.ImageView;

import androidx.databinding.BindingAdapter;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;

/**
 * Image helpers shared by the ui screens and their layouts.
 */
public class CustomBindingAdapters {

    /**
     * Loads the image at url into the view, with a spinning progress circle until it arrives.
     */
    @BindingAdapter("imageUrl")
    public static void loadImageUrl(ImageView view, String url) {
        Glide.with(view.getContext())
                .load(url)
                .placeholder(getCircularProgressDrawable(view.getContext()))
                .into(view);
    }

    /**
     * A started, spinning progress circle to use as a placeholder while an image loads.
     */
    public static CircularProgressDrawable getCircularProgressDrawable(Context context) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        drawable.setStrokeWidth(5f);
        drawable.setCenterRadius(30f);
        drawable.start();
        return drawable;
    }
}
