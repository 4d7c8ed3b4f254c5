/*
 * Shows a searchable list of the properties held by the core API's property manager and lets the
 * user pick one on the map. The fragment gets its map and core APIs from the host activity in
 * onCreate. Each search change or load event then calls updateList, which ranks the names and
 * installs a fresh adapter wired to a PropertySelectionListener. When no infos are loaded at view
 * creation, a one-second Timer polls until they appear, refreshes once on the main thread and
 * stops; onDestroyView cancels it. After each refresh a connection check sets the no-property
 * message.
 */
package com.calvitia.ui.fragments.property_list;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.interfaces.OnActionCompleteCallback;
import com.calvitia.ui.managers.ItineraryManager;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.utils.helpers.AndroidHelper;
import com.calvitia.ui.views.adapters.property_lists.SimplePropertyListRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SimplePropertyListFragment extends Fragment {

    public static final String TAG = "SimplePropertyListFragment";

    private MapUiApi mMapUiApi;

    private MapApi mapApi;
    /**
     * Package-visible so the nested listener and task classes can reach the property manager; null
     * until onCreate runs.
     */
    CoreApi coreApi;

    private RecyclerView propertyRecyclerView;

    /**
     * Starts empty so the first updateList lists every named property; replaced on each text
     * change or submit.
     */
    private String searchQuery = "";

    /**
     * Held only so onDestroyView can cancel polling; null when no poll was started.
     */
    private Timer pollTimer;

    public interface SimplePropertyListFragmentListener {
        void onPropertySelected();
    }

    ItineraryManager itineraryManager;
    /**
     * Cleared by PropertySelectionListener after its first successful plot, so
     * setMapDataSelectionListener must be called again for another notification.
     */
    SimplePropertyListFragmentListener listener;

    TextView noPropertyFoundText;

    // gives the listener classes of this package access to the private map api
    static MapApi mapApiOf(SimplePropertyListFragment fragment) {
        return fragment.mapApi;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onCreate casts the activity to this provider, so checking here makes a wrong host fail
        // at attach with a clear message instead of a ClassCastException later.
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException(
                    "activity must implement " + CalvitiaMapUiApiProvider.class);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get provider from activity
        mMapUiApi = ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi();
        // Order matters: coreApi comes from mapApi, which comes from the UI API, and updateList in
        // onViewCreated needs coreApi set.
        mapApi = mMapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_property_list, container, false);

        propertyRecyclerView = (RecyclerView) view.findViewById(R.id.rv_property_data_list);
        propertyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        noPropertyFoundText = (TextView) view.findViewById(R.id.tv_no_property_found);

        SearchView searchView = (SearchView) view.findViewById(R.id.sv_property_list_title);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                updateList();
                // Returning false keeps the SearchView's default handling; the list is already
                // rebuilt for the submitted text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke rebuilds the whole list, including a new adapter and a
                // connection check.
                searchQuery = newText;
                updateList();
                return false;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView so propertyRecyclerView exists; with no infos yet it shows an
        // empty list.
        updateList();

        boolean infosMissing = coreApi.propertyManager().getInfos() == null ||
                coreApi.propertyManager().getInfos().size() == 0;
        if (infosMissing) {
            // poll every second until the property infos are loaded, then refresh the list once
            final Timer timer = new Timer();
            pollTimer = timer;
            // The first run is immediate (delay 0), then every 1000 ms on the Timer's own thread;
            // the task cancels this timer itself once infos arrive.
            timer.scheduleAtFixedRate(new PropertyInfosPollTask(this, timer), 0, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        if (pollTimer != null) {
            // Stops further polls once the view is gone; a refresh already posted is still guarded
            // by the getView check in the task.
            pollTimer.cancel();
            pollTimer = null;
        }
        super.onDestroyView();
    }

    public void setMapDataSelectionListener(SimplePropertyListFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the displayed list from the current infos and query, then replaces the adapter; it
     * touches views, so every caller here runs it on the main thread.
     */
    final synchronized void updateList() {
        Map<Integer, PropertyInfo> propertyInfoMap = coreApi.propertyManager().getInfos();
        // Copied to a local so the null-to-empty substitution below never changes the field.
        String query = searchQuery;

        ArrayList<PropertyInfo> propertyInfoList;
        // No infos gives an empty list, but the adapter is still replaced and the no-property
        // message check still runs.
        if (propertyInfoMap == null || propertyInfoMap.size() == 0) {
            propertyInfoList = new ArrayList<>();
        } else {
            if (query == null) {
                query = "";
            }
            // names starting with the query come first, then names only containing it
            propertyInfoList = new ArrayList<>();
            List<PropertyInfo> remainingSearchedPropertyInfoList = new ArrayList<>();
            for (Map.Entry<Integer, PropertyInfo> entry : propertyInfoMap.entrySet()) {
                PropertyInfo propertyInfo = entry.getValue();
                String propertyName = propertyInfo.getLongName();
                // Properties with a null long name are dropped, which keeps the comparator and the
                // contains pass below free of null names.
                if (propertyName != null) {
                    // Example: query " Ma" trims and lowercases to "ma"; "Mall" lands here,
                    // "Central Market" goes to the remainder and is kept by the contains pass, and
                    // "Alpha" is dropped. An empty query matches every name here.
                    if (propertyName.toLowerCase().startsWith(query.trim().toLowerCase())) {
                        propertyInfoList.add(propertyInfo);
                    } else {
                        remainingSearchedPropertyInfoList.add(propertyInfo);
                    }
                }
            }
            Collections.sort(propertyInfoList, new LongNameComparator(this));
            List<PropertyInfo> containsSearchedPropertyInfoList = new ArrayList<>();
            for (int i = 0; i < remainingSearchedPropertyInfoList.size(); i++) {
                PropertyInfo propertyInfo = remainingSearchedPropertyInfoList.get(i);
                String propertyName = propertyInfo.getLongName();
                // Remainder names that do not contain the query are left out of the list.
                if (propertyName.toLowerCase().contains(query.trim().toLowerCase())) {
                    containsSearchedPropertyInfoList.add(propertyInfo);
                }
            }
            if (containsSearchedPropertyInfoList.size() > 0) {
                Collections.sort(containsSearchedPropertyInfoList, new LongNameComparator(this));
                propertyInfoList.addAll(containsSearchedPropertyInfoList);
            }
        }

        // A new adapter on each call, each with its own selection listener bound to this fragment.
        SimplePropertyListRecyclerAdapter adapter =
                new SimplePropertyListRecyclerAdapter(getContext(), propertyInfoList,
                        new PropertySelectionListener(this), mMapUiApi);
        propertyRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Context context = getContext();
        if (context != null) {
            // Skipped when detached; the callback checks the context again because it may finish
            // later.
            AndroidHelper.checkConnectionAndNotify(context, new ConnectionCheckCallback(this));
        }
    }

    public void setItineraryManager(ItineraryManager manager) {
        this.itineraryManager = manager;
    }

    /**
     * Raw Comparator: both arguments are cast to PropertyInfo and ordered by long name ignoring
     * case, so "alpha" sorts before "Beta".
     */
    static final class LongNameComparator implements Comparator {
        final SimplePropertyListFragment fragment;

        @Override
        public final int compare(Object info1, Object info2) {
            PropertyInfo first = (PropertyInfo) info1;
            PropertyInfo second = (PropertyInfo) info2;
            return first.getLongName().compareToIgnoreCase(second.getLongName());
        }

        LongNameComparator(SimplePropertyListFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * A cache for the current location clears itinerary state. onPlotted moves the camera and, on
     * success, notifies the listener once.
     */
    static final class PropertySelectionListener extends MapApi.DefaultSelectPropertyListener {
        final SimplePropertyListFragment fragment;

        @Override
        public final void onCached(boolean forCurrentLocation, int propertyId) {
            // The base behaviour runs first; itinerary reset applies only to a cache for the
            // current location, and the manager only if one was set.
            super.onCached(forCurrentLocation, propertyId);
            if (forCurrentLocation) {
                PreferenceManager.getInstance(fragment.getContext()).clearItineraryPreferences();
                if (fragment.itineraryManager != null) {
                    fragment.itineraryManager.reset();
                }
            }
        }

        @Override
        public final void onPlotted(boolean success, int propertyId) {
            super.onPlotted(success, propertyId);
            MapApi mapApi = SimplePropertyListFragment.mapApiOf(fragment);
            // The camera centers on the property and stops following the user whether or not
            // plotting succeeded.
            mapApi.mapView().camera().centerMapOnProperty(propertyId);
            mapApi.mapView().camera().setCameraFollowUser(false);
            if (success) {
                if (fragment.listener != null) {
                    fragment.listener.onPropertySelected();
                    // Nulled after one call, so later successful plots from this or other adapters
                    // do not notify again.
                    fragment.listener = null;
                }
                // A building selected on the map view is copied into the map API's data selection.
                if (mapApi.mapView().data().getSelectedLocation().isBuildingSelected()) {
                    mapApi.data().setSelectedBuilding(
                            mapApi.mapView().data().getSelectedLocation().getBuildingId());
                }
            }
        }

        PropertySelectionListener(SimplePropertyListFragment fragment) {
            this.fragment = fragment;
        }
    }

    static final class PropertyInfosPollTask extends TimerTask {
        final SimplePropertyListFragment fragment;
        final Timer timer;


        @Override
        public final void run() {
            // Runs on the Timer thread; returning early leaves the timer scheduled, so the check
            // repeats a second later.
            if (fragment.coreApi.propertyManager().getInfos() == null ||
                    fragment.coreApi.propertyManager().getInfos().size() == 0) {
                return;
            }
            // Views may only be changed on the main thread, so the refresh is posted to the main
            // looper.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {

                @Override
                public final void run() {
                    // The view may be destroyed between posting and running, in which case the
                    // refresh is skipped.
                    if (fragment.getView() != null) {
                        fragment.updateList();
                    }
                }
            });

            // Cancelling here ends polling after one successful check; the already posted refresh
            // still runs.
            timer.cancel();
        }

        PropertyInfosPollTask(SimplePropertyListFragment fragment, Timer timer) {
            this.fragment = fragment;
            this.timer = timer;
        }
    }

    static final class ConnectionCheckCallback implements OnActionCompleteCallback {
        final SimplePropertyListFragment fragment;

        @Override
        public final void onActionComplete(boolean success) {
            Context context = fragment.getContext();
            // A detached fragment has no context to load strings from, so the result is ignored.
            if (context == null)
                return;
            // The text shows only when infos are null.
            fragment.noPropertyFoundText.setVisibility(fragment.coreApi.propertyManager().getInfos() == null ? View.VISIBLE : View.INVISIBLE);
            // The success flag picks which of the two not-found strings is shown; the text is set
            // even while invisible.
            if (success) {
                fragment.noPropertyFoundText.setText(context.getString(R.string.simple_property_list_not_found_internet));
            } else {
                fragment.noPropertyFoundText.setText(context.getString(R.string.simple_property_list_not_found_licence));
            }
        }

        ConnectionCheckCallback(SimplePropertyListFragment fragment) {
            this.fragment = fragment;
        }
    }
}
