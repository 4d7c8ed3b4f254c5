package com.calvitia.map.utils;

import android.util.DisplayMetrics;

import com.carto.core.MapPos;
import com.carto.core.StringVariantMap;
import com.carto.core.Variant;
import com.carto.geometry.Feature;
import com.carto.geometry.FeatureVector;
import com.carto.geometry.Geometry;
import com.carto.geometry.LineGeometry;
import com.carto.geometry.PointGeometry;
import com.carto.geometry.PolygonGeometry;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.models.plotting.IconDetails;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.utils.helpers.StringHelper.MetaDataElements;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.MapPoint;
import com.calvitia.positioning.coreObjects.MapPolygon;
import com.calvitia.positioning.coreObjects.MapPolyline;
import com.calvitia.positioning.coreObjects.SearchEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns map data into features for a CartoCssMapLayer. Features are grouped by layer name: an
 * entity's geometry goes to the layer named after its entity type ("room", "corridor", ...), which
 * the style sheet draws; its label goes to the "text" layer. Every feature carries the entity's
 * ids, IS_SELECTABLE (the entity is searchable), its type (class) and name, which the layer and
 * the click handling read. An entity with an icon adds an IconDetails under the icon's URL.
 */
public class CartoCssMapBuilder {
    public static final String TEXT_LAYER = "text";

    /**
     * World size of an entity's icon (which gives 70 px bitmaps, see IconDetails).
     */
    private static final float ICON_SIZE = 3f;

    private static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

    /**
     * The screen density the map is drawn for.
     */
    public static void setDensityDpi(int dpi) {
        densityDpi = dpi;
    }

    public static void populatePolygon(CoreApi coreApi, MapPolygon polygon, Map<String, FeatureVector> features,
                                       Map<String, List<IconDetails>> icons) {
        MercatorVector boundary = polygon.getBoundary();
        if (boundary == null || boundary.size() < 3) {
            return;
        }
        Entity entity = polygon.getEntity();
        addFeature(features, layerName(entity), new PolygonGeometry(PlotHelper.convert(boundary)), entity);
        addIcon(icons, entity, labelPosition(entity));
        populateText(coreApi, entity, features);
    }

    public static void populatePolyline(CoreApi coreApi, MapPolyline polyline, Map<String, FeatureVector> features,
                                        Map<String, List<IconDetails>> icons) {
        MercatorVector path = polyline.getPath();
        if (path == null || path.size() < 2) {
            return;
        }
        Entity entity = polyline.getEntity();
        addFeature(features, layerName(entity), new LineGeometry(PlotHelper.convert(path)), entity);
        addIcon(icons, entity, labelPosition(entity));
        populateText(coreApi, entity, features);
    }

    public static void populatePoint(CoreApi coreApi, MapPoint point, Map<String, FeatureVector> features,
                                     Map<String, List<IconDetails>> icons) {
        Mercator position = point.getPosition();
        if (position == null) {
            return;
        }
        Entity entity = point.getEntity();
        addFeature(features, layerName(entity), new PointGeometry(PlotHelper.convert(position)), entity);
        addIcon(icons, entity, position);
        populateText(coreApi, entity, features);
    }

    /**
     * The entity's label, in the language of the SDK (property "lang"), at its label position. An
     * entity without a name or geometry gets none.
     */
    public static void populateText(CoreApi coreApi, Entity entity, Map<String, FeatureVector> features) {
        String name = entity.getName();
        Mercator position = labelPosition(entity);
        if (name == null || name.isEmpty() || position == null) {
            return;
        }
        StringVariantMap properties = properties(entity);
        properties.set(MetaDataElements.LANG, new Variant(coreApi.config().getLanguageCode()));
        addFeature(features, TEXT_LAYER, new PointGeometry(PlotHelper.convert(position)), properties);
    }

    /**
     * Where an entity's label and icon go: a polygon's vertex average, a polyline's middle vertex,
     * a point's position; null without geometry.
     */
    static Mercator labelPosition(Entity entity) {
        if (entity.getGeometryType() == Common.GeometryType.POLYGON) {
            MapPolygon polygon = entity.getPolygon();
            MercatorVector boundary = polygon != null ? polygon.getBoundary() : null;
            if (boundary == null || boundary.isEmpty()) {
                return null;
            }
            double x = 0;
            double y = 0;
            for (Mercator vertex : boundary) {
                x += vertex.getX();
                y += vertex.getY();
            }
            return new Mercator(x / boundary.size(), y / boundary.size());
        } else if (entity.getGeometryType() == Common.GeometryType.POLYLINE) {
            MapPolyline polyline = entity.getPolyline();
            MercatorVector path = polyline != null ? polyline.getPath() : null;
            return path == null || path.isEmpty() ? null : path.get(path.size() / 2);
        } else if (entity.getGeometryType() == Common.GeometryType.POINT) {
            MapPoint point = entity.getPoint();
            return point != null ? point.getPosition() : null;
        }
        return null;
    }

    /**
     * The ids, IS_SELECTABLE, type and name of an entity, as both feature properties and vector
     * element metadata.
     */
    static StringVariantMap properties(Entity entity) {
        StringVariantMap properties = new StringVariantMap();
        properties.set(MetaDataElements.ENTITY_ID, new Variant((long) entity.getEntityId()));
        properties.set(MetaDataElements.PROPERTY_ID, new Variant((long) entity.getPropertyId()));
        properties.set(MetaDataElements.BUILDING_ID, new Variant((long) entity.getBuildingId()));
        properties.set(MetaDataElements.FLOOR_ID, new Variant((long) entity.getFloorId()));
        properties.set(MetaDataElements.IS_SELECTABLE, new Variant(entity.isSearchable()));
        properties.set(MetaDataElements.CLASS, new Variant(layerName(entity)));
        String name = entity.getName();
        properties.set(MetaDataElements.NAME, new Variant(name != null ? name : ""));
        return properties;
    }

    /**
     * The entity's type, or its geometry type in lower case when it has none.
     */
    static String layerName(Entity entity) {
        String type = entity.getEntityTypeLabel();
        if (type != null && !type.isEmpty()) {
            return type;
        }
        return entity.getGeometryTypeLabel().toLowerCase();
    }

    /**
     * The entity's icon URL from its searchable place; "" when it has none.
     */
    static String iconUrl(Entity entity) {
        SearchEntity searchEntity = entity.getSearchEntity();
        String url = searchEntity != null ? searchEntity.getIconUrl() : null;
        return url != null ? url : "";
    }

    static void addIcon(Map<String, List<IconDetails>> icons, Entity entity, Mercator position) {
        String url = iconUrl(entity);
        if (url.isEmpty() || position == null) {
            return;
        }
        MercatorZone location = new MercatorZone(entity.getPropertyId(), entity.getBuildingId(), entity.getFloorId(), position);
        IconDetails iconDetails = IconDetails.Builder.newInstance(entity.getMapDataType(), location)
                .setEntityId(entity.getEntityId())
                .setSize(ICON_SIZE)
                .build();
        List<IconDetails> list = icons.get(url);
        if (list == null) {
            list = new ArrayList<>();
            icons.put(url, list);
        }
        list.add(iconDetails);
    }

    private static void addFeature(Map<String, FeatureVector> features, String layerName, Geometry geometry, Entity entity) {
        addFeature(features, layerName, geometry, properties(entity));
    }

    private static void addFeature(Map<String, FeatureVector> features, String layerName, Geometry geometry,
                                   StringVariantMap properties) {
        FeatureVector featureVector = features.get(layerName);
        if (featureVector == null) {
            featureVector = new FeatureVector();
            features.put(layerName, featureVector);
        }
        featureVector.add(new Feature(geometry, new Variant(properties)));
    }
}
