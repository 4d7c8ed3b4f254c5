/*
 * Builds NavDirections objects for the graph's global actions, which are then passed to a
 * NavController to navigate. Actions without arguments come back as ActionOnlyNavDirections. The
 * others are ArgsDirections subclasses whose setters write into one Bundle and return this for
 * chaining, so actionGlobalMapFragment().setPropertyId(3).setFloorId(1) ends with a Bundle of two
 * ints. Every constructor is private, so the static factories are the only way to get an instance.
 */
package com.calvitia.template_core;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

/**
 * Global actions of the navigation graph (res/xml/navigation_graph.xml), written as the Safe Args
 * plugin writes them: one factory per action, and a class with argument setters for actions whose
 * destination takes arguments. Arguments not set keep the graph's defaults.
 */
public class NavigationGraphDirections {

    private NavigationGraphDirections() {
    }

    @NonNull
    public static NavDirections actionGlobalWelcomeGraph() {
        return new ActionOnlyNavDirections(R.id.action_global_welcome_graph);
    }

    @NonNull
    public static NavDirections actionGlobalInsideHomeFragment() {
        return new ActionOnlyNavDirections(R.id.action_global_inside_home_fragment);
    }

    @NonNull
    public static ActionGlobalOutsideHomeFragment actionGlobalOutsideHomeFragment() {
        return new ActionGlobalOutsideHomeFragment();
    }

    @NonNull
    public static ActionGlobalMapFragment actionGlobalMapFragment() {
        return new ActionGlobalMapFragment();
    }

    @NonNull
    public static ActionGlobalFeedFragment actionGlobalFeedFragment() {
        return new ActionGlobalFeedFragment();
    }

    @NonNull
    public static ActionGlobalSearchFragment actionGlobalSearchFragment(int propertyId) {
        return new ActionGlobalSearchFragment(propertyId);
    }

    @NonNull
    public static ActionGlobalPropertyListFragment actionGlobalPropertyListFragment() {
        return new ActionGlobalPropertyListFragment();
    }

    /**
     * Base of the actions below: the arguments set so far, handed to the destination as a Bundle.
     */
    private abstract static class ArgsDirections implements NavDirections {
        /**
         * Package-visible so the subclass setters can write to it; each key must match an argument
         * name in the graph, such as "propertyId".
         */
        final Bundle arguments = new Bundle();
        private final int actionId;

        ArgsDirections(int actionId) {
            this.actionId = actionId;
        }

        @Override
        public int getActionId() {
            return actionId;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            // Returns a copy, so changes to the returned Bundle don't reach this action, and
            // setter calls made later don't reach a Bundle already returned.
            return new Bundle(arguments);
        }

        @Override
        public boolean equals(@Nullable Object object) {
            if (this == object) return true;
            // The exact class comparison means an instance of one action class is never equal to
            // an instance of another.
            if (object == null || getClass() != object.getClass()) return false;
            ArgsDirections that = (ArgsDirections) object;
            // Bundle does not override equals, so the two Bundles are compared by their string
            // forms, which hold the keys and values the setters stored.
            return actionId == that.actionId && arguments.toString().equals(that.arguments.toString());
        }

        @Override
        public int hashCode() {
            // Built from the same two parts as equals, so two equal actions also hash alike.
            return 31 * actionId + arguments.toString().hashCode();
        }
    }

    public static class ActionGlobalOutsideHomeFragment extends ArgsDirections {
        private ActionGlobalOutsideHomeFragment() {
            super(R.id.action_global_outside_home_fragment);
        }
    }

    public static class ActionGlobalMapFragment extends ArgsDirections {
        private ActionGlobalMapFragment() {
            super(R.id.action_global_map_fragment);
        }

        @NonNull
        public ActionGlobalMapFragment setPropertyId(int propertyId) {
            // Each setter overwrites any earlier value for the same key, so the last call wins.
            arguments.putInt("propertyId", propertyId);
            return this;
        }

        @NonNull
        public ActionGlobalMapFragment setBuildingId(int buildingId) {
            arguments.putInt("buildingId", buildingId);
            return this;
        }

        @NonNull
        public ActionGlobalMapFragment setFloorId(int floorId) {
            arguments.putInt("floorId", floorId);
            return this;
        }

        @NonNull
        public ActionGlobalMapFragment setEntityId(int entityId) {
            arguments.putInt("entityId", entityId);
            return this;
        }
    }

    public static class ActionGlobalFeedFragment extends ArgsDirections {
        private ActionGlobalFeedFragment() {
            super(R.id.action_global_feed_fragment);
        }

        @NonNull
        public ActionGlobalFeedFragment setFeedUid(@Nullable String feedUid) {
            // A null value still stores the key, so calling setFeedUid(null) gives a different
            // Bundle, and an unequal action, than never calling it.
            arguments.putString("feedUid", feedUid);
            return this;
        }

        @NonNull
        public ActionGlobalFeedFragment setShowScreenTitle(boolean showScreenTitle) {
            arguments.putBoolean("showScreenTitle", showScreenTitle);
            return this;
        }

        @NonNull
        public ActionGlobalFeedFragment setPropertyIdsListJson(@Nullable String propertyIdsListJson) {
            arguments.putString("propertyIdsListJson", propertyIdsListJson);
            return this;
        }
    }

    public static class ActionGlobalSearchFragment extends ArgsDirections {
        private ActionGlobalSearchFragment(int propertyId) {
            super(R.id.action_global_search_fragment);
            arguments.putInt("propertyId", propertyId);
        }
    }

    public static class ActionGlobalPropertyListFragment extends ArgsDirections {
        private ActionGlobalPropertyListFragment() {
            super(R.id.action_global_property_list_fragment);
        }

        @NonNull
        public ActionGlobalPropertyListFragment setPropertyId(int propertyId) {
            arguments.putInt("propertyId", propertyId);
            return this;
        }
    }
}
