/*
 * Holds process-wide server URLs and the device user id, filled once from string resources by
 * initialize. It also holds constant key names and int-coded enums used with SharedPreferences.
 * initialize chooses a URL set from the int returned by getEnvironment. The get...ServerName
 * helpers parse those URLs, so they assume initialize has already run; before that every URL field
 * is an empty string.
 */
package com.calvitia.positioning.core.utils.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.IntDef;

import com.calvitia.positioning.DeviceInfoUtils;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.atomic.AtomicBoolean;

public class Params {

  private static Context mContext;
  private static SharedPreferences mSharedPreferences;
  /**
   * Makes initialize load only once. Later calls, even with a different Context, return at once
   * and keep the first values.
   */
  private static final AtomicBoolean hasInitUrls = new AtomicBoolean(false);

  public static String authUrl = "";
  public static String analyticsUrl = "";
  public static String posDataUrl = "";
  public static String calibrationUrl = "";
  public static String fileDataUrl = "";
  public static String IMAGE_BASE_URL = "";
  public static String cmsUrl = "";
  public static String mapOverlayUrl = "";

  public static String userId;

  public static void initialize(Context context) {
    if(hasInitUrls.get())
      return;

    mContext = context;
    // The flag is set before any resource is read, so if a getString below throws, later calls do
    // not retry and the remaining fields keep their old values.
    hasInitUrls.set(true);

    Resources res = context.getResources();
    int envMode = getEnvironment(context);

    // HOST URL
    if (envMode == ENVIRONMENT.DEVELOPER) {
      // developerServer, when non-null, replaces the three data URLs but not fileDataUrl.
      posDataUrl = CalvitiaPrivateApi.developerServer != null ? CalvitiaPrivateApi.developerServer :
              res.getString(R.string.POSITIONING_DATA_URL);
      analyticsUrl = CalvitiaPrivateApi.developerServer != null ? CalvitiaPrivateApi.developerServer :
              res.getString(R.string.ANALYTICS_DATA_URL);
      calibrationUrl = CalvitiaPrivateApi.developerServer != null ? CalvitiaPrivateApi.developerServer :
              res.getString(R.string.CALIBRATION_DATA_URL);
      fileDataUrl = res.getString(R.string.FILE_DATA_URL);
    } else if (envMode == ENVIRONMENT.STAGING) {
      // Staging and testing point all three data URLs at one shared host string.
      posDataUrl = res.getString(R.string.HOST_URL_STAGING);
      analyticsUrl = res.getString(R.string.HOST_URL_STAGING);
      calibrationUrl = res.getString(R.string.HOST_URL_STAGING);
      fileDataUrl = res.getString(R.string.FILE_DATA_URL);
    } else if (envMode == ENVIRONMENT.TESTING) {
      posDataUrl = res.getString(R.string.HOST_URL_TEST);
      analyticsUrl = res.getString(R.string.HOST_URL_TEST);
      calibrationUrl = res.getString(R.string.HOST_URL_TEST);
      fileDataUrl = res.getString(R.string.FILE_DATA_URL_TEST);
    } else {
      posDataUrl = res.getString(R.string.POSITIONING_DATA_URL);
      analyticsUrl = res.getString(R.string.ANALYTICS_DATA_URL);
      calibrationUrl = res.getString(R.string.CALIBRATION_DATA_URL);
      fileDataUrl = res.getString(R.string.FILE_DATA_URL);
    }

    // Must come after the branch, since it is built from whichever fileDataUrl the branch chose.
    IMAGE_BASE_URL = fileDataUrl + "storage?key=PUBLIC_ICONS_READ_KEY&id=";

    // These three come from fixed resources and are the same in every environment.
    authUrl = res.getString(R.string.AUTH_URL);
    cmsUrl = res.getString(R.string.CMS_URL);
    mapOverlayUrl = res.getString(R.string.MAP_OVERLAY_URL);

    userId = DeviceInfoUtils.getDeviceInfo(context).getUserId();
  }

  public static String getPosDataServerName() {
    // Returns the first dot-separated label of the host, so a host "alpha.beta.gamma" gives
    // "alpha". If the URL has no host, getHost returns null and this throws.
    return Uri.parse(posDataUrl).getHost().split("\\.")[0];
  }

  public static String getAnalyticsServerName() {
    return Uri.parse(analyticsUrl).getHost().split("\\.")[0];
  }

  public static String getCalibrationServerName() {
    return Uri.parse(calibrationUrl).getHost().split("\\.")[0];
  }

  /**
   * Changing a string that serves as a preference file name or entry key, such as
   * CALVITIA_BACKEND_PREFERENCES or ENVIRONMENT, leaves data saved under the old string unread.
   */
  public static class Keys {

    public static final String DEVICE_INFO = "DEVICE_INFO";
    public static final String CALVITIA_BACKEND_PREFERENCES = "CALVITIA_BACKEND_PREFERENCES";
    public static final String CALVITIA_PREFERENCES = "CALVITIA_PREFERENCES";
    public static final String ENVIRONMENT = "ENVIRONMENT";
    public static final String ALGORITHM_PARAMS = "ALG_PARAMS";
    public static final String TUTORIAL_MODE_TOGGLE = "TUTORIAL_MODE_TOGGLE";

    public static final String AUTH_LOGIN_REQUEST = "AUTH_LOGIN_REQUEST";
    public static final String AUTH_LOGIN_ALLOWED_PROPERTIES = "AUTH_LOGIN_ALLOWED_PROPERTIES";

    public static class Prefs {

      public static final String ENABLE_POST_USER_POSITION = "enablePostUserPosition";
      public static final String WIFI_SCAN_MODE = "WIFI_SCAN_MODE";
      public static final String WIFI_SCAN_HISTORY = "WIFI_SCAN_HISTORY";
      public static final String ANALYTICS_MODE = "ANALYTICS_MODE";

      public static final String ENTITY_DESCRIP_LIST = "ENTITY_DESCRIP_LIST";


    }

    public static final String TUTORIAL_MODE_EDITOR = "TUTORIAL_MODE_EDITOR";
    public static final String STORE_EDITING_BUILDING_TABLE = "STORE_EDITING_BUILDING_TABLE";
    public static final String STORE_EDITING_PREFIX = "STORE_EDITING_FOR_BUILDING_ID_";
    public static final String TUTORIAL_MODE_REGION = "TUTORIAL_MODE_REGION";
    public static final String TUTORIAL_MODE_PATH = "TUTORIAL_MODE_PATH";
    public static final String BY_REGION_TUTORIAL = "BY_REG_TUTORIAL";
    public static final String BY_PATH_TUTORIAL = "BY_PATH_TUTORIAL";
    public static final String ENTITIES_TUTORIAL = "ENTITIES_TUTORIAL";
    public static class MapMeta {
      public static final String PIN_META = "CAL_PIN_INFO";
    }

  }

  // The stored environment is not read; production is always used
  public static int getEnvironment(Context context) {
    context.getSharedPreferences(Keys.CALVITIA_BACKEND_PREFERENCES, Context.MODE_PRIVATE);
    return ENVIRONMENT.PRODUCTION;
  }

  public static void setupDevelopmentMode(Context context) {
    // Writes DEVELOPER (30) under Keys.ENVIRONMENT in the backend preferences file. apply writes
    // to disk asynchronously.
    SharedPreferences sharedPref = context.getSharedPreferences(Keys.CALVITIA_BACKEND_PREFERENCES, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putInt(Keys.ENVIRONMENT, ENVIRONMENT.DEVELOPER).apply();
  }

  public static class ENVIRONMENT {

    public static final int PRODUCTION = 0;
    public static final int STAGING = 10;
    public static final int TESTING = 20;
    public static final int DEVELOPER = 30;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PRODUCTION, STAGING, TESTING, DEVELOPER})
    public @interface TypeDef {
    }
  }

  /**
   * The codes do not follow declaration order: SCANNING_UNAVAILABLE is -1 and THROTTLED is 1.
   * Compare against the named constants, not numeric ranges.
   */
  public static class WIFI_SCAN_MODE {

    public static final int UNKNOWN = 0;
    public static final int UNTHROTTLED = 2;
    public static final int UNTHROTTLED_SYSTEM = 3;
    public static final int THROTTLED = 1;
    public static final int SCANNING_UNAVAILABLE = -1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({UNKNOWN, UNTHROTTLED, UNTHROTTLED_SYSTEM, THROTTLED, SCANNING_UNAVAILABLE})
    public @interface TypeDef {
    }
  }

  public static class ANALYTICS_MODE {

    public static final int ANALYTICS_ON = 0;
    public static final int ANALYTICS_WIFI_ONLY = 1;
    public static final int ANALYTICS_OFF = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ANALYTICS_ON, ANALYTICS_WIFI_ONLY, ANALYTICS_OFF})
    public @interface TypeDef {
    }

    /**
     * Any int outside the three codes, such as 5, maps to "UNKNOWN_ANALYTICS_MODE" instead of
     * throwing.
     */
    public static String toString(@ANALYTICS_MODE.TypeDef int value) {
      switch (value) {
        case ANALYTICS_MODE.ANALYTICS_ON:
          return "ANALYTICS_ON";
        case ANALYTICS_MODE.ANALYTICS_WIFI_ONLY:
          return "ANALYTICS_WIFI_ONLY";
        case ANALYTICS_MODE.ANALYTICS_OFF:
          return "ANALYTICS_OFF";
        default:
          return "UNKNOWN_ANALYTICS_MODE";
      }
    }
  }
}
