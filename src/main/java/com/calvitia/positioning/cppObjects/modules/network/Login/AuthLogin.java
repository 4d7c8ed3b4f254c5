package com.calvitia.positioning.cppObjects.modules.network.Login;

import android.os.Handler;
import android.os.Looper;

import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;
import com.calvitia.positioning.cppObjects.modules.licence.CalvitiaLicence;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.RequestBody;

/**
 * Login and licence validation against the auth server ({@link Params#authUrl}).
 */
public class AuthLogin {
    private static final String LOGIN_PATH = "Login";
    private static final String VALIDATE_LICENCE_PATH = "Licence/Validate";

    /**
     * Login details; also kept in the preferences by {@link AuthenticationManager}.
     */
    public static class Request {
        public String email;
    }

    /**
     * The server's answer to a login. A result of 0 or 1 is a successful login; any other value is
     * a refusal.
     */
    public static class Response {
        private int result = -1;
        public String licenceId;
        /**
         * The ids of the properties this login may use.
         */
        public List<Integer> properties;

        public int getResult() {
            return result;
        }
    }

    public interface Callback {
        /**
         * @param response the server's answer, or null when the login request failed
         */
        void onAuthLoginResponse(Response response);
    }

    /**
     * Sends one login off the calling thread, with the licence key of the held licence file, and
     * hands the answer to the callback on the main thread.
     */
    public static class AsyncApi {
        private static final ExecutorService executor = Executors.newSingleThreadExecutor();

        private final CalvitiaLicence licence;
        private final Request request;
        private final Callback callback;

        public AsyncApi(CalvitiaLicence licence, Request request, Callback callback) {
            this.licence = licence;
            this.request = request;
            this.callback = callback;
        }

        public void execute() {
            executor.execute(() -> {
                Response response = login();
                new Handler(Looper.getMainLooper()).post(() -> callback.onAuthLoginResponse(response));
            });
        }

        private Response login() {
            JsonObject body = new JsonObject();
            body.addProperty("email", request != null ? request.email : null);
            body.addProperty("licenceKey", licence.getLicenceFromFile());

            try {
                String json = post(Params.authUrl + LOGIN_PATH, body);
                return json != null ? new Gson().fromJson(json, Response.class) : null;
            } catch (Exception e) {
                ErrorHelper.getError(e);
                return null;
            }
        }
    }

    /**
     * Blocking calls to the auth server.
     */
    public static class Api {

        public Api() {
        }

        /**
         * Asks the server to validate the licence key for this user.
         *
         * @return the updated licence file the server sends back, or null when it refuses
         * @throws IOException when the server cannot be reached
         */
        public String validateAndUpdateLicence(String userId, String key) throws IOException {
            JsonObject body = new JsonObject();
            body.addProperty("userId", userId);
            body.addProperty("key", key);

            return post(Params.authUrl + VALIDATE_LICENCE_PATH, body);
        }
    }

    /**
     * Posts the body as JSON and returns the answer's text, or null for a status other than 2xx.
     */
    private static String post(String url, JsonObject body) throws IOException {
        RequestBody requestBody = RequestBody.create(body.toString(), WebApiClient.MediaTypes.JSON);
        okhttp3.Request httpRequest = new okhttp3.Request.Builder().url(url).post(requestBody).build();

        try (okhttp3.Response httpResponse = WebApiClient.getInstance().getOkHttpClient().newCall(httpRequest).execute()) {
            if (!httpResponse.isSuccessful() || httpResponse.body() == null) {
                return null;
            }
            return httpResponse.body().string();
        }
    }
}
