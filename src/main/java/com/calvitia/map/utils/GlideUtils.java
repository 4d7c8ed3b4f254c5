/*
 * Loads an image from a URL through Glide as an Android bitmap with no disk caching, and hands it
 * to the callback as a CARTO bitmap for use on the map; the placeholder resource is shown while
 * loading and is also used as the error image.
 */
package com.calvitia.map.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.carto.graphics.Bitmap;
import com.carto.utils.BitmapUtils;

import java.util.function.Consumer;

public class GlideUtils {

    /**
     * The callback runs only from onResourceReady, so a load that fails ends with the error
     * placeholder and never calls it.
     */
    public static void getBitmap(@NonNull Context ctx, String url, int placeholderId, @NonNull Consumer<Bitmap> callback) {
        Integer placeholderIdInteger = placeholderId;
        Glide.with(ctx).asBitmap()
                .load(url)
                .placeholder(placeholderIdInteger)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(placeholderIdInteger).into(new CustomTarget<android.graphics.Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull android.graphics.Bitmap androidBitmap, @Nullable Transition<? super android.graphics.Bitmap> transition) {
                        // Convert the android bitmap to a CARTO bitmap for use on the map.
                        com.carto.graphics.Bitmap bitmap = BitmapUtils.createBitmapFromAndroidBitmap(androidBitmap);
                        long width = bitmap.getWidth();
                        long height = bitmap.getHeight();
                        callback.accept(bitmap);
                    }

                    // Clearing the target needs no action, because no reference to the bitmap is
                    // kept here.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }
}
