package com.mathworks.toolbox.distcomp.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * Interface for storing data in a backing store.  Saves
 * byte-arrays under the given ID.  Also allows one to save
 * large data items using input and output streams of bytes.
 */
public interface DataStorage {

    /**
     * Puts a byte array into storage with the provided id.
     *
     * @param id The ID of the item to store.
     * @param byteData The data to store as a byte array.
     */
    void putData(Uuid id, byte[] byteData);

    /**
     * Puts data into storage from an input stream.
     *
     * @param id The ID to associate with the data coming from the input
     * stream.
     * @param inStream Input stream containing the data.
     * @param numBytes The size of the input stream in bytes.
     */
    void putData(Uuid id, InputStream inStream, int numBytes) throws IOException;

    /**
     * Read data from the storage and write it to the given output
     * stream and returns the number of bytes that it was able to read.
     *
     * @param id The ID used to save the object into storage.
     * @param outStream The stream to write data to once it is read.
     *
     * @return Number of bytes written to the destination
     */
    int readData(Uuid id, OutputStream outStream) throws DataNotFoundException, IOException;

    /**
     * Expunges the object whose ID is given by id.
     *
     * @param id The ID of the object to expunge from storage.
     */
    void removeData(Uuid id);

    /**
     * Copies the data under id and returns
     * another id that points to the new copied data.
     *
     * @param id specifies the data of be copied.
     * @return the new Uuid that points to the copy.
     */
    Uuid copyData(Uuid id);
}
