package com.calvitia.ui.managers;

/**
 * Whether the app runs in indoor mode (the user is at a property) or outdoor mode. Set once the
 * start-up has found the user's property, or found none.
 */
public class ModeManager {

    private static final ModeManager INSTANCE = new ModeManager();

    private volatile boolean inside;

    private ModeManager() {
    }

    public static ModeManager getInstance() {
        return INSTANCE;
    }

    public void initializeMode(boolean inside) {
        this.inside = inside;
    }

    public boolean isInside() {
        return inside;
    }
}
