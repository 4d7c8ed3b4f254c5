/*
 * Stores recent search results per building in private SharedPreferences, as one JSON map per
 * building id whose keys join text and type. putRecentSearchItem loads the building's map,
 * replaces the entry under the same key and writes the whole map back. getRecentSearchItems reads
 * that map, keeps only recent-type items and sorts them newest first.
 */
package com.calvitia.ui.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.calvitia.ui.LibraryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class RecentSearchResultsRepository {
  private final SharedPreferences preferences;

  public RecentSearchResultsRepository(Context context) {
    this.preferences = Objects.requireNonNull(context).getSharedPreferences(
        "recent_search_results", Context.MODE_PRIVATE
    );

    // clear entries stored by older library versions
    if (LibraryInfo.VERSION_CODE <= 4068900L) {
      // Putting null for a key removes it from SharedPreferences, so every stored building map is
      // dropped.
      preferences.getAll().keySet().forEach(this::clearEntry);
    }
  }

  private void clearEntry(String key) {
    preferences.edit().putString(key, null).apply();
  }

  public List<SearchResultItem> getRecentSearchItems(int buildingId) {
    List<SearchResultItem> searchResultItems = loadItems(String.valueOf(buildingId)).values().stream()
          .filter(RecentSearchResultsRepository::isRecentItem)
          .collect(Collectors.toList());
    List<SearchResultItem> resList = new ArrayList<>(searchResultItems);

    // Newest first: for example, timestamps 100, 300 and 200 come out as 300, 200, 100.
    resList.sort((a, b) -> RecentSearchResultsRepository.compareByTimestamp(a, b));

    return resList;
  }

  /**
   * Only items of type 50 or 55 pass; put skips other types without storing them.
   */
  private static boolean isRecentItem(SearchResultItem item) {
    return item.type == 50 || item.type == 55;
  }

  private static int compareByTimestamp(SearchResultItem thisVal, SearchResultItem anotherVal) {
    // sort by timestamp in descending order
    return Long.compare(anotherVal.getTimestamp(), thisVal.getTimestamp());
  }

  /**
   * A missing, empty or malformed JSON value yields a new empty map, so callers can add to it
   * either way.
   */
  private Map<String, SearchResultItem> loadItems(String src) {
    TypeToken<Map<String, SearchResultItem>>
        stringTypeToken = new TypeToken<Map<String, SearchResultItem>>() {
    };

    String json = preferences.getString(src, null);
    if (TextUtils.isEmpty(json)) {
      return new HashMap<>();
    }
    try {
      return new Gson().fromJson(json, stringTypeToken.getType());
    } catch (JsonSyntaxException e) {
      return new HashMap<>();
    }
  }

  public void putRecentSearchItem(int buildingId, SearchResultItem item) {
    if (isRecentItem(item)) {
      Map<String, SearchResultItem> items = loadItems(String.valueOf(buildingId));

      String typeAsString = SearchResultItemType.asString(item.type);
      // The same text and type overwrite the earlier entry, so each search is stored once and the
      // newer item replaces the older.
      items.put(new RecentKey(typeAsString, item.text).toString(), item);

      // apply updates memory at once and writes to disk in the background; the building's whole
      // map is rewritten each time.
      preferences
          .edit()
          .putString(String.valueOf(buildingId), new Gson().toJson(items))
          .apply();
    }
  }

  static final class RecentKey {
    private final String type, text;

    RecentKey(String type, String text) {
      this.type = type;
      this.text = text;
    }

    @Override
    public final String toString() {
      // For example, text "cafe" with type string "T" gives the key "cafe:T".
      return text + ":" + type;
    }
  }
}
