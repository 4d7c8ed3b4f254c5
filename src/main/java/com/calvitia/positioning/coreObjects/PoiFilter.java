package com.calvitia.positioning.coreObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Which places a POI search keeps: those matching any of its intersection filters. An
 * intersection filter matches a place that is in all of its categories (a category given by id
 * or by name; a place is in a category when it is in it or in one of its sub-categories).
 */
public class PoiFilter {
    private final List<PoiIntersectionFilter> filters;

    private PoiFilter(List<PoiIntersectionFilter> filters) {
        this.filters = filters;
    }

    /**
     * True for a null filter or one without intersection filters.
     */
    public static boolean includePoi(PoiFilter filter, SearchEntity searchEntity) {
        if (filter == null || filter.filters.isEmpty()) {
            return true;
        }
        for (PoiIntersectionFilter intersectionFilter : filter.filters) {
            if (intersectionFilter.matches(searchEntity)) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private final List<PoiIntersectionFilter> filters = new ArrayList<>();

        public Builder addFilter(PoiIntersectionFilter filter) {
            if (filter != null) {
                filters.add(filter);
            }
            return this;
        }

        public PoiFilter build() {
            return new PoiFilter(Collections.unmodifiableList(new ArrayList<>(filters)));
        }
    }

    public static class PoiIntersectionFilter {
        private final Set<String> categories;

        private PoiIntersectionFilter(Set<String> categories) {
            this.categories = categories;
        }

        boolean matches(SearchEntity searchEntity) {
            for (String category : categories) {
                if (!searchEntity.getCategoryTagUIDs().contains(category)
                        && !searchEntity.getCategoryTags().contains(category)) {
                    return false;
                }
            }
            return true;
        }

        public static class Builder {
            private final Set<String> categories = new LinkedHashSet<>();

            public Builder addCategory(String category) {
                if (category != null && !category.isEmpty()) {
                    categories.add(category);
                }
                return this;
            }

            public PoiIntersectionFilter build() {
                return new PoiIntersectionFilter(Collections.unmodifiableSet(new LinkedHashSet<>(categories)));
            }
        }
    }
}
