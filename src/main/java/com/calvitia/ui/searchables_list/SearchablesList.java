/*
 * Shows a list of searchable items, grouped into expandable rows, and turns a tap on a row into an
 * Entity that is passed to a listener. The user can open a specific entity, pick one of an item's
 * zones in a dialog, or jump to the zone nearest the last known position. SearchablesList holds
 * the data, the view binding, the core API and the adapter, and it is hosted either by
 * ViewFragment or by ViewDialog. Each host sets the core API in onCreate and inflates the binding
 * in onCreateView. It then calls setUpView in onViewCreated, which needs both of those already
 * set. The adapter's expansion state is saved and restored through the host's Bundle callbacks.
 */
package com.calvitia.ui.searchables_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.CalvitiaMapApiProvider;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApiProvider;
import com.calvitia.positioning.MathCalc;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.SearchablesFragmentBinding;
import com.calvitia.ui.map.explore.ChooseEntityInABuildingDialogFragment;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchablesList {

    /**
     * Receives the entity resolved by any of the three row actions: view, choose or nearest.
     */
    public interface Listener {
        void onItemSelected(@NonNull Entity entity);
    }

    /**
     * Not final because a host's onCreate may fill it from its context when none is set.
     */
    private Listener listener;

    private final String title;
    /**
     * A private copy filled in the constructor, so later changes to the caller's list do not reach
     * this view.
     */
    private final List<ISearchable> searchables = new ArrayList<>();

    /**
     * These three are null until the host sets them: the binding in onCreateView, coreApi in
     * onCreate, and the adapter in setUpView.
     */
    SearchablesFragmentBinding binding;
    CoreApi coreApi;
    SearchablesListAdapter adapter;

    public SearchablesList(
            @Nullable final String title,
            @NonNull final List<? extends ISearchable> searchables,
            @NonNull final Listener listener
    ) {
        this.title = title;
        this.searchables.addAll(searchables);
        this.listener = listener;
    }

    /**
     * Wires the inflated binding to a new adapter and sets which views are visible. It must run
     * after binding and coreApi are set, or the first dereference fails. The context is used for
     * the divider and the alert dialogs. The fragment manager shows the choose dialog.
     */
    static void setUpView(@NonNull final SearchablesList list, final Context context, final FragmentManager fragmentManager) {
        list.binding.exploreRecycler.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        if(list.title != null) {
            list.binding.title.setText(list.title);
            list.binding.title.setVisibility(View.VISIBLE);
        } else {
            list.binding.title.setVisibility(View.GONE);
        }

        // Builds the adapter's groups from the copied searchables, passing the core API along.
        final List<SearchablesListAdapter.ExpandableGroupData> groupDataItems =
                SearchablesListAdapter.createDataItems(list.searchables, list.coreApi);

        list.adapter = new SearchablesListAdapter(groupDataItems, new SearchablesListAdapter.Listener() {
            // The isExpanded argument is not read; toggleGroup flips whatever state the adapter
            // holds for the group.
            @Override
            public void expandGroup(@NonNull SearchablesListAdapter.ExpandableGroupData groupData, boolean isExpanded) {
                // Toggles the group later, through the recycler view's message queue
                list.binding.exploreRecycler.post(() -> toggleGroup(groupData));
            }

            // Example: groups A (expanded, 3 children), B (collapsed), then C. Toggling C gives
            // (1+3) + (1+0) = 5. The match uses identity, so the group must be the same object the
            // adapter holds. If none matches, the position ends as the total row count.
            private void toggleGroup(@NonNull SearchablesListAdapter.ExpandableGroupData group) {
                // The list library toggles a group by its flat position: the rows of the groups before it.
                int flatPosition = 0;
                for (ExpandableGroup<?> previous : list.adapter.getGroups()) {
                    if (previous == group) {
                        break;
                    }
                    flatPosition += 1 + (list.adapter.isGroupExpanded(previous) ? previous.getItemCount() : 0);
                }
                list.adapter.toggleGroup(flatPosition);
            }

            // Resolves the four ids to an Entity through the property manager. When there is no
            // listener, no lookup is made.
            @Override
            public void onViewClicked(int propertyId, int buildingId, int floorId, int entityId) {
                if(list.listener != null) {
                    final Entity entity = list.coreApi.propertyManager().getEntity(propertyId, buildingId, floorId, entityId);
                    list.listener.onItemSelected(entity);
                }
            }

            @Override
            public void onChooseClicked(@NonNull ISearchable searchable, int position) {
                // The dialog receives the searchable, the row position, the core API and
                // onZoneChosen as its result callback. It is shown on the fragment manager given
                // to setUpView.
                final ChooseEntityInABuildingDialogFragment dialog = ChooseEntityInABuildingDialogFragment.newInstance(searchable, position, list.coreApi, this::onZoneChosen);
                dialog.show(fragmentManager, null);
            }

            // The searchable argument is not read; only the chosen zone's four ids decide the
            // entity.
            private void onZoneChosen(@NonNull EntityZone zone, @Nullable ISearchable searchable) {
                if(list.listener != null) {
                    final Entity entity = list.coreApi.propertyManager().getEntity(zone.getPropertyId(), zone.getBuildingId(), zone.getFloorId(), zone.getEntityId());
                    list.listener.onItemSelected(entity);
                }
            }

            @Override
            public void onNearestClicked(@NonNull ISearchable searchable) {

                // Without a last known position no distance can be measured, so an error dialog is
                // shown and no entity is reported.
                final Position position = list.coreApi.locationManager().getLastKnownPosition();
                if(position == null) {
                    new AlertDialog.Builder(context)
                            .setCancelable(true)
                            .setTitle(context.getString(R.string.error))
                            .setMessage(context.getString(R.string.not_determine_position))
                            .setPositiveButton(R.string.ok, (dialog, which) -> dismissDialog(dialog, which))
                            .show();
                    return;
                }

                // Null zones and zones without a location are skipped. The zone with the smallest
                // floor-penalised distance wins: zones at 12.0 and 8.5 pick the 8.5 one. An empty
                // result gives null.
                EntityZone nearestZone = searchable.getEntityZones().stream()
                        .filter(Objects::nonNull)
                        .filter(this::hasLocation)
                        .min((a, b) -> compareDistance(position, a, b))
                        .orElse(null);

                String searchableName = searchable.getName();
                // Reached when the item has no zones, or none of its zones has a location. The
                // message is formatted with the item's name.
                if(nearestZone == null) {
                    String message = context.getString(R.string.could_not_find_nearest_param, searchableName);

                    new android.app.AlertDialog.Builder(context)
                            .setCancelable(true)
                            .setTitle(context.getString(R.string.error))
                            .setMessage(message)
                            .setPositiveButton(R.string.ok, (dialog, which) -> dismissErrorDialog(dialog, which))
                            .show();
                    return;
                }
                // Same resolution path as onViewClicked, using the nearest zone's ids.
                if(list.listener != null) {
                    final Entity entity = list.coreApi.propertyManager().getEntity(
                            nearestZone.getPropertyId(), nearestZone.getBuildingId(), nearestZone.getFloorId(), nearestZone.getEntityId()
                    );
                    list.listener.onItemSelected(entity);
                }
            }

            private void dismissDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            // Used as a filter so that compareDistance never receives a zone with a null location.
            private boolean hasLocation(@NonNull EntityZone entityZone) {
                return entityZone.getLocation() != null;
            }

            // Comparator for min. Each comparison recomputes both distances, so n zones cost about
            // 2(n-1) distance calls.
            private int compareDistance(Position position, EntityZone a, EntityZone b) {
                final double distA = MathCalc.distanceWithFloorPenalty(list.coreApi, position, a.getLocation());
                final double distB = MathCalc.distanceWithFloorPenalty(list.coreApi, position, b.getLocation());
                return Double.compare(distA, distB);
            }

            private void dismissErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Scrolling to 0 starts the list at its top after the adapter is attached.
        list.binding.exploreRecycler.setAdapter(list.adapter);
        list.binding.exploreRecycler.scrollToPosition(0);

        // An empty input hides the recycler and shows the no-items view. The progress bar is
        // hidden in both branches.
        if (list.searchables.isEmpty()) {

            list.binding.exploreRecycler.setVisibility(View.GONE);
            list.binding.exploreNoItems.setVisibility(View.VISIBLE);
            list.binding.progressBar.setVisibility(View.GONE);

        } else {
            list.binding.exploreNoItems.setVisibility(View.GONE);
            list.binding.exploreRecycler.setVisibility(View.VISIBLE);
            list.binding.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes nothing when the adapter was never built, for example when the view was not created.
     */
    static void saveState(@NonNull final SearchablesList list, @NonNull final Bundle outState) {
        if(list.adapter != null) {
            list.adapter.onSaveInstanceState(outState);
        }
    }

    /**
     * Hosts the list as an ordinary embedded fragment; selections do not close anything.
     */
    public static class ViewFragment extends Fragment {

        private SearchablesList searchablesList;

        public static ViewFragment newInstance(@Nullable final String title, @NonNull final List<? extends ISearchable> searchables, @NonNull final Listener listener) {
            final ViewFragment fragment = new ViewFragment();
            // The given listener is wrapped in a null check. Because of this, the list's own
            // listener is never null when it is built here.
            fragment.searchablesList = new SearchablesList(title, searchables, entity -> {
                if(listener != null) {
                    listener.onItemSelected(entity);
                }
            });
            return fragment;
        }

        /**
         * The core API is taken from the first interface the context implements, checked in the
         * order UI, map, core. If it implements none of them, an IllegalStateException naming the
         * context class is thrown.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SearchablesList list = this.searchablesList;
            final Context context = getContext();
            if (context instanceof CalvitiaMapUiApiProvider) {
                list.coreApi = ((CalvitiaMapUiApiProvider) context).provideCalvitiaUiApi().getMapApi().getCoreApi();
            } else if (context instanceof CalvitiaMapApiProvider) {
                list.coreApi = ((CalvitiaMapApiProvider) context).provideCalvitiaMapApi().getCoreApi();
            } else if (context instanceof CalvitiaCoreApiProvider) {
                list.coreApi = ((CalvitiaCoreApiProvider) context).provideCalvitiaCoreApi();
            } else {
                throw new IllegalStateException(context.getClass().getName() + " must implement " + CalvitiaMapUiApiProvider.class.getName() + " or " + CalvitiaMapApiProvider.class.getName() + " or " + CalvitiaCoreApiProvider.class.getName());
            }
            // The context becomes the listener only when the list has none.
            if(list.listener == null) {
                if(context instanceof SearchablesList.Listener) {
                    list.listener = (SearchablesList.Listener) context;
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final SearchablesList list = this.searchablesList;
            // attachToParent is false because the fragment framework attaches the returned root
            // view itself.
            list.binding = DataBindingUtil.inflate(inflater,  R.layout.searchables_fragment,container, false);
            return list.binding.getRoot();
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Runs after onCreate and onCreateView, so coreApi and binding are present. The child
            // fragment manager keeps the choose dialog scoped to this fragment.
            SearchablesList.setUpView(this.searchablesList, this.getContext(), this.getChildFragmentManager());
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            // Adapter state goes into the same Bundle before the superclass saves its own state.
            SearchablesList.saveState(this.searchablesList, outState);
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
            // onViewCreated runs before this, so the adapter built in setUpView exists and can
            // reapply its saved expansion state.
            super.onViewStateRestored(savedInstanceState);
            SearchablesList list = this.searchablesList;
            if(list.adapter != null) {
                list.adapter.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    /**
     * Same lifecycle wiring as ViewFragment, but shown as a cancelable dialog that closes itself
     * after any selection.
     */
    public static class ViewDialog extends DialogFragment {

        private SearchablesList searchablesList = null;

        public static ViewDialog newInstance(@Nullable final String title, @NonNull final List<? extends ISearchable> searchables, @NonNull final Listener listener) {
            final ViewDialog dialog = new ViewDialog();
            dialog.searchablesList = new SearchablesList(title, searchables, entity -> selectEntity(listener, dialog, entity));
            return dialog;
        }

        /**
         * The listener is called before dismissal. The dialog is dismissed even when no listener
         * was given.
         */
        private static void selectEntity(Listener listener, ViewDialog dialog, Entity entity) {
            if(listener != null) {
                listener.onItemSelected(entity);
            }
            dialog.dismiss();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SearchablesList list = this.searchablesList;
            final Context context = getContext();
            if (context instanceof CalvitiaMapUiApiProvider) {
                list.coreApi = ((CalvitiaMapUiApiProvider) context).provideCalvitiaUiApi().getMapApi().getCoreApi();
            } else if (context instanceof CalvitiaMapApiProvider) {
                list.coreApi = ((CalvitiaMapApiProvider) context).provideCalvitiaMapApi().getCoreApi();
            } else if (context instanceof CalvitiaCoreApiProvider) {
                list.coreApi = ((CalvitiaCoreApiProvider) context).provideCalvitiaCoreApi();
            } else {
                throw new IllegalStateException(context.getClass().getName() + " must implement " + CalvitiaMapUiApiProvider.class.getName() + " or " + CalvitiaMapApiProvider.class.getName() + " or " + CalvitiaCoreApiProvider.class.getName());
            }
            if(list.listener == null) {
                if(context instanceof SearchablesList.Listener) {
                    list.listener = (SearchablesList.Listener) context;
                }
            }
            // Back press or an outside touch closes the dialog without a selection.
            this.setCancelable(true);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            final SearchablesList list = this.searchablesList;
            list.binding = DataBindingUtil.inflate(inflater,  R.layout.searchables_fragment,container, false);
            return list.binding.getRoot();
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            SearchablesList.setUpView(this.searchablesList, this.getContext(), this.getChildFragmentManager());
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            SearchablesList.saveState(this.searchablesList, outState);
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);
            SearchablesList list = this.searchablesList;
            if(list.adapter != null) {
                list.adapter.onRestoreInstanceState(savedInstanceState);
            }
        }

        /**
         * Widens the dialog window on each resume. The context must be an Activity, or the cast
         * throws ClassCastException.
         */
        @Override
        public void onResume() {
            super.onResume();

            final Context context = this.getContext();
            if(context == null) return;
            final Activity activity = (Activity) context;
            final Dialog dialog = this.getDialog();

            if(activity != null && dialog != null){
                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                final Window window = dialog.getWindow();
                if(window != null) {
                    // Width fills the parent and height follows the list content, so a short list
                    // gives a short dialog.
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }
}
