/*
 * Keeps one shared login state for the process: getInstance builds it lazily with a licence reader
 * and private shared preferences. login stores the request and runs an asynchronous API call. When
 * the response arrives, handleLoginResponse keeps it in memory, saves the request as JSON and, for
 * result 0 or 1, saves the allowed property ids, then passes the response to the callback.
 * isLoggedIn and getLicenceId read the in-memory response, while getAuthLoginRequest and
 * getAllowedProperties read the saved JSON back from preferences.
 */
package com.calvitia.positioning.cppObjects.modules.network.Login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvitia.positioning.cppObjects.modules.licence.CalvitiaLicence;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;

public class AuthenticationManager {
    private final SharedPreferences preferences;

    private static AuthenticationManager instance;

    private final CalvitiaLicence licence;

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass, until onDestroy clears it.
     */
    public static synchronized AuthenticationManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthenticationManager(context);
        }
        return instance;
    }

    public static void onDestroy() {
        instance = null;
    }

    public static AuthenticationManager getNullableInstance() {
        return instance;
    }

    private AuthLogin.Request loginRequest = null;

    private AuthLogin.Response loginResponse = null;

    private AuthenticationManager(Context context) {
        licence = new CalvitiaLicence(context);
        preferences = context.getSharedPreferences("CALVITIA_PREFERENCES", Context.MODE_PRIVATE);
    }

    public String getLoggedInUsername() {
        return loginRequest != null ? loginRequest.email : null;
    }

    public boolean isLoggedIn() {
        // Both conditions must hold: a response must be stored in memory and the licence read from
        // file must not be empty.
        return loginResponse != null && !licence.getLicenceFromFile().isEmpty();
    }

    public String getLicenceId() {
        if (loginResponse != null) {
            return loginResponse.licenceId;
        } else {
            return "";
        }
    }

    public void login(AuthLogin.Request request, AuthLogin.Callback callback) {
        // Stored before the call starts, so getLoggedInUsername already returns this email while
        // the request is pending, whatever the outcome.
        this.loginRequest = request;

        new AuthLogin.AsyncApi(licence, request, loginResponse -> {
            handleLoginResponse(request, callback, loginResponse);
        }).execute();
    }

    private void handleLoginResponse(AuthLogin.Request request, AuthLogin.Callback callback, AuthLogin.Response loginResponse) {
        this.loginResponse = loginResponse;
        // The request is saved for every response, even a null one, but allowed properties are
        // overwritten only for result 0 or 1; otherwise the set saved earlier stays.
        saveAuthLoginRequest(request);
        if (loginResponse != null
                && (loginResponse.getResult() == 0 || loginResponse.getResult() == 1)) {
            saveAllowedProperties(loginResponse.properties);
        }

        if (callback != null) {
            callback.onAuthLoginResponse(loginResponse);
        }
    }

    public AuthLogin.Request getAuthLoginRequest() {
        String json = preferences.getString("AUTH_LOGIN_REQUEST", null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, AuthLogin.Request.class);
        }
        return null;
    }

    public void saveAuthLoginRequest(AuthLogin.Request request) {
        Gson gson = new Gson();
        String json = gson.toJson(request);
        preferences.edit().putString("AUTH_LOGIN_REQUEST", json).apply();
    }

    public HashSet<Integer> getAllowedProperties() {
        String json = preferences.getString("AUTH_LOGIN_ALLOWED_PROPERTIES", null);
        if (json != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashSet<Integer>>(){}.getType();
            return gson.fromJson(json, type);
        }
        // Returns null when nothing has been saved yet, not an empty set, so callers must check
        // for null.
        return null;
    }

    public void saveAllowedProperties(List<Integer> allowedProperties) {
        Gson gson = new Gson();
        String json = gson.toJson(allowedProperties);

        preferences.edit().putString("AUTH_LOGIN_ALLOWED_PROPERTIES", json).apply();
    }
}
