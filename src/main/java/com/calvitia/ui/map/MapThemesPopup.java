/*
 * A popup that lets the user pick the map style (default or dark) and toggle between a 2D and a 3D
 * perspective. The constructor reads the current style and perspective from the MapApi's map view
 * config, sets the radio group and toggle to match, and only after that attaches the change
 * listeners, so that this initial state fires no callbacks. Later user changes are turned into
 * numeric codes and passed to a MapThemesPopupListener, which must be set with setListener before
 * the user touches any control.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.calvitia.map.MapApi;
import com.calvitia.ui.databinding.LayoutMapThemesPopupBinding;

public class MapThemesPopup extends PopupWindow {

    private MapApi mapApi;
    private MapThemesPopupListener listener;

    public MapThemesPopup(MapApi mapApi, Context context) {
        super(context);
        this.mapApi = mapApi;
        LayoutMapThemesPopupBinding binding = LayoutMapThemesPopupBinding.inflate(LayoutInflater.from(context));
        // map styles: 1 = default, 2 = dark, 3 = shown as default
        switch (mapApi.mapView().config().getMapStyle()) {
            case 1: binding.mapTypeRadioGroup.check(binding.radioMapTypeDefault.getId()); break;
            case 2: binding.mapTypeRadioGroup.check(binding.radioMapTypeDark.getId()); break;
            // When the style has another value, no radio button is checked. When the perspective
            // is neither 20 nor 30, the toggle keeps its layout default.
            case 3: binding.mapTypeRadioGroup.check(binding.radioMapTypeDefault.getId()); break;
        }

        // map perspectives: 20 = 2D, 30 = 3D
        switch (mapApi.mapView().config().getMapPerspective()) {
            case 20: binding.toggle3d.setChecked(false); break;
            case 30: binding.toggle3d.setChecked(true); break;
        }

        binding.mapTypeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onMapTypeChanged(binding, group, checkedId));
        binding.toggle3d.setOnCheckedChangeListener((buttonView, isChecked) -> onToggle3dChanged(buttonView, isChecked));

        setContentView(binding.getRoot());
        setOverlapAnchor(true);
        setOutsideTouchable(true);
        setElevation(10);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable and outside-touchable, so a tap outside the popup or the back key closes it.
        setFocusable(true);
    }

    private void onMapTypeChanged(LayoutMapThemesPopupBinding binding, RadioGroup group, int checkedId){
        // The listener is needed only once the user changes a control, so the popup can be built
        // and shown before setListener is called, but not changed.
        if(listener == null){
            throw new IllegalStateException("You forgot to setListener for MapThemesPopup. Call MapThemesPopup::setListener(listener)");
        }

        // The group's current checked id is tested first, so selecting default always reports 1.
        // Dark reports 2 only when checkedId matches it. Any other button reports nothing.
        if(binding.mapTypeRadioGroup.getCheckedRadioButtonId() == binding.radioMapTypeDefault.getId()){
            listener.onMapTypeSelected(1);
            return;
        }

        if(checkedId == binding.radioMapTypeDark.getId()){
            listener.onMapTypeSelected(2);
        }
    }

    private void onToggle3dChanged(CompoundButton buttonView, boolean isChecked){
        if(listener == null){
            throw new IllegalStateException("You forgot to setListener for MapThemesPopup. Call MapThemesPopup::setListener(listener)");
        }

        // Checked means 3D and sends 30; unchecked sends 20, the same codes the constructor reads
        // from the config.
        if(isChecked){
            listener.onMapPerspectiveSelected(30);
        } else {
            listener.onMapPerspectiveSelected(20);
        }
    }

    public void setListener(MapThemesPopupListener listener) {
        this.listener = listener;
    }
}
