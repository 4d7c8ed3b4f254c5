/*
 * Converts an overlay response item with a polygon shape into a carto Polygon plus a Text label at
 * the polygon's centre, returned together as a Pair. Shape rings are parsed into coordinate lists,
 * turned into Mercator map positions and assembled into a geometry with optional holes. Both
 * elements get metadata with the item's ids and its dynamic overlay settings, which
 * DynamicMapOverlaySettingProcessor later reads to fade them by zoom. Colours come from hex
 * strings combined with 0 to 1 opacities by createColorFromHexColor.
 */
package com.calvitia.map.map_overlay;

import android.util.Pair;

import androidx.core.graphics.ColorUtils;

import com.carto.core.MapPos;
import com.carto.core.MapPosVector;
import com.carto.core.MapPosVectorVector;
import com.carto.core.StringVariantMap;
import com.carto.core.Variant;
import com.carto.geometry.PolygonGeometry;
import com.carto.graphics.Color;
import com.carto.styles.PolygonStyle;
import com.carto.styles.TextStyleBuilder;
import com.carto.vectorelements.Polygon;
import com.carto.vectorelements.Text;
import com.carto.vectorelements.VectorElement;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.map.map_overlay.datasource.GeoJsonGeometryParser;
import com.calvitia.map.map_overlay.datasource.MapOverlayResponseItem;
import com.calvitia.map.utils.Colours;
import com.calvitia.map.utils.PlotHelper;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.calcs.MapCalc;

import java.util.ArrayList;
import java.util.List;

public class MapOverlayResponseConverter {
    static {
        Logger.disableVerboseLogFromThisClass(MapOverlayResponseConverter.class.getName());
    }

    static Pair<VectorElement, Text> createElements(MapOverlayResponseItem responseItem) {
        // Only the exact spellings polygon and Polygon are handled; every other type returns null,
        // and a null type throws NullPointerException from the string switch.
        switch (responseItem.shape.type) {
            case "polygon":
            case "Polygon":
                Logger.vv("convert: case Polygon ");
                try {
                    // A GeoJsonGeometryParserException thrown inside this block makes the method
                    // return null instead of propagating.
                    final ArrayList<ArrayList<ArrayList<Double>>> coords = responseItem.shape.getAsPolygon();
                    if (coords == null) {
                        return null;
                    }

                    //createPolygon
                    final Color lineColor = createColorFromHexColor(responseItem.lineColor, responseItem.defaultBorderFillOpacity);
                    final Color fillColor = createColorFromHexColor(responseItem.fillColor, responseItem.defaultFillOpacity);

                    final PolygonStyle polygonStyle = PlotHelper.getPolygonStyle(fillColor, lineColor, 2);

                    // The first ring is the outer boundary and every later ring becomes a hole.
                    MapPosVector mapPosOuter = toMapPosVector(coords.get(0));
                    MapPosVectorVector mapPosInner = new MapPosVectorVector();
                    if (coords.size() > 1) {
                        List<ArrayList<ArrayList<Double>>> coordsInner = coords.subList(1, coords.size());
                        for (ArrayList<ArrayList<Double>> coordsSub : coordsInner) {
                            MapPosVector mapPosInnerSub = toMapPosVector(coordsSub);
                            mapPosInner.add(mapPosInnerSub);
                        }
                    }

                    PolygonGeometry polygonGeom;
                    // Without holes the single-ring constructor is used rather than passing an
                    // empty hole list.
                    if (mapPosInner.isEmpty()) {
                        polygonGeom = new PolygonGeometry(mapPosOuter);
                    } else {
                        polygonGeom = new PolygonGeometry(mapPosOuter, mapPosInner);
                    }
                    final Polygon polygon = new Polygon(polygonGeom, polygonStyle);

                    //set metadata
                    final StringVariantMap metaData = createMetaData(responseItem, polygon.getClass().getName());
                    polygon.setMetaData(metaData);

                    //createLabel
                    final String localizedName = responseItem.getLocalizedToolTipText();
                    final Color defaultTextColor = createColorFromHexColor(Colours.defaultOverlayTextColorHex(), responseItem.defaultTextOpacity);
                    MapPos mapPosCenter = polygon.getGeometry().getCenterPos();
                    final TextStyleBuilder styleBuilder = Defaults.defaultTextStyleBuilder();
                    styleBuilder.setColor(defaultTextColor);
                    styleBuilder.setStrokeColor(defaultTextColor);
                    styleBuilder.setBorderColor(defaultTextColor);
                    final Text text = new Text(mapPosCenter, styleBuilder.buildStyle(), localizedName);
                    final StringVariantMap textMetaData = createMetaData(responseItem, text.getClass().getName());
                    text.setMetaData(textMetaData);

                    return new Pair<>(polygon, text);
                } catch (GeoJsonGeometryParser.GeoJsonGeometryParserException e) {
                    return null;
                }
        }

        return null;
    }

    /**
     * The enabled flag is always written so the processor can skip disabled elements; the zooms
     * JSON is added only when the flag is true and at least one stop exists. Both elements are
     * marked not selectable.
     */
    private static StringVariantMap createMetaData(MapOverlayResponseItem responseItem, String className) {
        Logger.vv("createStringVariantMap: mapOverlay=%s, className=%s,  ", responseItem, className);
        String localizedName = responseItem.getLocalizedName();
        StringVariantMap metaData = new StringVariantMap();
        metaData.set("IS_SELECTABLE", new Variant(false));
        metaData.set("class_name", new Variant(className));
        metaData.set("PROPERTY_ID", new Variant(responseItem.propertyId));
        metaData.set("BUILDING_ID", new Variant(responseItem.buildingId));
        metaData.set("FLOOR_ID", new Variant(responseItem.floorId));

        final boolean isDynamicEnabled = responseItem.dynamicOverlaySettings.isEnabled();
        metaData.set("dynamicOverlaySettings.enabled", new Variant(isDynamicEnabled));
        if (isDynamicEnabled) {
            if (responseItem.dynamicOverlaySettings.zoomLevels != null && !responseItem.dynamicOverlaySettings.zoomLevels.isEmpty()) {
                final String json = responseItem.dynamicOverlaySettings.toJson();
                metaData.set("dynamicOverlaySettings.zooms", new Variant(json));
            }
        }
        return metaData;
    }

    private static MapPosVector toMapPosVector(ArrayList<ArrayList<Double>> outCoords) {
        MapPosVector mapPosOuter = new MapPosVector();
        for (ArrayList<Double> coords : outCoords) {
            // GeoJSON positions list longitude before latitude, so index 1 is passed first, then
            // index 0.
            final Mercator mercator = MapCalc.toMercator(coords.get(1), coords.get(0));
            final MapPos mapPos = new MapPos(mercator.getX(), mercator.getY());
            mapPosOuter.add(mapPos);
        }
        return mapPosOuter;
    }

    public static Color createColorFromHexColor(String hexColor, float defaultBorderFillOpacity) {
        Logger.vv("createColorFromHexColor: hexColor=%s, alpha=%s,  ", hexColor, defaultBorderFillOpacity);
        // parseColor accepts Android colour strings such as #RRGGBB and throws
        // IllegalArgumentException on anything it cannot parse.
        final int argb = android.graphics.Color.parseColor(hexColor);
        // The opacity replaces any alpha in the hex value: 0.5 gives (int) 127.5 = 127.
        // ColorUtils.setAlphaComponent throws IllegalArgumentException for results outside 0 to
        // 255, so the opacity must lie between 0 and 1.
        final int alpha = (int) (defaultBorderFillOpacity * 0xFF);
        Logger.vv("createColorFromHexColor: hexColor=%s, alpha=%s, colorInt=%s, alphaInt=%s", hexColor, defaultBorderFillOpacity, argb, alpha);
        final int color2 = ColorUtils.setAlphaComponent(argb, alpha);
        return new Color(
                (short) android.graphics.Color.red(color2),
                (short) android.graphics.Color.green(color2),
                (short) android.graphics.Color.blue(color2),
                (short) android.graphics.Color.alpha(color2));
    }
}
