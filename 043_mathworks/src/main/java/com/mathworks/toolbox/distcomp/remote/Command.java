package com.mathworks.toolbox.distcomp.remote;

/**
 * Marker interface for command types.
 */
public interface Command {
}
