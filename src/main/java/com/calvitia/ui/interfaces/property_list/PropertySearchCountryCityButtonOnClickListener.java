package com.calvitia.ui.interfaces.property_list;

import com.calvitia.ui.views.adapters.property_lists.PropertyListSearchCountryCityGridAdapter;

/**
 * Click on a country or city button of the property search grid.
 */
public interface PropertySearchCountryCityButtonOnClickListener {
    void onButtonClicked(int position, PropertyListSearchCountryCityGridAdapter.Type type);
}
