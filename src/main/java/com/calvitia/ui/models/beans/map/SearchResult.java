/*
 * Presents either a SearchEntity or a Tag as one ISearchable search result, adding a bindable
 * distance string and a match word. Each getter delegates to whichever source is set and falls
 * back to -1, an empty string or an empty collection when neither is. Most getters check the
 * entity first, but the category UID, category tag UIDs and aggregate keywords check the tag
 * first, which matters only for a copy holding both. Equality and hashing use the entity's name,
 * property id and building id, so tag-only results fall back to the inherited equals and hashCode.
 */
package com.calvitia.ui.models.beans.map;

import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.library.baseAdapters.BR;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZoneVector;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

public class SearchResult extends BaseObservable implements ISearchable {
    private SearchEntity searchEntity = null;
    private Tag tag = null;

    @Bindable
    private String distance = "";
    private final CoreApi coreApi;
    private String matchWord = "";

    /**
     * Each of the first two constructors sets exactly one source; the other stays null.
     */
    public SearchResult(CoreApi coreApi, SearchEntity searchEntity) {
        this.searchEntity = searchEntity;
        this.coreApi = coreApi;
    }

    public SearchResult(CoreApi coreApi, Tag tag) {
        this.tag = tag;
        this.coreApi = coreApi;
    }

    /**
     * Copies the source references and text fields from another result but takes a new CoreApi;
     * the entity and tag objects themselves are shared, not duplicated.
     */
    public SearchResult(CoreApi coreApi, SearchResult searchResult) {
        this.searchEntity = searchResult.searchEntity;
        this.tag = searchResult.tag;
        this.distance = searchResult.distance;
        this.matchWord = searchResult.matchWord;
        this.coreApi = coreApi;
    }

    public SearchEntity getSearchEntity() {
        return searchEntity;
    }

    public Tag getTag() {
        return tag;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
        // Without this notification, views bound to distance would keep showing the old text.
        notifyPropertyChanged(BR.distance);
    }

    @Override
    public int getPropertyId() {
        if (searchEntity != null) return searchEntity.getPropertyId();
        if (tag != null) return tag.getPropertyId();
        return -1;
    }

    @Override
    public int getBuildingId() {
        if (searchEntity != null) return searchEntity.getBuildingId();
        if (tag != null) return tag.getBuildingId();
        return -1;
    }

    @Override
    public int getFloorId() {
        if (searchEntity != null) return searchEntity.getFloorId();
        if (tag != null) return tag.getFloorId();
        return -1;
    }

    @Override
    public String getName() {
        if (searchEntity != null) return searchEntity.getName();
        if (tag != null) return tag.getName();
        return "";
    }

    @Override
    public String getCategoryName() {
        if (searchEntity != null) return searchEntity.getCategoryName();
        if (tag != null) return tag.getCategoryName();
        return "";
    }

    @Override
    public Set<String> getCategoryTags() {
        if (searchEntity != null) return searchEntity.getCategoryTags();
        if (tag != null) return tag.getCategoryTags();
        return new HashSet<>();
    }

    @Override
    public String getCategoryUid() {
        // Tag is checked first here, unlike the getters above it.
        if (tag != null) return tag.getCategoryUid();
        if (searchEntity != null) return searchEntity.getCategoryUid();
        return "";
    }

    @Override
    public Set<String> getCategoryTagUIDs() {
        if (tag != null) return tag.getCategoryTagUIDs();
        if (searchEntity != null) return searchEntity.getCategoryTagUIDs();
        return new HashSet<>();
    }

    @Override
    public String getAggregateKeywords() {
        if (tag != null) return tag.getAggregateKeywords();
        if (searchEntity != null) return searchEntity.getAggregateKeywords();
        return "";
    }

    @Override
    public void getLocations(CoreApi coreApi, Consumer<List<MercatorZone>> locationCallback) {
        // Delivery is up to SearchEntity on this path; the tag and empty paths call the callback
        // synchronously before returning.
        if (searchEntity != null) {
            searchEntity.getLocations(coreApi, locationCallback);
            return;
        }

        if (tag != null) {
            locationCallback.accept(tag.getLocations());
            return;
        }

        locationCallback.accept(new ArrayList<>());
    }

    @Override
    public MercatorZoneVector getLocations() {
        if (searchEntity != null) return searchEntity.getLocations();
        if (tag != null) return tag.getLocations();
        return new MercatorZoneVector();
    }

    @Override
    public Set<EntityZone> getEntityZones() {
        if (searchEntity != null) return searchEntity.getEntityZones();
        if (tag != null) return tag.getEntityZones();
        return new HashSet<>();
    }

    @Override
    public void setMatchWord(String matchWord) {
        this.matchWord = matchWord;
    }

    @Override
    public String getMatchWord() {
        return matchWord;
    }

    @Override
    public String getIconUrl() {
        return getImageUri();
    }

    public String getImageUri() {
        String uri = "";
        if (searchEntity == null && tag == null) return uri;

        if (searchEntity != null) {
            return searchEntity.getIconUrl();
        } else {
            // For a tag the category UID is returned in place of an icon URL, and getIconUrl
            // passes on the same value.
            return tag.getCategoryUid();
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: two results with the same entity name, property id and building id get
        // the same hash, and a tag-only result uses the inherited hash.
        if (searchEntity == null) return super.hashCode();
        return Objects.hash(searchEntity.getName(), searchEntity.getPropertyId(), searchEntity.getBuildingId());
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;

        SearchResult other = (SearchResult) obj;
        // Results lacking an entity on either side are never matched by fields and return false.
        if (other.getSearchEntity() == null || this.searchEntity == null) return false;

        // Floor id is not compared, so entities named "Cafe" in property 3, building 7 on floors 1
        // and 2 count as equal; the other side's ids come through its delegating getters.
        if (other.getSearchEntity().getName().equals(this.searchEntity.getName()) &&
                other.getPropertyId() == this.searchEntity.getPropertyId() &&
                other.getBuildingId() == this.searchEntity.getBuildingId())
            return true;
        // Reached only when the compared fields differ.
        return super.equals(obj);
    }
}
