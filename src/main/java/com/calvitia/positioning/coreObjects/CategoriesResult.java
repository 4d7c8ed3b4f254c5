package com.calvitia.positioning.coreObjects;

import com.calvitia.positioning.core.network.property_metadata.model.Category;

import java.util.List;

/**
 * The root categories of a property (each with its sub-categories).
 */
public class CategoriesResult {
    private final List<Category> categories;

    public CategoriesResult(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
