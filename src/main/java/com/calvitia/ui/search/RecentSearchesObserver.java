/*
 * Keeps the recent-searches section of the search dialog in step with the list it observes. An
 * empty list shows the empty-state message and hides the list. Otherwise the list goes into the
 * fragment's recent-searches adapter and is copied into the shared map view model, after blocked
 * item types are removed when the fragment is choosing a destination. It reads the fragment's
 * package-visible binding, adapter and selectADestination field, so it is registered only in
 * onViewCreated, once those exist.
 */
package com.calvitia.ui.search;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.lifecycle.Observer;

import java.util.List;
import java.util.stream.Collectors;

final class RecentSearchesObserver implements Observer<List<SearchResultItem>> {

    final SearchDialogFragment fragment;

    RecentSearchesObserver(SearchDialogFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onChanged(List<SearchResultItem> searchResultItems) {
        List<SearchResultItem> data = searchResultItems;
        // A null emission is ignored, so the visibility from the previous emission stays as it
        // was.
        if (data != null) {
            if (data.isEmpty()) {
                fragment.binding.layoutSearchFragment.emptyRecentSearchesError.setVisibility(View.VISIBLE);
                fragment.binding.layoutSearchFragment.rvRecentSearches.setVisibility(View.GONE);
            } else {

                List<SearchResultItem> filteredData = data.stream()
                        .filter(this::isAllowedItem)
                        .collect(Collectors.toList());
                // selectADestination is -1 unless the arguments set it. Example: 0 sends the
                // filtered list to both targets, while -1 passes the full list through unchanged.
                if (fragment.selectADestination >= 0) {
                    fragment.recentSearchesAdapter.setData("", filteredData);
                    SearchDialogFragment.getMapViewModel(fragment).setRecentSearchItemsLiveData(filteredData);
                } else {
                    fragment.recentSearchesAdapter.setData("", data);
                    SearchDialogFragment.getMapViewModel(fragment).setRecentSearchItemsLiveData(data);
                }
                fragment.binding.layoutSearchFragment.emptyRecentSearchesError.setVisibility(View.GONE);
                fragment.binding.layoutSearchFragment.rvRecentSearches.setVisibility(View.VISIBLE);
            }
        }
    }

    // Items of types 41, 60 and 75 are left out when choosing a destination.
    private boolean isAllowedItem(SearchResultItem searchResultItem) {
        boolean isBlockedType = searchResultItem.type == 41 || searchResultItem.type == 60 || searchResultItem.type == 75;
        return !isBlockedType;
    }
}
