/*
 * A return message marked as final that only hands the original sequence number up to
 * DefaultReturnMessage.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public abstract class DefaultFinalReturnMessage extends DefaultReturnMessage implements FinalReturnMessage
{

    protected DefaultFinalReturnMessage(final long originalSequenceNumber)
    {
        super(originalSequenceNumber);
    }

}
