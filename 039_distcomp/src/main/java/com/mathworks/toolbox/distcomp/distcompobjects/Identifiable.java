package com.mathworks.toolbox.distcomp.distcompobjects;

import net.jini.id.Uuid;

/**
 * Interface to signify that something can be associated with
 * a unique identifier.
 */
public interface Identifiable extends Distcomp
{
    /**
     * Return the unique identifier for this object.
     */
    Uuid getID();
}
