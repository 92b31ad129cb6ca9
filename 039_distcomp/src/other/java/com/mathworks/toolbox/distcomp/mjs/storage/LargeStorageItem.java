package com.mathworks.toolbox.distcomp.mjs.storage;

import java.io.Serializable;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Represents an item that has been stored in the large storage.
 */
public class LargeStorageItem implements Serializable {

    /** Unique Serializable identifier for this class. */
    private static final long serialVersionUID = -2381687077618200359L;

    /** The unique DataID. */
    private final Uuid fDataID;

    /**
     * The number of data bytes stored inside the LargeStorage with the associated
     * dataID in the large storage.
     */
    private final long fNumDataBytes;


    /**
     * Construct a storage item.  DataID randomly generated.
     * @param numBytes the number of data bytes.
     */
    public LargeStorageItem(final long numBytes) {
        // Each item created this way gets a fresh random ID.
        this.fDataID = UuidFactory.generate();
        this.fNumDataBytes = numBytes;
    }


    /**
     * Construct a storage item. DataID specified in the constructor.
     * @param uuid The dataID
     * @param numBytes the number of data bytes.
     */
    public LargeStorageItem(final Uuid uuid, final long numBytes) {
        // The ID is stored as given and may be null; hashCode maps a null ID to 0.
        this.fDataID = uuid;
        this.fNumDataBytes = numBytes;
    }

    /** @return the DataID */
    public Uuid getDataID() {
        return this.fDataID;
    }


    /** @return true if other has same DataID. */
    @Override
    public boolean equals(final Object other) {
        // Subclasses of LargeStorageItem can also compare equal.
        if (other == null || !(other instanceof LargeStorageItem)) {
            return false;
        } else {
            // The byte count is ignored, so two items with the same ID are equal even if their
            // sizes differ.
            final Uuid otherID = ((LargeStorageItem)other).fDataID;
            return otherID == null ? this.fDataID == null : otherID.equals(this.fDataID);
        }
    }

    /** @return hashcode... guaranteed if two data IDs are equal their hashcodes are
     * equal.  Not the case when they are not equal (thus it is not a perfect hash)...
     * when not equal, objects can have same hashcode value. */
    @Override
    public int hashCode() {
        return this.fDataID != null ? this.fDataID.hashCode() : 0;
    }


    public long getNumBytes() {
        return this.fNumDataBytes;
    }
}
