package com.mathworks.toolbox.distcomp.mjs.storage;

import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * A data storage interface that does not allow writes.
 */
public interface ReadOnlyDataStorage extends Storage
{
    /**
     * Reads the amount of data asked for from the specified data ID, 
     * returns the actual number of bytes read and writes the data out to the 
     * given OutputStream.
     * 
     * @param dataID The ID of the data to read
     * @param output The OutputStream to write the data to
     * @param numBytes The max number of bytes to read
     * @return number of bytes read
     * @throws StorageException
     */
    public long readData(Uuid dataID, OutputStream output, long numBytes) 
        throws StorageException;
    
    /**
     * Reads the specified data ID from the underlying medium to memory.
     * @param dataID The dataID to read.
     * @return A byte[] created from all the data that was read.
     * @throws StorageException 
     */
    public byte[] readData(Uuid dataID) throws StorageException;
}
