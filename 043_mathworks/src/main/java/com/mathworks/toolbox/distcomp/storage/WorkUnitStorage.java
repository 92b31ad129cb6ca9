package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;

import net.jini.id.Uuid;

/**
 * removeData, copyData and putData(Uuid, byte[]) have the same signatures as in DataStorage, so
 * one implementation satisfies both. readData differs: here it returns bytes, while DataStorage
 * streams them.
 */
public interface WorkUnitStorage extends StorageCache {

    /**
     * Get data from database.
     *
     * @param dataID object id of data item to pull out of the database
     * @return the byte[] equivalent data.
     */
    byte[] readData(Uuid dataID);

    /**
     * Replaces the data stored under the given ID.
     *
     * @param dataID, the id of the data in the database to update.
     *
     * @param byteData, the complete dataStream.
     */
    void updateData(Uuid dataID, byte[] byteData);

    /**
     * Appends the data to the old data matching the ID.
     *
     * @param dataID, the ID to append to matching the data.
     * @param newData, the data to append to the old data.
     */
    void appendToData(Uuid dataID, byte[] newData);

    /**
     * Same signature as DataStorage.removeData; both resolve to one method in DatabaseStorage.
     */
    void removeData(Uuid dataID);

    /**
     * Copies the data under id and returns
     * another id that points to the new copied data.
     *
     * @param id specifies the data of be copied.
     * @return the new Uuid that points to the copy.
     */
    Uuid copyData(Uuid id);

    /**
     * This method updates the work unit in the storage, such as its state,
     * result and times.
     *
     * @param workUnit the work unit to update.
     */
    void updateWorkUnit(WorkUnitImpl workUnit);


    /**
     * Put data into the DB under the given ID.
     * @param id the ID of the data
     * @param data the data in byte form
     */
    void putData(Uuid id, byte[] data);

}
