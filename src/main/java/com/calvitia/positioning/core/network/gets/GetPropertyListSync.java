/*
 * Fetches the property list by POSTing the request as JSON to Params.posDataUrl plus
 * MapData/PropertyList/ and parsing the reply with Gson. A redirect is followed by calling again
 * with the Location URL. A socket timeout triggers a retry from the base URL while retryCount
 * lasts. Every other failure returns null.
 */
package com.calvitia.positioning.core.network.gets;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calvitia.positioning.core.errors.CalvitiaServerException;
import com.calvitia.positioning.core.models.Requests.PropertyListRequest;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.common.Params;

import java.net.SocketTimeoutException;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GetPropertyListSync {
    /**
     * The retry budget belongs to the instance and is never reset, so an instance retries after a
     * timeout at most once over its lifetime.
     */
    private int retryCount = 1;

    public PropertyList.Response fetchPropertyList(PropertyListRequest request) {
        String url = Params.posDataUrl + "MapData/PropertyList/";
        return requestPropertyList(url, request);
    }

    private PropertyList.Response requestPropertyList(String url, PropertyListRequest request) {
        Gson gson = new Gson();
        String json = gson.toJson(request);
        RequestBody body = RequestBody.create(WebApiClient.MediaTypes.JSON, json);
        // FORCE_NETWORK skips OkHttp's cache, so every call reaches the server.
        Request okRequest =
                new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).post(body).build();
        WebApiClient webApiClient = WebApiClient.getInstance();
        // The try-with-resources closes the response on every path, including the throw and the
        // recursive calls.
        try (Response response = webApiClient.getOkHttpClient().newCall(okRequest).execute()) {
            if (!response.isRedirect()) {
                if (!response.isSuccessful())
                    throw new CalvitiaServerException("Unexpected HTTP Response code " + response.code()
                        + ", body=" + (response.body() != null ? response.body().string() : "")
                        + ", when calling " + url
                        + " with " + json);

                String strResponse = response.body().string();
                response.body().close();

                return gson.fromJson(strResponse, PropertyList.Response.class);
            }

            // A redirect with no Location header falls through to the null return.
            String location = response.header("Location");
            if (!TextUtils.isEmpty(location)) {
                return requestPropertyList(location, request);
            }
        } catch (SocketTimeoutException ignored) { // On timeout, retry while retries remain
            if (retryCount > 0){
                retryCount--;
                // The retry restarts from Params.posDataUrl, not from any redirect URL reached
                // before the timeout.
                return fetchPropertyList(request);
            }
        } catch (Exception ignored) { }

        return null;
    }
}
