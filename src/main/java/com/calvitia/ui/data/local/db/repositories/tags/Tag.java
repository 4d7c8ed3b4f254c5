/*
 * Models one saved point as a searchable item: a title with a property, building and floor id and
 * x, y, z coordinates, plus icon and type data kept alongside. Both constructors fill the same
 * location fields, either from raw values or from a MercatorZone, and toMercatorZone rebuilds a
 * zone from them. Every location method uses that zone to report exactly one location. Search
 * methods return fixed values (empty keywords, icon URL and category tag sets, and the constant
 * category UID), except the match word and category name, which callers set. Identity in equals
 * and hashCode covers id, timestamp, location, type, title and search state, but not the icon
 * fields.
 */
package com.calvitia.ui.data.local.db.repositories.tags;

import com.google.gson.annotations.Expose;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZoneVector;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

public class Tag implements ISearchable {

    /**
     * Type names a tag can carry. TagsDbHelper declares the same strings and stores the chosen
     * type as TAG_TYPE text.
     */
    public static final String TAG_TYPE_DEFAULT = "default";
    public static final String TAG_TYPE_1 = "type1";
    public static final String TAG_TYPE_2 = "type2";
    public static final String TAG_TYPE_3 = "type3";
    public static final String TAG_TYPE_4 = "type4";

    /**
     * getCategoryUid returns this for every tag, so all tags fall in one search category.
     */
    public static final String TAG_CATEGORY_UID = "Tag";

    @Expose
    public int id;
    @Expose
    private String title;
    /**
     * Both stay -1 until set. TagsDbHelper fills them from the ICON and ICON_SIZE columns, and
     * neither field takes part in equals or hashCode.
     */
    private int tagIconId = -1;
    private float tagIconSize = -1;
    /**
     * Filled from the database's CREATION_TIMESTAMP column, which insertTag sets to the insert
     * time in milliseconds.
     */
    @Expose
    private long lastUpdatedTimeStamp;
    @Expose
    private int propertyId;
    @Expose
    private int buildingId;
    @Expose
    private int floorId;
    @Expose
    private double x;
    @Expose
    private double y;
    @Expose
    private double z;
    @Expose
    private String tagType;
    /**
     * Held only in memory: no database column stores it and it is not exposed to Gson.
     */
    private boolean setAsStartPoint = false;
    private String matchWord = "";
    private String categoryName = "";

    /**
     * Leaves id and timestamp at 0 and the icon values at -1. When TagsDbHelper reads a row, it
     * sets id, icon, icon size and timestamp afterwards.
     */
    public Tag(String tagType,
               String tagName,
               int propertyId,
               int buildingId,
               int floorId,
               double x, double y, double z) {

        this.title = tagName;
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.tagType = tagType;
        this.matchWord = "";
    }

    /**
     * Copies the six location values out of the zone, so later changes to the zone do not reach
     * the tag. A null zone throws NullPointerException.
     */
    public Tag(String tagType, String tagName, MercatorZone mercatorZone) {
        this.title = tagName;
        this.propertyId = mercatorZone.getPropertyId();
        this.buildingId = mercatorZone.getBuildingId();
        this.floorId = mercatorZone.getFloorId();
        this.x = mercatorZone.getX();
        this.y = mercatorZone.getY();
        this.z = mercatorZone.getZ();
        this.tagType = tagType;
        this.matchWord = "";
    }

    public void setLastUpdatedTimeStamp(long lastUpdatedTimeStamp) {
        this.lastUpdatedTimeStamp = lastUpdatedTimeStamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTagIconId(int tagIcon) {
        this.tagIconId = tagIcon;
    }

    public void setTagIconSize(float size) {
        this.tagIconSize = size;
    }

    public float getTagIconSize() { return tagIconSize; }

    public int getTagIcon() {
        return tagIconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) { this.title = title; }

    public long getLastUpdatedTimeStamp() {
        return lastUpdatedTimeStamp;
    }

    @Override
    public int getPropertyId() {
        return propertyId;
    }

    @Override
    public int getBuildingId() {
        return buildingId;
    }

    @Override
    public int getFloorId() {
        return floorId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Builds a new zone on each call from the stored values, in the same order the raw-value
     * constructor takes them.
     */
    public MercatorZone toMercatorZone() {
        return new MercatorZone(propertyId, buildingId, floorId, x, y, z);
    }

    @Override
    public String getName() {
        return title;
    }

    /**
     * Tags supply no keywords, icon URL or category tags: each call returns an empty string or a
     * new empty set.
     */
    @Override
    public String getAggregateKeywords() {
        return "";
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public Set<String> getCategoryTags() {
        Set<String> tagList = new HashSet<>();
        return tagList;
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public Set<String> getCategoryTagUIDs() {
        return new HashSet<>();
    }

    @Override
    public String getCategoryUid() {
        return TAG_CATEGORY_UID;
    }

    /**
     * Calls the callback at once, on the calling thread, with a one-element vector holding this
     * tag's zone. The vector is accepted as a List of zones.
     */
    @Override
    public void getLocations(CoreApi coreObject, Consumer<List<MercatorZone>> locationsCallback) {
        MercatorZoneVector mercatorZoneVector = new MercatorZoneVector();
        mercatorZoneVector.add(toMercatorZone());
        locationsCallback.accept(mercatorZoneVector);
    }

    @Override
    public MercatorZoneVector getLocations() {
        MercatorZoneVector mercatorZoneVector = new MercatorZoneVector();
        mercatorZoneVector.add(toMercatorZone());
        return mercatorZoneVector;
    }

    /**
     * Reports a zone at property, building and floor level only; x, y and z are not part of it.
     */
    @Override
    public Set<EntityZone> getEntityZones() {
        Set<EntityZone> entityZones = new HashSet<>();
        entityZones.add(new EntityZone(propertyId, buildingId, floorId, -1));
        return entityZones;
    }

    @Override
    public void setMatchWord(String matchWord) {
        this.matchWord = matchWord;
    }

    @Override
    public String getMatchWord() {
        return this.matchWord;
    }

    public String getTagType() {
        return tagType;
    }

    public boolean isSetAsStartPoint() {
        return setAsStartPoint;
    }

    public void setSetAsStartPoint(boolean setAsStartPoint) {
        this.setAsStartPoint = setAsStartPoint;
    }

    /**
     * Prints lastUpdatedTimeStamp under the label creationTimeStamp, matching the database column
     * it is read from; tagIconSize is not printed.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("Tag{");
        buf.append("id=").append(id);
        buf.append(", title='").append(title).append('\'');
        buf.append(", tagIconId='").append(tagIconId).append('\'');
        buf.append(", creationTimeStamp=").append(lastUpdatedTimeStamp);
        buf.append(", propertyId=").append(propertyId);
        buf.append(", buildingId=").append(buildingId);
        buf.append(", floorId=").append(floorId);
        buf.append(", x=").append(x);
        buf.append(", y=").append(y);
        buf.append(", z=").append(z);
        buf.append(", tagType='").append(tagType).append('\'');
        buf.append(", setAsStartPoint=").append(setAsStartPoint);
        buf.append(", matchWord='").append(matchWord).append('\'');
        buf.append(", categoryName='").append(categoryName).append('\'');
        buf.append('}');
        return buf.toString();
    }

    /**
     * Two tags with the same place and title are unequal when their ids or timestamps differ. So
     * one row read twice compares equal, but two inserted copies of one tag do not. Double.compare
     * treats NaN as equal to NaN and 0.0 as different from -0.0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tag)) return false;
        Tag tag = (Tag) o;
        return id == tag.id &&
                lastUpdatedTimeStamp == tag.lastUpdatedTimeStamp &&
                propertyId == tag.propertyId &&
                buildingId == tag.buildingId &&
                floorId == tag.floorId &&
                Double.compare(tag.x, x) == 0 &&
                Double.compare(tag.y, y) == 0 &&
                Double.compare(tag.z, z) == 0 &&
                setAsStartPoint == tag.setAsStartPoint &&
                title.equals(tag.title) &&
                tagType.equals(tag.tagType) &&
                Objects.equals(matchWord, tag.matchWord) &&
                Objects.equals(categoryName, tag.categoryName);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal tags get equal hashes in hash sets
     * and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, title, lastUpdatedTimeStamp, propertyId, buildingId, floorId, x, y, z, tagType, setAsStartPoint, matchWord, categoryName);
    }
}
