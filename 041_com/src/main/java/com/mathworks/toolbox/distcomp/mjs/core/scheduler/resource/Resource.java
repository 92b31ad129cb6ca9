package com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource;

/**
 * A resource.
 */
public interface Resource {
    /**
     * Returns the enum that indicates type of resource this is.
     * 
     * This is intended to be used for resource types with names unknown at
     * compile time.
     * 
     * @return type of this resource as enum
     */
    Enum<?> getType();

    /**
     * @return node ID of the resource
     */
    String getNode();
    
    /**
     * @return Name of the resource
     */
    String getName();

    /**
     * @return True if this resource can currently be assigned
     */
    boolean isAvailable();

    /**
     * Take this resource, for assignment and usage.
     */
    void take();
}
