/*
 * Downloads the calibration hex grid for one building and stores it locally. A blocking GET
 * returns gzip-compressed bytes, which are decompressed, handed to the native
 * CalvitiaPositioningCpp deserializer, and written through BuildingDataTable. Success is reported
 * as a boolean: a failure at any step returns false instead of throwing.
 */
package com.calvitia.positioning.core.network.gets;

import com.calvitia.corepositioning.cppObjects.swig.ByteArray;
import com.calvitia.corepositioning.cppObjects.swig.CalvitiaPositioningCpp;
import com.calvitia.corepositioning.cppObjects.swig.ParsedBuildingDataResponse;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.core.database.BuildingDataTable;
import com.calvitia.positioning.core.errors.CalvitiaServerException;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.common.Compression;
import com.calvitia.positioning.core.utils.common.Params;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetUpdatedCalibrationDataSync {
    private final CalvitiaPrivateApi calvitiaApi;

    public GetUpdatedCalibrationDataSync(CalvitiaPrivateApi calvitiaApi) {
        this.calvitiaApi = calvitiaApi;
    }


    public boolean post(final int buildingId) {

        final Request.Builder requestBuilder = new Request.Builder();

        // The building id goes in the query string, and no body is sent, so the builder's default
        // GET is used.
        String url = Params.calibrationUrl + "Calibration/GetCalibrationHexGrid/?buildingId=" + buildingId;
        requestBuilder.url(url);
        Request request = requestBuilder.build();

        try {
            OkHttpClient okHttpClient = WebApiClient.getInstance().getOkHttpClient();
            // This blocks until the reply arrives, so callers must stay off Android's main thread.
            Response response = okHttpClient.newCall(request).execute();

            if (!response.isSuccessful()) {
                response.close();
                // The exception is caught below, so an HTTP error status makes post return false.
                throw new CalvitiaServerException("Unexpected HTTP Response code " + response.code() + " when calling " + url);
            }

            byte[] compressed = response.body().bytes();
            response.body().close();
            // Decompress
            int buildingDataId = Integer.valueOf(buildingId);

            ByteArray decompressedBuilding =
                    new ByteArray(Compression.GZIPDecompress(compressed));

            //  parse the request and store the pre-cooked lists of data items
            CalvitiaPositioningCpp api = calvitiaApi.getCpp();

            // The native API can be unavailable, and in that case nothing is parsed or stored.
            if (api == null) {
                return false;
            }

            ParsedBuildingDataResponse pBResponse =
                    api.deserializeBuildingData(decompressedBuilding);

            if (null == pBResponse) {
                return false;
            }

            // A response that carries no data items is treated as a failure and is never written
            // to the table.
            if (null == pBResponse.getDataItems()) {
                return false;
            }

            // The result is whatever the table's insert-or-update reports, so a failed write also
            // yields false.
            return (BuildingDataTable.getInstance().insertOrUpdateBuildingData(pBResponse, false));

        } catch (Exception ex) {
            return false;
        }
    }
}
