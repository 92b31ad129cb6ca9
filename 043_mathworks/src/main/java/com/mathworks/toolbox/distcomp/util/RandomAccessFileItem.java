package com.mathworks.toolbox.distcomp.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFileItem implements a large data item backed by a file
 * in cases where duplication of data in memory would be unwanted/costly.
 * The file access is synchronized ; that is all calls to getData, putData,
 * and rewind block when concurrent calls are made.
 * 
 *
 */

public class RandomAccessFileItem extends LargeDataItem {
    private String fFileName;  //Name of the file containing this data
    private int fNumDataBytes; //Amount of data in the file
    /**
     * Shared by getData and putData, so reads and writes advance the same position until rewind.
     */
    private int fFilePointer = 0; //Position where the next partial get or put starts
    protected boolean fDeleted = false; //File has already been deleted.



    /**
     * Constructor
     * @param fileName
     * @param numBytes
     * @throws FileNotFoundException
     */
    public RandomAccessFileItem(String fileName, int numBytes) throws FileNotFoundException  {
        // "rws" creates the file if it is absent and does not truncate it. numBytes is only
        // recorded, not allocated.
        RandomAccessFile raf = new RandomAccessFile(fileName, "rws");
        try {
            raf.close();
        } catch (IOException e) {
            // the file has been created; nothing more to do
        }
        fFileName = fileName;
        fNumDataBytes = numBytes;
    }
    
    /**
     * Accessor
     */
    public synchronized String getFileName() {
        return fFileName;
    }

    /**
     * Method to get the amount of data, in bytes
     */
    public synchronized int getNumBytes() {
        return fNumDataBytes;
    }

    /**
     * Method to rewind the data.
     *
     */
    public synchronized void rewind() {
        fFilePointer = 0;
    }

    /**
     * Method to delete the associated file
     *
     */
    public synchronized void delete() {
        if (!fDeleted) {
            // After deletion, getData returns empty arrays and putData does nothing.
            fDeleted = true;
            fFilePointer = 0;
            fNumDataBytes = 0;
            new File(fFileName).delete();
        }
    }



    /**
     * Method to get a chunk of the large data item.
     * If the number of bytes requested exceeds the number of bytes remaining, an array
     * of bytes containing only the remaining number will be returned.  If no data items remain,
     * an array of size 0 will be returned
     */
    public synchronized byte[] getData(int numBytes) {
        if (fDeleted) {
            return new byte[0];
        }
     
        byte[] temp;
        // Example: 100 bytes with the pointer at 90 and a request for 20 returns 10 bytes. A
        // negative request makes the array allocation throw.
        int nb = Math.min(fNumDataBytes - fFilePointer, numBytes);
        temp = new byte[nb];
        
        try {
            RandomAccessFile raf = new RandomAccessFile(fFileName, "r");
            try {
                raf.seek(fFilePointer);
                raf.read(temp);
                fFilePointer += nb;
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            // I/O failures surface as unchecked RuntimeExceptions.
            throw new RuntimeException(e);
        }

        return temp;
    }

    
    /**
     * Write a chunk of data to the file at the current position.
     */
    public synchronized void putData(byte[] buf) {
        if (fDeleted) {
            return;
        }
            
        // Writes must stay within numBytes. With 100 bytes and the pointer at 90, at most 10 bytes
        // fit.
        assert(fFilePointer + buf.length <= fNumDataBytes) : "File size exceeded";

       
        try {
            // "rws" makes each write reach storage synchronously before returning.
            RandomAccessFile raf = new RandomAccessFile(fFileName, "rws");
            try {
                raf.seek(fFilePointer);
                raf.write(buf);
                fFilePointer += + buf.length;
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        
    }
}
