package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Wrapper for a "large" object that is held in a file.
 * This is similar to the other LargeDataItems (see doc of LargeDataItem), 
 * however the data is read from and written to a random access file.
 */
public class RandomAccessFileItem extends LargeDataItem {
        
    /** The file name of the RandomAccessFileItem. */
    private String fFileName; 
    
    /** Position of the file pointer within the file being written to or read from. */
    private int fFilePointer = 0;
    
    /** The number of dataBytes in the buffer. */
    private int fNumDataBytes;
    
    /** Indicates whether or not the RandomAccessItem has been deleted. */
    protected boolean fDeleted = false;
    
    /**
     * C'tor. Opens a new RandomAccessFile with specified name and size.
     * @param name name of data file
     * @param fileLength number of bytes in data file
     * @throws FileNotFoundException 
     */
    public RandomAccessFileItem(String name, int fileLength) throws FileNotFoundException {
        // sets read-write, synchronous for both file content and meta-data updates
        RandomAccessFile created = new RandomAccessFile(name, "rws");
        try {
            created.close();
        } catch (IOException e) {
            // nothing further to do; the file has been created
        }
        // The file is opened above only to create it, or to fail early with FileNotFoundException;
        // the handle is not kept. fNumDataBytes is the capacity that putData may fill, not the
        // file's current size.
        this.fFileName = name;
        this.fNumDataBytes = fileLength;
    }
    
    /**
     * Gets the name of the file.
     *
     * @return the name of the file.
     */
    public synchronized String getFileName() {
        return fFileName;
    }

    /** 
     * Gets the number of data bytes stored in the file.
     *
     * @return the number of data bytes stored in the file.
     */
    public synchronized int getNumBytes() {
        return fNumDataBytes;
    }
    
    /**
     * Rewinds the file pointer in the file to the beginning.
     */
    public synchronized void rewind() {
        // A single pointer is shared by reads and writes, so an item that was just written must be
        // rewound before it is read.
        fFilePointer = 0;
    }
    
    /**
     * Deletes this RandomAccessFileItem.  Sets the fDeleted flag, and calls File.delete().
     */
    public synchronized void delete() {
        // Deletion happens only once. Afterwards getData returns empty arrays and putData does
        // nothing.
        if (!fDeleted) {
            fDeleted = true;
            fFilePointer = 0;
            fNumDataBytes = 0;
            File file = new File(fFileName);
            file.delete();
        }
    }
    
    /**
     * Get data from a RandomAccessFileItem.
     * Synchronises with delete(). 
     * @param numDataBytes The maximum number of bytes to read from the file
     * @return The requested number of bytes from the file.
     */
    public synchronized byte[] getData(int numDataBytes) {
        byte[] outData;
        if (fDeleted) {
            outData = new byte[0];
        } else {
            // Only read data available
            int numToRead = Math.min(fNumDataBytes - fFilePointer, numDataBytes);
            // Allocate buffer for data returned
            outData = new byte[numToRead];
            try {
                // Each call opens and closes its own handle and seeks to fFilePointer, so no
                // handle is held open between calls.
                RandomAccessFile rFile = new RandomAccessFile(fFileName, "r");
                try {
                    // move to the correct location
                    rFile.seek(fFilePointer);
                    // put data in buffer
                    rFile.read(outData);
                    // update the file pointer to reflect data read
                    fFilePointer += numToRead;
                } finally {
                    rFile.close();
                }
            } catch (IOException e) {
                // The pointer moves only after a successful read, so a failed read leaves it where
                // it was.
                throw new RuntimeException(e);
            }
        }
        return outData;
    }
   
    /**
     * Put data into a RandomAccessFileItem.
     * Synchronises with delete(). 
     * @param data The data available at the client.
     */
    public synchronized void putData(byte[] data) {
        if (!fDeleted) {
            // A write must fit within the capacity recorded at construction, counted from the
            // current pointer.
            assert(fFilePointer + data.length <= fNumDataBytes) : "File size exceeded";
            try {
                // sets read-write, synchronous for both file content and meta-data updates
                RandomAccessFile rFile = new RandomAccessFile(fFileName, "rws"); 
                try {
                    // move to the correct location
                    rFile.seek(fFilePointer);
                    // put data
                    rFile.write(data);
                    // update the file pointer to reflect data written
                    fFilePointer += data.length;
                } finally {
                    rFile.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
