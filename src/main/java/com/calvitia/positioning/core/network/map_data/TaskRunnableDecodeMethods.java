package com.calvitia.positioning.core.network.map_data;

/**
 * What a {@link MapDataDecodeRunnable} needs from the task that owns it: the downloaded bytes, what
 * they are, and where to report its state.
 */
public interface TaskRunnableDecodeMethods {
    /**
     * Records the thread the decode runs on, so the owner can interrupt it.
     */
    void setDecodeThread(Thread thread);

    /**
     * The downloaded data to store.
     */
    byte[] getByteBuffer();

    /**
     * 0 = started, 1 = completed, -1 = failed.
     */
    void handleDecodeState(@MapDataDecodeRunnable.DecodeStateTypeDef int state);

    /**
     * Property or building, as a Common.MapDataType value.
     */
    int getMapDataType();

    int getItemDataType();

    /**
     * The property or building id.
     */
    int getMapDataId();

    int getItemDataVersion();
}
