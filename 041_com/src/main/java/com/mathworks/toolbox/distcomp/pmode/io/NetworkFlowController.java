/*
 * Gates message traffic: reports whether receiving may go on, and blocks a sending thread until
 * its message may be sent.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

public interface NetworkFlowController
{
   boolean isAllowedToReceive();
   
   void blockUntilIsAllowedToSend( UnreliableTransmissionChannel.MessageHolder messageHolder ) throws InterruptedException;
}
