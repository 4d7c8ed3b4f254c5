/*
 * Fetches the data capture package list with a blocking POST. The request object is sent as the
 * JSON body, and the reply is parsed into a DataCaptureInfo array. Any failure, whether an HTTP
 * error, an I/O error or bad JSON, comes back as null rather than as an exception.
 */
package com.calvitia.positioning.core.network.gets;

import com.google.gson.Gson;
import com.calvitia.positioning.core.errors.CalvitiaServerException;
import com.calvitia.positioning.core.models.Requests.DataCaptureListRequest;
import com.calvitia.positioning.core.models.beans.DataCaptureInfo;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.common.Params;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Task to get a list of available map packages
 */
public class GetDataCaptureListSync {

    /**
     * Created once in the constructor and used both to serialize the request and to parse the
     * reply.
     */
    private Gson gson = null;


    public GetDataCaptureListSync() {
        this.gson = new Gson();
    }


    /**
     * Sends a default DataCaptureListRequest.
     */
    public DataCaptureInfo[] postRequest() {
        return postRequest(new DataCaptureListRequest());
    }


    /**
     * Execute an HTTP POST to retrieve the available map package list
     * @return Map package information or null
     */
    public DataCaptureInfo[] postRequest(DataCaptureListRequest dataCaptureListRequest) {

        // determine the URL to query from
        String customCalibrationUrl = dataCaptureListRequest.getCustomHostUrl();
        // A custom host URL on the request replaces the configured Params.calibrationUrl. The base
        // is expected to end with a slash before the path is appended.
        String calibrationUrl = (customCalibrationUrl != null) ?
                customCalibrationUrl : Params.calibrationUrl;
        String url = calibrationUrl + "DataCapture/GetPackageList/";

        // Add Header + Body
        String json = gson.toJson(dataCaptureListRequest);
        RequestBody body = RequestBody.create(WebApiClient.MediaTypes.JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();

        // Perform the actual HTTP Post
        try {
            OkHttpClient okHttpClient = WebApiClient.getInstance().getOkHttpClient();
            // execute() blocks the calling thread until the reply arrives, so this must not run on
            // Android's main thread.
            Response response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                // Thrown only to reach the catch below, which turns it into a null result.
                throw new CalvitiaServerException("Unexpected HTTP Response code " + response.code() + " when calling " + url + " with " + json);
            }

            // string() reads the whole body into memory.
            String strResponse = response.body().string();
            response.body().close();

            // de-serialize the JSON data
            DataCaptureInfo[] dataCaptureInfo = gson.fromJson(strResponse, DataCaptureInfo[].class);

            return dataCaptureInfo;

        } catch (Exception ex) {
            return null;
        }
    }

}
