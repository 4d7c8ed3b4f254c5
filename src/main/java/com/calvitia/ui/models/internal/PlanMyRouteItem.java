/*
 * Wraps a SearchEntity as a route endpoint, caching its property id, building id and name, and is
 * displayed, compared and hashed by name alone. There are three constructors. One takes an entity,
 * or null, which leaves the ids null and the name empty. One copies another item, duplicating its
 * entity through SearchEntity.from or substituting an empty one. One takes a bare name.
 */
package com.calvitia.ui.models.internal;

import com.calvitia.positioning.coreObjects.SearchEntity;

public class PlanMyRouteItem {
    private Integer propertyId;
    private Integer buildingId;
    private SearchEntity searchEntity;
    private String name;

    public PlanMyRouteItem(SearchEntity _searchEntity) {
        propertyId = null;
        buildingId = null;
        name = "";
        searchEntity = null;

        if (_searchEntity != null) {
          searchEntity = _searchEntity;
          buildingId = searchEntity.getBuildingId();
          propertyId = searchEntity.getPropertyId();
          name = searchEntity.getName();
        }

    }

    /**
     * The ids and name are read from the copy's cached fields rather than from its entity.
     */
    public PlanMyRouteItem (PlanMyRouteItem copy) {
        propertyId = copy.getPropertyId();
        buildingId = copy.getBuildingId();
        name =  copy.getName();
        searchEntity = copy.getSearchEntity() != null ?SearchEntity.from(copy.getSearchEntity()) : new SearchEntity();
    }

    public PlanMyRouteItem(String _name) {
        // named item without a real entity: empty search entity and -1 building id
        name = _name;
        searchEntity = new SearchEntity();
        buildingId = -1;
    }

    public Integer getPropertyId() {
	    return propertyId;
    }

    public Integer getBuildingId() {
	    return buildingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    public SearchEntity getSearchEntity() {
        return searchEntity;
    }

    /**
     * Replacing the entity leaves the cached ids and name unchanged.
     */
    public void setSearchEntity(SearchEntity searchEntity) {
        this.searchEntity = searchEntity;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Equality rests on the name alone, matching hashCode. For example, two items named "Gate"
        // but in different buildings are equal.
        if (((PlanMyRouteItem) obj).getName().equals(getName())) {
            return true;
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }
}
