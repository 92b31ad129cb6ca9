/*
 * Abstract return message that keeps the original sequence number its subclass supplies at
 * construction.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public abstract class DefaultReturnMessage implements ReturnMessage
{
    /**
     * Public and final, so callers can read it directly or through getOriginalSequenceNumber.
     */
    public final long fOriginalSequenceNumber;

    protected DefaultReturnMessage(final long originalSequenceNumber)
    {
        fOriginalSequenceNumber = originalSequenceNumber;
    }

    @Override
    public long getOriginalSequenceNumber()
    {
        return fOriginalSequenceNumber;
    }
}
