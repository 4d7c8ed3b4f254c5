/*
 * Holds an estimate string together with the time it was fetched, both fixed at construction and
 * exposed through getters.
 */
package com.calvitia.ui.models.beans.map;

public class SearchResultCached {
    private String estimate;
    private long fetchedTime;

    public SearchResultCached(String estimate, long fetchedTime) {
        this.estimate = estimate;
        this.fetchedTime = fetchedTime;
    }

    public String getEstimate() {
        return estimate;
    }

    public long getFetchedTime() {
        return fetchedTime;
    }
}
