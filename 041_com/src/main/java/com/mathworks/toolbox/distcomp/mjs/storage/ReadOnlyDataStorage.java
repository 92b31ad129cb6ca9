package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.util.Pair;

import java.io.OutputStream;
import java.util.Set;

import net.jini.id.Uuid;

/**
 * ReadOnly version of {@link DataStorage}.
 */
public interface ReadOnlyDataStorage extends Storage {

    /**
     * Read the data from storage and write it to the given output stream
     * @param dataID
     * @param output
     * @return the number of bytes that were written
     * @throws StorageException
     */
    long readData(final Uuid dataID, OutputStream output) throws StorageException;
    
    /**
     * Returns the whole item as one array; the overload above writes it to an OutputStream
     * instead.
     */
    byte[] readData(final Uuid dataID) throws StorageException;

    Pair<Uuid, Long> getDataIDForJobKey(final Uuid jobID, final String key) throws StorageException;

    Set<String> getAllJobKeys(final Uuid jobID) throws StorageException ;
}
