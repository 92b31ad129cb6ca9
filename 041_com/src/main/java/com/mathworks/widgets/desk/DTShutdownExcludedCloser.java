package com.mathworks.widgets.desk;

/**
 * Marker interface.
 */
public interface DTShutdownExcludedCloser {

}
