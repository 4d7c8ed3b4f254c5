/*
 * Moves one billboard smoothly from its current position and rotation to a target in frames run on
 * a single background scheduled thread, and tells listeners when a target is reached. The first
 * slideTo starts the frame loop; later calls retarget it from the point reached so far. The loop
 * keeps running at the frame interval until cancel shuts it down. A route is followed by
 * registering an internal listener that slides to the next route point whenever the previous one
 * is reached, and it loops when wayfinding is on. The object's lock guards positions, progress and
 * listeners between callers and the frame thread.
 */
package com.calvitia.map.utils;

import com.carto.core.MapPos;
import com.carto.vectorelements.Billboard;
import com.google.common.util.concurrent.AtomicDouble;
import com.calvitia.positioning.core.utils.calcs.AngleCalc;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MapElementAnimation {
    private Billboard billboard = null; // The element to be animated
    private int framesPerSec = 30; // The number of interpolated slides to push per second
    /**
     * Derived from the default as 1000 / 30 = 33 ms; it is read only when the loop is scheduled,
     * so a change affects only a loop started afterwards.
     */
    private int frameIntervalMillis = 1000 / framesPerSec;
    /**
     * Kept atomic because updateSlideTimeSec writes it without the lock while the frame thread
     * reads it.
     */
    private final AtomicDouble slideTimeSec = new AtomicDouble(1.25); // total slide time in s
    private boolean finished = false; // Whether the animation has completed
    /**
     * Fraction of the way from startRotation to endRotation, from 0 to 1; at 1.0 the target is
     * reached, and each frame only notifies the listeners.
     */
    private final AtomicDouble progress = new AtomicDouble(1.0);

    private ScheduledExecutorService executor; // Executor containing the tasks executing with fixed delay

    private MapPosRotation startRotation = null;
    private MapPosRotation endRotation = null;

    private final HashSet<EndPointReachedListener> listeners = new HashSet<>(); // End point reached listeners
    private List<MapPosRotation> route = null; // A list of mappos indicating a route to follow
    private int routeIndex = 0; // The current index of the route we are at.
    private float routeSpeed; // The speed at which we move along the route
    private boolean wayfinding = false; // Flag to indicate whether the route should loop.
    private EndPointReachedListener routeListener = null; // Listener for route


    public MapElementAnimation() {
    }

    public void setElement(Billboard billboard) {
        this.billboard = billboard;
    }

    public synchronized void registerEndPointReachedListener(EndPointReachedListener listener) {
        this.listeners.add(listener);
    }

    public synchronized void unRegisterEndPointReachedListener(EndPointReachedListener listener) {
        this.listeners.remove(listener);
    }

    public void setFramesPerSec(int framesPerSec) {
        this.framesPerSec = framesPerSec;
        this.frameIntervalMillis = 1000 / framesPerSec;
    }

    public void updateSlideTimeSec(float slideTimeSec) {
        this.slideTimeSec.set(slideTimeSec);
    }

    /**
     * Stops the loop and forgets both ends, so the next slideTo starts over at its target instead
     * of sliding from the old position.
     */
    public synchronized void cancel() {
        startRotation = null;
        endRotation = null;
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        executor = null;
        progress.set(1.0);
        finished = false;
    }

    /**
     * Makes the point reached so far the new start and resets progress to 0, so a new target is
     * approached from where the billboard is now; for example, progress 0.4 between x=0 and x=10
     * gives a new start at x=4.
     */
    private void commitInterpolation() {
        double currentProgress = progress.get();
        startRotation = new MapPosRotation(startRotation, endRotation, currentProgress);
        progress.set(0);
        finished = false;
    }

    public void setFollowRoute(List<MapPosRotation> route, float speed) {
        setFollowRoute(route, speed, false);
    }

    public void setFollowRoute(List<MapPosRotation> route, float speed, boolean wayfinding) {
        this.route = route;
        this.routeSpeed = speed;
        this.wayfinding = wayfinding;
    }

    /**
     * The later steps come from the frame loop calling the listeners at each end point; the first
     * step is triggered here by hand.
     */
    public synchronized void startFollowRoute() {
        routeListener = this::advanceRoute;
        listeners.add(routeListener);
        routeListener.onEndPointReached();
    }

    /**
     * The first call moves to index 1, so route point 0 is treated as the starting place; with
     * wayfinding the index wraps, so on a 3-point route index 2 goes back to 0, and otherwise
     * passing the last point stops following.
     */
    private void advanceRoute() {
        if (this.wayfinding) {
            routeIndex = (routeIndex + 1) % route.size();

        } else if (++routeIndex >= route.size()) {
            stopFollowRoute();
            return;
        }
        slideTo(route.get(routeIndex), routeSpeed);
    }

    /**
     * Resets the index so a later start begins from the route's start again; a slide already under
     * way still completes.
     */
    public synchronized void stopFollowRoute() {
        routeIndex = 0;
        listeners.remove(routeListener);
        routeListener = null;
    }

    /**
     * Uses whatever slide time is currently set.
     */
    public synchronized void slideTo(MapPosRotation mprTo) {
        if (mprTo == null) return;

        // endRotation is null only before the first slide or after cancel; both ends are then set
        // to the target with progress at 1, so the loop starts at rest and its first frame reports
        // the end point reached.
        if (endRotation == null) {
            progress.set(1.0);
            endRotation = new MapPosRotation(mprTo);
            startRotation = new MapPosRotation(mprTo);
            // After cancel the executor is null, so a new one is created here.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadScheduledExecutor();
            }
            executor.scheduleWithFixedDelay(this::animationStep, 0, frameIntervalMillis, TimeUnit.MILLISECONDS);
        } else {
            // Later calls retarget the running loop rather than scheduling another one.
            commitInterpolation();
            endRotation = new MapPosRotation(mprTo.position, mprTo.rotation);
        }
    }

    /**
     * Each frame adds 1 / (framesPerSec × slideTimeSec) to progress, capped at 1; at 30 fps and
     * 1.25 s that is about 0.0267 per frame, so the target is reached in 38 frames. Once progress
     * is at 1, every frame marks the animation finished and notifies a copy of the listeners, so a
     * listener such as the route one can add or remove listeners while they are being called.
     */
    private synchronized void animationStep() {
        double currentProgress = progress.get();
        if (currentProgress < 1.0) {
            // The 0.00001 s floor keeps a zero slide time from dividing by zero.
            double safeSlideTimeSec = Math.max(slideTimeSec.get(), 0.00001);
            double deltaProgress = 1.0/((float)framesPerSec * safeSlideTimeSec);
            double newProgress = Math.min(currentProgress + deltaProgress, 1.0);
            progress.set(newProgress);
            MapPosRotation newInterpolation = new MapPosRotation(startRotation, endRotation, newProgress);
            billboard.setPos(newInterpolation.position);
            billboard.setRotation(newInterpolation.rotation);
        } else {
            finished = true;
            new HashSet<>(listeners).forEach(EndPointReachedListener::onEndPointReached);
        }
    }

    /**
     * Sets the slide time to distance over speed so that movement is steady; for example, 10 map
     * units at speed 4 take 2.5 s. Distance is measured from the point reached so far, and a
     * target within 0.00001 of it starts no new slide.
     */
    public synchronized void slideTo(MapPosRotation mprTo, float slideSpeed) {
        //cant start at the end of the line segment, start at the first
        if (startRotation == null) {
            slideTo(mprTo);
            return;
        }
        commitInterpolation();
        MapPos pos1 = startRotation.position;
        MapPos pos2 = mprTo.position;
        double deltaX = pos1.getX() - pos2.getX();
        double deltaY = pos1.getY() - pos2.getY();
        float distance = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
        if (distance < 0.00001) return;
        if (slideSpeed > 0.00001) {
            slideTimeSec.set(distance/slideSpeed);
            slideTo(mprTo);
        } else {
            // use a very long time to slide if it's stationary
            slideTimeSec.set(Float.MAX_VALUE);
            slideTo(mprTo);
        }
    }

    public static class MapPosRotation {
        MapPos position;
        float rotation;

        public MapPosRotation(MapPos position, float rotation) {
            this.position = position;
            this.rotation = rotation;
        }

        /**
         * Copies only x and y, so z is not carried over.
         */
        public MapPosRotation(MapPosRotation mprFrom) {
            this.position = new MapPos(mprFrom.position.getX(), mprFrom.position.getY());
            this.rotation = mprFrom.rotation;
        }

        /**
         * Blends x, y and z linearly by progress and blends rotation through AngleCalc; progress 0
         * gives mprFrom and progress 1 gives mprTo.
         */
        public MapPosRotation(MapPosRotation mprFrom, MapPosRotation mprTo, double progress) {
            double prog = 1.0 - progress;
            this.position = new MapPos(
                    prog * mprFrom.position.getX() + progress * mprTo.position.getX(),
                    prog * mprFrom.position.getY() + progress * mprTo.position.getY(),
                    prog * mprFrom.position.getZ() + progress * mprTo.position.getZ()
            );
            this.rotation = AngleCalc.getWeightedAngle(prog, mprFrom.rotation, progress, mprTo.rotation);
        }
    }

    /**
     * Called on the frame thread while the animation's lock is held.
     */
    public interface EndPointReachedListener {
        void onEndPointReached();
    }
}
