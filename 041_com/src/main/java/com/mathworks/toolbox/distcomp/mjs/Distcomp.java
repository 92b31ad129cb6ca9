package com.mathworks.toolbox.distcomp.mjs;

/**
 * Marker interface for objects that take part in a distributed computing workflow.
 */
public interface Distcomp {
}
