package com.calvitia.ui.utils;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

/**
 * Image loading for the ui screens.
 */
public class GlideUtils {

    /**
     * Loads the image at url into the view, showing the placeholder while loading and when the
     * load fails.
     */
    public static void loadImageUrl(ImageView imageView, String url, @DrawableRes int placeholder) {
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }
}
