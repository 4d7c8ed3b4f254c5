/*
 * Checks PoiFilter.includePoi. A filter holds intersection filters, and a place passes when every
 * category of at least one of them is among the place's category ids or names. A null filter, or
 * one built with only a null intersection filter, keeps the place.
 */
package com.calvitia.positioning.coreObjects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class PoiFilterTest {
    /** A lab: category "labs" under "teaching", as the CMS search places carry them. */
    private static final SearchEntity LAB = new SearchEntity(Common.MapDataType.BUILDING, "lab", "Chemistry Lab", "",
            "labs", "Laboratories", new LinkedHashSet<>(Arrays.asList("labs", "teaching")),
            new LinkedHashSet<>(Arrays.asList("Laboratories", "Teaching")), "",
            Collections.singletonList(new EntityZone(1, 20, 201, 2003)));

    /**
     * Builds one intersection filter that requires all the given categories.
     */
    private static PoiFilter.PoiIntersectionFilter allOf(String... categories) {
        PoiFilter.PoiIntersectionFilter.Builder builder = new PoiFilter.PoiIntersectionFilter.Builder();
        for (String category : categories) {
            builder.addCategory(category);
        }
        return builder.build();
    }

    @Test
    public void aPlaceIsKeptWhenInEveryCategoryOfOneOfTheIntersectionFilters() {
        // Categories by id or by name.
        assertTrue(PoiFilter.includePoi(new PoiFilter.Builder()
                .addFilter(allOf("teaching", "Laboratories")).build(), LAB));
        // "labs" matches but "cafe" does not, so the one intersection fails.
        assertFalse(PoiFilter.includePoi(new PoiFilter.Builder().addFilter(allOf("labs", "cafe")).build(), LAB));
        // The second intersection, "labs" alone, matches, and one matching intersection is enough.
        assertTrue(PoiFilter.includePoi(new PoiFilter.Builder()
                .addFilter(allOf("labs", "cafe")).addFilter(allOf("labs")).build(), LAB));
        // Neither matches: "Libraries" is not among LAB's ids or names.
        assertFalse(PoiFilter.includePoi(new PoiFilter.Builder()
                .addFilter(allOf("cafe")).addFilter(allOf("Libraries")).build(), LAB));
    }

    @Test
    public void withoutFiltersEveryPlaceIsKept() {
        assertTrue(PoiFilter.includePoi(null, LAB));
        // A filter built from a null intersection filter still keeps the place.
        assertTrue(PoiFilter.includePoi(new PoiFilter.Builder().addFilter(null).build(), LAB));
    }
}
