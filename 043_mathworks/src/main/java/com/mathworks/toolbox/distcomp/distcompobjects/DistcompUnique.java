package com.mathworks.toolbox.distcomp.distcompobjects;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Superclass for all classes that might need unique IDs and the ability to test equality.
 * This is primarily of concern in the remote object case, where the remote object can be
 * set up locally, but then will later wish to know that local objects it receives back
 * from the remote end represent the same objects that it originally sent.
 */
public class DistcompUnique implements Distcomp {

    private static final long serialVersionUID = 1;

    // The unique ID which this object was created with
    protected Uuid fUuid;
    
    // Constructors
    
    /** 
     * Default, generate a new UUID for the current server object. 
     */
    protected DistcompUnique() {
        this.fUuid = UuidFactory.generate();
    }

    /** 
     * Use the specified UUID for the current server object. 
     */
    protected DistcompUnique(Uuid uuid) {
        this.fUuid = uuid;
    }
    /**
     * Get the ID
     * @return the UUID
     */
    public Uuid getID() {
        return this.fUuid;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object otherObject) {
        return otherObject instanceof DistcompUnique && 
               this.fUuid.equals(((DistcompUnique)otherObject).fUuid);
    }
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return fUuid.hashCode();
    }
    
}
