package com.calvitia.positioning.core.utils.helpers;

import com.calvitia.positioning.core.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns caught exceptions into loggable text.
 */
public class ErrorHelper {

    private ErrorHelper() {
    }

    /**
     * Logs the throwable and returns its description: the exception's own text followed by its
     * stack trace. A null throwable gives an empty string.
     */
    public static String getError(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        String error = throwable + "\n" + stackTrace;

        Logger.e(throwable, error);
        return error;
    }
}
