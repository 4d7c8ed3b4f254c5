package com.calvitia.positioning.coreObjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Text search over searchables.
 */
public class SearchFilterHelpers {
    /**
     * Separates the keywords in {@link ISearchable#getAggregateKeywords()}.
     */
    public static final String KEYWORD_SEPARATOR = ", ";

    private SearchFilterHelpers() {
    }

    /**
     * The searchables whose name, a keyword or a category name contains the query (ignoring case),
     * most relevant first: name equal to the query, name starting with it, a word of the name
     * starting with it, name containing it, then keyword and category matches; equally relevant
     * ones by name. Found by a keyword or category, a searchable gets that word as its match word;
     * found by its name, an empty one. The elements returned are the ones given. A blank query
     * keeps them all, in the given order.
     */
    public static List<ISearchable> filterAndSortSearchables(String query, Collection<? extends ISearchable> searchables) {
        List<ISearchable> result = new ArrayList<>();
        if (searchables == null) {
            return result;
        }
        String q = query != null ? query.trim().toLowerCase(Locale.ROOT) : "";
        if (q.isEmpty()) {
            result.addAll(searchables);
            return result;
        }

        List<Ranked> ranked = new ArrayList<>();
        for (ISearchable searchable : searchables) {
            if (searchable == null) {
                continue;
            }
            String name = searchable.getName() != null ? searchable.getName() : "";
            int rank = rankByName(name.toLowerCase(Locale.ROOT), q);
            String matchWord = "";
            if (rank < 0) {
                matchWord = findWord(splitKeywords(searchable.getAggregateKeywords()), q);
                rank = matchWord != null ? 4 : -1;
            }
            if (rank < 0 && searchable.getCategoryTags() != null) {
                matchWord = findWord(searchable.getCategoryTags(), q);
                rank = matchWord != null ? 5 : -1;
            }
            if (rank < 0) {
                continue;
            }
            searchable.setMatchWord(matchWord);
            ranked.add(new Ranked(searchable, rank, name));
        }

        ranked.sort(Comparator.<Ranked>comparingInt(r -> r.rank)
                .thenComparing(r -> r.name, String.CASE_INSENSITIVE_ORDER));
        for (Ranked r : ranked) {
            result.add(r.searchable);
        }
        return result;
    }

    /**
     * 0 to 3 as in filterAndSortSearchables; -1 when the name does not contain the query.
     */
    private static int rankByName(String name, String q) {
        if (name.equals(q)) {
            return 0;
        }
        if (name.startsWith(q)) {
            return 1;
        }
        if (name.contains(" " + q)) {
            return 2;
        }
        return name.contains(q) ? 3 : -1;
    }

    private static List<String> splitKeywords(String aggregateKeywords) {
        List<String> keywords = new ArrayList<>();
        if (aggregateKeywords != null && !aggregateKeywords.isEmpty()) {
            for (String keyword : aggregateKeywords.split(KEYWORD_SEPARATOR)) {
                if (!keyword.trim().isEmpty()) {
                    keywords.add(keyword.trim());
                }
            }
        }
        return keywords;
    }

    /**
     * The first word containing the query; null when none does.
     */
    private static String findWord(Collection<String> words, String q) {
        for (String word : words) {
            if (word != null && word.toLowerCase(Locale.ROOT).contains(q)) {
                return word;
            }
        }
        return null;
    }

    private static final class Ranked {
        final ISearchable searchable;
        final int rank;
        final String name;

        Ranked(ISearchable searchable, int rank, String name) {
            this.searchable = searchable;
            this.rank = rank;
            this.name = name;
        }
    }
}
