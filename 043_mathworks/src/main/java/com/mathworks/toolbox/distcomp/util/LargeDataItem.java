package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Abstract base class from which all the LargeDataItem types must inherit.
 * LargeDataItem classes are designed with transfer of large data in mind.
 */
public abstract class LargeDataItem implements Serializable {
    /**
     * Identity of the item. equals and hashCode use only this, never the bytes.
     */
    private Uuid fDataID;

    /**
     * Constructs a new LargeDataItem with a freshly generated unique identifier.
     */
    protected LargeDataItem() {
        // Every new item gets a fresh id, so two items holding identical bytes are still unequal.
        fDataID = UuidFactory.generate();
    }

    /**
     * Constructs a new LargeDataItem with the provided unique identifier.
     * 
     * @param dataID
     */
    protected LargeDataItem(Uuid dataID) {
        // Reusing an id makes this item equal to every other item with that id, whatever its
        // subclass or content.
        fDataID = dataID;
    }

    /**
     * @return the number of bytes that this data item contains.
     */
    abstract public int getNumBytes();

    /**
     * 
     * @return the unique ID for this data item.
     */
    public Uuid getDataID() {
        return fDataID;
    }

    /**
     * Value based equality method: Two LargeDataItems are equal if they have
     * the same data IDs. The content of the data items isn't considered.
     */
    public boolean equals(Object obj) {
        boolean result = false;
        // instanceof is already false for null. Items of different subclasses compare equal when
        // their ids match.
        if (obj != null && obj instanceof LargeDataItem) {
            LargeDataItem that = (LargeDataItem) obj;
            result = that.fDataID.equals(fDataID);
        }
        return result;
    }

    /**
     * Value based hashCode method: uses only the data ID.
     */
    public int hashCode() {
        return fDataID.hashCode();
    }
}
