package com.calvitia.ui.models.beans.map;

import android.content.res.Resources;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.CppEntityZone;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;

import java.util.Collections;
import java.util.Objects;

/**
 * One entry of the itinerary: the user's own location, a place (SearchEntity), a tag, or an empty
 * placeholder waiting to be filled. PreferenceManager stores the list with Gson, so the fields
 * below are what is saved.
 *
 * <p>The name is what the itinerary shows and compares: "" for the empty stop, the localized
 * "my location" label, or the name of the place or tag. A "my location" stop can also carry a
 * tag marked as start point (MapViewModel.setStartTagToItinerary); it stays a "my location" stop
 * and routes from the tag.</p>
 */
public class ItineraryStop {
    private String name;
    private boolean myLocation;
    private SearchEntity searchEntity;
    private Tag tag;

    private ItineraryStop(String name, boolean myLocation, SearchEntity searchEntity, Tag tag) {
        this.name = name;
        this.myLocation = myLocation;
        this.searchEntity = searchEntity;
        this.tag = tag;
    }

    /**
     * A placeholder with the name "", which the itinerary treats as an unset start or
     * destination.
     */
    public static ItineraryStop createEmptyStop() {
        return new ItineraryStop("", false, null, null);
    }

    /**
     * The user's current location, named by R.string.plan_my_route_my_location (the label
     * ItineraryManager compares names with).
     */
    public static ItineraryStop createFromMyLocation(Resources resources) {
        return new ItineraryStop(resources.getString(R.string.plan_my_route_my_location), true, null, null);
    }

    public static ItineraryStop createFromSearchEntity(SearchEntity searchEntity) {
        return new ItineraryStop(searchEntity.getName(), false, searchEntity, null);
    }

    public static ItineraryStop createFromTag(Tag tag) {
        return new ItineraryStop(tag.getName(), false, null, tag);
    }

    /**
     * A place at the overlay: named by its tooltip (the title the overlay's detail shows), keyed by
     * the overlay id, with one zone of no entity on the overlay's floor at its position (none when
     * the overlay has no position), which WaypointHelper routes to.
     */
    public static ItineraryStop createFromMapOverlayItem(MapOverlayItem item) {
        Mercator position = item.getPosition();
        MercatorZone location = position != null
                ? new MercatorZone(item.getPropertyId(), item.getBuildingId(), item.getFloorId(), position)
                : null;
        EntityZone zone = new EntityZone(new CppEntityZone(item.getPropertyId(), item.getBuildingId(),
                item.getFloorId(), -1, location));
        Common.MapDataType mapDataType = item.getBuildingId() > 0 ? Common.MapDataType.BUILDING : Common.MapDataType.PROPERTY;
        SearchEntity place = new SearchEntity(mapDataType, item.getId(), item.getTooltip(), "", "", "",
                Collections.emptySet(), Collections.emptySet(), "", Collections.singletonList(zone));
        return createFromSearchEntity(place);
    }

    public String getName() {
        return name;
    }

    /**
     * Neither the user's location nor a place nor a tag.
     */
    public boolean isEmptyStop() {
        return !myLocation && searchEntity == null && tag == null;
    }

    public boolean isMyLocation() {
        return myLocation;
    }

    /**
     * What a route goes to or from: the tag when one is set, else the place; null for an empty
     * stop and for the user's location without a start tag.
     */
    public ISearchable getSearchable() {
        if (tag != null) return tag;
        if (myLocation) return null;
        return searchEntity;
    }

    public Tag getTag() {
        return tag;
    }

    /**
     * Replaces the tag. A "my location" stop keeps its name (the tag becomes its start point); any
     * other stop takes the tag's name, so an edited tag shows its new title.
     */
    public void setTag(Tag tag) {
        this.tag = tag;
        if (!myLocation && tag != null) {
            this.name = tag.getName();
        }
    }

    /**
     * Replaces the place (PreferenceManager puts the current one in after reading the list back);
     * the name stays.
     */
    public void setSearchEntity(SearchEntity searchEntity) {
        this.searchEntity = searchEntity;
    }

    /**
     * The property of the tag or place; -1 for an empty stop and for the user's location.
     */
    public int getPropertyId() {
        ISearchable searchable = getSearchable();
        return searchable != null ? searchable.getPropertyId() : -1;
    }

    /**
     * Same name, kind and tag, and for places the same name key and zones (SearchEntity itself
     * compares by identity, and the same place is often made twice).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItineraryStop)) return false;
        ItineraryStop other = (ItineraryStop) o;
        return myLocation == other.myLocation
                && Objects.equals(name, other.name)
                && Objects.equals(tag, other.tag)
                && samePlace(searchEntity, other.searchEntity);
    }

    private static boolean samePlace(SearchEntity a, SearchEntity b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return Objects.equals(a.getNameKey(), b.getNameKey()) && Objects.equals(a.getEntityZones(), b.getEntityZones());
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, myLocation, tag, searchEntity != null ? searchEntity.getNameKey() : null);
    }

    @Override
    public String toString() {
        return "ItineraryStop{name='" + name + "', myLocation=" + myLocation
                + ", searchEntity=" + searchEntity + ", tag=" + tag + '}';
    }
}
