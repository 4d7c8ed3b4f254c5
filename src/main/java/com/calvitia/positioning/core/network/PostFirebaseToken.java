/*
 * Sends this device's Firebase token to the analytics service. The constructor captures the user
 * id and package name from the application context and initializes Params, which sendToServer
 * later reads for the base URL. sendToServer wraps the token in a UserFirebaseToken, serializes it
 * with Gson, and enqueues an asynchronous POST, so it returns at once. The caller gets no result
 * or error back.
 */
package com.calvitia.positioning.core.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calvitia.positioning.DeviceInfoUtils;
import com.calvitia.positioning.core.utils.common.Params;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostFirebaseToken {

    private final String userId;
    private final String packageName;


    public PostFirebaseToken(Context context) {
        userId = DeviceInfoUtils.getDeviceInfo(context.getApplicationContext()).getUserId();
        packageName = context.getApplicationContext().getPackageName();

        // Must run before sendToServer, because the URL is built from Params.analyticsUrl.
        Params.initialize(context);
    }

    public void sendToServer(String fireBaseToken){
        OkHttpClient okHttpClient = WebApiClient.getInstance().getOkHttpClient();
        UserFirebaseToken userFirebaseToken = new UserFirebaseToken(userId, fireBaseToken, packageName);
        String json = new Gson().toJson(userFirebaseToken);
        RequestBody body = RequestBody.create(WebApiClient.MediaTypes.JSON, json);
        String analyticsUrl = Params.analyticsUrl;
        // When no analytics URL is configured, a fixed default base URL is used instead.
        if (TextUtils.isEmpty(analyticsUrl)){
            analyticsUrl = "https://api.example/v4.6/api/";
        }
        String url = analyticsUrl + "firebase/PostUserFirebaseToken";
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue runs the call on OkHttp's dispatcher thread, and the callbacks fire there, not
        // on the caller's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the body first releases the connection on both the success and failure
                // paths. The status code and message come from the status line, so they can still
                // be read after the close.
                response.body().close();
                if (response.isSuccessful()) {
                    return;
                }
                HttpUrl httpUrl = call.request().url();
                int responseCode = response.code();
                String responseMessage = response.message();
            }
        });
    }


    /**
     * Gson uses field names as JSON keys, so these capitalized names are the keys the server
     * receives.
     */
    public static class UserFirebaseToken{
        public String UserUID;
        public String FirebaseToken;
        public String AppPackageName;

        public UserFirebaseToken(String userUID, String firebaseToken, String appPackageName){
            UserUID = userUID;
            FirebaseToken = firebaseToken;
            AppPackageName = appPackageName;
        }
    }
}
