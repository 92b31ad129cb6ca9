package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.Serializable;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Holder for a piece of data (usually used as an argument to a function).
 */
public abstract class LargeDataItem implements Serializable {
    
    private Uuid fDataID;

    /** Constructor for making a new LargeDataItem.  Will call UuidFactory to
     * generate a new Uuid for holding the data. */
    protected LargeDataItem() {
        // Each new item gets a freshly generated Uuid, and that Uuid is its identity.
        this.fDataID = UuidFactory.generate();
    }
    
    /** Constructor for making a LargeDataItem from an existing Uuid reflecting
     * using a pre-existing dataID. */
    protected LargeDataItem(Uuid id) {
        this.fDataID = id;
    }
    
    /**
     * @return The number of bytes stored in this large data item.
     */
    public abstract int getNumBytes();
    
    /**
     * @return The dataID that represents this LargeDataItem
     */
    public Uuid getDataID() {
        return fDataID;
    }
    
    /**
     * Equality and hashCode depend only on the data ID. Items of different subclasses, or with
     * different contents, are equal if they share an ID.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof LargeDataItem)){
            return false;
        }
        Uuid targetUuid = ((LargeDataItem) o).fDataID;
        return targetUuid.equals(this.fDataID);
    }
    
    public int hashCode() {
        return fDataID.hashCode();
    }
}
