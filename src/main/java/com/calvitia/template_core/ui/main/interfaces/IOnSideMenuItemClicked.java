package com.calvitia.template_core.ui.main.interfaces;

/**
 * Told which entry of the side menu was tapped (variable {@code listener} of layout_side_menu).
 */
public interface IOnSideMenuItemClicked {
    void onHomeClicked();

    void onMapClicked();

    void onExploreClicked();

    void onFeedClicked();

    void onSettingsClicked();

    void onChangeBuildingClicked();
}
