/*
 * Gives each shutdown message a sequence number that is fixed when it is created.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

/*
 * Abstract shutdown message has a sequence number.
 */
public abstract class AbstractShutdownMessage implements Shutdown
{
    /**
     * Drawn once per instance from ObservableMessage.SequenceGenerator during construction, then
     * only read back.
     */
    private final long fSequenceNumber = ObservableMessage.SequenceGenerator.nextID();

    public AbstractShutdownMessage()
    {
        super();
    }

    public long getSequenceNumber()
    {
        return fSequenceNumber;
    }
}
