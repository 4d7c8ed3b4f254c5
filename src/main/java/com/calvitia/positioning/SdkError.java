package com.calvitia.positioning;

import static com.calvitia.corepositioning.cppObjects.swig.Common.SDKErrorType.BUILDING_INFO_DOWNLOAD_ERROR;
import static com.calvitia.corepositioning.cppObjects.swig.Common.SDKErrorType.FORCE_UPDATE_APP;
import static com.calvitia.corepositioning.cppObjects.swig.Common.SDKErrorType.GET_GPS_LOCATION_ERROR;
import static com.calvitia.corepositioning.cppObjects.swig.Common.SDKErrorType.LICENCE_NOT_YET_VERIFIED;
import static com.calvitia.corepositioning.cppObjects.swig.Common.SDKErrorType.MAP_LOAD_ERROR;
import static com.calvitia.corepositioning.cppObjects.swig.Common.SDKErrorType.NETWORK_ERROR;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvitia.corepositioning.cppObjects.swig.Common.SDKErrorType;

/**
 * Class to represet errors which may occur within the SDK.
 * These errors usually occure in SDK API calls and reported via Callbacks.
 */
public class SdkError {

    /** Check common SDK error codes: {@link ErrorCodes} */
    public int errorCode;
    /** Check Error Type {@link com.calvitia.corepositioning.cppObjects.swig.Common.SDKErrorType} */
    private SDKErrorType errorType;

    /** Human readable error message */
    public String errorMessage;

    /**
     * This constructor leaves errorType null, so every is...Type check returns false for such
     * errors.
     */
    public SdkError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static SdkError from(@NonNull SDKErrorType errorType, @Nullable String errorMessage){
        // errorCode here is the native enum's numeric value, not one of the ErrorCodes constants.
        SdkError sdkError = new SdkError(errorType.swigValue(), errorMessage);
        sdkError.errorType = errorType;
        return sdkError;
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SdkError{");
        sb.append("errorCode=").append(errorCode);
        sb.append(", errorType=").append(errorType);
        sb.append(", errorMessage='").append(errorMessage);
        sb.append('\'').append('}');
        return sb.toString();
    }


    /**
     * Java constants to be used in public API methods
     * For internal mapping to native codes use {@link #errorCode}
     */
    public static class ErrorCodes {
        /** An actual invalid argument expection */
        public static final int INVALID_ARGUMENT = 9101;
        /** When SDK is called in invalid state. */
        public static final int INVALID_STATE = 9102;
        /** An internal wrong state event */
        public static final int INTERNAL_ERROR = 9103;
        /** When SDK does not know an error. */
        public static final int UNKNOWN_ERROR = 9199;

    }



    /**
     * Calling equals on the constant means a null errorType yields false instead of throwing.
     */
    public boolean isBuildingErrorType(){
        return BUILDING_INFO_DOWNLOAD_ERROR.equals(this.errorType);
    }
    public boolean isGpsErrorType(){
        return GET_GPS_LOCATION_ERROR.equals(this.errorType);
    }
    public boolean isMaploadErrorType(){
        return MAP_LOAD_ERROR.equals(this.errorType);
    }
    public boolean isForceAppUpateErrorType(){
        return FORCE_UPDATE_APP.equals(this.errorType);
    }
    public boolean isNetworkError(){
        return NETWORK_ERROR.equals(this.errorType);
    }
    public boolean isAwaitingLicenceVerification(){
        return LICENCE_NOT_YET_VERIFIED.equals(this.errorType);
    }
}
