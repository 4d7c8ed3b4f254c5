package com.calvitia.template_core.search;

import androidx.navigation.NavController;

import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.core.network.property_metadata.model.Category;
import com.calvitia.template_core.NavigationGraphDirections;
import com.calvitia.template_core.data.repositories.CategoryRepository;
import com.calvitia.template_core.ui.MallmAppViewModel;
import com.calvitia.template_core.utils.NavigationHelper;
import com.calvitia.ui.search.Poi;
import com.calvitia.ui.search.SearchCallbacksProvider;

import java.util.List;

/**
 * The search screen's links into the app: the property list for a store found outside any property,
 * and the store categories of properties.
 */
public class SearchCoreSdkCallbackImpl implements SearchCallbacksProvider.SearchCoreSdkCallback {

    private final MallmAppViewModel viewModel;
    private final NavController navController;

    public SearchCoreSdkCallbackImpl(MallmAppViewModel viewModel, NavController navController) {
        this.viewModel = viewModel;
        this.navController = navController;
    }

    /**
     * Opens the property list at the property of the store's first entity (the search screen
     * passes only stores with entities) and records the search choice.
     */
    @Override
    public void openGlobalStorePropertyList(Poi poi, String name, String type, String screenName) {
        CalvitiaAnalyticsApi.getInstance().addSearchEvent(screenName, type, name, null);

        NavigationGraphDirections.ActionGlobalPropertyListFragment action =
                NavigationGraphDirections.actionGlobalPropertyListFragment();
        if (!poi.entities.isEmpty()) {
            action.setPropertyId(poi.entities.get(0).propertyId);
        }
        NavigationHelper.navigateSafelyToAction(navController, action);
    }

    @Override
    public List<Category> getCategories(List<Integer> propertyIds) {
        return new CategoryRepository(viewModel.getCoreApi()).getRootCategories(propertyIds);
    }
}
