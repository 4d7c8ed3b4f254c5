/*
 * Collects map UI flags and a default distance unit through a chained builder and pushes them into
 * global settings when build() runs. newBuilder wraps a fresh CustomParams, and each setter writes
 * into that one instance and returns the builder. build() runs the parent map build, then copies
 * the flags into UiParams and the distance unit into Settings. Values set after build() have no
 * effect until it is called again.
 */
package com.calvitia.ui;

import android.content.Context;

import com.calvitia.map.views.CustomMapParams;
import com.calvitia.ui.map.UiParams;
import com.calvitia.ui.utils.common.Settings;

public class CustomParams extends CustomMapParams {
    /**
     * Given by the builder constructor and used only in build() to store the distance unit.
     */
    Context mContext;

    boolean enableTagUI = true;
    boolean enableSearchBar = true;
    boolean enableEntitySelectionView = true;
    boolean enableItinerary = true;
    boolean enablePropertyListSelection = false;
    boolean showPropertyListOnMapLaunch = false;
    boolean enableBuildingInfo = false;
    // 3 = auto distance unit
    int distanceUnit = 3;

    /**
     * The wildcard types let subclasses return their own builder types while callers still chain
     * the setters declared here.
     */
    public static CustomParamsBuilder<? extends CustomParams, ? extends CustomParamsBuilder> newBuilder(Context context) {
        return new CustomParamsBuilder<>(new CustomParams(), context);
    }

    /**
     * B is the concrete builder type, so the cast (B) this keeps chained calls on a subclass
     * builder with its own methods.
     */
    public static class CustomParamsBuilder
            <U extends CustomParams, B extends CustomParamsBuilder<U, B>>
            extends CustomMapParams.CustomMapParamsBuilder<U, B> {

        /**
         * The same object is passed to the parent builder, so fields set here and by the parent's
         * setters land in one instance.
         */
        private final U customParams;

        CustomParamsBuilder(U data, Context context) {
            super(data);
            this.customParams = data;
            this.customParams.mContext = context;
        }

        public B setEnableTagUI(boolean enableTagUI) {
            customParams.enableTagUI = enableTagUI;
            return (B) this;
        }

        public B setEnableSearchBar(boolean enableSearchBar) {
            customParams.enableSearchBar = enableSearchBar;
            return (B) this;
        }


        public B setEnableEntitySelectionView(boolean enableEntitySelectionView) {
            customParams.enableEntitySelectionView = enableEntitySelectionView;
            return (B) this;
        }

        public B setEnableItinerary(boolean enableItinerary) {
            customParams.enableItinerary = enableItinerary;
            return (B) this;
        }

        public B setEnablePropertyListSelection(boolean enablePropertyListSelection) {
            customParams.enablePropertyListSelection = enablePropertyListSelection;
            return (B) this;
        }

        public B setShowPropertyListOnMapLaunch(boolean showPropertyListOnMapLaunch) {
            customParams.showPropertyListOnMapLaunch = showPropertyListOnMapLaunch;
            return (B) this;
        }

        public B setEnableBuildingInfo(boolean enableBuildingInfo) {
            customParams.enableBuildingInfo = enableBuildingInfo;
            return (B) this;
        }


        public B setDefaultDistanceUnit(int distanceUnit) {
            customParams.distanceUnit = distanceUnit;
            return (B) this;
        }

        @Override
        public void build() {
            super.build();

            // Flags are written to static UiParams holders, so every later reader in the process
            // sees these values until the next build.
            UiParams.enableTagUI.set(customParams.enableTagUI);
            UiParams.enableSearchBar.set(customParams.enableSearchBar);
            UiParams.enableEntitySelectionView.set(customParams.enableEntitySelectionView);
            UiParams.enableItinerary.set(customParams.enableItinerary);
            UiParams.enablePropertyListSelection.set(customParams.enablePropertyListSelection);
            UiParams.showPropertyListOnMapLaunch = customParams.showPropertyListOnMapLaunch;
            // The context is needed because Settings takes it when storing the distance unit.
            Settings.setDistanceUnit(customParams.mContext, customParams.distanceUnit);
        }
    }

}
