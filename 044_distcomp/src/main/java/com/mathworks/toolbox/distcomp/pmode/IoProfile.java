package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.util.Vector;
import java.util.concurrent.Semaphore;

/**
 * A set of code for profiling the IO between the client and labs.
 */
public final class IoProfile {

    // Conversion factors

    /**
     * Converts bytes per millisecond to megabits per second.
     */
    private static final double sSCALE_BYTES_PER_MILLI_TO_MBPS = 0.008;

    // End of conversion factors

    // Prevent accidental construction
    private IoProfile() {
    }

    /**
     * Profile the IO ports between the client and all the labs.
     * 
     * @param byteNum number of bytes to include in each ping message
     * @param iterNum number of round trips to perform.
     * @param direct whether to use direct (i.e. off heap) or heap byte buffers
     */
    public static long sendPing(final int byteNum, final int iterNum, final boolean direct) throws Exception {
        // Shared by all iterations. Each lab's reply releases one permit, and each iteration waits
        // for numLabs of them.
        final Semaphore sem = new Semaphore(0);
        long timeMillis = 0;

        final CommunicationGroup commGroup = SessionFactory.getCurrentSession().getCommGroupForDebugONLY();
        final int numLabs = commGroup.getNumDestinations();
        
        for ( int i = 0; i < iterNum; i++ ) {
            final IoProfileMessage command = new IoProfileMessage(byteNum, direct);
	    final Vector<Pair<Long, IoProfileDone> > returns = new Vector<Pair<Long, IoProfileDone> >();  

            final long startMillis = System.currentTimeMillis();
            
            commGroup.sendToAll(command, new MessageObserver() {
                public void completed(final ReturnMessage message, final Instance inst) {
		    returns.add(new Pair<Long, IoProfileDone>(System.currentTimeMillis(), ((IoProfileDone)message)));  
                    sem.release();
                }
            });
            // Releases this message's own hold on the buffer; getByteBuffers calls get() on the
            // handle before handing it out for sending.
            command.free();

            // Blocks until every lab has replied, so each iteration measures one full round trip
            // to all labs.
            sem.acquire(numLabs);

            final long endMillis = System.currentTimeMillis();
            final long deltaMillis = endMillis - startMillis;
            timeMillis += deltaMillis;

  	    // For a single iteration, prints per lab: the reply's creation time, its arrival time, and
  	    // the total time, all in ms after the send.
  	    if (iterNum == 1) {
	        for (final Pair<Long, IoProfileDone> x : returns) { 
	           System.out.println((x.getSecond().getCreationTime()-startMillis) + "\t" + (x.getFirst()-startMillis)+"\t"+(endMillis-startMillis));
                } 
 	    }

	} 

        // Bytes sent from client in IO test =
        // (byteNum * iterNum * numLabs)
        // megabits per second = sSCALE_BYTES_PER_MILLI_TO_MBPS * bytes / milliseconds
        final long totalBytes = (long) byteNum * iterNum * numLabs;
        System.out.println("time: " + timeMillis + " for " + totalBytes + " bytes");
        System.out.println("Megabits/sec: " + sSCALE_BYTES_PER_MILLI_TO_MBPS
                                              * ((double) totalBytes / timeMillis));
        System.out.println("Overall round-trip latency (millis): " + (timeMillis / iterNum));

	return timeMillis;
    }
}
