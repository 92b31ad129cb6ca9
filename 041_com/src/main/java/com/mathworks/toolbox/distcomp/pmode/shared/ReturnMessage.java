package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * A message sent back in reply to another message, which it names by that message's sequence
 * number.
 */
public interface ReturnMessage extends Message {

    long getOriginalSequenceNumber();
}
