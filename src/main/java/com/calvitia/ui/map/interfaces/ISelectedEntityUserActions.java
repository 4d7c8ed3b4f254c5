package com.calvitia.ui.map.interfaces;

import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.models.beans.map.ItineraryStop;

/**
 * User actions on a selected entity, tag or unknown map location.
 */
public interface ISelectedEntityUserActions {
    void onAddToItineraryClicked(ItineraryStop stop);

    /**
     * Creates a tag at the last clicked location.
     */
    void onTagClicked();

    void addTagToItinerary(Tag tag);

    /**
     * Makes the tag the start of the itinerary.
     */
    void setStartTagToItinerary(Tag tag);
}
