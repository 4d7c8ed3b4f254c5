/*
 * Holds the icon resource id and title of one floating circular sub-item; both are set at
 * construction and can be replaced through setters.
 */
package com.calvitia.ui.models.widget;

public class FloatingCircularSubItemModel {

    private int iconId;
    private String title;

    public FloatingCircularSubItemModel(int iconId, String title) {
        this.iconId = iconId;
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
