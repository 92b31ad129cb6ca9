package com.mathworks.toolbox.distcomp.storage;

import java.io.Serializable;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * A unique identifier for a piece of data that cannot be stored in the
 * database.
 * <p>
 */
public class LargeStorageItem implements Serializable {

    /**
     * Equality and hash use only this ID. Two items with the same ID but different byte counts are
     * equal.
     */
    private final Uuid fDataID;
    private final int fNumDataBytes;

    /**
     * @param numDataBytes
     *            number of bytes of the data being entered into storage
     */
    public LargeStorageItem(final int numDataBytes) {
        // Every item created this way gets a freshly generated ID.
        this.fDataID = UuidFactory.generate();
        this.fNumDataBytes = numDataBytes;
    }

    /**
     * @param dataID
     * @param numDataBytes
     *            number of bytes of the data represented by this reference
     */
    public LargeStorageItem(final Uuid dataID, final int numDataBytes) {
        this.fDataID = dataID;
        this.fNumDataBytes = numDataBytes;
    }

    public Uuid getDataID() {
        return this.fDataID;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null || !(other instanceof LargeStorageItem)) {
            return false;
        }
        return ((LargeStorageItem) other).fDataID.equals(this.fDataID);
    }

    @Override
    public int hashCode() {
        // A null ID hashes to 0.
        return (this.fDataID != null ? this.fDataID.hashCode() : 0);
    }

    /**
     * @return number of bytes of the data represented by this reference
     */
    public int getNumBytes() {
        return this.fNumDataBytes;
    }
}
