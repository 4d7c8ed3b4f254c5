package com.calvitia.positioning.interfaces;

/**
 * Told when the whole app moves between foreground and background.
 */
public interface AppForegroundBackgroundListener {
    void onAppForeground();

    void onAppBackground();
}
