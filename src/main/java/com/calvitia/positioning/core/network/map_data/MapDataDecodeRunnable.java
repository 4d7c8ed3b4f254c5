/*
 * Stores one downloaded map-data byte buffer in a local table picked by its map data type, running
 * as a Runnable on a worker thread. The container passed to the constructor supplies the buffer,
 * type, id, item type and version. It also receives the running thread and state reports: 0 before
 * the work, 1 after the insert, and -1 if any exception is thrown.
 */
package com.calvitia.positioning.core.network.map_data;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.positioning.core.database.BuildingDataTable;
import com.calvitia.positioning.core.database.PropertyDataTable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * File description:
 * <p>
 * This class implements tasks that store downloaded property or building map data in the local database.
 */
public class MapDataDecodeRunnable implements Runnable {

    // The task's container class
    final private TaskRunnableDecodeMethods decodeMethods;

    public MapDataDecodeRunnable(TaskRunnableDecodeMethods methods) {
        this.decodeMethods = methods;
    }

    @Override
    public void run() {
        // Hands the current thread to the container before any work starts.
        decodeMethods.setDecodeThread(Thread.currentThread());

        byte[] jsonData = decodeMethods.getByteBuffer();

        try {
            // decode states: 0 = started, 1 = completed, -1 = failed
            decodeMethods.handleDecodeState(0);
            // Thread.interrupted() also clears the flag. An interrupt that arrives before this
            // point ends the task with only state 0 reported and nothing stored.
            if (Thread.interrupted()) {
                return;
            }

            boolean isPropertyType = decodeMethods.getMapDataType() == Common.MapDataType.PROPERTY.swigValue();
            boolean isBuildingType = decodeMethods.getMapDataType() == Common.MapDataType.BUILDING.swigValue();

            // When the type matches neither property nor building, nothing is stored, yet state 1
            // is still reported below.
            if (isPropertyType) {
                PropertyDataTable.getInstance().insertOrUpdate(decodeMethods.getItemDataType(),
                        decodeMethods.getMapDataId(),
                        decodeMethods.getItemDataVersion(),
                        jsonData);

            } else if (isBuildingType) {
                BuildingDataTable.getInstance().insertOrUpdate(decodeMethods.getItemDataType(),
                        decodeMethods.getMapDataId(),
                        decodeMethods.getItemDataVersion(),
                        jsonData);
            }

            decodeMethods.handleDecodeState(1);

        } catch (Exception e) {
            decodeMethods.handleDecodeState(-1);
        } finally {
            // Clears any leftover interrupt flag so it does not carry over to whatever this thread
            // runs next.
            Thread.interrupted();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DecodeStateTypeDef {
    }
}
