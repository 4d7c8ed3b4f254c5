/*
 * Bridges the positioning library's Mercator coordinate types and the Carto map SDK, and builds
 * the Carto marker, line, point and polygon styles used to draw on the map. Every member is static
 * and stateless except the shared Random used by getRandom. The convert overloads copy coordinates
 * one point at a time, and the vector overloads loop over their input by index. The style
 * factories turn Android resources or bitmaps into Carto bitmaps and configure a builder. The
 * clear helpers look up building or property layers on a map API and empty them only when layers
 * exist for the id.
 */
package com.calvitia.map.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import androidx.core.content.ContextCompat;

import com.carto.core.MapPos;
import com.carto.core.MapPosVector;
import com.carto.core.MapPosVectorVector;
import com.carto.graphics.Bitmap;
import com.carto.graphics.Color;
import com.carto.styles.BillboardOrientation;
import com.carto.styles.BillboardScaling;
import com.carto.styles.LineJoinType;
import com.carto.styles.LineStyle;
import com.carto.styles.LineStyleBuilder;
import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.styles.PointStyle;
import com.carto.styles.PointStyleBuilder;
import com.carto.styles.PolygonStyle;
import com.carto.styles.PolygonStyleBuilder;
import com.carto.utils.BitmapUtils;
import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorTimeVector;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVectorVector;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZoneVector;
import com.calvitia.corepositioning.cppObjects.swig.PositionVector;
import com.calvitia.map.MapApi;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.PropertyLayers;

import java.util.Random;

public class PlotHelper {

    /**
     * One generator shared by every getRandom call, so successive calls draw from a single
     * sequence rather than reseeding each time.
     */
    public static Random random = new Random();

    /**
     * Copies x, y and z unchanged into a new positioning-side Mercator.
     */
    public static Mercator convert(MapPos mapPos) {
        return new Mercator(mapPos.getX(), mapPos.getY(), mapPos.getZ());
    }

    /**
     * Each coordinate is cast to double explicitly for the MapPos constructor, producing a new
     * Carto position with the same x, y, z.
     */
    public static MapPos convert(IMercator mercator) {
        return new MapPos((double) mercator.getX(), (double) mercator.getY(), (double) mercator.getZ());
    }

    /**
     * Converts element by element in index order, so the output keeps the input order and length;
     * an empty input yields an empty MapPosVector, not null.
     */
    public static MapPosVector convert(MercatorVector mercatorVector) {
        MapPosVector mapPosVector = new MapPosVector();

        for (int idx = 0; idx < mercatorVector.size(); ++idx) {
            mapPosVector.add(convert(mercatorVector.get(idx)));
        }

        return mapPosVector;
    }

    /**
     * Same index-order, one-to-one conversion as the MercatorVector overload, applied to each zone
     * element.
     */
    public static MapPosVector convert(MercatorZoneVector mercatorZoneVector) {
        MapPosVector mapPosVector = new MapPosVector();

        for (int i = 0; i < mercatorZoneVector.size(); ++i) {
            mapPosVector.add(convert(mercatorZoneVector.get(i)));
        }

        return mapPosVector;
    }

    /**
     * Same one-to-one conversion for timed Mercator elements; any per-element data other than the
     * coordinates is not carried over.
     */
    public static MapPosVector convert(MercatorTimeVector mercatorTimeVector) {
        MapPosVector mapPosVector = new MapPosVector();

        for (int i = 0; i < mercatorTimeVector.size(); ++i) {
            mapPosVector.add(convert(mercatorTimeVector.get(i)));
        }

        return mapPosVector;
    }

    /**
     * Converts each position element through the matching convert overload, keeping order; empty
     * input gives an empty vector.
     */
    public static MapPosVector convert(PositionVector opxVector) {
        MapPosVector mapPosVector = new MapPosVector();
        for (int idx = 0; idx < opxVector.size(); ++idx) {
            mapPosVector.add(convert(opxVector.get(idx)));
        }

        return mapPosVector;
    }

    public static MapPosVectorVector convert(MercatorVectorVector mercatorVectorVector) {
        // Unlike the flat overloads, a null or empty outer vector returns null rather than an
        // empty result, so callers must null-check.
        if (mercatorVectorVector == null || mercatorVectorVector.isEmpty()) {
            return null;
        }

        MapPosVectorVector pointVectorVector = new MapPosVectorVector();
        // Each inner vector is converted separately, so the nesting (one point list per line or
        // ring) is preserved.
        for (int idx = 0; idx < mercatorVectorVector.size(); ++idx) {
            MapPosVector pointVector = convert(mercatorVectorVector.get(idx));
            pointVectorVector.add(pointVector);
        }

        return pointVectorVector;
    }

    /**
     * Converts the inclusive index range start..end, clamped to the vector: with size 5, start -2
     * and end 10 it converts indices 0 through 4, and start greater than end gives an empty
     * vector.
     */
    public static MapPosVector convertSubset(MercatorVector mercatorVector, int start, int end) {
        MapPosVector mapPosVector = new MapPosVector();

        // The loop bound checks both end (inclusive) and size, so an end past the last element
        // stops at the last valid index instead of throwing.
        for (int i = Math.max(0, start); i <= end && i < mercatorVector.size(); i++) {
            mapPosVector.add(convert(mercatorVector.get(i)));
        }

        return mapPosVector;
    }

    /**
     * Shorthand that anchors the marker at 0, 0.
     */
    public static MarkerStyle getMarkerStyle(Resources res, int icon, float size, BillboardScaling billboardScaling) {
        return getMarkerStyle(res, icon, size, billboardScaling, 0, 0);
    }

    public static MarkerStyle getMarkerStyle(Resources res, int icon, float size, BillboardScaling billboardScaling, float anchorX, float anchorY) {
        Bitmap bitmap;

        Drawable drawable = res.getDrawable(icon);
        // BitmapFactory cannot decode vector XML resources, so a VectorDrawable is first
        // rasterized through getBitmapFromVectorDrawable; raster resources are decoded directly.
        if (drawable instanceof VectorDrawable) {
            bitmap = BitmapUtils.createBitmapFromAndroidBitmap(PlotHelper.getBitmapFromVectorDrawable(drawable));
        } else {
            bitmap = BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(res, icon));
        }
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(bitmap);
        builder.setSize(size);
        builder.setAnchorPoint(anchorX, anchorY);
        // Every marker from this overload gets placement priority 5.
        builder.setPlacementPriority(5);
        // A null scaling mode leaves the builder's default scaling in place.
        if (billboardScaling != null) {
            builder.setScalingMode(billboardScaling);
        }
        return builder.buildStyle();
    }

    /**
     * Decodes the icon as a raster resource, fixes the anchor at 0, 0, and applies scaling and
     * orientation only when they are non-null.
     */
    public static MarkerStyle getMarkerStyle(Context context, int icon, float size, BillboardScaling billboardScaling, BillboardOrientation billboardOrientation) {

        Bitmap bitmap = BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(context.getResources(), icon));
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(bitmap);
        builder.setSize(size);
        builder.setAnchorPoint(0f, 0f);
        if (billboardScaling != null) {
            builder.setScalingMode(billboardScaling);
        }
        if (billboardOrientation != null) {
            builder.setOrientationMode(billboardOrientation);
        }
        return builder.buildStyle();
    }

    public static android.graphics.Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        // The bitmap takes the drawable's intrinsic size in ARGB_8888; a drawable reporting no
        // intrinsic size (-1) makes createBitmap throw IllegalArgumentException.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting bounds to the full canvas makes the drawable fill the bitmap exactly when drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Same rasterization as the Context overload but for an already loaded drawable; null input
     * returns null.
     */
    public static android.graphics.Bitmap getBitmapFromVectorDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static MarkerStyle getMarkerStyleFromBitmap(android.graphics.Bitmap bitmap, float size, BillboardScaling billboardScaling, BillboardOrientation billboardOrientation) {
        // Width and height of -1 mean no resize.
        return getMarkerStyleFromBitmap(bitmap, size, billboardScaling, billboardOrientation, -1, -1);
    }

    public static MarkerStyle getMarkerStyleFromBitmap(android.graphics.Bitmap bitmap, float size, BillboardScaling billboardScaling, BillboardOrientation billboardOrientation, int width, int height) {

        Bitmap cartoBitmap = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);
        // Resizing happens only when both dimensions are positive; any zero or negative value
        // keeps the bitmap's own size.
        if (height > 0 && width > 0) {
            cartoBitmap = cartoBitmap.getResizedBitmap(width, height);
        }
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(cartoBitmap);
        builder.setSize(size);
        builder.setAnchorPoint(0, 0);
        if (billboardScaling != null) {
            builder.setScalingMode(billboardScaling);
        }

        if (billboardOrientation != null) {
            builder.setOrientationMode(billboardOrientation);
        }
        return builder.buildStyle();
    }

    /**
     * Delegates to the Resources overload with no scaling mode, so the vector-drawable branch and
     * anchor 0, 0 apply.
     */
    public static MarkerStyle getMarkerStyle(Context context, int icon, float size) {
        return getMarkerStyle(context.getResources(), icon, size, null);
    }

    /**
     * Builds a solid line of the given color; stretch and join type are passed straight to the
     * builder.
     */
    public static LineStyle getLineStyle(Color color, float width, float stretch, LineJoinType jt) {
        LineStyleBuilder builder = new LineStyleBuilder();
        builder.setColor(color);
        builder.setWidth(width);
        builder.setStretchFactor(stretch);
        builder.setLineJoinType(jt);

        return builder.buildStyle();
    }

    /**
     * Variant that textures the line with the given Android bitmap instead of a solid color.
     */
    public static LineStyle getLineStyle(android.graphics.Bitmap bitmap, float width, float stretch, LineJoinType jt) {
        Bitmap cartoBitMap = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);

        LineStyleBuilder builder = new LineStyleBuilder();
        builder.setBitmap(cartoBitMap);
        builder.setWidth(width);
        builder.setStretchFactor(stretch);
        builder.setLineJoinType(jt);

        return builder.buildStyle();
    }

    /**
     * Builds a point style from only a color and a size.
     */
    public static PointStyle getPointStyle(Color color, float size) {
        PointStyleBuilder builder = new PointStyleBuilder();
        builder.setColor(color);
        builder.setSize(size);

        return builder.buildStyle();
    }

    /**
     * The outline is built as its own line style from lineColor and lineWidth, then attached to
     * the polygon whose fill is color.
     */
    public static PolygonStyle getPolygonStyle(Color color, Color lineColor, float lineWidth) {
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setColor(lineColor);
        lineStyleBuilder.setWidth(lineWidth);

        PolygonStyleBuilder builder = new PolygonStyleBuilder();
        builder.setColor(color);
        builder.setLineStyle(lineStyleBuilder.buildStyle());

        return builder.buildStyle();
    }

    /**
     * Clears routing layers for the id; when no building layers are registered for it, this does
     * nothing.
     */
    public static void clearBuildingRoutes(int floorId, CalvitiaMapApi mapApi) {
        BuildingLayers layers = mapApi.mapView().layers().getBuildingLayers(floorId);
        if (layers != null) {
            layers.clearRoutingLayers();
        }
    }

    /**
     * No property layers for the id means nothing to clear.
     */
    public static void clearPropertyRoutes(int propertyId, CalvitiaMapApi mapApi) {
        PropertyLayers layers = mapApi.mapView().layers().getPropertyLayer(propertyId);
        if (layers != null) {
            layers.clearRoutingLayer();
        }
    }

    /**
     * Returns a value uniformly spread over [center - range, center + range): with center 10,
     * range 2 and nextDouble 0.75, it gives 10 + 0.25 * 2 * 2 = 11.
     */
    public static double getRandom(double center, double range) {
        return center + (random.nextDouble() - 0.5) * 2 * range;
    }

    /**
     * Empties the property's pin layer when property layers exist for the id.
     */
    public static void clearPropertyPinLayer(int propertyId, CalvitiaMapApi mapApi) {
        PropertyLayers layers = mapApi.mapView().layers().getPropertyLayer(propertyId);
        if (layers != null) {
            layers.getPinLayer().clear();
        }
    }

    /**
     * Clears overlay layers when building layers exist for the id; unlike the other clear helpers
     * this takes the general MapApi type.
     */
    public static void clearBuildingOverlayLayers(int buildingId, MapApi mapApi) {
        BuildingLayers buildingLayersForId = mapApi.mapView().layers().getBuildingLayers(buildingId);
        if (buildingLayersForId != null) {
            buildingLayersForId.clearOverlayLayers();
        }
    }

    /**
     * Clears the building's pin layers only when layers exist for the id.
     */
    public static void clearBuildingPinLayers(int buildingId, CalvitiaMapApi mapApi) {
        BuildingLayers layers = mapApi.mapView().layers().getBuildingLayers(buildingId);
        if (layers != null) {
            layers.clearPinLayers();
        }
    }
}
