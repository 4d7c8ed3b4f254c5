/*
 * Decides, for a compass accuracy level, whether to show an uncalibrated-compass dialog and/or a
 * top notification bar. Each instance maps accuracy levels to display types and holds a dialog
 * frequency and a bar frequency. Those two frequencies filter what the map allows. The bar check
 * calls the dialog check when the bar frequency is TOP_BAR_SHOW_WHEN_NO_DIALOG, so a level set to
 * show both only gets the bar if the dialog is suppressed. The Builder edits one instance and
 * hands back that same object.
 */
package com.calvitia.map.views;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Encapsulates conditions which will result in a Dialog and/or notification bar saying 'Your
 * compass is uncalibrated. Rotating the device in a figure 8 motion will fix this.'</p>
 * <p>Use one of the various {@link Builder} methods to set a dialog/notification-bar-frequency
 * for each of the various Compass accuracy states.</p>
 */
public class MagneticAccuracyNotificationCriteria {

    /** Compass accuracy levels. */
    public static final int ACCURACY_UNRELIABLE = 0;
    public static final int ACCURACY_LOW = 1;
    public static final int ACCURACY_MEDIUM = 2;
    public static final int ACCURACY_HIGH = 3;
    @IntDef({ACCURACY_UNRELIABLE, ACCURACY_LOW, ACCURACY_MEDIUM, ACCURACY_HIGH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Accuracy {}

    /** How often the dialog is shown. */
    public static final int DIALOG_SHOW_ONCE = 0;
    public static final int DIALOG_SHOW_ALWAYS = 10;
    public static final int DIALOG_SHOW_NEVER = 20;
    @IntDef({DIALOG_SHOW_ONCE, DIALOG_SHOW_ALWAYS, DIALOG_SHOW_NEVER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogFrequency {}

    /** How often the notification bar is shown. */
    public static final int TOP_BAR_SHOW_WHEN_NO_DIALOG = 0;
    public static final int TOP_BAR_SHOW_ALWAYS = 10;
    public static final int TOP_BAR_SHOW_NEVER = 20;
    @IntDef({TOP_BAR_SHOW_WHEN_NO_DIALOG, TOP_BAR_SHOW_ALWAYS, TOP_BAR_SHOW_NEVER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationBarFrequency {}

    /** Type of notification to show when Compass accuracy reaches a certain level. */
    public static final int DISPLAY_TYPE_NONE = 30;
    public static final int DISPLAY_TYPE_DIALOG = 10;
    public static final int DISPLAY_TYPE_TOP_BAR = 20;
    public static final int DISPLAY_TYPE_BOTH_DIALOG_AND_TOP_BAR = 40;
    @IntDef({DISPLAY_TYPE_NONE, DISPLAY_TYPE_DIALOG, DISPLAY_TYPE_TOP_BAR, DISPLAY_TYPE_BOTH_DIALOG_AND_TOP_BAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DisplayType {}


    private int dialogDisplayFrequency = DIALOG_SHOW_ONCE;
    private int notificationBarDisplayFrequency = TOP_BAR_SHOW_WHEN_NO_DIALOG;
    private final Map<Integer, Integer> accuracyDisplayTypes = new HashMap<>();
    /**
     * Static, so it is shared by every instance. Once disableDialog sets it, every criteria using
     * DIALOG_SHOW_ONCE stops showing dialogs. Nothing in this class sets it back to false.
     */
    private static boolean dialogDisabled = false;


    /**
     * Defaults: high accuracy shows nothing, and the other three levels show only the top bar.
     * Together with the default frequencies, this means no dialog appears unless a display type is
     * changed.
     */
    public MagneticAccuracyNotificationCriteria() {
        // Default display type for each accuracy level.
        accuracyDisplayTypes.put(ACCURACY_HIGH, DISPLAY_TYPE_NONE);
        accuracyDisplayTypes.put(ACCURACY_MEDIUM, DISPLAY_TYPE_TOP_BAR);
        accuracyDisplayTypes.put(ACCURACY_LOW, DISPLAY_TYPE_TOP_BAR);
        accuracyDisplayTypes.put(ACCURACY_UNRELIABLE, DISPLAY_TYPE_TOP_BAR);
    }

    static void disableDialog() {
        dialogDisabled = true;
    }

    public int getDialogDisplayFrequency() {
        return dialogDisplayFrequency;
    }

    public int getNotificationBarDisplayFrequency() {
        return notificationBarDisplayFrequency;
    }

    /**
     * Reads the map directly, without applying any frequency. For example, the default for
     * ACCURACY_LOW returns DISPLAY_TYPE_TOP_BAR even when the bar frequency is TOP_BAR_SHOW_NEVER.
     */
    public int getDisplayType(@Accuracy int accuracy) {
        Integer val = accuracyDisplayTypes.get(accuracy);
        if (val != null) {
            return val;
        }
        // Unknown accuracy values map to DISPLAY_TYPE_NONE.
        return DISPLAY_TYPE_NONE;
    }

    /**
     * Example with defaults: ACCURACY_LOW maps to TOP_BAR, so shouldShowForAccuracy is true. Under
     * WHEN_NO_DIALOG, shouldShowDialog(LOW) is false because TOP_BAR is not a dialog type, so the
     * result is true.
     */
    final boolean shouldShowTopBar(@Accuracy int accuracy) {
        Integer val = accuracyDisplayTypes.get(accuracy);
        if (val == null) {
            return false;
        }
        boolean shouldShowForAccuracy = (val == DISPLAY_TYPE_TOP_BAR || val == DISPLAY_TYPE_BOTH_DIALOG_AND_TOP_BAR);
        switch(notificationBarDisplayFrequency) {
            case TOP_BAR_SHOW_WHEN_NO_DIALOG:
                return shouldShowForAccuracy && !shouldShowDialog(accuracy);
            case TOP_BAR_SHOW_ALWAYS:
                return shouldShowForAccuracy;
            case TOP_BAR_SHOW_NEVER:
                return false;
        }
        // Reached only when the frequency holds a value other than the three bar constants; such
        // values show no bar.
        return false;
    }

    /**
     * Under DIALOG_SHOW_ONCE, the static dialogDisabled flag decides the result.
     * DIALOG_SHOW_ALWAYS ignores that flag.
     */
    final boolean shouldShowDialog(@Accuracy int accuracy) {
        Integer val = accuracyDisplayTypes.get(accuracy);
        if (val == null) {
            return false;
        }
        boolean shouldShowForAccuracy = (val == DISPLAY_TYPE_DIALOG || val == DISPLAY_TYPE_BOTH_DIALOG_AND_TOP_BAR);
        switch(dialogDisplayFrequency) {
            case DIALOG_SHOW_ONCE:
                return shouldShowForAccuracy && !dialogDisabled;
            case DIALOG_SHOW_ALWAYS:
                return shouldShowForAccuracy;
            case DIALOG_SHOW_NEVER:
                return false;
        }
        // A dialog frequency outside the three constants shows no dialog.
        return false;
    }

    /** Builder for MagneticAccuracyNotificationCriteria objects. */
    public static class Builder {
        /**
         * Starts from the constructor defaults, so setters only override what they touch.
         */
        private final MagneticAccuracyNotificationCriteria criteria = new MagneticAccuracyNotificationCriteria();

        public Builder setDialogDisplayFrequency(@DialogFrequency int frequency) {
            criteria.dialogDisplayFrequency = frequency;
            return this;
        }

        public Builder setNotificationBarDisplayFrequency(@NotificationBarFrequency int frequency) {
            criteria.notificationBarDisplayFrequency = frequency;
            return this;
        }

        /**
         * Replaces any earlier display type for that level. An accuracy value outside the four
         * constants is stored as well, and both show checks will then act on it.
         */
        public Builder setAccuracyDisplayType(@Accuracy int accuracy, @DisplayType int displayType) {
            criteria.accuracyDisplayTypes.put(accuracy, displayType);
            return this;
        }

        /**
         * Returns the builder's single instance on every call, so later setter calls also change
         * objects already returned.
         */
        public MagneticAccuracyNotificationCriteria build() {
            return criteria;
        }

    }

}
