package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.util.Vector;
import java.util.concurrent.Semaphore;

/**
 * used for doing I/O profiling between the client and the lab
 * This provides a variety of mechanisms for evaluating the quality of the link between
 * the client and the lab
 */
public final class IoProfile {
    /**
     * Converts bytes per ms to megabits per second. Example: 1,000,000 bytes in 80 ms is 12500
     * B/ms, times 0.008 gives 100 Mbit/s.
     */
    private static final double sSCALE_BYTES_PER_MILLI_TO_MBPS = 8. / 1000.;
    
    private IoProfile() { }
    
    public static long sendPing(final int numBytes, int numIterations,
        boolean useDirectBuffer) throws Exception {
        
        // The semaphore starts at 0 and each reply releases one permit. Acquiring numDestinations
        // blocks until every destination has replied, and each iteration consumes exactly the
        // permits it released.
        final Semaphore sem = new Semaphore(0);
        long total = 0;

        // Get the group in the current session and number of destinations in that group
        final Session session = SessionFactory.getCurrentSession();
        final CommunicationGroup group = session.getCommGroupForDebugONLY();
        final int numDestinations = group.getNumDestinations();
        // numIterations must be at least 1, because the latency line divides by it.
        for (int itCount = 0; itCount < numIterations; itCount++) {
            // Create a new message to send

            final IoProfileMessage ioProfileMessage = new IoProfileMessage(numBytes,
                useDirectBuffer);

            // Receive timestamps and replies, filled in by the observer
            final Vector<Pair<Long, IoProfileDone>> observerCreationTimestamps =
                new Vector<Pair<Long, IoProfileDone>>();
                
            // Taken before sendToAll, so the measured time includes sending.
            final long startSend = System.currentTimeMillis();
            
            // Send the message off asynchronously
            group.sendToAll(ioProfileMessage, new MessageObserver(){
                public void completed(ReturnMessage response, ProcessInstance source) {
                    // Vector is synchronized, so the observer can append from whichever thread
                    // delivers replies.
                    observerCreationTimestamps.add(new Pair<Long,IoProfileDone>(
                            System.currentTimeMillis(),(IoProfileDone)response));
                    sem.release();
                }
            });

          // Free up the ByteBufferHandle for reuse. 
          ioProfileMessage.free();

            // Wait until all replies have been received
            sem.acquire(numDestinations);
            
            // Measure the time it takes to receive all replies
            final long time = System.currentTimeMillis() - startSend;
            total += time;
            
            // Print out detailed information if we only send one ping
            if (numIterations == 1) {
                // Print out the reply creation time, receive time and total time
                for(Pair<Long, IoProfileDone> doneAndStart : observerCreationTimestamps) {
                    // Columns are reply creation time, reply receipt time and total time, all
                    // relative to startSend. Creation time comes from the replying process's
                    // clock.
                    final long start = doneAndStart.getSecond().getCreationTime();
                    final long endReceive = doneAndStart.getFirst();
                    final String firstString = Long.toString(start - startSend);
                    final String secondString = Long.toString(endReceive - startSend);
                    final String thirdString = Long.toString(time);
                    System.out.println(firstString + '\t' + secondString + '\t' +
                        thirdString);
                }
            }
        }
        
        // bytes scaled by the number of iterations and the number of destination instances
        final long bytes = (long) numBytes * numIterations * numDestinations;
        System.out.println("time: " + total + " for " + bytes + " bytes");
        // Throughput uses the summed time of all iterations against bytes across all destinations.
        System.out.println("Megabits/sec: " +
            sSCALE_BYTES_PER_MILLI_TO_MBPS * ((double) bytes / (double) total));
        System.out.println("Overall round-trip latency (millis): " + total / numIterations);
        
        return total;
    }
}
