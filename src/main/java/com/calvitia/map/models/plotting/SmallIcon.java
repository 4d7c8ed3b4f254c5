/*
 * Describes a small icon attached to an entity: an image URL with a drawable fallback, a position
 * relative to the entity, and a preferred size. Instances come only from from, with position and
 * size set afterwards. equals and hashCode compare only URL, fallback and entity, so icons that
 * differ only in position or size are treated as equal and share a hash key.
 */
package com.calvitia.map.models.plotting;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.calvitia.positioning.coreObjects.Entity;

import java.util.Objects;

public class SmallIcon {
    public enum RelativeLocation {
        TOP,
        RIGHT,
        BOTTOM,
        LEFT
    }

    private SmallIcon() {
    }

    /**
     * The URL may be null; equals and hashCode use Objects methods, so a null URL is compared
     * without error.
     */
    public static SmallIcon from(@Nullable String smallIconUrl, @DrawableRes int drawableResFallback, Entity entity) {
        SmallIcon icon = new SmallIcon();
        icon.entity = entity;
        icon.smallIconUrl = smallIconUrl;
        icon.fallbackDrawableRes = drawableResFallback;

        return icon;
    }

    /**
     * Neither this value nor the relative location takes part in equals or hashCode.
     */
    public void setPreferredSize(int preferredSize) {
        this.preferredSize = preferredSize;
    }

    public void setRelativeLocation(RelativeLocation relativeLocation) {
        this.relativeLocation = relativeLocation;
    }

    private Entity entity;
    private String smallIconUrl;
    private int fallbackDrawableRes;
    /**
     * Null until setRelativeLocation is called; preferredSize stays 0 until set.
     */
    private RelativeLocation relativeLocation;
    private int preferredSize;

    public Entity getEntity() {
        return entity;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public int getFallbackDrawableRes() {
        return fallbackDrawableRes;
    }

    public RelativeLocation getRelativeLocation() {
        return relativeLocation;
    }

    public int getPreferredSize() {
        return preferredSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if(obj == null || getClass() != obj.getClass())
            return false;
        SmallIcon that = (SmallIcon) obj;

        return fallbackDrawableRes == that.fallbackDrawableRes &&
                Objects.equals(smallIconUrl, that.smallIconUrl) &&
                Objects.equals(entity, that.entity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(smallIconUrl, fallbackDrawableRes, entity);
    }

    /**
     * Joins property, building, floor and entity ids with underscores, e.g. 1, 2, 3 and 40 give
     * "1_2_3_40". It depends only on the entity, so two icons with different URLs for the same
     * entity have the same id.
     */
    public String getId() {
        return String.format("%s_%s_%s_%s", entity.getPropertyId(), entity.getBuildingId(), entity.getFloorId(), entity.getEntityId());
    }
}
