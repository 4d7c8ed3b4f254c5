package com.calvitia.template_core.data.repositories;

import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.network.property_metadata.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Store categories of the properties, from the SDK's property metadata.
 */
public class CategoryRepository {

    private final CoreApi coreApi;

    public CategoryRepository(CoreApi coreApi) {
        this.coreApi = coreApi;
    }

    /**
     * Root categories of these properties; empty while the SDK is not running.
     */
    public List<Category> getRootCategories(List<Integer> propertyIds) {
        if (coreApi instanceof CalvitiaCoreApi) {
            try {
                return ((CalvitiaCoreApi) coreApi).getMetadataRepository().getRootCategories(propertyIds);
            } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException ignored) {
            }
        }
        return new ArrayList<>();
    }
}
