package com.mathworks.toolbox.softinstruments.daq.scope;

/**
 * This interface is used to implement another design pattern
 * used to receive events that data values have changed from
 * a measurement, channel, scope display, etc.
 *
 */
public interface DataChangedListener {
    /**
     * Receives the source whose values changed.
     */
    public void dataChanged(DataSource dataSource);
}
