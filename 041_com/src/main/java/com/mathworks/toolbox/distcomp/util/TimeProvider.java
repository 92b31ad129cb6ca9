package com.mathworks.toolbox.distcomp.util;

/**
 * The source of the current time, so that a clock can be handed in.
 */
public interface TimeProvider {

    long currentTimeMillis();
}
