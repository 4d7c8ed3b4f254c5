package com.calvitia.ui.map;

/**
 * Outcome of the start-up run of {@link CommonViewModel#initPositioningOrPropertiesSetup()}: a
 * success, an error that ended the run, a message about the SDK initialisation, or a forced update.
 */
public class UserPositionInitResult {

    public enum ResultType {
        SUCCESS,
        ERROR,
        MESSAGE,
        /** The SDK refused to start this app version: it must be updated first. */
        FORCE_UPDATE
    }

    private final ResultType resultType;
    /**
     * Error or message text; null for a success. No reader yet.
     */
    private final String message;

    private UserPositionInitResult(ResultType resultType, String message) {
        this.resultType = resultType;
        this.message = message;
    }

    public static UserPositionInitResult createSuccess() {
        return new UserPositionInitResult(ResultType.SUCCESS, null);
    }

    public static UserPositionInitResult createError(String message) {
        return new UserPositionInitResult(ResultType.ERROR, message);
    }

    public static UserPositionInitResult createMessage(String message) {
        return new UserPositionInitResult(ResultType.MESSAGE, message);
    }

    public static UserPositionInitResult createForceUpdate(String message) {
        return new UserPositionInitResult(ResultType.FORCE_UPDATE, message);
    }

    public ResultType getResultType() {
        return resultType;
    }
}
