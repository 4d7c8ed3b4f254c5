/*
 * Holds one property's plotting runnable, its count of failed attempts and the listeners to tell
 * when plotting ends; the listener list is copy-on-write, so it can be iterated while other
 * threads add to it.
 */
package com.calvitia.map.position;

import com.calvitia.map.models.interfaces.MapDataSelection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapPlotterTask {
    private final Runnable task;
    /**
     * Counts failed attempts; MapPlotterForProperty gives up once the count exceeds its maxTries.
     */
    private int numTries = 0;
    private final List<MapDataSelection.Listener> listeners = new CopyOnWriteArrayList<>();

    MapPlotterTask(Runnable task) {
        this.task = task;
    }

    public Runnable getTask() {
        return this.task;
    }

    public int getNumTries() {
        return this.numTries;
    }
    public void setNumTries(int numTries) {
        this.numTries = numTries;
    }

    public List<MapDataSelection.Listener> getListeners() {
        return this.listeners;
    }

    public void addListener(MapDataSelection.Listener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }
}
