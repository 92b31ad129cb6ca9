/*
 * Identifies a scheduler by its name. The Uuid is computed in EntityProxy from the digest of the
 * name with a "scheduler:" prefix, and the storage location is carried along but plays no part in
 * identity.
 */
package com.mathworks.toolbox.distcomp.distcompobjects;

/**
 * Proxy for a scheduler, identified by its name, together with its
 * storage location.
 */
class SchedulerProxy extends EntityProxy {
    
    protected String fSchedulerName;
    protected Object fStorageLocation;
    
    protected String fName;
    
    public static SchedulerProxy createInstance(String name, Object storageLocation) {
        return new SchedulerProxy(name, storageLocation);
    }
    
    SchedulerProxy(String schedulerName, Object storageLocation) {
        // The prefix keeps a scheduler's digest input apart from the path strings hashed by
        // EntityFileProxy, so a scheduler and a file with the same text get different Uuids.
        super("scheduler:" + schedulerName);
        fSchedulerName = schedulerName;
        fStorageLocation = storageLocation;
    }
    
    public String getSchedulerName() {	
        return fSchedulerName;
    }
    
    public Object getStorageLocation() {
        return fStorageLocation;
    }
    
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ( ! (other instanceof SchedulerProxy)) {
            return false;
        }
        SchedulerProxy sp = (SchedulerProxy) other;
        // Two proxies with the same name and different storage locations are equal. This agrees
        // with hashCode, since the Uuid depends only on the name.
        return fSchedulerName.equals(sp.fSchedulerName);
    }
}
