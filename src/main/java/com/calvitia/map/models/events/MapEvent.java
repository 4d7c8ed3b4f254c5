/*
 * Carries one map event code: moved 10, idle 20 or stable 30. The annotation is kept only in
 * source, and the constructor does not check the value.
 */
package com.calvitia.map.models.events;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MapEvent {

    @Retention(RetentionPolicy.SOURCE)
    public @interface EventTypeDef {}

    public static final int MAP_MOVED = 10;

    public static final int MAP_IDLE = 20;

    public static final int MAP_STABLE = 30;

    private final int eventType;

    public MapEvent( int eventType){
        this.eventType = eventType;
    }

    @EventTypeDef
    public int getEventType() {
        return eventType;
    }
}
