package com.calvitia.positioning;

/**
 * Class that holds all the consumable events.
 */
public class ConsumableEvents {

    /**
     * Private constructor: only the nested event classes are meant to be used.
     */
    private ConsumableEvents() {
        // static access only
    }

    /**
     * Event that includes data to be distributed and removes upon checking.
     *
     * @param <T> type of data to be distributed
     */
    public static class Event<T> {
        /**
         * If TRUE, {@link #get} and {@link #peek} will return NULL value.
         */
        private boolean consumed = false;

        /**
         * Data to be distributed.
         */
        private final T data;

        /**
         * Constructor.
         *
         * @param data data to be distributed
         */
        public Event(T data) {
            // The data may be null. In that case the first get() also returns null and cannot be
            // told apart from an already consumed event.
            this.data = data;
        }

        /**
         * Get data enclosed in event and mark event as consumed.
         * On the first call will return data enclosed in event, on all further calls to this method
         * or method {@link #peek} will return NULL.
         *
         * @return null if event is consumed, data otherwise
         */
        public T get() {
            // Second and later calls end here. For example, get() returns the data once, then
            // null; peek() after that also returns null.
            if (consumed) return null;
            consumed = true;
            return data;
        }

        /**
         * Return data enclosed in event without touching consumed flag.
         * Returns the data until {@link #get} has been called, NULL afterwards.
         *
         * @return null if event is consumed, data otherwise
         */
        public T peek() {
            // Reads without consuming, so any number of peek() calls can come before the single
            // get() that hands out the data.
            return consumed ? null : data;
        }

        /**
         * Includes the consumed flag, which shows whether the event has already been handed out.
         */
        @Override
        public String toString() {
            return "Event{" +
                    "data=" + data +
                    ", consumed=" + consumed +
                    '}';
        }
    }

    /**
     * A consumable signal with no payload. get() reports true exactly once, so only the first
     * caller acts on it.
     */
    public static class EmptyEvent {
        /**
         * If TRUE, {@link #get} and {@link #peek} will return false.
         */
        private boolean consumed = false;

        /**
         * Returns <code>TRUE</code> on the first call, all further calls will return <code>FALSE</code>
         *
         * @return <code>TRUE</code> on the first call, <code>FALSE</code> on all further calls
         */
        public boolean get() {
            // Once consumed, the event stays consumed; nothing resets the flag.
            if (consumed) return false;
            consumed = true;
            return true;
        }

        /**
         * Returns <code>TRUE</code> until {@link #get} has been called, without touching consumed flag.
         *
         * @return <code>TRUE</code> if not consumed, <code>FALSE</code> otherwise
         */
        public boolean peek() {
            return !consumed;
        }

        @Override
        public String toString() {
            return "EmptyEvent{" +
                    "consumed=" + consumed +
                    '}';
        }
    }
}
