package com.mathworks.toolbox.distcomp.distcompobjects;

import java.io.File;

/**
 * Proxy for managing all files associated with a given job or task.
 * The constructor takes the storage location where the file is stored,
 * and the entity location within it, and derives an ID that identifies
 * that file uniquely.
 */
class EntityFileProxy extends EntityProxy {
    
    /** The path for the top level of the storage area */
    protected String fStorageLocation;
    /** The details of the file for this object, relative to the top level of the storage area */
    protected String fEntityLocation;
    
    /** The ID of the job/task to which this file belongs. */
    protected int fEntityID;    
    /** The serializer that was used when storing the object. */
    protected Object fSerializer;
    /** The raw file name (without path) */
    protected String fName;
    
    public static EntityFileProxy[] createInstance(String storageLocation,
                                                   String[] entityLocation,
                                                   int[] entityID,
                                                   Object serializer) {
        EntityFileProxy [] proxy = null;
        int num = entityLocation == null ? 0 : entityLocation.length;
        proxy = new EntityFileProxy[num];
        for (int whichFile = 0; whichFile < num; ++whichFile) {
            proxy[whichFile] = new EntityFileProxy(storageLocation,
                                                   entityLocation[whichFile],
                                                   entityID[whichFile],
                                                   serializer);
        }
        return proxy;
    }
    
    public static EntityFileProxy createInstance(String storageLocation,
                                                 String entityLocation,
                                                 int entityID,
                                                 Object serializer) {
        return new EntityFileProxy(storageLocation,
                                   entityLocation,
                                   entityID,
                                   serializer);
    }
    
    EntityFileProxy(String storageLocation,
                    String entityLocation,
                    int entityID,
                    Object serializer) {
        super(storageLocation + entityLocation);
        fStorageLocation = storageLocation;
        fEntityLocation = entityLocation;
        fEntityID = entityID;
        fSerializer = serializer;
        fName = initName();
    }
    
    /** The storage location where the job or task lives.
     */
    public String getStorageLocation() {
        return fStorageLocation;
    }
    
    public String getEntityLocation() {
        return fEntityLocation;
    }
    
    public int getEntityID() {
        return fEntityID;
    }
    
    public Object getSerializer() {
        return fSerializer;
    }
    
    /** Get the raw name of the file that this object refers to.
     */
    public String getName() {
        return fName;
    }
    
    private String initName() {
        int offset = fEntityLocation.lastIndexOf(File.separatorChar);
        if (offset < fEntityLocation.length()) {
            return fEntityLocation.substring(offset + 1);
        }
        else {
            return new String();
        }
    }
    
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ( ! (other instanceof EntityFileProxy)) {
            return false;
        }
        EntityFileProxy otherProxy = (EntityFileProxy) other;
        return fStorageLocation.equals(otherProxy.fStorageLocation) &&
        fEntityLocation.equals(otherProxy.fEntityLocation);
    }
    
}
