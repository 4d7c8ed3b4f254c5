package com.calvitia.map.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.carto.core.ScreenBounds;
import com.carto.core.ScreenPos;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.BearingCallback;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.Zone;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.events.MapListener;
import com.calvitia.map.events.CalvitiaMapEventManager;
import com.calvitia.map.events.VectorElementListener;
import com.calvitia.map.events.VectorTileClickListener;
import com.calvitia.map.models.events.UpdateMapViewEvent;
import com.calvitia.map.models.interfaces.MapDataSelection;
import com.calvitia.map.models.interfaces.OnScreenPropertiesAndBuildingsListener;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.PropertyLayers;
import com.calvitia.map.position.MapPlotter;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.map.utils.PlotHelper;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.interfaces.OnPositionChangeListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The primary map fragment; creates the map listeners and plotters and forwards
 * map, bearing and position events to them.
 */
public class MainMapFragment 
			extends BaseMapFragment
			implements 
					   BearingCallback, 
					   OnScreenPropertiesAndBuildingsListener,
					   OnPositionChangeListener
					   {
	/**
	 * Stays null unless newInstance finds a map view. registerListener checks mMapView first, so
	 * it never reaches these fields while they are null.
	 */
	private MapListener mapListener = null;
	private VectorElementListener vectorElementListener = null;
	private VectorTileClickListener vectorTileClickListener = null;
	private MapPlotter mapPlotter;
	private MapPin mapPin;
	/**
	 * Set once the first position arrives after properties are cached, so onMapMoved is forced
	 * only once.
	 */
	private boolean mapMovedHandled = false;

	private CoreApi coreApi;

	/**
	 * Null until the first position. onPositionChanged uses it to spot the first fix and floor
	 * changes.
	 */
	private Zone lastPositionZone = null;

	/**
	 * Held in a field so that onDestroyView removes the same instance that newInstance added.
	 */
	private CoreApi.LicenceManager.LicenceStatusChangeListener licenceStatusListener = status -> onLicenceStatusChanged(status);

	private void onLicenceStatusChanged(LicenceStatus status){
		updateView();
	}

	// Create a new instance of MainMapFragment
	public static MainMapFragment newInstance(Context context, CalvitiaMapApi mapApi) {

		MainMapFragment mainMapFragment = new MainMapFragment();

		mainMapFragment.mapApi = mapApi;
		mainMapFragment.coreApi = mapApi.getCoreApi();
		mainMapFragment.calvitiaMapManager = mapApi.getCalvitiaMapManager();

		// refresh the view on licence status changes
		mainMapFragment.coreApi.licenceManager().addLicenceStatusChangeListener(mainMapFragment.licenceStatusListener);

		// create the plotters, the pin and the map listeners
		mainMapFragment.initMapView(context);
		// Must exist before setPositionVisibility and the listener wiring below, which both
		// dereference the plotter.
		mainMapFragment.mapPlotter = new MapPlotter(mainMapFragment, context, mapApi);
		mainMapFragment.mapPin = new MapPin(mapApi);
		// Listeners are created and wired only when a map view exists.
		if(mainMapFragment.mMapView != null){
			mainMapFragment.mapListener = new MapListener(mainMapFragment, mainMapFragment.mapApi);
			mainMapFragment.vectorElementListener = new VectorElementListener();
			mainMapFragment.vectorTileClickListener = new VectorTileClickListener();
			mainMapFragment.mMapView.setMapEventListener(mainMapFragment.mapListener);
			mainMapFragment.mapPlotter.buildingPlotter().setVectorElementListener(mainMapFragment.vectorElementListener);
			mainMapFragment.mapPlotter.buildingPlotter().setVectorTileClickedListener(mainMapFragment.vectorTileClickListener);
			mainMapFragment.mapPlotter.propertyPlotter().setVectorElementListener(mainMapFragment.vectorElementListener);
			mainMapFragment.mapPlotter.propertyPlotter().setVectorTileClickedListener(mainMapFragment.vectorTileClickListener);
			// Makes this fragment receive onScreenPropertiesAndBuildingUpdate.
			mainMapFragment.mapListener.registerOnScreenPropertiesAndBuildingsListener(mainMapFragment);
		}

		// restore the last known position visibility
		boolean cachedPosVisibility = mainMapFragment.coreApi.locationManager().getLastPositionVisibility();
		mainMapFragment.setPositionVisibility(cachedPosVisibility);

		mainMapFragment.updateView();

		return mainMapFragment;
	}

	public MapPlotter getMapPlotter() { return mapPlotter; }
	public MapPin getMapPin() { return mapPin; }

	public MainMapFragment() {

		// fragments need a public no-argument constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getContext() == null && getActivity() == null) {
			Logger.wtf("onCreate: Cannot get context and activity from onCreate in MainMapFragment. This is not possible.");
		}

		// Keeps the instance across configuration changes. The fields set in newInstance live only
		// in this object, not in a Bundle.
		setRetainInstance(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view,savedInstanceState);
		// Paired with calvitiaMapManager.onDestroy in onDestroyView.
		calvitiaMapManager.registerObservers();

		// Applies the current value at once. The location button is hidden while the camera
		// follows the user.
		Boolean b = MapParams.cameraFollowUser.getValue();
		if(b !=null) {
			updateMyLocationButtonVisibility(!b);
		}
		MapParams.cameraFollowUser.observe(getViewLifecycleOwner(), this::onCameraFollowUserChanged);
	}

	private void onCameraFollowUserChanged(Boolean b){
		updateMyLocationButtonVisibility(!b);
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView(){
		// Undoes the registrations made in newInstance and onViewCreated before the view goes
		// away.
		if(coreApi!=null&&licenceStatusListener!=null)coreApi.licenceManager().removeLicenceStatusChangeListener(licenceStatusListener);
		if(calvitiaMapManager!=null)calvitiaMapManager.onDestroy();
		if(mapListener!=null)mapListener.onDestroy();
		if(mapPlotter!=null)mapPlotter.onDestroy();
		super.onDestroyView();
	}

	/*
	 * Applies an UpdateMapEvent to the map: zone selection, camera changes, bounds fitting and redraw.
	 */
	public void onUpdateMapEvent(UpdateMapEvent event) {

		// Without a map view the whole event is ignored.
		if (mMapView == null) return;

		Logger.vv("onUpdateMapEvent: %s", event);

		if (event.getNewZone() != null) {

			int propertyId = event.getNewZone().getPropertyId();
			int buildingId = event.getNewZone().getBuildingId();
			int floorId = event.getNewZone().getFloorId();

			// A building floor is targeted only when all three ids are positive. The property path
			// needs a positive property and a negative floor. Other combinations, such as floor 0,
			// change no zone.
			if((propertyId > 0 && buildingId > 0 && floorId > 0)){

				// load/switch to another building with optional floor
				boolean newBuildingSelected = mapApi.mapView().data().getSelectedLocation().getBuildingId() != buildingId;

				if (newBuildingSelected) {
					// The floor is switched only after the building data is cached, because its
					// layers may not exist before then.
					mapApi.selectBuildingAndDrawIfNeeded(buildingId, new MapDataSelection.Listener() {
						private boolean floorSwitched;

						@Override
						public void onMapDataPlotted(Common.MapDataType mapDataType, int enityId, boolean drawn) {}

						@Override
						public void onMapDataCached(Common.MapDataType mapDataType, int entityId, boolean visible) {
							// switch floor once, after the building is cached
							if (!floorSwitched) {
								BuildingLayers mapLayers = mapApi.mapView().layers().getBuildingLayers(buildingId);
								if(mapLayers != null) {
									mapLayers.switchFloor(floorId);
								}
								// Set even when the layers are missing, so later cache callbacks
								// never retry the switch.
								floorSwitched = true;
							}
						}
					});
				} else {
					// same building, only switch floor
					BuildingLayers mapLayers = mapApi.mapView().layers().getBuildingLayers(buildingId);
					if(mapLayers != null) {
						mapLayers.switchFloor(floorId);
					}
				}
			}
			else
			{
				if(propertyId > 0 && floorId < 0) {
					// load new property and draw
					boolean newPropertySelected = mapApi.mapView().data().getSelectedLocation().getPropertyId() != propertyId;

					if (newPropertySelected) {
						mapApi.mapView().data().selectPropertyAndDrawIfNeeded(propertyId, null);
					}
				}
			}
		}
		
		if (event.getUpdateMapViewEvents() != null) {
			for (UpdateMapViewEvent mapViewEvents : event.getUpdateMapViewEvents()) {
				// Types: 0 rotation, 1 zoom, 2 tilt, 3 re-centre on the user. Any other type is
				// ignored.
				switch (mapViewEvents.getType()) {
					case 0: {
						mMapView.setMapRotation(mapViewEvents.getValue(), mapViewEvents.getDurationSeconds());
						break;
					}
					case 1: {
						mMapView.setZoom(mapViewEvents.getValue(), mapViewEvents.getDurationSeconds());
						break;
					}
					case 2: {
						mMapView.setTilt(mapViewEvents.getValue(), mapViewEvents.getDurationSeconds());
						break;
					}
					case 3: {
						// re-center on the user's last known position
						Position lastKnownPosition = coreApi.locationManager().getLastKnownPosition();
						// This is return, not break. Without a last known position, the remaining
						// view events, bounds, focus and redraw are all skipped.
						if (lastKnownPosition == null)  return;
						// Sets the event's new map position, so the focus step at the end runs
						// again with the event duration.
						event.setMapPosToUserPosition(coreApi);
						// Skips only this view event.
						if (event.getNewMapPos() == null)  continue;

						mMapView.setFocusPos(event.getNewMapPos(), mapViewEvents.getDurationSeconds());

						// The floor is switched only for a positive building and floor.
						if (lastKnownPosition.getBuildingId() > 0 && lastKnownPosition.getFloorId() > 0) {
							BuildingLayers mapLayers = mapApi.mapView().layers().getBuildingLayers(lastKnownPosition.getBuildingId());
							if(mapLayers != null) {
								mapLayers.switchFloor(lastKnownPosition.getFloorId());
							}
						}
						break;
					}
				}
			}
		}

		CalvitiaMapBounds calvitiaMapBounds = event.getMapBounds();
		if (calvitiaMapBounds != null) {

			// Defaults to 0.2 seconds when the event gives no duration.
			float duration = event.getDuration() != null ? event.getDuration() : 0.2f;
			calvitiaMapBounds = event.getMapBounds();
			double area = calvitiaMapBounds.getArea();
			float currentZoom = mMapView.getZoom();

			// Small bounds zoom to a fixed level on the centroid instead of fitting. The zoom is
			// only raised: area 2500 at zoom 19.5 goes to 20, while at 20.5 nothing changes and
			// there is no refocus.
			if (calvitiaMapBounds.isAvoidFarZoomOut() && area < 1000) {
				if (currentZoom < 21f) {
					mMapView.setZoom(21f, duration);
					mMapView.setFocusPos(PlotHelper.convert(calvitiaMapBounds.getCentroid()), duration);
				}
			} else if (calvitiaMapBounds.isAvoidFarZoomOut() && area < 3000) {
				if (currentZoom < 20f) {
					mMapView.setZoom(20f, duration);
					mMapView.setFocusPos(PlotHelper.convert(calvitiaMapBounds.getCentroid()), duration);
				}
			} else if (calvitiaMapBounds.isAvoidFarZoomOut() && area < 6000) {
				if (currentZoom < 19f) {
					mMapView.setZoom(19f, duration);
					mMapView.setFocusPos(PlotHelper.convert(calvitiaMapBounds.getCentroid()), duration);
				}
			} else {
				// Fits to the full view with no padding, from (0,0) to the view's width and
				// height.
				ScreenBounds screenBounds = new ScreenBounds(new ScreenPos(0f, 0f), new ScreenPos(mMapView.getWidth(), mMapView.getHeight()));
				mMapView.moveToFitBounds(event.getMapBounds(), screenBounds, false, duration);
			}
		}

		if (event.getNewMapPos() != null) {
			float focusNewDuration = event.getDuration()!=null?event.getDuration():0.2f;
			mMapView.setFocusPos(event.getNewMapPos(), focusNewDuration);
		}

		if (event.getIfRedrawMap()) {
			updateMap();
		}
	}

	public void updateMap(){
		// An empty cached set leaves the plotted properties as they are.
		Set<Integer> newPropertySet = coreApi.propertyManager().getCachedPropertyIds();
		final int propertyCount = newPropertySet.size();
		if (propertyCount > 0) {
			mapPlotter.propertyPlotter().updateMapToNewPropertySet(newPropertySet);
		}
	}

	
	/*
	 * Forwards map, vector element and vector tile click events to the given CalvitiaMapEventManager.
	 */
	public void registerListener(CalvitiaMapEventManager calvitiaMapEventManager) {
		if (mMapView == null || mapPlotter == null) {
			return;
		}
		mapListener.registerCalvitiaMapEventListener(calvitiaMapEventManager);
		vectorElementListener.registerCalvitiaVectorElementListener(calvitiaMapEventManager);
		vectorTileClickListener.setVectorTileClickedListener(calvitiaMapEventManager);
	}



	@Override
	public void onScreenPropertiesAndBuildingUpdate(HashSet<Integer> onScreenPropertyIds, HashSet<Integer> onScreenBuildingIds, int closestToCenterPropertyId, int closestToCenterBuildingId, float zoom) {

		Logger.vv("onScreenPropertiesAndBuildingUpdate: onScreenPropertyIds=%s, onScreenBuildingIds=%s, closestToCenterPropertyId=%s, closestToCenterBuildingId=%s, zoom=%s,  ", onScreenPropertyIds, onScreenBuildingIds, closestToCenterPropertyId, closestToCenterBuildingId, zoom);

		// Runs even for an empty set, unlike updateMap.
		mapPlotter.propertyPlotter().updateMapToNewPropertySet(onScreenPropertyIds);

		if (onScreenPropertyIds.size() > 0 && onScreenBuildingIds.size() > 0) {
			PropertyLayers propertyLayer = mapApi.mapView().layers().getPropertyLayer(closestToCenterPropertyId);
			if (propertyLayer != null) {
				propertyLayer.handleZoom(onScreenBuildingIds, closestToCenterBuildingId, zoom, true);

				boolean isFrozenOnPosition = mapApi.mapView().camera().isCameraFollowUser();
				boolean isBuildingSelected = mapApi.data().getSelectedEntity() != null;

				// The closest building is auto-selected only when the camera is not following,
				// nothing is selected and the id is positive.
				if (!isFrozenOnPosition && !isBuildingSelected && closestToCenterBuildingId > 0) {
					mapApi.data().setSelectedBuilding(closestToCenterBuildingId);
				}
			}
		}
	}

	@Override
	public void onPositionChanged(Position position) {

		// Needs cached properties, so positions that arrive before caching do not use up the
		// one-time flag.
		if (!this.mapMovedHandled && this.mapListener != null && coreApi.propertyManager().getNumCachedProperties() > 0) {
			this.mapMovedHandled = true;
			this.mapListener.onMapMoved();
		}

		// Plotters get every position, including positions on other properties.
		mapPlotter.propertyPlotter().onPositionChanged(position);
		mapPlotter.buildingPlotter().onPositionChanged(position);
		mapPlotter.currentPlotter().onPositionChanged(position);

		/* If the user is on the selected property and the camera follows them, move the map to them.
		 * If not, follow them again on the first position, or after a floor change while still within the visible map bounds.
		 * Nothing is done for positions on another property.
		 */
		if (mapApi.mapView().data().getSelectedLocation().getPropertyId() == position.getPropertyId()) {
			boolean hasCameraFollowedUser = mapApi.mapView().camera().isCameraFollowUser();
			boolean cachedIsVisible = coreApi.locationManager().getLastPositionVisibility();
			if (!hasCameraFollowedUser && cachedIsVisible) {

				if (this.lastPositionZone == null) { //follow on the first position - avoid missing first location
					hasCameraFollowedUser = true;
				} else if (this.lastPositionZone.getFloorId() != position.getFloorId()) { //if new floor, follow only if the user is still within the visible map bounds
					hasCameraFollowedUser = mMapView != null && mMapView.getStatus().getMapBounds().contains(position);
				}

				if (hasCameraFollowedUser) {
					mapApi.mapView().camera().setCameraFollowUser(true);
				}
			}

			// A hidden position never moves the camera, even when following is already on.
			if (hasCameraFollowedUser && cachedIsVisible) {
				UpdateMapEvent updateMapEvent = new UpdateMapEvent();
				updateMapEvent.setNewMapPos(Mercator.clone(position));
				// Camera moves to the user take 0.6 seconds.
				updateMapEvent.setDuration(0.6f);
				mapApi.mapView().camera().onUpdateMapEvent(updateMapEvent);
			}

			// In navigation mode the selected building tracks the user's building.
			if(calvitiaMapManager.isInRoutingNavigationMode()) {
				mapApi.data().setSelectedBuilding(position.getBuildingId());
			}
		}

		// Recorded for every position, including other properties, so the floor comparison uses
		// the previous fix whatever its property.
		this.lastPositionZone = Zone.clone(position);
	}

	@Override
	public void onPositionAnimationChanged(Position position) {
		mapPlotter.currentPlotter().onPositionAnimationChanged(position);
	}

	@Override
	public void setPositionVisibility(boolean isVisible) {
		mapPlotter.currentPlotter().setPositionVisibility(isVisible);
	}

	@Override
	public void onUserBearingChange(float degrees) {

		if (mapApi.mapView().camera().isCameraFollowUser()) {

			UpdateMapEvent updateMapEvent = new UpdateMapEvent();
			ArrayList<UpdateMapViewEvent> mapViewEvents = new ArrayList<>();
			// type 0 rotates the map
			mapViewEvents.add(new UpdateMapViewEvent((short) 0, -degrees, 0.6f));
			updateMapEvent.setUpdateMapViewEvents(mapViewEvents);
			mapApi.mapView().camera().onUpdateMapEvent(updateMapEvent);
		}

		// The plotter is updated whether or not the camera follows.
		mapPlotter.currentPlotter().onUserBearingChange(degrees);
	}







	/**
	 * Add a custom view to be drawn on top of the map, tagged so it can be found later.
	 * Nothing is added if a view with the tag already exists.
	 *
	 * @param tag  The tag to refer to the object.
	 * @param view The view to stack on top of the Map.
	 * @return The tag to use in removeFromMap and getViewOnMap.
	 */
	public String addView(String tag, View view) {

		// With a duplicate tag the given view is neither tagged nor added. The returned tag then
		// refers to the existing view.
		if (mMainView.findViewWithTag(tag) == null) {
			view.setTag(tag);
			mMainView.addView(view);
		}
		return tag;
	}

	/**
	 * Get the view from the Map.
	 *
	 * @param tag The tag that was input into this view and then returned on addView.
	 * @return The view or null if no view with the tag exists.
	 */
	public View getViewOnMap(String tag) {
		return mMainView.findViewWithTag(tag);
	}

	/**
	 * Remove a previously added view from the Map view.
	 *
	 * @param tag The tag of the view to remove.
	 */
	public void removeFromMap(String tag) {

		View v = mMainView.findViewWithTag(tag);

		// An unknown tag is a no-op.
		if (v == null) {
			return;
		}

		mMainView.removeView(v);
	}
}
