/*
 * HTTP client for a content-management service. It builds URLs from a base URL and maps JSON
 * replies into Cms types through Gson. One OkHttpClient, with a 10 MB disk cache and 30-second
 * timeouts, serves every call on an instance. Most calls POST a JSON body carrying the device and
 * licence identifiers. The two public search methods return an empty list for a malformed URL, a
 * non-2xx status or a missing body, and pass IOException to the caller. The package-private fetch
 * methods catch I/O failures, and most also catch malformed JSON, returning null or an empty list
 * instead.
 */
package com.calvitia.positioning.core.network.property_metadata.datasource;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.calvitia.positioning.core.network.property_metadata.StringsHelper;
import com.calvitia.positioning.core.network.property_metadata.response.Cms;
import com.calvitia.positioning.core.network.property_metadata.response.PropertySyncResponse;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.common.Params;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MetadataRemoteApi {
    /**
     * Taken from Params.cmsUrl once, when the class initializes.
     */
    private static final String BASE_URL = Params.cmsUrl;

    public static String getServerName() {
        // Returns the first dot-separated label of the host, so host "a.b.c" gives "a". BASE_URL
        // must contain a host, otherwise getHost() returns null and the split throws.
        return Uri.parse(BASE_URL).getHost().split("\\.")[0];
    }

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private final Gson gson;
    private final OkHttpClient client;
    private final String deviceId;
    private final String licenceId;

    /**
     * Constructor that initializes an instance with a caller's cacheDir that stores the backing cache
     * files and the identifiers sent in each request header.
     * @param cacheDir location of where to store the cache files
     * @param deviceId device identifier sent to the server
     * @param licenceId licence identifier sent to the server
     */
    MetadataRemoteApi(File cacheDir, String deviceId, String licenceId) {
        // The cache lives in the caller's cacheDir. Each request made by this instance goes
        // through this one client and shares its cache and timeouts.
        client = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, 10 * 1024 * 1024)) // 10 MB
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        this.deviceId = deviceId;
        this.licenceId = licenceId;
        // With this setting Gson reads and writes only fields marked @Expose, in both directions,
        // so response classes need that annotation on every field they expect to be filled.
        this.gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    public List<Cms.Entity> search(SearchParams params) throws IOException {
        List<Integer> propertyIds = params.propertyIds;
        RequestHeader rh = new RequestHeader(deviceId, licenceId);
        // The identifiers travel in the POST body, not in headers.
        RequestBody body = RequestBody.create(gson.toJson(rh), MEDIA_TYPE_JSON);

        // Ids are sorted before joining, so [7,3] becomes "properties=3,7".
        String propertyWhere = StringsHelper.createCsvString(propertyIds).toString();

        // URLEncoder encodes the lookup text as form data, so spaces become '+'. For example,
        // "cafe bar" becomes "cafe+bar". A null lookup throws before any request is sent.
        String lookup = URLEncoder.encode(params.lookup, StandardCharsets.UTF_8.toString());
        StringBuilder url = new StringBuilder()
                .append(BASE_URL)
                .append("/cms/search?properties=")
                .append(propertyWhere)
                .append("&lookup=")
                .append(lookup);

        // HttpUrl.parse returns null for a string it cannot read as an http or https URL. In that
        // case no request is made and an empty list is returned.
        HttpUrl pureUrl = HttpUrl.parse(url.toString());
        if (pureUrl == null) {
            return new ArrayList<>();
        }
        HttpUrl.Builder httpBuilder = pureUrl.newBuilder();
        // Unlike the hand-appended parameters above, addQueryParameter encodes the value itself.
        httpBuilder.addQueryParameter("language", Locale.getDefault().getLanguage());

        if (params.categoryNames != null && !params.categoryNames.isEmpty()) {
            // All category names go into one parameter, so ["food","shops"] becomes
            // categories=food,shops.
            httpBuilder.addQueryParameter("categories", String.join(",",params.categoryNames));
        }
        // Location filtering is sent only when lat and lon are non-zero and radius is strictly positive.
        // Zero or missing values send no location parameters at all.
        if (params.lat != 0.0 && params.lon != 0.0 && params.radius > 0) {
            httpBuilder.addQueryParameter("lat",  String.valueOf(params.lat));
            httpBuilder.addQueryParameter("long", String.valueOf(params.lon));
            httpBuilder.addQueryParameter("radius", String.valueOf(params.radius));
        }
        Request request = new Request.Builder()
                .url(httpBuilder.build())
                .post(body)
                .build();

        // try-with-resources closes the response on every path. A non-2xx status or a null body
        // falls through to the empty list. An IOException, or a JsonSyntaxException from parsing,
        // reaches the caller.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody rbody = response.body();
                if (rbody != null) {
                    String responseString = rbody.string();
                    return gson.fromJson(responseString, new TypeToken<List<Cms.Entity>>(){}.getType());
                }
            }
        }
        return new ArrayList<>();
    }


    /**
     * Only the first property id is used; any others in the list are ignored. An empty list throws
     * IndexOutOfBoundsException. This call is a GET with no body, so no device or licence
     * identifiers are sent.
     */
    public List<Cms.PoiSearchEntity> searchInsidePropertyApi(SearchParams params) throws IOException {
        Integer propertyId = params.propertyIds.get(0);
        String lookup = URLEncoder.encode(params.lookup, StandardCharsets.UTF_8.toString());
        StringBuilder url = new StringBuilder()
                .append(BASE_URL)
                .append("/search/keywords?")
                .append("property=").append(propertyId)
                .append("&text=").append(lookup)
                ;

        HttpUrl pureUrl = HttpUrl.parse(url.toString());
        if (pureUrl == null) {
            return new ArrayList<>();
        }
        HttpUrl.Builder httpBuilder = pureUrl.newBuilder();
        httpBuilder.addQueryParameter("language", Locale.getDefault().getLanguage());

        if (params.categoryNames != null && !params.categoryNames.isEmpty()) {
            httpBuilder.addQueryParameter("categories", String.join(",",params.categoryNames));
        }
        // Same location rule as in search: all three parameters are sent only for non-zero lat and
        // lon and a positive radius.
        if (params.lat != 0.0 && params.lon != 0.0 && params.radius > 0) {
            httpBuilder.addQueryParameter("lat",  String.valueOf(params.lat));
            httpBuilder.addQueryParameter("long", String.valueOf(params.lon));
            httpBuilder.addQueryParameter("radius", String.valueOf(params.radius));
        }
        Request request = new Request.Builder()
                .url(httpBuilder.build())
                .get()
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody rbody = response.body();
                if (rbody != null) {
                    String responseString = rbody.string();

                    // the results are wrapped in an "entities" field; fall back to the raw response
                    String jsonEntities = responseString;
                    try {
                        // JSONObject.get throws JSONException when the key is absent, and the
                        // constructor throws when the text is not an object. Both cases are
                        // caught, so a bare JSON array reply is also parsed as the list.
                        jsonEntities = new JSONObject(responseString).get("entities").toString();
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }

                    return gson.fromJson(jsonEntities, new TypeToken<List<Cms.PoiSearchEntity>>(){}.getType());
                }
            }
        }
        return new ArrayList<>();
    }

    // call this method to retrieve syncId for property from the remote API (server side).
    String getLatestSyncIdFromServer(int propertyId) {
        Logger.vv("getLatestSyncIdFromServer: %s", propertyId);
        RequestHeader rh = new RequestHeader(deviceId, licenceId);
        RequestBody body = RequestBody.create(gson.toJson(rh), MEDIA_TYPE_JSON);
        // For propertyId 12 this gives BASE_URL + "/cms/property/12/sync".
        final String urlString = BASE_URL + "/cms/property/" + propertyId + "/sync";
        Request request = new Request.Builder()
                .url(urlString)
                .post(body)
                .build();

        // Returns null for a non-2xx status, a missing body or an IOException. Only IOException is
        // caught here, so a JsonSyntaxException reaches the caller.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody rbody = response.body();
                if (rbody != null) {
                    String responseString = rbody.string();
                    PropertySyncResponse syncResponse = gson.fromJson(responseString, PropertySyncResponse.class);
                    // Gson returns null for an empty body, which is why the null check is needed
                    // before reading syncId.
                    return syncResponse != null ? syncResponse.syncId : null;
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    Cms.PropertyResponse getPropertyFromServer(int propertyId) {
        RequestHeader rh = new RequestHeader(deviceId, licenceId);
        RequestBody body = RequestBody.create(gson.toJson(rh), MEDIA_TYPE_JSON);
        final String urlString = BASE_URL + "/cms/property/" + propertyId;
        Request request = new Request.Builder()
                .url(urlString)
                .post(body)
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody rbody = response.body();
                if (rbody != null) {
                    String responseString = rbody.string();

                    // The reply must contain both info and entities. init() runs on info and on
                    // every entity before the response is returned, and a missing field raises a
                    // NullPointerException, which is not among the caught exceptions.
                    Cms.PropertyResponse propertyResponse = gson.fromJson(responseString, Cms.PropertyResponse.class);
                    propertyResponse.info.init();
                    for (Cms.Entity entity : propertyResponse.entities) {
                        entity.init();
                    }
                    return propertyResponse;
                }
            }
        } catch (IOException | JsonSyntaxException e) {
        }
        return null;
    }

    List<Cms.PropertyResponse> getPropertiesFromServer(List<Integer> propertyIds) {
        RequestHeader rh = new RequestHeader(deviceId, licenceId);
        RequestBody body = RequestBody.create(gson.toJson(rh), MEDIA_TYPE_JSON);

        // An empty id list returns an empty list without sending a request. A null list throws.
        if (propertyIds.isEmpty()) {
            return new ArrayList<>();
        }

        String propertyWhere = StringsHelper.createCsvString(propertyIds).toString();
        // Ids [5,2] give BASE_URL + "/cms/properties?properties=2,5".
        final String urlString = BASE_URL + "/cms/properties?properties=" + propertyWhere;
        Request request = new Request.Builder()
                .url(urlString)
                .post(body)
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody rbody = response.body();
                if (rbody != null) {
                    String responseString = rbody.string();

                    List<Cms.PropertyResponse> propertyResponseList = gson.fromJson(responseString,
                            new TypeToken<List<Cms.PropertyResponse>>(){}.getType());
                    // Each property in the list needs both info and entities, exactly as in the
                    // single-property call.
                    for (Cms.PropertyResponse pr : propertyResponseList) {
                        pr.info.init();
                        for (Cms.Entity entity : pr.entities) {
                            entity.init();
                        }
                    }
                    return propertyResponseList;
                }
            }
        } catch (IOException | JsonSyntaxException e) {
        }
        // Every failure gives an empty list here, whereas the single-property and building calls
        // give null.
        return new ArrayList<>();
    }

    Cms.BuildingResponse getBuildingFromServer(int propertyId, int buildingId) {
        RequestHeader rh = new RequestHeader(deviceId, licenceId);
        RequestBody body = RequestBody.create(gson.toJson(rh), MEDIA_TYPE_JSON);
        // For property 4 and building 9 this gives BASE_URL + "/cms/property/4/building/9".
        final String urlString = BASE_URL + "/cms/property/" + propertyId + "/building/" + buildingId;
        Request request = new Request.Builder()
                .url(urlString)
                .post(body)
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody rbody = response.body();
                if (rbody != null) {
                    String responseString = rbody.string();

                    // As with properties, info and entities must both be present for the init()
                    // calls.
                    Cms.BuildingResponse buildingResponse = gson.fromJson(responseString, Cms.BuildingResponse.class);
                    buildingResponse.info.init();
                    for (Cms.Entity entity : buildingResponse.entities) {
                        entity.init();
                    }
                    return buildingResponse;
                }
            }
        } catch (IOException | JsonSyntaxException e) {
        }
        return null;
    }

    Cms.CategoriesResponse getCategoriesFromServer(List<Integer> propertyIds) {
        RequestHeader rh = new RequestHeader(deviceId, licenceId);
        RequestBody body = RequestBody.create(gson.toJson(rh), MEDIA_TYPE_JSON);

        // There is no empty-list check here, so an empty list sends "properties=" with no ids.
        String propertyWhere = StringsHelper.createCsvString(propertyIds).toString();
        final String urlString = BASE_URL + "/cms/categories?properties=" + propertyWhere;
        Request request = new Request.Builder()
                .url(urlString)
                .post(body)
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody rbody = response.body();
                if (rbody != null) {
                    String responseString = rbody.string();

                    Cms.CategoriesResponse categoriesResponse = gson.fromJson(responseString, Cms.CategoriesResponse.class);
                    gson.toJson(categoriesResponse);
                    return categoriesResponse;
                }
            }
        } catch (IOException | JsonSyntaxException e) {
        }
        return null;
    }

    Cms.DestinationInstructionsResponse getPropertyDestinationInstructions(int propertyId) {
        RequestHeader rh = new RequestHeader(deviceId, licenceId);
        RequestBody.create(gson.toJson(rh), MEDIA_TYPE_JSON);

        final String urlString = BASE_URL + "/instructions/" + propertyId;
        Request request = new Request.Builder()
                .url(urlString)
                .get()
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody rbody = response.body();
                if (rbody != null) {
                    String responseString = rbody.string();
                    Cms.DestinationInstructionsResponse destinationInstructionsResponse = gson.fromJson(responseString, Cms.DestinationInstructionsResponse.class);
                    // If Gson returns null for an empty body, this line throws a
                    // NullPointerException. That exception is not caught, so it reaches the
                    // caller, as does a missing routing-message list on the next line.
                    destinationInstructionsResponse.setResponseCode(response.code());
                    // touch the buildingRoutingMessages list so a missing list fails here.
                    destinationInstructionsResponse.getBuildingRoutingMessages().size();
                    return destinationInstructionsResponse;
                }
            } else {
                Cms.DestinationInstructionsResponse badResponse = new Cms.DestinationInstructionsResponse();
                badResponse.setPropertyId(propertyId);
                badResponse.setResponseCode(response.code());
                return badResponse;
            }
        } catch (IOException | JsonSyntaxException e) {
        }
        return null;
    }

    public static class RequestHeader {
        @Expose
        private String syncId;
        @Expose
        private final String deviceId;
        @Expose
        private final String licenceId;

        public RequestHeader(String deviceId, String licenceId) {
            this.deviceId = deviceId;
            this.licenceId = licenceId;
        }

        public void setSyncId(String syncId) {
            this.syncId = syncId;
        }

        public String getSyncId() {
            return syncId;
        }
    }
}
