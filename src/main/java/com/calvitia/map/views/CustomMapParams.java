package com.calvitia.map.views;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Allows control of parameters related to the map view.</p>
 * <p>Intended to be used by client applications in order to set custom user marker icon, compass,
 * select property marker icon, etc.</p>
 */
@SuppressWarnings("WeakerAccess")
public class CustomMapParams {
    /**
     * Unset references stay null, and build() copies them to MapParams as null, so each build()
     * clears any custom drawable, size or margin that an earlier build() set.
     */
    Drawable customUserLocationDrawable = null;
    Dimensions customUserLocationDimensions = null;
    Margins customUserLocationMargins = null;
    Drawable customDynamicLogoDrawable = null;
    Dimensions customDynamicLogoDimensions = null;
    Margins customDynamicLogoMargins = null;
    boolean enableSelectedPropertyButton = true;
    Drawable customSelectedPropertyDrawable = null;
    Dimensions customSelectedPropertyDimensions = null;
    Margins customSelectedPropertyMargins = null;
    boolean enableCompassButton = true;
    Drawable customCompassButtonDrawable = null;
    Dimensions customCompassButtonDimensions = null;
    Margins customCompassButtonMargins = null;
    boolean enableAutomatedClickProcessing = true;
    /**
     * build() always writes these three ints to MapParams, so a build() that skips the matching
     * setter resets perspective, base style and pan type to these defaults.
     */
    int mapPerspective = 20;
    int baseMapStyle = 1;
    int mapPanType = 10;
    /**
     * Like the drawables, null bounds or range are passed on by build() rather than skipped,
     * clearing earlier values.
     */
    CalvitiaMapBounds customMapBounds = null;
    CalvitiaMapRange customMapRange = null;
    boolean enableMapOverlayFeature = true;
    /**
     * Here null means "not set": build() then keeps whatever MapParams already holds, unlike the
     * fields above.
     */
    MagneticAccuracyNotificationCriteria magneticAccuracyNotificationCriteria = null;
    /**
     * Boxed so that null can mark "not set"; build() only overwrites MapParams when a style was
     * given.
     */
    Integer userPositionErrBoundaryStyle = null;
    /**
     * A second put for the same scheme key replaces the first. build() merges these into
     * MapParams, so schemes never set here keep their current colour.
     */
    Map<Integer,Integer> userPositionColourSchemes = new HashMap<>();

    /**
     * Creates and returns a builder for {@link CustomMapParams}.
     *
     * @return a builder for {@link CustomMapParams}
     */
    @SuppressWarnings("rawtypes")
    public static CustomMapParamsBuilder<? extends CustomMapParams,? extends CustomMapParamsBuilder> newBuilder() {
        // Each call wraps a fresh instance, so every field starts from the defaults above, not
        // from what an earlier builder applied.
        return new CustomMapParamsBuilder<>(new CustomMapParams());
    }

    /**
     * Builder to build {@link CustomMapParams}.
     *
     * @param <M> Type of the {@link CustomMapParams} to build
     * @param <B> Type of the builder which builds the {@link CustomMapParams}
     */
    public static class CustomMapParamsBuilder<M extends CustomMapParams,
            B extends CustomMapParamsBuilder<M, B>> {
        /**
         * The builder keeps this instance after build(), so setters called later change it but
         * reach MapParams only on the next build().
         */
        private final M customMapParams;

        /**
         * Protected so subclasses can pass their own CustomMapParams subtype. B must be that
         * subclass builder itself, or the unchecked (B) casts fail with ClassCastException where
         * the chained result is used.
         */
        protected CustomMapParamsBuilder(M customMapParams) {
            this.customMapParams = customMapParams;
        }

        /**
         * Sets the custom drawable to be used as user location marker icon.
         *
         * @param customUserLocationDrawable Drawable
         * @return this to allow method chaining
         */
        public B setCustomUserLocationDrawable(Drawable customUserLocationDrawable) {
            this.customMapParams.customUserLocationDrawable = customUserLocationDrawable;
            return (B) this;
        }

        /**
         * Sets dimensions of user location marker icon.
         *
         * @param customUserLocationDimensions Dimensions
         * @return this to allow method chaining
         */
        public B setCustomUserLocationDimensions(Dimensions customUserLocationDimensions) {
            // Dimensions is mutable and kept by reference, so changing it after build() also
            // changes the object MapParams holds.
            this.customMapParams.customUserLocationDimensions = customUserLocationDimensions;
            return (B) this;
        }

        /**
         * Sets margins of user location marker icon.
         *
         * @param customUserLocationMargins Margins
         * @return this to allow method chaining
         */
        public B setCustomUserLocationMargins(Margins customUserLocationMargins) {
            this.customMapParams.customUserLocationMargins = customUserLocationMargins;
            return (B) this;
        }

        /**
         * Sets the custom drawable to be used as the dynamic logo.
         *
         * @param customDynamicLogoDrawable Drawable
         * @return this to allow method chaining
         */
        public B setCustomDynamicLogoDrawable(Drawable customDynamicLogoDrawable) {
            this.customMapParams.customDynamicLogoDrawable = customDynamicLogoDrawable;
            return (B) this;
        }

        /**
         * Sets dimensions of the dynamic logo.
         *
         * @param customDynamicLogoDimensions Dimensions
         * @return this to allow method chaining
         */
        public B setCustomDynamicLogoDimensions(Dimensions customDynamicLogoDimensions) {
            this.customMapParams.customDynamicLogoDimensions = customDynamicLogoDimensions;
            return (B) this;
        }

        /**
         * Sets margins for the dynamic logo icon.
         *
         * @param customDynamicLogoMargins Margins
         * @return this to allow method chaining
         */
        public B setCustomDynamicLogoMargins(Margins customDynamicLogoMargins) {
            this.customMapParams.customDynamicLogoMargins = customDynamicLogoMargins;
            return (B) this;
        }

        /**
         * Sets whether or not to enable the selected property button.
         *
         * @param enableSelectedPropertyButton boolean
         * @return this to allow method chaining
         */
        public B setEnableSelectedPropertyButton(boolean enableSelectedPropertyButton) {
            this.customMapParams.enableSelectedPropertyButton = enableSelectedPropertyButton;
            return (B) this;
        }

        /**
         * Sets custom drawable to be used as the selected property marker icon.
         *
         * @param customSelectedPropertyDrawable Drawable
         * @return this to allow method chaining
         */
        public B setCustomSelectedPropertyDrawable(Drawable customSelectedPropertyDrawable) {
            this.customMapParams.customSelectedPropertyDrawable = customSelectedPropertyDrawable;
            return (B) this;
        }

        /**
         * Sets dimensions of the selected property marker icon.
         *
         * @param customSelectedPropertyDimensions Dimensions
         * @return this to allow method chaining
         */
        public B setCustomSelectedPropertyDimensions(Dimensions customSelectedPropertyDimensions) {
            this.customMapParams.customSelectedPropertyDimensions = customSelectedPropertyDimensions;
            return (B) this;
        }

        /**
         * Sets margins of the selected property marker icon.
         *
         * @param customSelectedPropertyMargins Margins
         * @return this to allow method chaining
         */
        public B setCustomSelectedPropertyMargins(Margins customSelectedPropertyMargins) {
            this.customMapParams.customSelectedPropertyMargins = customSelectedPropertyMargins;
            return (B) this;
        }

        /**
         * Sets whether or not to enable the compass button.
         *
         * @param enableCompassButton boolean
         * @return this to allow method chaining
         */
        public B setEnableCompassButton(boolean enableCompassButton) {
            this.customMapParams.enableCompassButton = enableCompassButton;
            return (B) this;
        }

        /**
         * Sets custom drawable to be used as the compass icon.
         *
         * @param customCompassButtonDrawable Drawable
         * @return this to allow method chaining
         */
        public B setCustomCompassButtonDrawable(Drawable customCompassButtonDrawable) {
            this.customMapParams.customCompassButtonDrawable = customCompassButtonDrawable;
            return (B) this;
        }

        /**
         * Sets dimensions of the compass icon.
         *
         * @param customCompassButtonDimensions Dimensions
         * @return this to allow method chaining
         */
        public B setCustomCompassButtonDimensions(Dimensions customCompassButtonDimensions) {
            this.customMapParams.customCompassButtonDimensions = customCompassButtonDimensions;
            return (B) this;
        }

        /**
         * Sets margins of the compass icon.
         *
         * @param customCompassButtonMargins Margins
         * @return this to allow method chaining
         */
        public B setCustomCompassButtonMargins(Margins customCompassButtonMargins) {
            this.customMapParams.customCompassButtonMargins = customCompassButtonMargins;
            return (B) this;
        }

        /**
         * Sets whether automated touch (click) processing is enabled for specific items (e.g.
         * amenity) placed on the map.
         *
         * @param enableAutomatedClickProcessing boolean
         * @return this to allow method chaining
         */
        public B setEnableAutomatedClickProcessingFeature(boolean enableAutomatedClickProcessing) {
            this.customMapParams.enableAutomatedClickProcessing = enableAutomatedClickProcessing;
            return (B) this;
        }

        /**
         * Sets the perspective in which map is shown.
         *
         * @param mapPerspective int
         * @return this to allow method chaining
         */
        public B setMapPerspective(int mapPerspective) {
            // No range check happens here or in build(); the int goes to MapParams as given.
            this.customMapParams.mapPerspective = mapPerspective;
            return (B) this;
        }

        /**
         * <p>Sets style of base map style.</p>
         *
         * @param baseMapStyle int
         * @return this to allow method chaining
         */
        public B setBaseMapStyle(int baseMapStyle) {
            this.customMapParams.baseMapStyle = baseMapStyle;
            return (B) this;
        }

        /**
         * Sets whether map can be panned anywhere or restricted in its panning.
         *
         * @param mapPanType int
         * @return this to allow method chaining
         */
        public B setMapPanType(int mapPanType) {
            // This type code is kept apart from the bounds of setMapPanBounds; build() forwards
            // both.
            this.customMapParams.mapPanType = mapPanType;
            return (B) this;
        }

        /**
         * Sets boundaries within which map panning is allowed.
         *
         * @param mapBounds CalvitiaMapBounds
         * @return this to allow method chaining
         */
        public B setMapPanBounds(CalvitiaMapBounds mapBounds) {
            this.customMapParams.customMapBounds = mapBounds;
            return (B) this;
        }

        /**
         * Sets the range within which map can be zoomed to be displayed.
         *
         * @param mapRange CalvitiaMapRange
         * @return this to allow method chaining
         */
        public B setMapZoomRange(CalvitiaMapRange mapRange) {
            this.customMapParams.customMapRange = mapRange;
            return (B) this;
        }

        /**
         * <p>Enables the map overlay feature.</p>
         * <p>Default value is true.</p>
         *
         * @param enableMapOverlayFeature boolean
         * @return this to allow method chaining
         */
        public B setEnableMapOverlayFeature(boolean enableMapOverlayFeature) {
            this.customMapParams.enableMapOverlayFeature = enableMapOverlayFeature;
            return (B) this;
        }

        /**
         * <p>Sets the {@link MagneticAccuracyNotificationCriteria} which describes if/when a dialog
         * and/or notification bar will be shown to notify the user of inaccurate Compass readings.</p>
         *
         * @param criteria MagneticAccuracyNotificationCriteria
         * @return this to allow method chaining
         */
        public B setMagneticAccuracyDialogCriteria(MagneticAccuracyNotificationCriteria criteria) {
            // Null does not clear: build() skips it, so an earlier criteria stays in MapParams.
            // The criteria object is shared, and its Builder returns the same instance, so later
            // builder calls still change it.
            this.customMapParams.magneticAccuracyNotificationCriteria = criteria;
            return (B) this;
        }

        /**
         * <p>Sets the error-bound drawing style for the user position marker.</p>
         *
         * @param style The error boundary style.
         * @return this to allow method chaining
         */
        public B setErrorBoundaryStyle(int style) {
            // Autoboxed, so after one call the style is non-null and build() applies it; there is
            // no way back to "not set".
            this.customMapParams.userPositionErrBoundaryStyle = style;
            return (B) this;
        }

        /**
         * <p>Sets the colour scheme used when drawing the user position marker.</p>
         *
         * @param key The scheme being set.
         * @param value The colour for that scheme.
         * @return this to allow method chaining
         */
        public B setUserPositionColourScheme(int key, int value) {
            // Repeated calls with the same key keep only the last colour.
            this.customMapParams.userPositionColourSchemes.put(key, value);
            return (B) this;
        }

        /**
         * Overrides default parameter values with given custom values.
         */
        public void build() {
            // Writes static MapParams state and returns nothing: the result is global, and the
            // last build() from any builder wins.
            MapParams.customUserLocationDrawable = customMapParams.customUserLocationDrawable;
            MapParams.customUserLocationDimensions = customMapParams.customUserLocationDimensions;
            MapParams.customUserLocationMargins = customMapParams.customUserLocationMargins;
            MapParams.customDynamicLogoDrawable = customMapParams.customDynamicLogoDrawable;
            MapParams.customDynamicLogoDimensions = customMapParams.customDynamicLogoDimensions;
            MapParams.customDynamicLogoMargins = customMapParams.customDynamicLogoMargins;
            MapParams.enableSelectedPropertyButton.setValue(customMapParams.enableSelectedPropertyButton);
            MapParams.customSelectedPropertyDrawable = customMapParams.customSelectedPropertyDrawable;
            MapParams.customSelectedPropertyDimensions = customMapParams.customSelectedPropertyDimensions;
            MapParams.customSelectedPropertyMargins = customMapParams.customSelectedPropertyMargins;
            MapParams.enableCompassButton.setValue(customMapParams.enableCompassButton);
            MapParams.customCompassButtonDrawable = customMapParams.customCompassButtonDrawable;
            MapParams.customCompassButtonDimensions = customMapParams.customCompassButtonDimensions;
            MapParams.customCompassButtonMargins = customMapParams.customCompassButtonMargins;
            MapParams.allowAutomatedClickProcessing.set(customMapParams.enableAutomatedClickProcessing);
            MapParams.baseMapStyle = customMapParams.baseMapStyle;
            MapParams.mapPerspective = customMapParams.mapPerspective;
            MapParams.restrictMapPan.setValue(customMapParams.mapPanType);
            MapParams.restrictMapBounds.setValue(customMapParams.customMapBounds);
            MapParams.restrictMapZoom.setValue(customMapParams.customMapRange);
            MapParams.enableMapOverlayFeature.set(customMapParams.enableMapOverlayFeature);
            // These null checks make criteria, error style and colours carry over between builds,
            // while every field above is overwritten unconditionally.
            if (customMapParams.magneticAccuracyNotificationCriteria != null) {
                MapParams.magneticAccuracyDialogCriteria.setValue(customMapParams.magneticAccuracyNotificationCriteria);
            }
            if(customMapParams.userPositionErrBoundaryStyle != null) {
                MapParams.userPositionErrBoundaryStyle = customMapParams.userPositionErrBoundaryStyle;
            }
            // put merges: schemes already in MapParams but absent here are kept, and same-key
            // entries are replaced.
            for(Map.Entry<Integer,Integer> entry : customMapParams.userPositionColourSchemes.entrySet()) {
                Integer key = entry.getKey();
                Integer value = entry.getValue();
                if(key != null && value != null)
                    MapParams.userPositionColourSchemes.put(key,value);
            }
        }

    }

}
