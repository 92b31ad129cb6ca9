package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

/**
 * Reply to a broadcast message sent to workers.
 */
class ParforBroadcastResultMessage implements ReturnMessage, ParforMessage
{
    /**
     * Carries only two longs and no buffers, so there is nothing to free.
     */
    private static final long serialVersionUID = -1484940982797333740L;

    /**
     * Constructs a new ParforBroadcastResultMessage object.
     * @param parforID the ID of the parfor execution for which we're broadcasting.
     * @param originalSeq the original sequence number of the broadcast message that this
     * is responding to.
     */
    ParforBroadcastResultMessage(final long parforID, final long originalSeq)
    {
        fParforID = parforID;
        fOriginalSequence = originalSeq;
    }

    /**
     * Holds nothing to release, so unlike AbstractParforMessage.dispose(), calling this repeatedly
     * trips no assertion.
     */
    @Override
    public void dispose()
    {
    }

    @Override
    public long getParforID()
    {
        return fParforID;
    }

    /**
     * The sequence number of the broadcast message this reply answers, as given to the
     * constructor.
     */
    @Override
    public long getOriginalSequenceNumber()
    {
        return fOriginalSequence;
    }

    private final long fParforID;
    private final long fOriginalSequence;
}
