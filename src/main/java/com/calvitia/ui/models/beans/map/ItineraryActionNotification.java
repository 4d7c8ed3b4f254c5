/*
 * Describes one change to an itinerary: its kind from Type plus two integer positions, from and
 * to, which have no setters. toString prints all three, e.g.
 * ItineraryActionNotification{type=MOVE, from=2, to=5}.
 */
package com.calvitia.ui.models.beans.map;

public class ItineraryActionNotification {
    private Type type;
    private int from;
    private int to;

    public ItineraryActionNotification(Type type, int from, int to) {
        this.type = type;
        this.from = from;
        this.to = to;
    }

    public Type getType() {
        return type;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    @Override
    public String toString() {
        return "ItineraryActionNotification{" +
                "type=" + type +
                ", from=" + from +
                ", to=" + to +
                '}';
    }

    /**
     * Kinds of change a notification can carry; only the constant names are defined here.
     */
    public enum Type {
        ADD,
        CHANGED,
        REMOVE,
        MOVE,
        SWIPED
    }
}
