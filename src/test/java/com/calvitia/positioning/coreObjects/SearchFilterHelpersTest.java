/*
 * Tests filterAndSortSearchables. It trims the query and ignores case, and keeps places whose
 * name, keyword or category name matches. It orders them by the kind of match, then by name
 * ignoring case, and sets each place's match word to the keyword or category that matched. A blank
 * or null query keeps the input in its order, and a null list gives an empty result.
 */
package com.calvitia.positioning.coreObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterHelpersTest {

    private static SearchEntity place(String name, String keywords, String... categoryNames) {
        // The id is the lowercased name; category ids stay empty, so only category names can
        // match.
        return new SearchEntity(Common.MapDataType.BUILDING, name.toLowerCase(), name, "", "", "",
                Collections.emptySet(), new LinkedHashSet<>(Arrays.asList(categoryNames)), keywords,
                Collections.singletonList(new EntityZone(1, 20, 201, name.length())));
    }

    private static List<String> names(List<ISearchable> searchables) {
        return searchables.stream().map(ISearchable::getName).collect(Collectors.toList());
    }

    @Test
    public void matchesComeByHowTheyMatchThenByNameIgnoringCase() {
        List<SearchEntity> places = Arrays.asList(
                place("Study Hall", "", "Laboratories"),
                place("Quiet Room", "reading, lab tour"),
                place("Collaboration Space", ""),
                place("Chemistry Lab", ""),
                place("biology lab", ""),
                place("Lab Annex", ""),
                place("Lab", ""),
                place("Cafe", "coffee", "Food"));

        // The spaces and capitals in " LAB " still match "lab", as the trimmed, case-ignoring
        // query.
        List<ISearchable> found = SearchFilterHelpers.filterAndSortSearchables(" LAB ", places);

        // Name equal, name start, word start (two, by name), inside a word, keyword, category.
        assertEquals(Arrays.asList("Lab", "Lab Annex", "biology lab", "Chemistry Lab", "Collaboration Space",
                "Quiet Room", "Study Hall"), names(found));
        // The result holds the same instances that were passed in, not copies.
        assertSame(places.get(6), found.get(0));
    }

    @Test
    public void theKeywordOrCategoryThatFoundAPlaceIsItsMatchWord() {
        SearchEntity byName = place("Lab", "");
        // Set in advance so the test can show a name match resets it to "".
        byName.setMatchWord("earlier search");
        SearchEntity byKeyword = place("Quiet Room", "reading, lab tour");
        SearchEntity byCategory = place("Study Hall", "", "Food", "Laboratories");

        SearchFilterHelpers.filterAndSortSearchables("lab", Arrays.asList(byName, byKeyword, byCategory));

        assertEquals("", byName.getMatchWord());
        // The keyword string "reading, lab tour" yields the whole matching keyword "lab tour", not
        // just "lab".
        assertEquals("lab tour", byKeyword.getMatchWord());
        // Of the two category names, only "Laboratories" matches, so it becomes the match word.
        assertEquals("Laboratories", byCategory.getMatchWord());
    }

    @Test
    public void aBlankQueryKeepsEverySearchableInOrder() {
        List<SearchEntity> places = Arrays.asList(place("Zoo", ""), place("Arts", ""));

        // A query that is blank once trimmed acts like null.
        assertEquals(Arrays.asList("Zoo", "Arts"), names(SearchFilterHelpers.filterAndSortSearchables("  ", places)));
        assertEquals(Arrays.asList("Zoo", "Arts"), names(SearchFilterHelpers.filterAndSortSearchables(null, places)));
        assertTrue(SearchFilterHelpers.filterAndSortSearchables("lab", null).isEmpty());
    }
}
