/*
 * Runs a full-screen search dialog over the map and sends the user's choice back to the map or the
 * host activity. onAttach takes the host callbacks. onCreate reads the arguments and builds two
 * view models: a search view model scoped to this fragment, whose factory receives those
 * callbacks, and a map view model scoped to the activity and shared with the map. onViewCreated
 * then connects the search view, two result adapters and the LiveData observers. Typed text is
 * debounced and searched inside the selected property. Results, recent searches, errors, the
 * online-search prompt and category chips come back through observers, and taps go through
 * resultListener, which usually acts on the map view model and then dismisses.
 */
package com.calvitia.ui.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.positioning.coreObjects.WaypointHelper;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.databinding.SearchDialogFragmentBinding;
import com.calvitia.ui.map.MapViewModel;
import com.calvitia.ui.map.explore.MultiLocationsSearchableDialogFragment;
import com.calvitia.ui.models.beans.map.ItineraryStop;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Full-screen search dialog over the map. The host activity must implement SearchCallbacksProvider
 * and CalvitiaMapUiApiProvider, since onAttach and onCreate cast to both.
 */
public class SearchDialogFragment extends DialogFragment {

    public static final String TAG = SearchDialogFragment.class.getSimpleName();

    /**
     * Set in onAttach and handed to the search view model factory in onCreate, so attach must come
     * first. Click handlers check it for null before use.
     */
    private SearchCallbacksProvider callbacksProvider;

    /**
     * Package-level accessor that lets RecentSearchesObserver reach the private activity-scoped
     * map view model.
     */
    static MapViewModel getMapViewModel(SearchDialogFragment fragment) {
        return fragment.mapViewModel;
    }

    /**
     * Packs the values into the bundle that onCreate reads back. A propertyId of -1 makes the
     * screen track as outdoor. Any isSelectADestination of 0 or more turns on destination mode,
     * where taps on tags and single-zone stores become itinerary stops. propertyId is unboxed, so
     * a null Integer throws NullPointerException.
     */
    public static SearchDialogFragment newInstance(Integer propertyId, boolean showMyLocation, int isSelectADestination) {
        Bundle bundle = new Bundle();
        bundle.putInt("propertyId", propertyId);
        bundle.putBoolean("showMyLocation", showMyLocation);
        bundle.putInt("isSelectADestination", isSelectADestination);
        SearchDialogFragment searchDialogFragment = new SearchDialogFragment();
        searchDialogFragment.setArguments(bundle);
        return searchDialogFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof SearchCallbacksProvider) {
            callbacksProvider = (SearchCallbacksProvider) getActivity();
            if (callbacksProvider == null) {
                getActivity();
            }
        } else {
            // Fails at attach time, before any callback is needed.
            throw new IllegalStateException(getActivity().getClass() + " must implement " + SearchCallbacksProvider.class);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog. When there is one, its
        // window is stretched to the full screen so the search covers the map.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    private MapUiApi mapUiApi;
    private int propertyId;
    private boolean showMyLocation;
    /**
     * Holds -1 until onCreate reads the argument. The observer, the query listener, the tag
     * handler and openEntityLocation all treat 0 or more as destination mode.
     */
    int selectADestination = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        Bundle arguments = getArguments();
        propertyId = arguments.getInt("propertyId");
        showMyLocation = arguments.getBoolean("showMyLocation");
        selectADestination = arguments.getInt("isSelectADestination");

        // The cast throws ClassCastException if the host activity does not implement
        // CalvitiaMapUiApiProvider.
        CalvitiaMapUiApiProvider provider = (CalvitiaMapUiApiProvider) requireActivity();
        mapUiApi = provider.provideCalvitiaUiApi();

        searchViewModel = new ViewModelProvider(this,
                SearchViewModel.createProvider(getActivity().getApplication(),
                        mapUiApi,
                        TagsRepository.getInstance(getContext()),
                        callbacksProvider))
                .get(SearchViewModel.class);

        // The activity scope gives this dialog and the map screen the same instance, so selections
        // made here reach the map after dismissal.
        mapViewModel = new ViewModelProvider(requireActivity(),
                MapViewModel.createProvider(requireActivity().getApplication(), mapUiApi)
        ).get(MapViewModel.class);

    }

    private SearchViewModel searchViewModel;
    private MapViewModel mapViewModel;

    SearchDialogFragmentBinding binding;

    @SuppressLint("FragmentLiveDataObserve")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.search_dialog_fragment, container, false);
        // Ties bound expressions to the view lifecycle, so they stop updating once the view is
        // destroyed.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        return binding.getRoot();
    }

    /**
     * Set in onViewCreated and reused as the screen label for every search analytics event sent
     * from this dialog.
     */
    private String screenName;

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CalvitiaAnalyticsApi analyticsApi = CalvitiaAnalyticsApi.getInstance();
        // -1 means no property. The screen is then recorded as outdoor; otherwise it is recorded
        // as indoor with the property id attached.
        if (propertyId != -1) {
            screenName = "INDOOR:SEARCH";
            analyticsApi.updateScreen(screenName, new CalvitiaAnalyticsApi.AnalyticsBundleBuilder()
                    .setPropertyId(propertyId)
                    .build());
        } else {
            screenName = "OUTDOOR:SEARCH";
            analyticsApi.updateScreen(screenName);
        }

        binding.searchView.setOnCloseListener(this::dismissOnSearchClose);

        binding.searchView.setOnQueryTextListener(queryTextListener);
        // Expands the search view at once, so the user can type without first tapping the icon.
        binding.searchView.setIconified(false);

        binding.searchView.setOnCloseListener(SearchDialogFragment::doNotCloseOnSearchClose);

        searchViewModel.init(propertyId);

        if (showMyLocation) {
            binding.layoutSearchFragment.myLocation.setVisibility(View.VISIBLE);
            binding.layoutSearchFragment.myLocation.setOnClickListener(this::onMyLocationClicked);
        } else {
            binding.layoutSearchFragment.myLocation.setVisibility(View.GONE);
        }

        // Both adapters share resultListener, so tapping a recent search behaves exactly like
        // tapping a fresh result.
        searchResultsAdapter = new SearchResultAdapter(this.getContext(), resultListener);
        binding.layoutSearchFragment.rvSearchResults.setAdapter(searchResultsAdapter);

        recentSearchesAdapter = new SearchResultAdapter(this.getContext(), resultListener);
        binding.layoutSearchFragment.rvRecentSearches.setAdapter(recentSearchesAdapter);

        // Each observer uses the view lifecycle owner. It is removed with the view, so a recreated
        // view does not get duplicate observers.
        searchViewModel.getErrorEventLiveData().observe(getViewLifecycleOwner(), this::showErrorEvent);

        searchViewModel.getRecentSearchItemsLiveData().observe(getViewLifecycleOwner(), new RecentSearchesObserver(this));

        searchViewModel.getSearchResultsLiveData().observe(getViewLifecycleOwner(), this::showSearchResults);
        searchViewModel.getShowNoSearchResultsViewLiveData().observe(getViewLifecycleOwner(), this::showOnlineSearchOption);

        // A chip tap copies its text into the search view without submitting. The query listener
        // then runs the debounced search.
        View.OnClickListener onClickListener = this::onSuggestionClicked;
        searchViewModel.getRootCategoryNamesLiveData().observe(getViewLifecycleOwner(), it -> showTagChips(onClickListener, it));

        // Starting state: the pre-search content is shown and the results list stays hidden until
        // showSearchResults gets data.
        binding.layoutSearchFragment.preSearchContainer.setVisibility(View.VISIBLE);
        binding.layoutSearchFragment.rvSearchResults.setVisibility(View.GONE);
    }

    /**
     * Returning true tells SearchView that the close was handled.
     */
    private boolean dismissOnSearchClose() {
        dismissAllowingStateLoss();
        return true;
    }

    /**
     * Passes the destination-mode value through to the map view model, then closes the dialog.
     */
    private void onMyLocationClicked(View view) {
        mapViewModel.onMyLocationSelected(selectADestination);
        dismiss();
    }

    /**
     * Only a non-null payload is shown. The cast assumes error events carry a String message.
     */
    private void showErrorEvent(ConsumableEvents.Event event) {
        if (event != null) {
            String msg = (String) event.get();
            if (msg != null) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private SearchResultAdapter searchResultsAdapter;

    SearchResultAdapter recentSearchesAdapter;

    /**
     * Handles taps from both result lists. Each handler starts by clearing search focus. Most then
     * dismiss, but a category tap keeps the dialog open to add a filter chip.
     */
    private final SearchResultAdapter.SearchResultAdapterListener resultListener = new SearchResultAdapter.SearchResultAdapterListener() {

        @Override
        public void onAlertClick(String query) {
            clearSearchFocus();

            // Without host callbacks the method returns before dismissing, so the dialog stays
            // open.
            if (callbacksProvider == null) return;

            SearchCallbacksProvider.SearchAlertCallback searchAlertCallback = callbacksProvider.getSearchAlertCallback();
            if (searchAlertCallback != null) {
                searchAlertCallback.openAlertOnMap(query);
            }

            // Allows the close to go through even if the fragment state has already been saved.
            dismissAllowingStateLoss();
        }

        @Override
        public void onFeedClick(String query, String name, String type) {
            clearSearchFocus();

            if (callbacksProvider == null) return;

            SearchCallbacksProvider.SearchFeedCallback searchFeedCallback = callbacksProvider.getSearchFeedCallback();

            if (searchFeedCallback != null) {
                searchFeedCallback.openFeed(query);
            }
            CalvitiaAnalyticsApi.getInstance().addSearchEvent(screenName, type, name, null);
            dismissAllowingStateLoss();
        }

        @Override
        public void onCategoryClick(String query, String name, String type) {
            clearSearchFocus();

            // Only a category that was newly added gets a chip. Then the query is cleared and
            // submitted, which reruns the debounced search under the new filter.
            if (searchViewModel.addToFilteredCategories(query)) {
                addCategoryChip(name, query, type);

                if (binding != null) {
                    binding.searchView.setQuery("", true);
                }
            }
        }

        @Override
        public void onTagClick(String query, String name, String type) {
            clearSearchFocus();
            // In destination mode the tag is loaded from the repository and becomes an itinerary
            // stop in the callback. Otherwise its detail opens directly. query must be numeric, or
            // Integer.valueOf throws NumberFormatException.
            if (selectADestination >= 0) {
                TagsRepository repository = TagsRepository.getInstance(getContext());
                repository.fetchTagById(Integer.valueOf(query), tag -> {
                    onTagFetched(tag);
                });
            } else {
                mapViewModel.showTagDetail(Integer.valueOf(query));
            }

            CalvitiaAnalyticsApi.getInstance().addSearchEvent(screenName, type, name, null);
            // Dismisses without waiting for the fetch; onTagFetched only uses the activity-scoped
            // map view model.
            dismiss();
        }

        private void onTagFetched(Tag tag) {
            if (tag != null) {
                ItineraryStop itineraryStop = ItineraryStop.createFromTag(tag);
                mapViewModel.onNewDestinationSelected(itineraryStop, selectADestination);
            }
        }

        @Override
        public void onPropertyClick(int query, String name, String type) {
            clearSearchFocus();
            mapViewModel.selectProperty(query, null);
            CalvitiaAnalyticsApi.getInstance().addSearchEvent(screenName, type, name, null);
            dismiss();
        }

        @Override
        public void onBuildingClick(int query, int otherQuery, String name, String type) {
            clearSearchFocus();
            mapViewModel.selectBuilding(query, otherQuery);
            dismiss();
        }

        @Override
        public void onStoreInAPropertyClick(SearchEntity searchEntity, int propertyId, String name, String type) {
            clearSearchFocus();
            // openEntityLocation returns true only after it shows the multi-location picker, and
            // the dialog stays open as that picker's parent. Any false result closes the dialog
            // here; if openEntityLocation already dismissed, this is a second dismiss call.
            if (!openEntityLocation(searchEntity, name, type)) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onOutdoorStoreClick(Poi poi, String name, String type) {
            clearSearchFocus();

            // A POI with no entities has nothing to list. An error toast is shown and the dialog
            // stays open.
            if (poi == null || poi.entities.isEmpty()) {
                Toast.makeText(getContext(), getContext().getString(R.string.sorry_an_error_occurred), Toast.LENGTH_SHORT).show();
                return;
            }

            openStorePropertyList(poi, name, type);
            dismissAllowingStateLoss();
        }

        @Override
        public void onMapOverlayClick(String query, String name, String type, MapOverlayItem item) {
            binding.searchView.clearFocus();
            mapViewModel.selectMapOverlayItemDetail(item);
            dismiss();
        }
    };

    /**
     * Receives the choice made in the child multi-location picker opened by openEntityLocation.
     */
    private final MultiLocationsSearchableDialogFragment.Listener multiLocationsListener = new MultiLocationsSearchableDialogFragment.Listener() {

        @Override
        public void onViewClicked(EntityZone entityZone, SearchEntity searchEntity) {
            if (mapViewModel != null) {
                mapViewModel.selectEntity(entityZone);
            }
            dismiss();
        }

        @Override
        public void navigateClosestLocationClicked(MultiLocationsSearchableDialogFragment fragment, String name, EntityZone closestLocation) {
            // Clears the query and closes the picker first. The search dialog closes only when a
            // closest location exists and its view is still alive.
            resetSearchView();
            fragment.dismiss();

            if (closestLocation != null && getView() != null) {
                if (mapViewModel != null) {
                    mapViewModel.selectEntity(closestLocation);
                }
                dismiss();
            }
        }
    };

    @SuppressLint("NotifyDataSetChanged")
    private void showSearchResults(SearchViewModel.SearchResultData searchResult) {
        // Null means no search has produced data yet, so the pre-search screen stays.
        if (searchResult == null) {
            return;
        }
        binding.layoutSearchFragment.preSearchContainer.setVisibility(View.GONE);
        binding.layoutSearchFragment.rvSearchResults.setVisibility(View.VISIBLE);

        // An empty result set shows the empty message in place of the list. Example: a query
        // matching nothing shows emptySearchResultsError, and rvSearchResults is hidden again.
        if (searchResult.resultItems.isEmpty()) {
            binding.layoutSearchFragment.rvSearchResults.setVisibility(View.GONE);
            binding.layoutSearchFragment.emptySearchResultsError.setVisibility(View.VISIBLE);
        } else {
            Integer size = searchResult.resultItems.size();
            searchResultsAdapter.setData(searchResult.query, searchResult.resultItems);
            // Scrolls to the top, so a new result set does not open at the old scroll offset.
            binding.layoutSearchFragment.rvSearchResults.scrollToPosition(0);

            binding.layoutSearchFragment.rvSearchResults.setVisibility(View.VISIBLE);
            binding.layoutSearchFragment.emptySearchResultsError.setVisibility(View.GONE);
            // Hides the online-search prompt, because local results were found.
            binding.searchNoResults.setVisibility(View.GONE);
        }
    }

    /**
     * When searchOnline is set, the prompt replaces every list and the tag section. The click
     * handler captures this config object, so a tap searches with the query and property from this
     * emission rather than later ones.
     */
    private void showOnlineSearchOption(SearchViewModel.SearchOnlineConfigData searchOnlineConfig) {
        if (searchOnlineConfig.searchOnline) {
            binding.searchNoResults.setVisibility(View.VISIBLE);
            binding.layoutSearchFragment.emptyRecentSearchesError.setVisibility(View.GONE);
            binding.layoutSearchFragment.rvRecentSearches.setVisibility(View.GONE);
            binding.layoutSearchFragment.rvSearchResults.setVisibility(View.GONE);
            binding.layoutSearchFragment.tvTitleTags.setVisibility(View.GONE);
            binding.layoutSearchFragment.tagsContainer.setVisibility(View.GONE);
            binding.searchNoResults.setOnClickListener(view -> runOnlineSearch(searchOnlineConfig, view));
        } else {
            binding.searchNoResults.setVisibility(View.GONE);
        }
    }

    private void runOnlineSearch(SearchViewModel.SearchOnlineConfigData searchOnlineConfig, View view) {
        // Searches through the API for the captured query, limited to the single captured property
        // as a one-item list.
        searchViewModel.searchApi(searchOnlineConfig.query, Collections.singletonList(searchOnlineConfig.propertyId), searchOnlineConfig.searchConfig, true);
    }

    private void onSuggestionClicked(View view) {
        CharSequence text = ((TextView) view).getText();
        if (binding.searchView != null) {
            binding.searchView.setQuery(text, false);
        }
    }

    private void addTagView(ViewGroup tabsViewGroup, TextView view) {
        tabsViewGroup.addView(view);
        binding.layoutSearchFragment.tagsContainer.addView(view);
    }

    /**
     * Null and empty names are dropped, and each remaining name becomes a clickable chip. The
     * title is hidden when no chip is left. Example: ["Food", "", null] gives one chip and a
     * visible title, while ["", null] gives none and a hidden title.
     */
    private void showTagChips(View.OnClickListener onClickListener, List<String> tags) {
        List<TextView> tagViews = tags.stream()
                .filter(Objects::nonNull)
                .filter(SearchDialogFragment::isNonEmpty)
                .map(tag -> createTagView(onClickListener, tag))
                .collect(Collectors.toList());
        Integer size = tagViews.size();
        ViewGroup tabsViewGroup = ((ViewGroup) binding.layoutSearchFragment.tagsContainer.getParent());
        tagViews.forEach(tagView -> addTagView(tabsViewGroup, tagView));
        if (tagViews.isEmpty()) {
            binding.layoutSearchFragment.tvTitleTags.setVisibility(View.GONE);
        } else {
            binding.layoutSearchFragment.tvTitleTags.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nulls are filtered out before this runs, so length() never sees null.
     */
    private static boolean isNonEmpty(String it) {
        return it.length() > 0;
    }

    @SuppressLint("InflateParams")
    private TextView createTagView(View.OnClickListener onClickListener, String tag) {
        // Inflated with no parent. The generated id gives each chip its own id within the layout.
        TextView tagView = (TextView) getLayoutInflater().inflate(R.layout.widget_rounded_textview, null, false);
        tagView.setId(View.generateViewId());
        tagView.setText(tag);
        tagView.setOnClickListener(onClickListener);
        return tagView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // binding must still exist here. The current query is stored under arg_search_query.
        outState.putString("arg_search_query", binding.searchView.getQuery().toString());

        super.onSaveInstanceState(outState);
    }

    /**
     * Key stored as a view tag so a category chip can be found again with findViewWithTag.
     * Equality on type and value lets a new TagObject with the same name match the stored one.
     */
    public static class TagObject {

        public TagObject(String type, String value) {
            this.type = type;
            this.value = value;
        }

        private final String type;
        private final String value;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof TagObject)) return false;
            TagObject other = (TagObject) obj;
            return Objects.equals(this.type, other.type) && Objects.equals(this.value, other.value);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal keys give equal hashes.
            return Objects.hash(type, value);
        }
    }

    // Debounces query changes before searching locally in the selected property.
    private final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        // Holds the latest text; searchRunnable reads it only when it finally runs.
        private String query;
        // Built with the thread that creates the fragment, whose looper runs the delayed search.
        private final Handler handler = new Handler();
        private final Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                // A local search needs a property selected on the map. With none, the pending
                // query is dropped.
                Number selectedPropertyId = mapUiApi.getMapApi().mapView().data().getSelectedPropertyId();
                if (selectedPropertyId == null) {
                    return;
                }

                SearchViewModel.SearchConfig.SearchConfigBuilder builder = new SearchViewModel.SearchConfig.SearchConfigBuilder();
                // In destination mode, item types 41, 60 and 80 are excluded from the local
                // results.
                if (selectADestination >= 0) {
                    builder.exclude(41)
                            .exclude(60)
                            .exclude(80);
                }
                searchViewModel.searchLocallyInProperty(query, selectedPropertyId.intValue(), builder.build());
            }
        };

        @Override
        public boolean onQueryTextSubmit(String text) {
            // A submit goes through the same debounce as typing, so it does not start a separate
            // immediate search.
            onQueryTextChange(text);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String text) {
            query = text;
            // Cancels any pending search before scheduling a new one. Only text that stays
            // unchanged for 500 ms is searched: typing a, ab and abc within 500 ms runs a single
            // search, for abc.
            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, 500);
            return true;
        }
    };

    private void resetSearchView() {
        // Keeps the view expanded and clears the text without submitting, so no search is
        // scheduled.
        binding.searchView.setIconified(false);
        binding.searchView.setQuery("", false);
        binding.searchView.findFocus();
    }

    /**
     * binding can be null once the view is gone. Handlers call this instead of touching the search
     * view directly.
     */
    private void clearSearchFocus() {
        if (binding != null) {
            binding.searchView.clearFocus();
        }
    }

    @SuppressLint("InflateParams")
    private void addCategoryChip(String name, String query, String type) {
        if (binding != null) {
            ViewGroup viewGroup = ((ViewGroup) binding.layoutSearchFragment.filteredCategoriesFlow.getParent());
            ViewGroup categoryChip = (ViewGroup) getLayoutInflater().inflate(R.layout.widget_rounded_textview_with_close, null, false);
            categoryChip.setId(View.generateViewId());
            ((TextView) categoryChip.findViewById(R.id.tvContent)).setText(name);
            categoryChip.findViewById(R.id.btnClose).setOnClickListener(view -> removeFilteredCategory(query, viewGroup, name, type, view));
            categoryChip.setTag(new TagObject("widget_rounded_textview_with_close", name));
            viewGroup.addView(categoryChip);
            binding.layoutSearchFragment.filteredCategoriesFlow.addView(categoryChip);
        }
    }

    private void removeFilteredCategory(String query, ViewGroup tabsViewGroup, String name, String type, View view) {
        if (searchViewModel != null) {
            // The chip is removed only if the view model actually removed the category. After
            // that, the query is set to the category's type and submitted, which reruns the
            // search.
            if (searchViewModel.removeFromFilteredCategories(query)) {
                View chipView = tabsViewGroup.findViewWithTag(new TagObject("widget_rounded_textview_with_close", name));
                binding.layoutSearchFragment.filteredCategoriesFlow.removeView(chipView);
                tabsViewGroup.removeView(chipView);
                binding.searchView.setQuery(type, true);
            }
        }
    }

    /**
     * Returning false lets SearchView carry out its default close behavior.
     */
    private static boolean doNotCloseOnSearchClose() {
        return false;
    }

    private void openStorePropertyList(Poi poi, String name, String type) {
        // Does nothing when there is no host, or the host offers no core SDK callback.
        if (callbacksProvider != null) {
            SearchCallbacksProvider.SearchCoreSdkCallback searchSdkCallback = callbacksProvider.getSearchCoreSdkCallback();
            if (searchSdkCallback != null) {
                searchSdkCallback.openGlobalStorePropertyList(poi, name, type, screenName);
            }
        }
    }

    /**
     * Returns true only when the entity has several zones and the picker is shown. Zero or one
     * zone selects the entity (as an itinerary stop in destination mode), dismisses and returns
     * false. A null entity shows an error toast, and a missing view does nothing. The analytics
     * event is sent in every branch.
     */
    private boolean openEntityLocation(SearchEntity searchEntity, String name, String type) {
        boolean isActionSuccess = true;
        if (getView() != null) {
            if (searchEntity != null) {
                // Example: an entity with 3 zones opens the picker, while one with 1 zone is
                // selected at once.
                if (searchEntity.getEntityZones().size() > 1) {
                    MultiLocationsSearchableDialogFragment locationsDialog = MultiLocationsSearchableDialogFragment.newInstance(searchEntity, mapUiApi, multiLocationsListener);
                    locationsDialog.show(getChildFragmentManager(), null);
                } else {
                    if (selectADestination >= 0) {
                        ItineraryStop itineraryStop = ItineraryStop.createFromSearchEntity(searchEntity);
                        mapViewModel.onNewDestinationSelected(itineraryStop, selectADestination);
                    } else {
                        mapViewModel.selectSearchEntityById(searchEntity.getNameKey());
                    }
                    dismiss();
                    isActionSuccess = false;
                }
            } else {
                isActionSuccess = false;
                Toast.makeText(getActivity(), getString(R.string.retrieve_search_location_error), Toast.LENGTH_LONG).show();
            }
        } else {
            isActionSuccess = false;
        }
        CalvitiaAnalyticsApi.getInstance().addSearchEvent(screenName, type, name, new CalvitiaAnalyticsApi.AnalyticsBundleBuilder()
                .setWaypoint(WaypointHelper.from(searchEntity)).build());
        return isActionSuccess;
    }
}
