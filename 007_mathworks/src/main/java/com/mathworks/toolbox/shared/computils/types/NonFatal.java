package com.mathworks.toolbox.shared.computils.types;

/**
 * Marker forming the basis for a strategy for distinguishing between {@link
 * Error}s and {@link Exception}s that are fatal and those that are non-fatal
 * at the application level. A throwable implementing this interface is
 * treated as non-fatal.
 *
 * See {@link com.mathworks.toolbox.shared.computils.types.util.NonFatalUtil}.
 */
public interface NonFatal {
}
