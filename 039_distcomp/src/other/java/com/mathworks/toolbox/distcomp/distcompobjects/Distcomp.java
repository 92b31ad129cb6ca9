package com.mathworks.toolbox.distcomp.distcompobjects;

/**
 * Marker interface for objects that take part in a distributed
 * computing workflow.
 */
public interface Distcomp
{
    
}
