package com.calvitia.ui.map.dialog;

/**
 * Told when the building info dialog asks to be dismissed.
 */
public interface MapBuildingInfoDialogListener {
    void dismissBuildingInfoDialog(MapBuildingInfoFragment fragment);
}
