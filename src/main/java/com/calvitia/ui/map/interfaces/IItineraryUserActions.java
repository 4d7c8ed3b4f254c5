package com.calvitia.ui.map.interfaces;

import com.calvitia.ui.models.beans.map.ItineraryStop;

/**
 * User actions on the itinerary panel.
 */
public interface IItineraryUserActions {
    /**
     * Opens the search to choose the stop at this position of the itinerary.
     */
    void showChooseDestinationSearchDialogFragment(ItineraryStop itineraryStop, int position);

    void onRouteOptionsButtonClicked();

    /**
     * Swaps start and destination of a two-stop itinerary.
     */
    void onSwapItineraryItemsClicked();

    void onStopRemoved(ItineraryStop stop);
}
