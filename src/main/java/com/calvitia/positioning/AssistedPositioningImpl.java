package com.calvitia.positioning;

import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.positioning.core.network.property_metadata.StringsHelper;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ZoneChangeConfirmation;
import com.calvitia.positioning.interfaces.SelectNearbyEntityListCallback;

import java.util.function.Consumer;

/**
 * Thin wrapper over the core API's private API for assisted positioning. Every method catches
 * CalvitiaServiceNotInitException, so calls made before the service is initialized do nothing and
 * the getter returns null.
 */
public class AssistedPositioningImpl {

    private final CalvitiaCoreApi coreApi;

    /**
     * Package-private, so only code in this package can create it. The core API passed in is kept
     * for the wrapper's whole lifetime.
     */
    AssistedPositioningImpl(CalvitiaCoreApi coreApi) {
        this.coreApi = coreApi;
    }

    /**
     * <p>Sets the selected current location method and the selected location box.</p>
     * This method should be called when using AssistedPositioning.<br/>
     * @param assistPosInputType - the current location method type.
     * @param selectedFloorPlanMercatorZone - bounding box of selected physical location in mercator zone.
     */
    public void setAssistPosSelectedCurrentLocation(AssistPosInputType assistPosInputType, MercatorZone selectedFloorPlanMercatorZone) {
        StringsHelper.asString(selectedFloorPlanMercatorZone);
        try {
            coreApi.getCalvitiaPrivateApi().setAssistPosSelectedCurrentLocation(assistPosInputType,selectedFloorPlanMercatorZone);
        } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
            // service not initialized, nothing to set
        }
    }

    /**
     * This method should be called when using AssistedPositioning.
     * Sets the physical selected floor.
     *
     * @param selectedFloor - the selected floor id.
     */
    public void setAssistPosSelectedFloor(int selectedFloor) {
        try {
            coreApi.getCalvitiaPrivateApi().setAssistPosSelectedFloor(selectedFloor);
        } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
            // service not initialized, nothing to set
        }
    }

    /**
     * This method should be called when using AssistedPositioning.
     * Sets the entity that the user selected to be the nearby entity.
     *
     * @param selectedNearbyEntity - entity selected by the user.
     */
    public void setAssistPosSelectedNearbyEntity(EntityZone selectedNearbyEntity) {
        try {
            coreApi.getCalvitiaPrivateApi().setAssistPosSelectedNearbyEntity(selectedNearbyEntity);
        } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
            // service not initialized, nothing to set
        }
    }

    /**
     * This method should be called when using AssistedPositioning.
     * Returns the list of entities on the given floor, to be offered to the user for selection.
     *
     * @param floor - floor the user selected.
     * @return list of entities on the given floor, or null if the service is not initialized.
     */
    public SelectNearbyEntityList getSelectNearbyEntityList(int floor) {
        try {
            // This value comes straight from the private API and is passed on unchanged.
            return coreApi.getCalvitiaPrivateApi().getSelectNearbyEntityList(floor);
        } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
            // service not initialized, fall through to null
        }
        // Reached only when the service is not initialized. Callers must null-check, because an
        // uninitialized service and an actual result are otherwise indistinguishable.
        return null;
    }

    /**
     * <p>Sets a callback that informs us that the select nearby entity list has changed.</p>
     *
     * @param selectNearbyEntityListCallback the callback when the select nearby entity list has changed.
     */
    public void setSelectNearbyEntityListCallback(SelectNearbyEntityListCallback selectNearbyEntityListCallback) {
        try {
            coreApi.getCalvitiaPrivateApi().setSelectNearbyEntityListCallback(selectNearbyEntityListCallback);
        } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
            // service not initialized, nothing to set
        }
    }

    /**
     * Adds a listener that informs us of zone change confirmations.
     *
     * @param zoneChangeConfirmationListener the listener to add.
     */
    public void addZoneChangeConfirmationListener(ZoneChangeConfirmationListener zoneChangeConfirmationListener) {
        try {
            coreApi.getCalvitiaPrivateApi().addZoneChangeConfirmationListener(zoneChangeConfirmationListener);
        } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
            // service not initialized, nothing to add
        }
    }

    /**
     * Removes listener added by addZoneChangeConfirmationListener method.
     *
     * @param zoneChangeConfirmationListener the listener to remove.
     */
    public void removeZoneChangeConfirmationListener(ZoneChangeConfirmationListener zoneChangeConfirmationListener) {
        try {
            // Pass the same instance that was given to addZoneChangeConfirmationListener. A new
            // lambda with the same body is a different object and will not match.
            coreApi.getCalvitiaPrivateApi().removeZoneChangeConfirmationListener(zoneChangeConfirmationListener);
        } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException e) {
            // service not initialized, nothing to remove
        }
    }

    /**
     * A named subtype of Consumer so that lambdas can be passed directly. Keep the reference if
     * the listener will later be removed.
     */
    public interface ZoneChangeConfirmationListener extends Consumer<ZoneChangeConfirmation> {
    }
}
