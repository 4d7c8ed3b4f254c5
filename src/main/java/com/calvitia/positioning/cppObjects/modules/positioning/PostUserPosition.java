/*
 * Sends the user's current position to an analytics endpoint, at most once every five seconds.
 * post measures the time since lastSentMillis and calls doPost only when more than 5000 ms have
 * passed. doPost maps the Position into a nested package that carries the user id, turns it into
 * JSON with Gson and queues an asynchronous POST on the OkHttp client that WebApiClient holds at
 * that moment. Responses are only logged and closed, and failures are dropped.
 */
package com.calvitia.positioning.cppObjects.modules.positioning;

import com.google.gson.Gson;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.common.Params;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A class that is using for send a user position to the server.
 */
public class PostUserPosition {

    /**
     * Gson uses the field names as they are written, so UserUID and Position become the JSON keys
     * and the inner fields keep their camelCase names; renaming a field changes the request body.
     */
    static class UserLivePositionPackage {
        static class UserPosition {
            int buildingId;
            int propertyId;
            float covXY;
            double unixTimestampMs;
            float varX;
            float varY;
            double x;
            int floorId;
            double y;
        }

        /**
         * Read from Params each time a package is built, so the current user id is sent.
         */
        public String UserUID = Params.userId;
        public UserPosition Position;

        public static UserLivePositionPackage from(Position cppPosition) {
            UserLivePositionPackage pkg = new UserLivePositionPackage();
            UserPosition pos = new UserPosition();
            pos.propertyId = cppPosition.getPropertyId();
            pos.buildingId = cppPosition.getBuildingId();
            pos.floorId = cppPosition.getFloorId();
            pos.x = cppPosition.getX();
            pos.y = cppPosition.getY();
            pos.varX = cppPosition.getVarX();
            pos.varY = cppPosition.getVarY();
            pos.covXY = cppPosition.getCovXY();
            // Assigned without any unit conversion.
            pos.unixTimestampMs = cppPosition.getTimestamp();
            pkg.Position = pos;

            return pkg;
        }
    }

    /**
     * Lazy singleton. It outlives the SDK, whose teardown closes the cache of WebApiClient's
     * client, so each post takes the client WebApiClient holds then.
     */
    private static PostUserPosition instance;

    public static synchronized PostUserPosition getInstance() {
        if (instance == null) {
            instance = new PostUserPosition();
        }
        return instance;
    }

    /**
     * Starts at 0, so on the first post the gap equals the current epoch time, far above 5000, and
     * the first position is always sent.
     */
    private long lastSentMillis = 0;

    private PostUserPosition() {
    }

    /**
     * Post a user position, at most once every five seconds.
     * @param cppPosition A user position.
     */
    public void post(Position cppPosition) {
        final double delta = System.currentTimeMillis() - lastSentMillis;
        Logger.vv("post: cppPosition %s, last sent %s ms ago", cppPosition, delta);

        // Example: if the last send was at 10000 ms, a position at 14000 ms gives 4000 and is
        // skipped, while one at 15001 ms gives 5001 and is sent; a gap of exactly 5000 is skipped.
        if (delta > 1000 * 5) {
            doPost(cppPosition);
        }
    }

    /**
     * Build a post request for a Position.
     * @param cppPosition A user position.
     */
    private void doPost(Position cppPosition) {
        if (cppPosition == null) {
            Logger.wtf("doPost: cppPosition was null. Cannot post. returning.");
        } else {
            UserLivePositionPackage pkg = UserLivePositionPackage.from(cppPosition);
            Gson gson = new Gson();
            String userLivePositionPackageJson = gson.toJson(pkg);
            Logger.vv("doPost: userLivePositionPackageJson = %s", userLivePositionPackageJson);
            RequestBody requestBody = RequestBody.create(userLivePositionPackageJson, MediaType.parse("application/json"));
            // The path is appended directly, so analyticsUrl must end with a slash. If the result
            // is not a valid http or https URL, HttpUrl.parse returns null and building the
            // request fails.
            HttpUrl url = HttpUrl.parse(Params.analyticsUrl + "analytics/PostUserLivePosition");
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            WebApiClient.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Intentionally blank
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    Logger.vv("onResponse: " + response);
                    // Closing the response releases its connection, since the body is never read.
                    response.close();
                }
            });
        }

        // Stamped after the request is queued and also after a null position, so either case
        // starts a new five-second window.
        lastSentMillis = System.currentTimeMillis();
        Logger.recordCustomKey("PostUserPosition", "last sent " + lastSentMillis);
    }
}
