package com.calvitia.map;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.map.models.interfaces.MapDataSelection;
import com.calvitia.positioning.coreObjects.Entity;

/**
 * Waits until the map data is plotted before selecting the entity, and only
 * does so when plotting succeeded.
 */
final class EntitySelectOnPlottedListener implements MapDataSelection.Listener {
    final CalvitiaMapApi.DataSourcesImpl dataSourcesImpl;
    final Entity entity;

    EntitySelectOnPlottedListener(CalvitiaMapApi.DataSourcesImpl dataSourcesImpl, Entity entity) {
        this.dataSourcesImpl = dataSourcesImpl;
        this.entity = entity;
    }

    @Override
    public final void onMapDataPlotted(Common.MapDataType dataType, int lid, boolean isPlotted) {
        if (isPlotted) {
            dataSourcesImpl.selectEntity(entity);
        }
    }

    /**
     * Cache results are ignored; only the plotted callback acts.
     */
    @Override
    public final void onMapDataCached(Common.MapDataType mapDataType, int lid, boolean isCached) {
    }
}
