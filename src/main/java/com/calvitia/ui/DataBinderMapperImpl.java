/*
 * Resolves Android data binding requests for this package's layouts: a layout resource id or a
 * root-view tag string comes in, and a matching ViewDataBinding instance, a resource id or a
 * variable name goes out. A static SparseIntArray turns each R.layout id into an internal number
 * from 1 to 62. getDataBinder uses that number to pick one of two switch methods, split at 50,
 * which check the root view's tag and construct the binding. The View[] overload serves only the
 * two layouts whose bindings take an array of roots. Two nested classes hold the reverse lookups
 * from tag string to layout id and from variable id to name, and collectDependencies names two
 * further mappers.
 */
package com.calvitia.ui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.databinding.ArbitraryLocationFragmentBindingImpl;
import com.calvitia.ui.databinding.ChooseEntityInABuildingDialogFragmentBindingImpl;
import com.calvitia.ui.databinding.EmptyViewSdkUiLayoutBindingImpl;
import com.calvitia.ui.databinding.EntityDetailFragmentBindingImpl;
import com.calvitia.ui.databinding.FloorChooserDialogBindingImpl;
import com.calvitia.ui.databinding.FloorChooserOptionItemBindingImpl;
import com.calvitia.ui.databinding.FragmentDeleteDataBindingImpl;
import com.calvitia.ui.databinding.ItemViewAlertsMapBindingImpl;
import com.calvitia.ui.databinding.LayoutFloatingPopupBindingImpl;
import com.calvitia.ui.databinding.LayoutFloorChangerBindingImpl;
import com.calvitia.ui.databinding.LayoutMapThemesPopupBindingImpl;
import com.calvitia.ui.databinding.LayoutSelectedEntityFragmentBindingImpl;
import com.calvitia.ui.databinding.LayoutSelectedEntityFragmentWithCoverBindingImpl;
import com.calvitia.ui.databinding.LayoutViewAlertsBindingImpl;
import com.calvitia.ui.databinding.LocationChooserDialogBindingImpl;
import com.calvitia.ui.databinding.LocationChooserOptionItemBindingImpl;
import com.calvitia.ui.databinding.MapBuildingInfoFragmentBindingImpl;
import com.calvitia.ui.databinding.MapFloorSelectorItemBindingImpl;
import com.calvitia.ui.databinding.MapFragmentBindingImpl;
import com.calvitia.ui.databinding.MapItineraryDecorationItemBindingImpl;
import com.calvitia.ui.databinding.MapItineraryDestinationItemBindingImpl;
import com.calvitia.ui.databinding.MapItineraryFragmentBindingImpl;
import com.calvitia.ui.databinding.MapOverlayDetailFragmentBindingImpl;
import com.calvitia.ui.databinding.MapPositioningUnavailableDialogBindingImpl;
import com.calvitia.ui.databinding.MapPropertyInfoFragmentBindingImpl;
import com.calvitia.ui.databinding.MapRouteOptionsFragmentBindingImpl;
import com.calvitia.ui.databinding.MapRoutePreviewBottomFragmentBindingImpl;
import com.calvitia.ui.databinding.MapRoutePreviewFragmentBindingImpl;
import com.calvitia.ui.databinding.MapSelectedUnknownFragmentBindingImpl;
import com.calvitia.ui.databinding.MapTopNotificationFragmentBindingImpl;
import com.calvitia.ui.databinding.MapWayfindingFragmentBindingImpl;
import com.calvitia.ui.databinding.CalvitiaMapActivityBindingImpl;
import com.calvitia.ui.databinding.CalvitiaNotifyDialogFragmentBindingImpl;
import com.calvitia.ui.databinding.CalvitiaNotifyDialogFragmentNewBindingImpl;
import com.calvitia.ui.databinding.MultiLocationsSearchableDialogFragmentBindingImpl;
import com.calvitia.ui.databinding.NavigationModeBottomFragmentBindingImpl;
import com.calvitia.ui.databinding.NavigationModeFragmentBindingImpl;
import com.calvitia.ui.databinding.NavigationModeTopFragmentBindingImpl;
import com.calvitia.ui.databinding.RouteElementBindingImpl;
import com.calvitia.ui.databinding.RoutePreviewTopFragmentBindingImpl;
import com.calvitia.ui.databinding.RoutePreviewTopFragmentItemViewBindingImpl;
import com.calvitia.ui.databinding.SearchDialogFragmentBindingImpl;
import com.calvitia.ui.databinding.SearchEntityMultiLocationsItemviewBindingImpl;
import com.calvitia.ui.databinding.SearchFragmentUiBindingImpl;
import com.calvitia.ui.databinding.SearchResultItemHeaderViewBindingImpl;
import com.calvitia.ui.databinding.SearchResultItemViewBindingImpl;
import com.calvitia.ui.databinding.SearchResultSampleItemHeaderViewBindingImpl;
import com.calvitia.ui.databinding.SearchResultSampleRecentOrPopularItemViewBindingImpl;
import com.calvitia.ui.databinding.SearchablesFragmentBindingImpl;
import com.calvitia.ui.databinding.SearchablesItemBindingImpl;
import com.calvitia.ui.databinding.SearchablesItemChildBindingImpl;
import com.calvitia.ui.databinding.SearchablesItemGroupWithChildrenBindingImpl;
import com.calvitia.ui.databinding.SearchablesItemGroupWithoutChildrenBindingImpl;
import com.calvitia.ui.databinding.StepsDetailsElementBindingImpl;
import com.calvitia.ui.databinding.StepsFragmentBindingImpl;
import com.calvitia.ui.databinding.StepsHeaderElementBindingImpl;
import com.calvitia.ui.databinding.TagContainerBindingImpl;
import com.calvitia.ui.databinding.TagCreationBindingImpl;
import com.calvitia.ui.databinding.TagDetailFragmentBindingImpl;
import com.calvitia.ui.databinding.TagItemViewBindingImpl;
import com.calvitia.ui.databinding.TagsListFragmentBindingImpl;
import com.calvitia.ui.databinding.TimerConfirmationFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no instance fields. Every table is static and filled once during class initialization, so
 * all instances share the same read-only lookups and behave identically.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers start at 1 and run without gaps to 62, in the same order as the puts below. 0
   * stays unused because SparseIntArray.get returns 0 for a missing key, and getDataBinder reads
   * that as a layout this mapper does not own. A new layout needs the next free number, a put in
   * the static block, a case in the bucket method chosen by (number - 1) / 50, and an entry in
   * InnerLayoutIdLookup.
   */
  private static final int LAYOUT_ARBITRARYLOCATIONFRAGMENT = 1;

  private static final int LAYOUT_CHOOSEENTITYINABUILDINGDIALOGFRAGMENT = 2;

  /**
   * Number 3 is one of the two layouts that the View[] overload of getDataBinder also accepts; its
   * binding constructor takes an array of root views.
   */
  private static final int LAYOUT_EMPTYVIEWSDKUILAYOUT = 3;

  private static final int LAYOUT_ENTITYDETAILFRAGMENT = 4;

  private static final int LAYOUT_FLOORCHOOSERDIALOG = 5;

  private static final int LAYOUT_FLOORCHOOSEROPTIONITEM = 6;

  private static final int LAYOUT_FRAGMENTDELETEDATA = 7;

  private static final int LAYOUT_ITEMVIEWALERTSMAP = 8;

  private static final int LAYOUT_LAYOUTFLOATINGPOPUP = 9;

  /**
   * Number 10 is the other layout that the View[] overload accepts, alongside number 3.
   */
  private static final int LAYOUT_LAYOUTFLOORCHANGER = 10;

  private static final int LAYOUT_LAYOUTMAPTHEMESPOPUP = 11;

  private static final int LAYOUT_LAYOUTSELECTEDENTITYFRAGMENT = 12;

  private static final int LAYOUT_LAYOUTSELECTEDENTITYFRAGMENTWITHCOVER = 13;

  private static final int LAYOUT_LAYOUTVIEWALERTS = 14;

  private static final int LAYOUT_LOCATIONCHOOSERDIALOG = 15;

  private static final int LAYOUT_LOCATIONCHOOSEROPTIONITEM = 16;

  private static final int LAYOUT_MAPBUILDINGINFOFRAGMENT = 17;

  private static final int LAYOUT_MAPFLOORSELECTORITEM = 18;

  private static final int LAYOUT_MAPFRAGMENT = 19;

  private static final int LAYOUT_MAPITINERARYDECORATIONITEM = 20;

  private static final int LAYOUT_MAPITINERARYDESTINATIONITEM = 21;

  private static final int LAYOUT_MAPITINERARYFRAGMENT = 22;

  private static final int LAYOUT_MAPOVERLAYDETAILFRAGMENT = 23;

  private static final int LAYOUT_MAPPOSITIONINGUNAVAILABLEDIALOG = 24;

  private static final int LAYOUT_MAPPROPERTYINFOFRAGMENT = 25;

  private static final int LAYOUT_MAPROUTEOPTIONSFRAGMENT = 26;

  private static final int LAYOUT_MAPROUTEPREVIEWBOTTOMFRAGMENT = 27;

  private static final int LAYOUT_MAPROUTEPREVIEWFRAGMENT = 28;

  private static final int LAYOUT_MAPSELECTEDUNKNOWNFRAGMENT = 29;

  private static final int LAYOUT_MAPTOPNOTIFICATIONFRAGMENT = 30;

  private static final int LAYOUT_MAPWAYFINDINGFRAGMENT = 31;

  private static final int LAYOUT_MAPSTEDMAPACTIVITY = 32;

  private static final int LAYOUT_MAPSTEDNOTIFYDIALOGFRAGMENT = 33;

  private static final int LAYOUT_MAPSTEDNOTIFYDIALOGFRAGMENTNEW = 34;

  private static final int LAYOUT_MULTILOCATIONSSEARCHABLEDIALOGFRAGMENT = 35;

  private static final int LAYOUT_NAVIGATIONMODEBOTTOMFRAGMENT = 36;

  private static final int LAYOUT_NAVIGATIONMODEFRAGMENT = 37;

  private static final int LAYOUT_NAVIGATIONMODETOPFRAGMENT = 38;

  private static final int LAYOUT_ROUTEELEMENT = 39;

  private static final int LAYOUT_ROUTEPREVIEWTOPFRAGMENT = 40;

  private static final int LAYOUT_ROUTEPREVIEWTOPFRAGMENTITEMVIEW = 41;

  private static final int LAYOUT_SEARCHDIALOGFRAGMENT = 42;

  private static final int LAYOUT_SEARCHENTITYMULTILOCATIONSITEMVIEW = 43;

  private static final int LAYOUT_SEARCHFRAGMENTUI = 44;

  private static final int LAYOUT_SEARCHRESULTITEMHEADERVIEW = 45;

  private static final int LAYOUT_SEARCHRESULTITEMVIEW = 46;

  private static final int LAYOUT_SEARCHRESULTSAMPLEITEMHEADERVIEW = 47;

  private static final int LAYOUT_SEARCHRESULTSAMPLERECENTORPOPULARITEMVIEW = 48;

  private static final int LAYOUT_SEARCHABLESFRAGMENT = 49;

  /**
   * Number 50 is the last one served by internalGetViewDataBinding0, because (50 - 1) / 50 is 0.
   */
  private static final int LAYOUT_SEARCHABLESITEM = 50;

  /**
   * Number 51 opens the second bucket, because (51 - 1) / 50 is 1, so its case lives in
   * internalGetViewDataBinding1.
   */
  private static final int LAYOUT_SEARCHABLESITEMCHILD = 51;

  private static final int LAYOUT_SEARCHABLESITEMGROUPWITHCHILDREN = 52;

  private static final int LAYOUT_SEARCHABLESITEMGROUPWITHOUTCHILDREN = 53;

  private static final int LAYOUT_STEPSDETAILSELEMENT = 54;

  private static final int LAYOUT_STEPSFRAGMENT = 55;

  private static final int LAYOUT_STEPSHEADERELEMENT = 56;

  private static final int LAYOUT_TAGCONTAINER = 57;

  private static final int LAYOUT_TAGCREATION = 58;

  private static final int LAYOUT_TAGDETAILFRAGMENT = 59;

  private static final int LAYOUT_TAGITEMVIEW = 60;

  private static final int LAYOUT_TAGSLISTFRAGMENT = 61;

  /**
   * 62 is the highest number and matches the capacity passed to both lookup tables, so each number
   * has exactly one put and one switch case.
   */
  private static final int LAYOUT_TIMERCONFIRMATIONFRAGMENT = 62;

  /**
   * Keyed by R.layout resource id and valued by the internal number. It is filled once by the
   * static block below and only read afterwards, by both getDataBinder overloads.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(62);

  static {
    // The field initializer above runs before this block, because static initializers execute in
    // textual order, so the array exists when the puts begin. Each R.layout id appears once; a
    // repeated key would overwrite the earlier number and leave that layout's switch case
    // unreachable.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.arbitrary_location_fragment, LAYOUT_ARBITRARYLOCATIONFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.choose_entity_in_a_building_dialog_fragment, LAYOUT_CHOOSEENTITYINABUILDINGDIALOGFRAGMENT);
    // empty_view_sdk_ui_layout is put here like every other layout. It is also one of the two
    // cases in the View[] overload, so it can be bound from either a single root or an array of
    // roots.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.empty_view_sdk_ui_layout, LAYOUT_EMPTYVIEWSDKUILAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.entity_detail_fragment, LAYOUT_ENTITYDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.floor_chooser_dialog, LAYOUT_FLOORCHOOSERDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.floor_chooser_option_item, LAYOUT_FLOORCHOOSEROPTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_delete_data, LAYOUT_FRAGMENTDELETEDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_view_alerts_map, LAYOUT_ITEMVIEWALERTSMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_floating_popup, LAYOUT_LAYOUTFLOATINGPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_floor_changer, LAYOUT_LAYOUTFLOORCHANGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_map_themes_popup, LAYOUT_LAYOUTMAPTHEMESPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_selected_entity_fragment, LAYOUT_LAYOUTSELECTEDENTITYFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_selected_entity_fragment_with_cover, LAYOUT_LAYOUTSELECTEDENTITYFRAGMENTWITHCOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_view_alerts, LAYOUT_LAYOUTVIEWALERTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.location_chooser_dialog, LAYOUT_LOCATIONCHOOSERDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.location_chooser_option_item, LAYOUT_LOCATIONCHOOSEROPTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_building_info_fragment, LAYOUT_MAPBUILDINGINFOFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_floor_selector_item, LAYOUT_MAPFLOORSELECTORITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_fragment, LAYOUT_MAPFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_itinerary_decoration_item, LAYOUT_MAPITINERARYDECORATIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_itinerary_destination_item, LAYOUT_MAPITINERARYDESTINATIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_itinerary_fragment, LAYOUT_MAPITINERARYFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_overlay_detail_fragment, LAYOUT_MAPOVERLAYDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_positioning_unavailable_dialog, LAYOUT_MAPPOSITIONINGUNAVAILABLEDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_property_info_fragment, LAYOUT_MAPPROPERTYINFOFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_route_options_fragment, LAYOUT_MAPROUTEOPTIONSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_route_preview_bottom_fragment, LAYOUT_MAPROUTEPREVIEWBOTTOMFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_route_preview_fragment, LAYOUT_MAPROUTEPREVIEWFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_selected_unknown_fragment, LAYOUT_MAPSELECTEDUNKNOWNFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_top_notification_fragment, LAYOUT_MAPTOPNOTIFICATIONFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_wayfinding_fragment, LAYOUT_MAPWAYFINDINGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.calvitia_map_activity, LAYOUT_MAPSTEDMAPACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.calvitia_notify_dialog_fragment, LAYOUT_MAPSTEDNOTIFYDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.calvitia_notify_dialog_fragment_new, LAYOUT_MAPSTEDNOTIFYDIALOGFRAGMENTNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.multi_locations_searchable_dialog_fragment, LAYOUT_MULTILOCATIONSSEARCHABLEDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigation_mode_bottom_fragment, LAYOUT_NAVIGATIONMODEBOTTOMFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigation_mode_fragment, LAYOUT_NAVIGATIONMODEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigation_mode_top_fragment, LAYOUT_NAVIGATIONMODETOPFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.route_element, LAYOUT_ROUTEELEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.route_preview_top_fragment, LAYOUT_ROUTEPREVIEWTOPFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.route_preview_top_fragment_item_view, LAYOUT_ROUTEPREVIEWTOPFRAGMENTITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_dialog_fragment, LAYOUT_SEARCHDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_entity_multi_locations_itemview, LAYOUT_SEARCHENTITYMULTILOCATIONSITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_fragment_ui, LAYOUT_SEARCHFRAGMENTUI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_result_item_header_view, LAYOUT_SEARCHRESULTITEMHEADERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_result_item_view, LAYOUT_SEARCHRESULTITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_result_sample_item_header_view, LAYOUT_SEARCHRESULTSAMPLEITEMHEADERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_result_sample_recent_or_popular_item_view, LAYOUT_SEARCHRESULTSAMPLERECENTORPOPULARITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchables_fragment, LAYOUT_SEARCHABLESFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchables_item, LAYOUT_SEARCHABLESITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchables_item_child, LAYOUT_SEARCHABLESITEMCHILD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchables_item_group_with_children, LAYOUT_SEARCHABLESITEMGROUPWITHCHILDREN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.searchables_item_group_without_children, LAYOUT_SEARCHABLESITEMGROUPWITHOUTCHILDREN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.steps_details_element, LAYOUT_STEPSDETAILSELEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.steps_fragment, LAYOUT_STEPSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.steps_header_element, LAYOUT_STEPSHEADERELEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tag_container, LAYOUT_TAGCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tag_creation, LAYOUT_TAGCREATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tag_detail_fragment, LAYOUT_TAGDETAILFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tag_item_view, LAYOUT_TAGITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tags_list_fragment, LAYOUT_TAGSLISTFRAGMENT);
    // Last put. The table now holds 62 keys, the capacity given to its constructor, and every
    // value from 1 to 62 is present exactly once.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.timer_confirmation_fragment, LAYOUT_TIMERCONFIRMATIONFRAGMENT);
  }

  /**
   * Builds the binding for internal numbers 1 to 50. Each case accepts the view only when its tag
   * equals that layout's exact "layout/<name>_0" string, and otherwise throws
   * IllegalArgumentException naming the layout and the tag it got. A number with no case here
   * falls through to null. getDataBinder, the caller shown, has already rejected a null tag before
   * calling in.
   */
  private final ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component,
      View view, int internalId, Object tag) {
    // internalId is the internal number, not the R.layout id. Passing a raw resource id here would
    // match no case and return null.
    switch(internalId) {
      case  LAYOUT_ARBITRARYLOCATIONFRAGMENT: {
        // The string literal sits on the left of equals, so a tag of another type, such as an
        // Integer, fails the match and reaches the exception instead of throwing a
        // ClassCastException or NullPointerException.
        if ("layout/arbitrary_location_fragment_0".equals(tag)) {
          return new ArbitraryLocationFragmentBindingImpl(component, view);
        }
        // The message includes the received tag, so a view inflated from another layout reports
        // which layout it actually came from.
        throw new IllegalArgumentException("The tag for arbitrary_location_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_CHOOSEENTITYINABUILDINGDIALOGFRAGMENT: {
        if ("layout/choose_entity_in_a_building_dialog_fragment_0".equals(tag)) {
          return new ChooseEntityInABuildingDialogFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for choose_entity_in_a_building_dialog_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_EMPTYVIEWSDKUILAYOUT: {
        if ("layout/empty_view_sdk_ui_layout_0".equals(tag)) {
          // This binding's constructor takes an array of root views, so the single view is wrapped
          // in a one-element array. The same class is built from a caller's whole array in the
          // View[] overload of getDataBinder.
          return new EmptyViewSdkUiLayoutBindingImpl(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for empty_view_sdk_ui_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_ENTITYDETAILFRAGMENT: {
        if ("layout/entity_detail_fragment_0".equals(tag)) {
          return new EntityDetailFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for entity_detail_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_FLOORCHOOSERDIALOG: {
        if ("layout/floor_chooser_dialog_0".equals(tag)) {
          return new FloorChooserDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for floor_chooser_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_FLOORCHOOSEROPTIONITEM: {
        if ("layout/floor_chooser_option_item_0".equals(tag)) {
          return new FloorChooserOptionItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for floor_chooser_option_item is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDELETEDATA: {
        if ("layout/fragment_delete_data_0".equals(tag)) {
          return new FragmentDeleteDataBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_delete_data is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMVIEWALERTSMAP: {
        if ("layout/item_view_alerts_map_0".equals(tag)) {
          return new ItemViewAlertsMapBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_view_alerts_map is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTFLOATINGPOPUP: {
        if ("layout/layout_floating_popup_0".equals(tag)) {
          return new LayoutFloatingPopupBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_floating_popup is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTFLOORCHANGER: {
        if ("layout/layout_floor_changer_0".equals(tag)) {
          // As with number 3, the constructor takes View[], so the lone root view is wrapped in a
          // one-element array before construction.
          return new LayoutFloorChangerBindingImpl(component, new View[]{view});
        }
        throw new IllegalArgumentException("The tag for layout_floor_changer is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTMAPTHEMESPOPUP: {
        if ("layout/layout_map_themes_popup_0".equals(tag)) {
          return new LayoutMapThemesPopupBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_map_themes_popup is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSELECTEDENTITYFRAGMENT: {
        if ("layout/layout_selected_entity_fragment_0".equals(tag)) {
          return new LayoutSelectedEntityFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_selected_entity_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSELECTEDENTITYFRAGMENTWITHCOVER: {
        if ("layout/layout_selected_entity_fragment_with_cover_0".equals(tag)) {
          return new LayoutSelectedEntityFragmentWithCoverBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_selected_entity_fragment_with_cover is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTVIEWALERTS: {
        if ("layout/layout_view_alerts_0".equals(tag)) {
          return new LayoutViewAlertsBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_view_alerts is invalid. Received: " + tag);
      }
      case  LAYOUT_LOCATIONCHOOSERDIALOG: {
        if ("layout/location_chooser_dialog_0".equals(tag)) {
          return new LocationChooserDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for location_chooser_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_LOCATIONCHOOSEROPTIONITEM: {
        if ("layout/location_chooser_option_item_0".equals(tag)) {
          return new LocationChooserOptionItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for location_chooser_option_item is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPBUILDINGINFOFRAGMENT: {
        if ("layout/map_building_info_fragment_0".equals(tag)) {
          return new MapBuildingInfoFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_building_info_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPFLOORSELECTORITEM: {
        if ("layout/map_floor_selector_item_0".equals(tag)) {
          return new MapFloorSelectorItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_floor_selector_item is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPFRAGMENT: {
        if ("layout/map_fragment_0".equals(tag)) {
          return new MapFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPITINERARYDECORATIONITEM: {
        if ("layout/map_itinerary_decoration_item_0".equals(tag)) {
          return new MapItineraryDecorationItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_itinerary_decoration_item is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPITINERARYDESTINATIONITEM: {
        if ("layout/map_itinerary_destination_item_0".equals(tag)) {
          return new MapItineraryDestinationItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_itinerary_destination_item is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPITINERARYFRAGMENT: {
        if ("layout/map_itinerary_fragment_0".equals(tag)) {
          return new MapItineraryFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_itinerary_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPOVERLAYDETAILFRAGMENT: {
        if ("layout/map_overlay_detail_fragment_0".equals(tag)) {
          return new MapOverlayDetailFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_overlay_detail_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPPOSITIONINGUNAVAILABLEDIALOG: {
        if ("layout/map_positioning_unavailable_dialog_0".equals(tag)) {
          return new MapPositioningUnavailableDialogBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_positioning_unavailable_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPPROPERTYINFOFRAGMENT: {
        if ("layout/map_property_info_fragment_0".equals(tag)) {
          return new MapPropertyInfoFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_property_info_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPROUTEOPTIONSFRAGMENT: {
        if ("layout/map_route_options_fragment_0".equals(tag)) {
          return new MapRouteOptionsFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_route_options_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPROUTEPREVIEWBOTTOMFRAGMENT: {
        if ("layout/map_route_preview_bottom_fragment_0".equals(tag)) {
          return new MapRoutePreviewBottomFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_route_preview_bottom_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPROUTEPREVIEWFRAGMENT: {
        if ("layout/map_route_preview_fragment_0".equals(tag)) {
          return new MapRoutePreviewFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_route_preview_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPSELECTEDUNKNOWNFRAGMENT: {
        if ("layout/map_selected_unknown_fragment_0".equals(tag)) {
          return new MapSelectedUnknownFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_selected_unknown_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPTOPNOTIFICATIONFRAGMENT: {
        if ("layout/map_top_notification_fragment_0".equals(tag)) {
          return new MapTopNotificationFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_top_notification_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPWAYFINDINGFRAGMENT: {
        if ("layout/map_wayfinding_fragment_0".equals(tag)) {
          return new MapWayfindingFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for map_wayfinding_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPSTEDMAPACTIVITY: {
        if ("layout/calvitia_map_activity_0".equals(tag)) {
          return new CalvitiaMapActivityBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for calvitia_map_activity is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPSTEDNOTIFYDIALOGFRAGMENT: {
        if ("layout/calvitia_notify_dialog_fragment_0".equals(tag)) {
          return new CalvitiaNotifyDialogFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for calvitia_notify_dialog_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_MAPSTEDNOTIFYDIALOGFRAGMENTNEW: {
        if ("layout/calvitia_notify_dialog_fragment_new_0".equals(tag)) {
          return new CalvitiaNotifyDialogFragmentNewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for calvitia_notify_dialog_fragment_new is invalid. Received: " + tag);
      }
      case  LAYOUT_MULTILOCATIONSSEARCHABLEDIALOGFRAGMENT: {
        if ("layout/multi_locations_searchable_dialog_fragment_0".equals(tag)) {
          return new MultiLocationsSearchableDialogFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for multi_locations_searchable_dialog_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_NAVIGATIONMODEBOTTOMFRAGMENT: {
        if ("layout/navigation_mode_bottom_fragment_0".equals(tag)) {
          return new NavigationModeBottomFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for navigation_mode_bottom_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_NAVIGATIONMODEFRAGMENT: {
        if ("layout/navigation_mode_fragment_0".equals(tag)) {
          return new NavigationModeFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for navigation_mode_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_NAVIGATIONMODETOPFRAGMENT: {
        if ("layout/navigation_mode_top_fragment_0".equals(tag)) {
          return new NavigationModeTopFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for navigation_mode_top_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_ROUTEELEMENT: {
        if ("layout/route_element_0".equals(tag)) {
          return new RouteElementBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for route_element is invalid. Received: " + tag);
      }
      case  LAYOUT_ROUTEPREVIEWTOPFRAGMENT: {
        if ("layout/route_preview_top_fragment_0".equals(tag)) {
          return new RoutePreviewTopFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for route_preview_top_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_ROUTEPREVIEWTOPFRAGMENTITEMVIEW: {
        if ("layout/route_preview_top_fragment_item_view_0".equals(tag)) {
          return new RoutePreviewTopFragmentItemViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for route_preview_top_fragment_item_view is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHDIALOGFRAGMENT: {
        if ("layout/search_dialog_fragment_0".equals(tag)) {
          return new SearchDialogFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for search_dialog_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHENTITYMULTILOCATIONSITEMVIEW: {
        if ("layout/search_entity_multi_locations_itemview_0".equals(tag)) {
          return new SearchEntityMultiLocationsItemviewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for search_entity_multi_locations_itemview is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHFRAGMENTUI: {
        if ("layout/search_fragment_ui_0".equals(tag)) {
          return new SearchFragmentUiBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for search_fragment_ui is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHRESULTITEMHEADERVIEW: {
        if ("layout/search_result_item_header_view_0".equals(tag)) {
          return new SearchResultItemHeaderViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for search_result_item_header_view is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHRESULTITEMVIEW: {
        if ("layout/search_result_item_view_0".equals(tag)) {
          return new SearchResultItemViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for search_result_item_view is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHRESULTSAMPLEITEMHEADERVIEW: {
        if ("layout/search_result_sample_item_header_view_0".equals(tag)) {
          return new SearchResultSampleItemHeaderViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for search_result_sample_item_header_view is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHRESULTSAMPLERECENTORPOPULARITEMVIEW: {
        if ("layout/search_result_sample_recent_or_popular_item_view_0".equals(tag)) {
          return new SearchResultSampleRecentOrPopularItemViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for search_result_sample_recent_or_popular_item_view is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHABLESFRAGMENT: {
        if ("layout/searchables_fragment_0".equals(tag)) {
          return new SearchablesFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for searchables_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHABLESITEM: {
        // Number 50, the last case this method holds. Numbers 51 and up are routed to
        // internalGetViewDataBinding1 by getDataBinder.
        if ("layout/searchables_item_0".equals(tag)) {
          return new SearchablesItemBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for searchables_item is invalid. Received: " + tag);
      }
    }
    // Reached only for a number with no case above. getDataBinder sends this method only numbers
    // where (number - 1) / 50 is 0, which is 1 to 50, and each of those has a case, so with the
    // current table this line is not reached through it.
    return null;
  }

  /**
   * Covers internal numbers 51 to 62, the bucket where (number - 1) / 50 equals 1. For example, 62
   * gives 61 / 50 = 1. It keeps the same tag rule and exception text as
   * internalGetViewDataBinding0.
   */
  private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component,
      View view, int internalId, Object tag) {
    switch(internalId) {
      // Number 51, the first in this bucket: (51 - 1) / 50 = 1.
      case  LAYOUT_SEARCHABLESITEMCHILD: {
        if ("layout/searchables_item_child_0".equals(tag)) {
          return new SearchablesItemChildBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for searchables_item_child is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHABLESITEMGROUPWITHCHILDREN: {
        if ("layout/searchables_item_group_with_children_0".equals(tag)) {
          return new SearchablesItemGroupWithChildrenBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for searchables_item_group_with_children is invalid. Received: " + tag);
      }
      case  LAYOUT_SEARCHABLESITEMGROUPWITHOUTCHILDREN: {
        if ("layout/searchables_item_group_without_children_0".equals(tag)) {
          return new SearchablesItemGroupWithoutChildrenBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for searchables_item_group_without_children is invalid. Received: " + tag);
      }
      case  LAYOUT_STEPSDETAILSELEMENT: {
        if ("layout/steps_details_element_0".equals(tag)) {
          return new StepsDetailsElementBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for steps_details_element is invalid. Received: " + tag);
      }
      case  LAYOUT_STEPSFRAGMENT: {
        if ("layout/steps_fragment_0".equals(tag)) {
          return new StepsFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for steps_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_STEPSHEADERELEMENT: {
        if ("layout/steps_header_element_0".equals(tag)) {
          return new StepsHeaderElementBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for steps_header_element is invalid. Received: " + tag);
      }
      case  LAYOUT_TAGCONTAINER: {
        if ("layout/tag_container_0".equals(tag)) {
          return new TagContainerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for tag_container is invalid. Received: " + tag);
      }
      case  LAYOUT_TAGCREATION: {
        if ("layout/tag_creation_0".equals(tag)) {
          return new TagCreationBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for tag_creation is invalid. Received: " + tag);
      }
      case  LAYOUT_TAGDETAILFRAGMENT: {
        if ("layout/tag_detail_fragment_0".equals(tag)) {
          return new TagDetailFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for tag_detail_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_TAGITEMVIEW: {
        if ("layout/tag_item_view_0".equals(tag)) {
          return new TagItemViewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for tag_item_view is invalid. Received: " + tag);
      }
      case  LAYOUT_TAGSLISTFRAGMENT: {
        if ("layout/tags_list_fragment_0".equals(tag)) {
          return new TagsListFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for tags_list_fragment is invalid. Received: " + tag);
      }
      // 62 is the last number in use. A layout numbered 63 would still land in this bucket, since
      // 62 / 50 = 1, and would need its case added here.
      case  LAYOUT_TIMERCONFIRMATIONFRAGMENT: {
        if ("layout/timer_confirmation_fragment_0".equals(tag)) {
          return new TimerConfirmationFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for timer_confirmation_fragment is invalid. Received: " + tag);
      }
    }
    // Reached for numbers from 51 to 100 that have no case. With the current table only 51 to 62
    // arrive, and each has a case above.
    return null;
  }

  /**
   * Entry point for one root view. It translates the resource id, insists on a tag, then
   * dispatches to a bucket method. It returns null when layoutId is not one of this mapper's
   * layouts, and throws when the view has no tag or a tag that does not match the layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For an unknown layoutId, SparseIntArray.get returns its default of 0. For example,
    // R.layout.map_fragment yields 19.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only numbers from 1 upward belong to this mapper. The check skips the tag read for foreign
    // layouts, so their views need no tag to get a null answer here.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A missing tag raises a RuntimeException, while a wrong tag raises
      // IllegalArgumentException, so an untagged view can be told apart from a view of a different
      // layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Subtracting one and dividing by 50 picks the bucket. 19 gives 18 / 50 = 0 and goes to
      // internalGetViewDataBinding0; 51 gives 50 / 50 = 1 and goes to internalGetViewDataBinding1.
      // Subtracting one first keeps 50 in bucket 0, since 50 / 50 alone would be 1.
      switch((localizedLayoutId - 1) / 50) {
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Also reached for a bucket beyond 1, which does not occur while internal numbers stop at 62.
    return null;
  }

  /**
   * Handles layouts bound from several root views. Only empty_view_sdk_ui_layout and
   * layout_floor_changer are accepted. Any other layout known to this mapper returns null here,
   * even though the single-view overload would build it.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view overload. The switch below compares the internal number
    // directly, without buckets, because it has only two cases.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked; the tags of views[1] onward are not read here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Number 3. The caller's whole array goes to the constructor, unlike the single-view path,
        // which wraps one view in a new array.
        case  LAYOUT_EMPTYVIEWSDKUILAYOUT: {
          if ("layout/empty_view_sdk_ui_layout_0".equals(tag)) {
            return new EmptyViewSdkUiLayoutBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for empty_view_sdk_ui_layout is invalid. Received: " + tag);
        }
        // Number 10, the other multi-root layout, with the same tag rule and exception text as the
        // single-view case for this layout.
        case  LAYOUT_LAYOUTFLOORCHANGER: {
          if ("layout/layout_floor_changer_0".equals(tag)) {
            return new LayoutFloorChangerBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for layout_floor_changer is invalid. Received: " + tag);
        }
      }
    }
    // Returned for an empty array, an unknown layout id, or a known layout that is neither number
    // 3 nor 10.
    return null;
  }

  /**
   * Reverse of the tag check: maps a tag string such as "layout/map_fragment_0" to
   * R.layout.map_fragment. It returns 0 for a null tag or a tag not in the table, and 0 is also
   * the value the outer lookup uses for "not ours".
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup.sKeys triggers that nested class's static
    // initializer, so the map is built on the first call of this method rather than when this
    // outer class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so the absent case becomes 0
    // before the int conversion.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a variable id to its name through InnerBrLookup. Ids 0 to 8 give a name; any other id
   * gives null from SparseArray.get, which is returned as is.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // As with getLayoutId, the first read of InnerBrLookup.sKeys runs that class's static block
    // and fills the array.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the two other mappers. A new instance of each is created on every call, and the list's
   * initial capacity of 2 matches the two adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // Fully qualified names are needed because both added classes share the simple name
    // DataBinderMapperImpl with this class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.calvitia.map.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds variable names keyed by integer id for convertBrIdToString. Its nine entries use the
   * dense ids 0 to 8, matching the capacity given to the SparseArray.
   */
  static final class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
      // Id 0 maps to "_all"; the remaining names follow in alphabetical order as ids 1 to 8.
      sKeys.put(0, "_all");
      sKeys.put(1, "adapter");
      sKeys.put(2, "buildingInfo");
      sKeys.put(3, "distance");
      sKeys.put(4, "distanceTime");
      sKeys.put(5, "listener");
      sKeys.put(6, "navgraph");
      sKeys.put(7, "selectedRoute");
      sKeys.put(8, "viewModel");
    }
  }

  /**
   * Holds the 62 tag strings for getLayoutId, each mapped to the same R.layout id that
   * INTERNAL_LAYOUT_ID_LOOKUP uses as its key. Each string equals the one that layout's switch
   * case accepts, so getLayoutId and getDataBinder agree on which tag means which layout.
   */
  static final class InnerLayoutIdLookup {
    /**
     * Keys are full tag strings, including the "layout/" prefix and "_0" suffix. Any other
     * spelling misses, and getLayoutId then returns 0.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(62);

    static {
      // A layout added to INTERNAL_LAYOUT_ID_LOOKUP and given a switch case also needs its tag
      // here, or getLayoutId returns 0 for a view this mapper can bind.
      sKeys.put("layout/arbitrary_location_fragment_0", R.layout.arbitrary_location_fragment);
      sKeys.put("layout/choose_entity_in_a_building_dialog_fragment_0", R.layout.choose_entity_in_a_building_dialog_fragment);
      sKeys.put("layout/empty_view_sdk_ui_layout_0", R.layout.empty_view_sdk_ui_layout);
      sKeys.put("layout/entity_detail_fragment_0", R.layout.entity_detail_fragment);
      sKeys.put("layout/floor_chooser_dialog_0", R.layout.floor_chooser_dialog);
      sKeys.put("layout/floor_chooser_option_item_0", R.layout.floor_chooser_option_item);
      sKeys.put("layout/fragment_delete_data_0", R.layout.fragment_delete_data);
      sKeys.put("layout/item_view_alerts_map_0", R.layout.item_view_alerts_map);
      sKeys.put("layout/layout_floating_popup_0", R.layout.layout_floating_popup);
      sKeys.put("layout/layout_floor_changer_0", R.layout.layout_floor_changer);
      sKeys.put("layout/layout_map_themes_popup_0", R.layout.layout_map_themes_popup);
      sKeys.put("layout/layout_selected_entity_fragment_0", R.layout.layout_selected_entity_fragment);
      sKeys.put("layout/layout_selected_entity_fragment_with_cover_0", R.layout.layout_selected_entity_fragment_with_cover);
      sKeys.put("layout/layout_view_alerts_0", R.layout.layout_view_alerts);
      sKeys.put("layout/location_chooser_dialog_0", R.layout.location_chooser_dialog);
      sKeys.put("layout/location_chooser_option_item_0", R.layout.location_chooser_option_item);
      sKeys.put("layout/map_building_info_fragment_0", R.layout.map_building_info_fragment);
      sKeys.put("layout/map_floor_selector_item_0", R.layout.map_floor_selector_item);
      sKeys.put("layout/map_fragment_0", R.layout.map_fragment);
      sKeys.put("layout/map_itinerary_decoration_item_0", R.layout.map_itinerary_decoration_item);
      sKeys.put("layout/map_itinerary_destination_item_0", R.layout.map_itinerary_destination_item);
      sKeys.put("layout/map_itinerary_fragment_0", R.layout.map_itinerary_fragment);
      sKeys.put("layout/map_overlay_detail_fragment_0", R.layout.map_overlay_detail_fragment);
      sKeys.put("layout/map_positioning_unavailable_dialog_0", R.layout.map_positioning_unavailable_dialog);
      sKeys.put("layout/map_property_info_fragment_0", R.layout.map_property_info_fragment);
      sKeys.put("layout/map_route_options_fragment_0", R.layout.map_route_options_fragment);
      sKeys.put("layout/map_route_preview_bottom_fragment_0", R.layout.map_route_preview_bottom_fragment);
      sKeys.put("layout/map_route_preview_fragment_0", R.layout.map_route_preview_fragment);
      sKeys.put("layout/map_selected_unknown_fragment_0", R.layout.map_selected_unknown_fragment);
      sKeys.put("layout/map_top_notification_fragment_0", R.layout.map_top_notification_fragment);
      sKeys.put("layout/map_wayfinding_fragment_0", R.layout.map_wayfinding_fragment);
      sKeys.put("layout/calvitia_map_activity_0", R.layout.calvitia_map_activity);
      sKeys.put("layout/calvitia_notify_dialog_fragment_0", R.layout.calvitia_notify_dialog_fragment);
      sKeys.put("layout/calvitia_notify_dialog_fragment_new_0", R.layout.calvitia_notify_dialog_fragment_new);
      sKeys.put("layout/multi_locations_searchable_dialog_fragment_0", R.layout.multi_locations_searchable_dialog_fragment);
      sKeys.put("layout/navigation_mode_bottom_fragment_0", R.layout.navigation_mode_bottom_fragment);
      sKeys.put("layout/navigation_mode_fragment_0", R.layout.navigation_mode_fragment);
      sKeys.put("layout/navigation_mode_top_fragment_0", R.layout.navigation_mode_top_fragment);
      sKeys.put("layout/route_element_0", R.layout.route_element);
      sKeys.put("layout/route_preview_top_fragment_0", R.layout.route_preview_top_fragment);
      sKeys.put("layout/route_preview_top_fragment_item_view_0", R.layout.route_preview_top_fragment_item_view);
      sKeys.put("layout/search_dialog_fragment_0", R.layout.search_dialog_fragment);
      sKeys.put("layout/search_entity_multi_locations_itemview_0", R.layout.search_entity_multi_locations_itemview);
      sKeys.put("layout/search_fragment_ui_0", R.layout.search_fragment_ui);
      sKeys.put("layout/search_result_item_header_view_0", R.layout.search_result_item_header_view);
      sKeys.put("layout/search_result_item_view_0", R.layout.search_result_item_view);
      sKeys.put("layout/search_result_sample_item_header_view_0", R.layout.search_result_sample_item_header_view);
      sKeys.put("layout/search_result_sample_recent_or_popular_item_view_0", R.layout.search_result_sample_recent_or_popular_item_view);
      sKeys.put("layout/searchables_fragment_0", R.layout.searchables_fragment);
      sKeys.put("layout/searchables_item_0", R.layout.searchables_item);
      sKeys.put("layout/searchables_item_child_0", R.layout.searchables_item_child);
      sKeys.put("layout/searchables_item_group_with_children_0", R.layout.searchables_item_group_with_children);
      sKeys.put("layout/searchables_item_group_without_children_0", R.layout.searchables_item_group_without_children);
      sKeys.put("layout/steps_details_element_0", R.layout.steps_details_element);
      sKeys.put("layout/steps_fragment_0", R.layout.steps_fragment);
      sKeys.put("layout/steps_header_element_0", R.layout.steps_header_element);
      sKeys.put("layout/tag_container_0", R.layout.tag_container);
      sKeys.put("layout/tag_creation_0", R.layout.tag_creation);
      sKeys.put("layout/tag_detail_fragment_0", R.layout.tag_detail_fragment);
      sKeys.put("layout/tag_item_view_0", R.layout.tag_item_view);
      sKeys.put("layout/tags_list_fragment_0", R.layout.tags_list_fragment);
      // Last of 62 entries. The count matches INTERNAL_LAYOUT_ID_LOOKUP, so both tables cover the
      // same layouts.
      sKeys.put("layout/timer_confirmation_fragment_0", R.layout.timer_confirmation_fragment);
    }
  }
}
