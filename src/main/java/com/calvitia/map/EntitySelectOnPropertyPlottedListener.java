/*
 * Selects the given entity through the map data source once its property has plotted; when
 * plotting fails it only runs the default handling.
 */
package com.calvitia.map;

import com.calvitia.positioning.coreObjects.Entity;

final class EntitySelectOnPropertyPlottedListener extends MapApi.DefaultSelectPropertyListener {
    final CalvitiaMapApi.DataSourcesImpl dataSourcesImpl;
    final Entity entity;

    EntitySelectOnPropertyPlottedListener(CalvitiaMapApi.DataSourcesImpl dataSourcesImpl, Entity entity) {
        this.dataSourcesImpl = dataSourcesImpl;
        this.entity = entity;
    }

    @Override
    public final void onPlotted(boolean isPlotted, int pid) {
        // Super runs first in both cases, so the default stack-trace log still happens.
        super.onPlotted(isPlotted, pid);
        if (isPlotted) {
            dataSourcesImpl.selectEntity(entity);
        }
    }
}
