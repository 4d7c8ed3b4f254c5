/*
 * Keeps the app's map and routing settings in Android SharedPreferences behind one process-wide
 * instance created from the application context. The itinerary stop list and RouteOptions are
 * stored as Gson JSON strings. Plain settings are stored as int, boolean or string values under
 * literal keys. Each setting group lives in its own preferences file, named by a string resource.
 * Every method looks up its file through the context on each call. Writes go through apply(), so
 * they are visible to later reads at once and reach disk in the background. Reading the itinerary
 * also attaches a SearchEntity from SearchRepository to each named stop.
 */
package com.calvitia.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvitia.map.MapApi;
import com.calvitia.map.views.MapParams;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.search.SearchRepository;
import com.calvitia.ui.models.beans.map.ItineraryStop;
import com.calvitia.ui.models.beans.map.RouteOptions;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

public class PreferenceManager {

  private SharedPreferences sharedPreferences;
  private Context context;
  /**
   * Created lazily by getInstance and kept for the life of the process.
   */
  private static PreferenceManager instance;
  private final Gson gson;

  private PreferenceManager(Context context) {
    this.context = context;
    gson = new Gson();
  }

  /**
   * Synchronized so that concurrent first calls build a single instance. Only the first caller's
   * context is used, and only its application context, so the singleton does not hold on to an
   * activity.
   */
  public synchronized static PreferenceManager getInstance(Context context) {
    if (instance == null) {
      instance = new PreferenceManager(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * The TypeToken records the generic element type so Gson can write the list. The whole list
   * replaces any previously stored value under the itineraries key.
   */
  final void saveItineraryList(List<ItineraryStop> locations) {
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.itinerary_preferences), Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
    Type type = new TypeToken<List<ItineraryStop>>() {
    }.getType();
    String json = gson.toJson(locations, type);
    prefsEditor.putString(context.getString(R.string.itineraries), json);
    prefsEditor.apply();
  }

  @Nullable
  final List<ItineraryStop> getItineraryList(MapApi mapApi, SearchRepository searchRepository) {
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.itinerary_preferences), Context.MODE_PRIVATE);
    String json = sharedPreferences.getString(context.getString(R.string.itineraries), null);
    try {
      Type type = new TypeToken<List<ItineraryStop>>() {
      }.getType();
      List<ItineraryStop> itineraryStops = gson.fromJson(json, type);
      // The map check comes after parsing, so the stored JSON is left untouched and the list can
      // be read again once the map is ready.
      if(itineraryStops == null || !mapApi.setup().isInitialized()) return null;
      for (ItineraryStop stop : itineraryStops) {
        if(stop == null || TextUtils.isEmpty(stop.getName())) continue;
        SearchEntity searchEntity = searchRepository.getSearchEntityByNameKey(stop.getName());
        if(searchEntity != null) stop.setSearchEntity(searchEntity);
      }
      return itineraryStops;
    }catch (Exception ex){
      Logger.wtf(ex, "getItineraryList: ");
      return null;
    }
  }

  /**
   * A missing key makes json null, Gson then returns null, and a default RouteOptions is returned,
   * so the result is never null. There is no catch here, so a parse error reaches the caller.
   */
  public RouteOptions getRouteOptions() {
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.route_options_preferences), Context.MODE_PRIVATE);
    String json = sharedPreferences.getString(context.getString(R.string.route_options), null);
    Type type = new TypeToken<RouteOptions>() {
    }.getType();
    RouteOptions options = gson.fromJson(json, type);
    return options != null ? options : new RouteOptions();
  }

  /**
   * Overwrites the single stored RouteOptions value; the new options are not merged with the
   * previous ones.
   */
  public void addRouteOptions(RouteOptions routeOptions) {
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.route_options_preferences), Context.MODE_PRIVATE);

    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
    Type type = new TypeToken<RouteOptions>() {
    }.getType();
    String json = gson.toJson(routeOptions, type);
    prefsEditor.putString(context.getString(R.string.route_options), json);
    prefsEditor.apply();
  }

  /**
   * clear() removes every key in the itinerary preferences file, not only the itineraries key.
   */
  public void clearItineraryPreferences() {
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.itinerary_preferences), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.clear().apply();
  }

  /**
   * Stored in the routing preferences file under the literal key SPEECH_VOICE, which any reader
   * must use verbatim.
   */
  public void setSpeechVoice(boolean option){
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
    prefsEditor.putBoolean("SPEECH_VOICE", option).apply();
  }

  public void setMapTypeOption(int option){
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
    prefsEditor.putInt("BASE_MAP_STYLE", option).apply();
  }

  /**
   * Falls back to MapParams.baseMapStyle, read at call time, when no style has been saved.
   */
  public int getMapTypeOption(){
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
    return sharedPreferences.getInt("BASE_MAP_STYLE", MapParams.baseMapStyle);
  }

  public void setMapPerspective(int option){
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
    prefsEditor.putInt("MAP_PERSPECTIVE", option).apply();
  }

  /**
   * Falls back to MapParams.mapPerspective when no perspective has been saved.
   */
  public int getMapPerspective(){
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.routing_preferences), Context.MODE_PRIVATE);
    return sharedPreferences.getInt("MAP_PERSPECTIVE", MapParams.mapPerspective);
  }

  /**
   * Shares the distance and time file with the time pattern but uses a separate key.
   */
  public void setDistancePreferences(int distanceUnit) {
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.distance_and_time_format), Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
    prefsEditor.putInt("DISTANCE_UNIT", distanceUnit).apply();
  }

  public void setTimePatternPreferences(String timePattern) {
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.distance_and_time_format), Context.MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
    prefsEditor.putString("DATE_TIME_PATTERN", timePattern).apply();
  }

  /**
   * Returns 0 when no unit has been saved.
   */
  public int getDistancePreference() {
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.distance_and_time_format), Context.MODE_PRIVATE);
    return sharedPreferences.getInt("DISTANCE_UNIT", 0);
  }

  public String getTimeFormatPreference() {
    sharedPreferences = Objects.requireNonNull(context).getSharedPreferences(
      context.getString(R.string.distance_and_time_format), Context.MODE_PRIVATE);
    // The default is a 12-hour pattern with an AM/PM marker; for example, 15:05 formats as 3:05
    // PM.
    return sharedPreferences.getString("DATE_TIME_PATTERN", "h:mm a");
  }

}
