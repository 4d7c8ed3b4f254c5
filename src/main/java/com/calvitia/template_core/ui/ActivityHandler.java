package com.calvitia.template_core.ui;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

/**
 * Implemented by the activity hosting the app's screens: lets a screen set up the toolbar, the
 * bottom bar, the map container, the progress overlay and the in-app notification bar for itself.
 * Every method does nothing (or returns null) while the activity has no content view yet.
 */
public interface ActivityHandler {

    /**
     * Collapses the toolbar search view and returns it.
     */
    SearchView collapseSearchView();

    /**
     * Gives focus to the toolbar search view, which opens the search screen, and returns it.
     */
    SearchView expandSearchView();

    void enableInAppNotificationBar(boolean enable);

    /**
     * The toolbar menu item with this id, or null.
     */
    MenuItem getToolbarMenuItem(int menuItemId);

    void hideBottombar();

    /**
     * Shows the bottom bar with the item of this id checked.
     */
    void showBottombar(int menuItemId);

    void hideMapContainer();

    void showMapContainer();

    void hideProgressBar();

    void showProgressBar();

    void showProgressBar(String message);

    void hideToolbar();

    void showToolbar();

    /**
     * Opens the search screen for the current property.
     */
    void launchSearchFragment();

    void setToolbarHomeIcon(Drawable homeIcon, View.OnClickListener onClickListener);

    void setToolbarHomeIcon(int homeIconRid, View.OnClickListener onClickListener);

    /**
     * The navigation icon opens and closes the side menu.
     */
    void setToolbarHomeIconAsSideMenu();

    /**
     * The navigation icon goes back to the previous screen.
     */
    void setToolbarHomeIconAsUp();

    void setToolbarLogo(Drawable logo);

    void setToolbarTitle(String toolbarTitle);
}
