package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * Message carrying data broadcast to workers.
 */
class ParforBroadcastDataMessage extends AbstractParforMessage
{
    private static final long serialVersionUID = -6953996190519125182L;

    /**
     * The javadoc allows several broadcast messages per loop; this flag marks the last one.
     */
    private final boolean fIsFinalBroadcastMessage;

    /**
     * Constructs a new ParforBroadcastDataMessage object.
     * @param parforID the ID of the parfor execution for which we're broadcasting.
     * @param data the data to broadcast.
     * @param isFinalBroadcastMessage true if this is the last broadcast message, false otherwise
     */
    ParforBroadcastDataMessage(final long parforID, final ByteBufferHandle[] data,
                               final boolean isFinalBroadcastMessage)
    {
        // The buffers go to the base class's BufferHelper, so dispose() frees them exactly once.
        super(parforID, data);
        fIsFinalBroadcastMessage = isFinalBroadcastMessage;
    }

    boolean isFinalBroadcastMessage()
    {
        return fIsFinalBroadcastMessage;
    }

}
