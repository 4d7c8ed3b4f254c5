/*
 * Holds one search result's display data and the object that a click hands on, with a creation
 * timestamp and a property id fixed at construction. Equality and hashing use only type and text,
 * which is what the adapter's diff relies on.
 */
package com.calvitia.ui.search;

import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.positioning.coreObjects.SearchEntity;

import java.util.Objects;

public class SearchResultItem {
    public String id;
    public int type;
    public String text;
    public String iconUrl;
    public int iconDrawableRes;
    public String subTitle1;
    public String subTitle2;

    Poi poi;
    SearchEntity searchEntity;
    MapOverlayItem mapOverlayItem;

    /**
     * Set once from the system clock when the item is created.
     */
    private final long timestamp; // in millis
    private int propertyId;

    public SearchResultItem(int type, String text, int propertyId) {
        this.timestamp = System.currentTimeMillis();
        this.type = type;
        this.text = text;
        this.propertyId = propertyId;
    }

    /**
     * The URL and drawable resource are kept mutually exclusive: setting one clears the other, so
     * calling setIcon after setIconUrl leaves iconUrl null and the adapter shows the resource.
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        this.iconDrawableRes = 0;
    }

    public void setIcon(int icon) {
        this.iconDrawableRes = icon;
        this.iconUrl = null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Two items of the same type and text are equal even when their id, icons, subtitles or
     * property id differ, so the adapter's diff treats them as the same unchanged row.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchResultItem that = (SearchResultItem) o;
        return type == that.type && Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, text);
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    public void setMapOverlayItem(MapOverlayItem mapOverlayItem) {
        this.mapOverlayItem = mapOverlayItem;
    }

    public void setSearchEntity(SearchEntity searchEntity) {
        this.searchEntity = searchEntity;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "SearchResultItem{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", text='" + text + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", subTitle1='" + subTitle1 + '\'' +
                ", subTitle2='" + subTitle2 + '\'' +
                ", poi=" + poi +
                ", searchEntity=" + searchEntity +
                ", timestamp=" + timestamp +
                '}';
    }
}
