package com.mathworks.toolbox.softinstruments.daq.scope;

/**
 * This interface is to be implemented by objects
 * that desire notification of data changes of an object
 * implementing DataSource. For example, a TraceComponent
 * implementing TraceDataUpdatedListener
 *
 */
public interface TraceDataUpdatedListener
{
    /**
     * This method is called to notify the implementing object
     * that data of a DataSource will change. This provides
     * a method for TraceComponent to change and update its yData
     * when Trace sets new data.
     *
     */
    public void dataChanged( Interval actualInterval, int numSamples);
}
