/*
 * Builds the Carto vector elements that draw one entity and stores them in a two-level SparseArray
 * keyed by building id, then entity id. Each entity gets one geometry element: a polygon together
 * with a 3D polygon, a line, or a point. It can also get a text label. The label position, feature
 * properties and icon registration come from CartoCssMapBuilder, so both layer kinds agree on
 * where labels and icons go. Style colours are chosen on each call: the selected flag first, then
 * the dark or light base map. The class also builds error-boundary circles around a position.
 */
package com.calvitia.map.utils;

import android.util.SparseArray;

import com.carto.core.MapPos;
import com.carto.core.MapPosVector;
import com.carto.core.StringVariantMap;
import com.carto.core.Variant;
import com.carto.graphics.Color;
import com.carto.styles.LineJoinType;
import com.carto.styles.LineStyleBuilder;
import com.carto.styles.PointStyleBuilder;
import com.carto.styles.Polygon3DStyleBuilder;
import com.carto.styles.PolygonStyleBuilder;
import com.carto.styles.TextStyleBuilder;
import com.carto.vectorelements.Line;
import com.carto.vectorelements.Point;
import com.carto.vectorelements.Polygon;
import com.carto.vectorelements.Polygon3D;
import com.carto.vectorelements.Text;
import com.carto.vectorelements.VectorElement;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.models.layers.EntityVectorElements;
import com.calvitia.map.models.plotting.IconDetails;
import com.calvitia.map.views.MapParams;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.utils.helpers.StringHelper.MetaDataElements;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.MapPoint;
import com.calvitia.positioning.coreObjects.MapPolygon;
import com.calvitia.positioning.coreObjects.MapPolyline;

import java.util.List;
import java.util.Map;

/**
 * Turns map data into vector elements for a VectorElementMapLayer, and builds their styles: the
 * colours follow the base map style (MapParams.baseMapStyle 2 is dark) and the selection.
 */
public class VectorElementMapBuilder {
    private static final int FILL_LIGHT = 0xFFE8E4DC;
    private static final int FILL_DARK = 0xFF3C3C3C;
    private static final int OUTLINE_LIGHT = 0xFFB0A99C;
    private static final int OUTLINE_DARK = 0xFF5E5E5E;
    private static final int TEXT_DARK_STYLE = 0xFFE0E0E0;
    /**
     * Selection reuses the route-line blue; SELECTED_FILL is the lighter fill that goes with it.
     */
    private static final int SELECTED = Colours.Calvitia.PATH_COLOR_BLUE;
    private static final int SELECTED_FILL = 0xFFB3D1F9;

    /**
     * Height in metres of an entity drawn in 3D.
     */
    private static final float HEIGHT_3D = 10f;
    /**
     * Base width: unselected polygon outlines use half of it (1), unselected lines use it as is
     * (2), and selected outlines and lines use 1.5 times it (3).
     */
    private static final float LINE_WIDTH = 2f;
    private static final float POINT_SIZE = 8f;

    /**
     * Vertices of an error boundary circle.
     */
    private static final int BOUNDARY_VERTICES = 36;

    /**
     * Reads the static MapParams on every call, so only styles built after a base map change get
     * the new colours; elements built earlier keep their old style.
     */
    private static boolean isDarkStyle() {
        return MapParams.baseMapStyle == 2;
    }

    public static Polygon3DStyleBuilder getPolygon3DStyle(Entity entity, boolean selected) {
        Polygon3DStyleBuilder builder = new Polygon3DStyleBuilder();
        // Selection takes precedence over the base style: a selected entity gets SELECTED_FILL on
        // both light and dark maps.
        builder.setColor(new Color(selected ? SELECTED_FILL : (isDarkStyle() ? FILL_DARK : FILL_LIGHT)));
        return builder;
    }

    public static PolygonStyleBuilder getPolygonStyle(Entity entity, boolean selected) {
        PolygonStyleBuilder builder = new PolygonStyleBuilder();
        builder.setColor(new Color(selected ? SELECTED_FILL : (isDarkStyle() ? FILL_DARK : FILL_LIGHT)));
        LineStyleBuilder outline = new LineStyleBuilder();
        outline.setColor(new Color(selected ? SELECTED : (isDarkStyle() ? OUTLINE_DARK : OUTLINE_LIGHT)));
        // Example: a selected outline is 2 * 1.5 = 3 wide, and an unselected one is 2 / 2 = 1.
        outline.setWidth(selected ? LINE_WIDTH * 1.5f : LINE_WIDTH / 2);
        builder.setLineStyle(outline.buildStyle());
        return builder;
    }

    public static LineStyleBuilder getLineStyle(Entity entity, boolean selected) {
        LineStyleBuilder builder = new LineStyleBuilder();
        builder.setColor(new Color(selected ? SELECTED : (isDarkStyle() ? OUTLINE_DARK : OUTLINE_LIGHT)));
        builder.setWidth(selected ? LINE_WIDTH * 1.5f : LINE_WIDTH);
        builder.setLineJoinType(LineJoinType.LINE_JOIN_TYPE_ROUND);
        return builder;
    }

    public static TextStyleBuilder getTextStyle(Entity entity, boolean selected) {
        TextStyleBuilder builder = new TextStyleBuilder();
        // On a light map the label falls back to Colours.defaultTextColor; on a dark map it uses
        // the light grey TEXT_DARK_STYLE so it stays readable.
        Color color = selected ? new Color(SELECTED) : (isDarkStyle() ? new Color(TEXT_DARK_STYLE) : Colours.defaultTextColor());
        builder.setColor(color);
        return builder;
    }

    /**
     * Called only from populateGeometry for point entities; it uses the same colours as lines, at
     * a fixed size.
     */
    private static PointStyleBuilder getPointStyle(Entity entity, boolean selected) {
        PointStyleBuilder builder = new PointStyleBuilder();
        builder.setColor(new Color(selected ? SELECTED : (isDarkStyle() ? OUTLINE_DARK : OUTLINE_LIGHT)));
        builder.setSize(POINT_SIZE);
        return builder;
    }

    /**
     * A circle round the position whose radius is the position's accuracy.
     */
    public static MapPosVector GenerateErrorBoundary(Position position) {
        // The position's own Mercator accuracy becomes the radius, so the circle grows as the fix
        // gets less certain.
        return GenerateErrorBoundary(position, position.getMercatorAccuracy());
    }

    /**
     * A circle of the given radius (map metres) round the position, as BOUNDARY_VERTICES vertices.
     */
    public static MapPosVector GenerateErrorBoundary(Position position, float radius) {
        MapPosVector circle = new MapPosVector();
        for (int i = 0; i < BOUNDARY_VERTICES; i++) {
            // Steps of 2π/36, which is 10 degrees; vertex 0 sits at angle 0 and the last at 350
            // degrees, so the first vertex is not repeated at the end.
            double angle = 2 * Math.PI * i / BOUNDARY_VERTICES;
            // Example: radius 5 around (100, 200) with i = 9 gives angle π/2 and the vertex (100,
            // 205).
            circle.add(new MapPos(position.getX() + radius * Math.cos(angle), position.getY() + radius * Math.sin(angle)));
        }
        return circle;
    }

    /**
     * Builds the entity's elements (polygon and 3D polygon, line or point, and its label) and
     * stores them under its building id and entity id. The 3D polygon shows only in the 3D
     * perspective (30). An entity with an icon adds an IconDetails under the icon's URL.
     */
    public static void populateGeometry(CoreApi coreApi, Entity entity,
                                        SparseArray<SparseArray<EntityVectorElements>> vectorElements,
                                        Map<String, List<IconDetails>> icons) {
        // The holder is created before the geometry checks, but an entity whose geometry fails
        // them returns early and stores nothing: no elements, no label, no icon.
        EntityVectorElements elements = new EntityVectorElements(entity.getEntityId());

        if (entity.getGeometryType() == Common.GeometryType.POLYGON) {
            MapPolygon polygon = entity.getPolygon();
            MercatorVector boundary = polygon != null ? polygon.getBoundary() : null;
            // Fewer than three vertices cannot enclose an area, so such a polygon is skipped
            // entirely.
            if (boundary == null || boundary.size() < 3) {
                return;
            }
            // The same converted vertex vector feeds both the flat polygon and its 3D extrusion.
            MapPosVector poses = PlotHelper.convert(boundary);
            Polygon element = new Polygon(poses, getPolygonStyle(entity, false).buildStyle());
            setMetaData(element, entity);
            elements.setPolygon(element);

            Polygon3D element3D = new Polygon3D(poses, getPolygon3DStyle(entity, false).buildStyle(), HEIGHT_3D);
            setMetaData(element3D, entity);
            // Visibility is set only once, here at build time, from the perspective current at
            // that moment.
            element3D.setVisible(MapParams.mapPerspective == 30);
            elements.setPolygon3D(element3D);
        } else if (entity.getGeometryType() == Common.GeometryType.POLYLINE) {
            MapPolyline polyline = entity.getPolyline();
            MercatorVector path = polyline != null ? polyline.getPath() : null;
            if (path == null || path.size() < 2) {
                return;
            }
            Line element = new Line(PlotHelper.convert(path), getLineStyle(entity, false).buildStyle());
            setMetaData(element, entity);
            elements.setLine(element);
        } else if (entity.getGeometryType() == Common.GeometryType.POINT) {
            MapPoint point = entity.getPoint();
            Mercator position = point != null ? point.getPosition() : null;
            if (position == null) {
                return;
            }
            Point element = new Point(PlotHelper.convert(position), getPointStyle(entity, false).buildStyle());
            setMetaData(element, entity);
            elements.setPoint(element);
        } else {
            // Any other geometry type yields no elements at all.
            return;
        }

        // The label goes at the polygon's vertex average, the polyline's middle vertex, or the
        // point's own position.
        Mercator labelPosition = CartoCssMapBuilder.labelPosition(entity);
        String name = entity.getName();
        // The label is optional: it is added only when the entity has both a non-empty name and a
        // label position.
        if (labelPosition != null && name != null && !name.isEmpty()) {
            Text text = new Text(PlotHelper.convert(labelPosition), getTextStyle(entity, false).buildStyle(), name);
            setMetaData(text, entity);
            elements.setText(text);
        }

        // The icon shares the label position; addIcon does nothing when the entity has no icon URL
        // or the position is null.
        CartoCssMapBuilder.addIcon(icons, entity, labelPosition);

        SparseArray<EntityVectorElements> buildingElements = vectorElements.get(entity.getBuildingId());
        if (buildingElements == null) {
            buildingElements = new SparseArray<>();
            vectorElements.put(entity.getBuildingId(), buildingElements);
        }
        // A second entity with the same id in the same building replaces the first.
        buildingElements.put(entity.getEntityId(), elements);
    }

    private static void setMetaData(VectorElement element, Entity entity) {
        StringVariantMap metaData = CartoCssMapBuilder.properties(entity);
        // Adds the element's fully qualified Java class name on top of the shared properties, so
        // the metadata also records which kind of element carries it.
        metaData.set(MetaDataElements.CLASS_NAME, new Variant(element.getClass().getName()));
        element.setMetaData(metaData);
    }
}
