/*
 * Pairs a metadata Category with a selected and an unselected icon, chosen by its lower-cased
 * name, plus a current icon that callers switch between. With a null Context the category stays
 * null, the getters return empty strings and all icons are null. Only the names store, food,
 * entertainment and service load icons; any other name leaves both icons null.
 */
package com.calvitia.ui.models.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.ui.R;

public class PointOfInterestItem {

    private Category category;

    private Drawable nonSelectedImage;
    private Drawable selectedImage;

    private Drawable curImage;

    public PointOfInterestItem(Context context, Category _category) {

        // Reset before the context check so that the early return leaves the item without a
        // category.
        category = null;

        if (context == null)
            return;

        category = _category;

        // Lower-casing makes the match case-insensitive, so "Food" and "FOOD" both select the food
        // icons.
        switch (category.getName().toLowerCase()) {
            case "store": {
                selectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_search_stores_red);
                nonSelectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_search_stores_grey);
                break;
            }

            case "food": {
                selectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_food_select);
                nonSelectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_food_not_select);
                break;

            }


            case "entertainment": {
                selectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_search_hall_red);
                nonSelectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_search_hall_grey);
                break;
            }

            case "service": {
                selectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_washroom_select);
                nonSelectedImage = ContextCompat.getDrawable(context, R.drawable.ic_tab_washroom_not_select);
                break;
            }

        }


        // Items start unselected; curImage is null when no case matched.
        curImage = nonSelectedImage;
    }

    public String getName() {
        return category == null ? "" : category.getName();
    }

    public String getCategoryId() {
        return category == null ? "" : category.getCategoryId();
    }

    /**
     * Any drawable is accepted here, not only the two stored icons.
     */
    public void setCurImage(Drawable image) {
        curImage = image;
    }

    public Drawable getCurImage() {
        return curImage;
    }

    public Drawable getNonSelectedImage() {

        return nonSelectedImage;
    }

    public Drawable getSelectedImage() {

        return selectedImage;
    }
}
