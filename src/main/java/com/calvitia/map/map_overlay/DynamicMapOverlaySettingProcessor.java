/*
 * Fades overlay polygons and their labels in and out as the map zoom changes, using zoom stops
 * stored as JSON in each element's metadata. processDynamicSettingForElements runs on the caller's
 * thread: it reads the metadata, picks the pair of stops around the current zoom, decides whether
 * a restyle is needed, then queues one task per element on a lazily created single-thread
 * executor. Each task gets alphas from calculateAlpha and calculateZoomFactor, replaces the
 * element's style and syncs its visibility with the new alpha. The executor field is the only
 * shared state; onDestroy discards it and the next call creates a fresh one.
 */
package com.calvitia.map.map_overlay;

import com.carto.core.StringVariantMap;
import com.carto.graphics.Color;
import com.carto.styles.LineStyle;
import com.carto.styles.LineStyleBuilder;
import com.carto.styles.PolygonStyle;
import com.carto.styles.PolygonStyleBuilder;
import com.carto.styles.TextStyle;
import com.carto.styles.TextStyleBuilder;
import com.carto.vectorelements.Polygon;
import com.carto.vectorelements.Text;
import com.carto.vectorelements.VectorElement;
import com.carto.vectorelements.VectorElementVector;
import com.calvitia.map.map_overlay.datasource.MapOverlayResponseItem.DynamicOverlaySettings;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.utils.Colours;
import com.calvitia.positioning.core.utils.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Applies zoom-dependent opacity to the polygons and labels of an overlay layer. The styling work
 * runs on a single worker thread, not on the caller's thread.
 */
public class DynamicMapOverlaySettingProcessor {

    /**
     * Null until the first task is queued and again after onDestroy; only getExecutor assigns a
     * new instance.
     */
    private ExecutorService executor = null;

    /**
     * shutdownNow interrupts running style tasks and drops queued ones. A later
     * processDynamicSettingForElements call builds a new worker through getExecutor.
     */
    public void onDestroy() {

        if (executor != null) {
            if (!executor.isShutdown()) {
                executor.shutdownNow();
            }
        }
        executor = null;
    }

    /**
     * For each flagged element, picks the two neighbouring zoom stops around currentZoomValue and
     * queues one style task. Returns before the tasks run, which then run one at a time in queue
     * order.
     */
    public void processDynamicSettingForElements(final VectorElementMapLayer overlayLayer,
                                                 final float prevZoomValue,
                                                 final float currentZoomValue,
                                                 final boolean isVisible) {

        // When the layer returns no vector, nothing is queued, not even the finish log.
        final VectorElementVector vectorElementVector = overlayLayer.getAll();
        if (vectorElementVector == null) {
            return;
        }
        Logger.vv("processDynamicSettingForElements: Started - NewZoom: %.2f PrevZoom: %.2f overlayLayer %s vectorElementVector size=%s,  ", currentZoomValue, prevZoomValue, overlayLayer.getLayerName(), vectorElementVector.size());
        // This wall-clock start is reported by the last queued task, so the logged duration
        // includes time spent waiting in the queue.
        long startTime = System.currentTimeMillis();

        for (int i = 0; i < vectorElementVector.size(); i++) {
            final VectorElement vectorElement = vectorElementVector.get(i);
            final StringVariantMap metaData = vectorElement.getMetaData();
            if (metaData == null) {
                continue;
            }
            // MapOverlayResponseConverter.createMetaData writes these keys; elements without
            // metadata, without the flag, or with it false keep their current style and
            // visibility.
            if (!metaData.has_key("dynamicOverlaySettings.enabled")) {
                continue;
            }

            final boolean enabled = metaData.get("dynamicOverlaySettings.enabled").getBool();
            if (!enabled) {
                continue;
            }

            // createMetaData writes the zooms entry only when the flag is true and the stop list
            // is non-empty.
            final String zoomsText = metaData.get("dynamicOverlaySettings.zooms").getString();
            DynamicOverlaySettings dynamicOverlaySettings = DynamicOverlaySettings.fromJson(zoomsText);
            // With no stops there is nothing to interpolate between, so the element is left as it
            // is.
            if (dynamicOverlaySettings.zoomLevels == null || dynamicOverlaySettings.zoomLevels.isEmpty()) {
                continue;
            }

            final List<DynamicOverlaySettings.Zoom> zoomLevels = dynamicOverlaySettings.zoomLevels;
            // The first and last stops are the fallback pair when the zoom lies below the first
            // stop or above the last one; with a single stop both refer to that same stop.
            DynamicOverlaySettings.Zoom startZoomValue = zoomLevels.get(0);
            DynamicOverlaySettings.Zoom endZoomValue = zoomLevels.get(zoomLevels.size() - 1);

            // With stops in ascending order, the first pair whose closed range contains the zoom
            // wins: for stops 14, 16, 18 a zoom of 17 gives 16 and 18, while a zoom of exactly 16
            // already matches 14 and 16.
            for (int z = 0; z < zoomLevels.size() - 1; z++) {
                if (currentZoomValue >= zoomLevels.get(z).value
                        && currentZoomValue <= zoomLevels.get(z + 1).value) {
                    startZoomValue = zoomLevels.get(z);
                    endZoomValue = zoomLevels.get(z + 1);
                    break;
                }
            }

            if (startZoomValue == null || endZoomValue == null) {
                continue;
            }

            // Decides whether the style must be rebuilt. At or above the start stop it is skipped
            // only when both the new and the previous zoom are at or beyond the end stop, since
            // the clamped factor would give the same end opacity again; below the start stop it is
            // skipped when the previous zoom was also at or below it. With stops 14 to 18: zooms
            // 19 then 20 skip, 17 then 19 rebuild, 13 then 12 skip, 15 then 12 rebuild.
            boolean applyPrevZoenToPct = true;
            if (currentZoomValue >= startZoomValue.value) {
                applyPrevZoenToPct = !(currentZoomValue >= endZoomValue.value && prevZoomValue >= endZoomValue.value);
            } else {
                applyPrevZoenToPct = !(prevZoomValue <= startZoomValue.value);
            }
            boolean finalApplyPrevZoenToPct = applyPrevZoenToPct;

            final DynamicOverlaySettings.Zoom finalStartZoomValue = startZoomValue;
            final DynamicOverlaySettings.Zoom finalEndZoomValue = endZoomValue;
            // The task reads the element's style only when it runs on the worker thread, and it
            // reconciles visibility even when no rebuild is requested.
            getExecutor().execute(() -> applyDynamicStyle(vectorElement, finalStartZoomValue, finalEndZoomValue, currentZoomValue, finalApplyPrevZoenToPct, isVisible, overlayLayer));
        }

        // Queued after every style task of this call, so on the single worker it runs once they
        // have all finished.
        getExecutor().execute(() -> {
            logProcessingFinished(startTime, overlayLayer, vectorElementVector);
        });
    }

    private static void logProcessingFinished(long startTime, VectorElementMapLayer overlayLayer, VectorElementVector vectorElementVector) {
        Logger.vv("processDynamicSettingForElements: Finished in %.3f seconds overlayLayer %s vectorElementVector size=%s,  ", (System.currentTimeMillis() - startTime) / 1000.0, overlayLayer.getLayerName(), vectorElementVector.size());
    }

    /**
     * Returns an 8-bit alpha from two opacities in the 0 to 1 range. Every input except equal
     * opacities strictly inside the zoom range takes the linear path: opacities 0.2 and 0.8 over
     * zooms 14 to 18 at zoom 16 give a factor of 0.5, an opacity of 0.5, and the cast truncates
     * 127.5 to 127.
     */
    private short calculateAlpha(float startOpacityValue, float endOpacityValue, float startZoomValue, float endZoomValue, float currentZoomValue) {
        Logger.vv("getAlpha: startOpacityValue=%s, endOpacityValue=%s, startZoomValue=%s, endZoomValue=%s, currentZoomValue=%s,  ", startOpacityValue, endOpacityValue, startZoomValue, endZoomValue, currentZoomValue);

        // Linear interpolation between the two opacities over the zoom range
        if (!(startOpacityValue == endOpacityValue && startZoomValue < currentZoomValue && currentZoomValue < endZoomValue)) {
            float alphaText = startOpacityValue + (endOpacityValue - startOpacityValue) * calculateZoomFactor(startZoomValue, endZoomValue, currentZoomValue);
            Logger.vv("getPctRange: result %s", alphaText);

            short short8bit = (short) (alphaText * 255);
            Logger.vv("getAlpha: alphaText %s", short8bit);
            return short8bit;
        }

        // Equal opacities inside the zoom range: fade near the start or the end of the range
        if (startZoomValue < currentZoomValue && currentZoomValue < endZoomValue && startOpacityValue == endOpacityValue) {
            float range = (endZoomValue - startZoomValue);
            // Zooms before the midpoint use this half; the exact midpoint goes to the other half.
            if (currentZoomValue - startZoomValue < range * .5) {

                float endOpacityValueUpd;
                // Opacity 1 over zooms 14 to 18 at zoom 14.3 gives an end zoom of 14.6, a factor
                // of 0.5 and an alpha of 127; from 14.6 up to the midpoint the alpha stays 0.
                float endZoomValueUpd = startZoomValue + range * .15f;
                if (startOpacityValue != endOpacityValue) {
                    endOpacityValueUpd = -1;

                } else if (startOpacityValue != 0f) {
                    if (startOpacityValue == 1) {
                        endOpacityValueUpd = 0;
                    } else {
                        endOpacityValueUpd = startOpacityValue;
                    }
                } else {
                    endOpacityValueUpd = 1;
                }

                float alphaText = startOpacityValue + (endOpacityValueUpd - startOpacityValue) * calculateZoomFactor(startZoomValue, endZoomValueUpd, currentZoomValue);
                Logger.vv("getPctRange: result %s", alphaText);

                short short8bit = (short) (alphaText * 255);
                Logger.vv("getAlpha: alphaText %s", short8bit);
                return short8bit;

            } else {

                // Mirror of the first half: the flipped opacity at 85 percent of the range returns
                // to the configured one at the end stop; opacity 0 over zooms 14 to 18 at zoom
                // 17.7 gives a start zoom of 17.4, a factor of 0.5 and an alpha of 127.
                float startZoomValueUpd = startZoomValue + range * .85f;
                float startOpacityValueUpd;
                if (startOpacityValue != endOpacityValue) {
                    startOpacityValueUpd = -1;

                } else if (startOpacityValue != 0f) {
                    if (startOpacityValue == 1) {
                        startOpacityValueUpd = 0;
                    } else {
                        startOpacityValueUpd = startOpacityValue;
                    }
                } else {
                    startOpacityValueUpd = 1;
                }

                float alphaText = startOpacityValueUpd + (endOpacityValue - startOpacityValueUpd) * calculateZoomFactor(startZoomValueUpd, endZoomValue, currentZoomValue);
                Logger.vv("getPctRange: result %s", alphaText);

                short short8bit = (short) (alphaText * 255);
                Logger.vv("getAlpha: alphaText %s", short8bit);
                return short8bit;

            }
        }

        return 0;
    }

    /**
     * Returns where the zoom sits between the two stops as a fraction clamped to 0..1; zoom 15
     * between 14 and 18 gives 0.25. When both stops are equal the division yields an infinity,
     * clamped to 1 or 0, or NaN when the zoom equals them too, which the clamps leave as is and
     * the caller's cast to short turns into 0.
     */
    private static float calculateZoomFactor(float minZoom, float maxZoom, float currentZoomValue) {
        Logger.vv("calculateZoomFactor: minZoom=%s, maxZoom=%s, currentZoom=%s,  ", minZoom, maxZoom, currentZoomValue);
        float pct = (currentZoomValue - minZoom) / (maxZoom - minZoom);
        if (pct > 1) {
            pct = 1;
        }
        if (pct < 0) {
            pct = 0;
        }
        Logger.vv("getCurrentZoomPercent: pct %s ", pct);
        return pct;
    }

    /**
     * Uses a single worker thread, so style tasks run in the order they were queued. Rebuilt
     * after onDestroy or any other shutdown.
     */
    private ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Runs on the worker thread. Builds a new style only when applyPrevZoenToPct is true, but always
     * reconciles visibility with the resulting alpha.
     */
    private void applyDynamicStyle(VectorElement vectorElement,
                                   DynamicOverlaySettings.Zoom startZoomValue,
                                   DynamicOverlaySettings.Zoom endZoomValue, float currentZoomValue,
                                   boolean applyPrevZoenToPct,
                                   boolean isVisible, VectorElementMapLayer overlayLayer) {
        // Only polygons and labels are restyled; a task for any other element type does nothing.
        if (vectorElement instanceof Polygon) {

            if (applyPrevZoenToPct) {
                final Polygon polygon = (Polygon) vectorElement;
                final PolygonStyle currentPolygonStyle = polygon.getStyle();
                Logger.vv("createNewPolygonStyleWithDynamicSettings: currentPolygonStyle=%s, startZoom=%s, endZoom=%s, currentZoom=%s,  ", currentPolygonStyle, startZoomValue, endZoomValue, currentZoomValue);

                // The border keeps its current width and RGB and only its alpha changes,
                // interpolated from the stops' borderFillOpacity values.
                LineStyle curLineStyle = currentPolygonStyle.getLineStyle();
                Color curLineColor = curLineStyle.getColor();
                float startBorderFillOpacity = startZoomValue.borderFillOpacity;
                float endBorderFillOpacity = endZoomValue.borderFillOpacity;
                int alphaBorder = calculateAlpha(startBorderFillOpacity, endBorderFillOpacity, startZoomValue.value, endZoomValue.value, currentZoomValue);
                Logger.vv("createNewPolygonStyleWithDynamicSettings: alphaBorder %s", alphaBorder);
                final Color lineColor = new Color(curLineColor.getR(), curLineColor.getG(), curLineColor.getB(), (short) alphaBorder);
                final LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                lineStyleBuilder.setWidth(curLineStyle.getWidth());
                lineStyleBuilder.setColor(lineColor);

                // The fill likewise keeps its RGB with an alpha from fillOpacity; the new polygon
                // style is built from just these colours and the line style.
                PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                Color curFillColor = currentPolygonStyle.getColor();
                float defaultFillOpacity = startZoomValue.fillOpacity;
                float defaultFillOpacity2 = endZoomValue.fillOpacity;
                int alphaFill = calculateAlpha(defaultFillOpacity, defaultFillOpacity2, startZoomValue.value, endZoomValue.value, currentZoomValue);
                Logger.vv("createNewPolygonStyleWithDynamicSettings: alphaFill %s", alphaFill);
                final Color fillColor = new Color(curFillColor.getR(), curFillColor.getG(), curFillColor.getB(), (short) alphaFill);
                polygonStyleBuilder.setColor(fillColor);
                polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                final PolygonStyle polygonStyle = polygonStyleBuilder.buildStyle();
                polygon.setStyle(polygonStyle);
            }

            // Visibility follows the fill alpha only: the polygon is hidden when the layer is not
            // visible or the fill is fully transparent, and shown again only when the layer is
            // visible and the fill alpha is positive, so the two checks never undo each other.
            if (vectorElement.isVisible()) {
                if (!isVisible || ((Polygon) vectorElement).getStyle().getColor().getA() == 0) {
                    vectorElement.setVisible(false);
                }
            }

            if (!vectorElement.isVisible()) {
                if (isVisible && ((Polygon) vectorElement).getStyle().getColor().getA() > 0) {
                    vectorElement.setVisible(true);
                }
            }
        } else if (vectorElement instanceof Text) {

            if (applyPrevZoenToPct) {
                final Text text = (Text) vectorElement;
                Logger.vv("createNewTextStyleWithDynamicSettings: curTextStyle=%s, startZoom=%s, endZoom=%s, currentZoom=%s,  ", text.getStyle(), startZoomValue, endZoomValue, currentZoomValue);

                float startOpacityValue = startZoomValue.textOpacity;
                float endOpacityValue = endZoomValue.textOpacity;
                int alphaText = calculateAlpha(startOpacityValue, endOpacityValue, startZoomValue.value, endZoomValue.value, currentZoomValue);
                Logger.vv("createNewTextStyleWithDynamicSettings: alphaText %s", alphaText);

                // The label style is rebuilt from defaults with the RGB of
                // Colours.defaultTextColor rather than the label's current style, so other earlier
                // text styling is replaced.
                final TextStyleBuilder textStyleBuilder = Defaults.defaultTextStyleBuilder();
                final Color defaultTextColor = Colours.defaultTextColor();
                Color vectorTextColor = new Color(defaultTextColor.getR(), defaultTextColor.getG(), defaultTextColor.getB(), (short) alphaText);
                textStyleBuilder.setColor(vectorTextColor);
                textStyleBuilder.setBorderColor(vectorTextColor);
                textStyleBuilder.setStrokeColor(vectorTextColor);
                // Placement priority is set to the same 0 to 255 alpha value.
                textStyleBuilder.setPlacementPriority((short) alphaText);
                final TextStyle textStyle = textStyleBuilder.buildStyle();
                text.setStyle(textStyle);
            }

            // Unlike polygons, label visibility ignores isVisible and depends only on the text
            // colour's alpha.
            if (vectorElement.isVisible()) {
                if (((Text) vectorElement).getStyle().getColor().getA() == 0) {
                    vectorElement.setVisible(false);
                }
            }
            if (!vectorElement.isVisible()) {
                if (((Text) vectorElement).getStyle().getColor().getA() > 0) {
                    vectorElement.setVisible(true);
                }
            }
        }
    }
}
