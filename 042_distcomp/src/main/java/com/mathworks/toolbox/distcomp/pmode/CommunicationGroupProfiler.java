package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.AbstractMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * A class to measure how long it takes to send messages from the local machine
 * to all remote participants and back, with or without data in one or both
 * directions.
 * <p/>
 * Note, that neither the message passing nor other costs, like serialization,
 * are symmetric. Thus care must be taken to interpret the results in light of
 * this. The latency may also be large for small messages.
 * <p/>
 */
public final class CommunicationGroupProfiler {
  private CommunicationGroupProfiler() {
    // Private constructor for static utility class.
  }

  /**
   * Determines how long it takes to send messages for an average of repetitions
   * times.
   * 
   * @param bytesPerMessage the number of bytes to send per message to the lab.
   * @param repetitions the number of times to repeat the rate measurement.
   * @param useDirect true to use direct byte buffers, false otherwise.
   * @param inbound true for each lab to reply with bytesPerMessage bytes,
   *          false for an empty reply.
   * @param outbound true to send bytesPerMessage bytes to each lab, false for
   *          an empty message.
   * @param sampleRawTimes true to record the time taken by each repetition.
   * @return a summary of the observed rates.
   *
   * @throws InterruptedException if the current thread is interrupted while
   *           waiting for the replies.
   */
  public static CommunicationGroupProfilerResult profileCommunicationsGroup(
    int bytesPerMessage, int repetitions, boolean useDirect, boolean inbound, boolean outbound, boolean sampleRawTimes)
    throws InterruptedException {
    // Starts at zero permits. Each reply releases one, and acquire(numLabs) takes exactly that
    // many, so the count is back at zero before each repetition.
    final Semaphore messageCompletionSemaphore = new Semaphore(0);
    final CommunicationGroup commGroup = SessionFactory.getCurrentSession().getCommGroupForDebugONLY();
    final List<Instance> activeInstances = commGroup.getConnectedInstances();
    // Fixed for the whole run. With no labs, acquire(0) returns at once and each timing covers
    // only the send.
    final int numLabs = activeInstances.size();

    // Null unless sampling is requested, and getRawSamples then returns null.
    final long[] rawTimes = sampleRawTimes ? new long[repetitions] : null;
    
    double totalTime = 0;
    double totalSquaredTime = 0;
    for (int j = 0; j < repetitions; j++) {
      final int outgoingMessageSize = outbound ? bytesPerMessage : 0;
      final int incomingMessageSize = inbound ? bytesPerMessage : 0;
      // A new message for each repetition. Its buffer is allocated here, so the allocation falls
      // outside the timed section.
      final CommunicationGroupProfilerMessage toWorker = new CommunicationGroupProfilerMessage(outgoingMessageSize,
        incomingMessageSize, useDirect);
      try {
        // The timed section covers sending to every lab, their dispatch, and waiting until the
        // last reply has arrived.
        final long time1 = System.nanoTime();
        
        commGroup.sendTo(activeInstances, toWorker, new AbstractMessageObserver() {
          @Override
          public void completed(ReturnMessage reply, Instance lab) {
            messageCompletionSemaphore.release();
          }
        });
        
        // wait for a reply from every lab
        messageCompletionSemaphore.acquire(numLabs);
        
        final long timeUsed = System.nanoTime() - time1;
        if (sampleRawTimes) {
          rawTimes[j] = timeUsed;
        }

        totalTime += timeUsed;
        // Cast to double before multiplying, because a long square would overflow. For example,
        // 4e9 ns (4 s) squared is 1.6e19, which is above Long.MAX_VALUE (about 9.2e18).
        totalSquaredTime += ((double) timeUsed * timeUsed);
        
      } finally {
        // Frees the outgoing buffer even when the wait is interrupted.
        toWorker.free();
      }
    }
    
    // Counts bytesPerMessage once per lab per repetition whatever inbound and outbound are. For
    // example, 1000 bytes, 10 repetitions and 4 labs give 40000.
    double totalBytesSent = ((double) bytesPerMessage * repetitions) * numLabs;
    final CommunicationGroupProfilerResult result = new CommunicationGroupProfilerResult(totalBytesSent, totalTime,
      totalSquaredTime, rawTimes, bytesPerMessage, repetitions, numLabs, useDirect, inbound, outbound);
    System.out.println(result.getSummary());
    return result;
  }

  private static final class CommunicationGroupProfilerMessage extends MDispatchableCommand implements
    BufferTransferrable {
    private transient ByteBufferHandle fByteBufferHandle;
    private final int fReplyMessageSize;
    private final boolean fUseDirect;

    private CommunicationGroupProfilerMessage(final int messageSize, final int replyMessageSize, final boolean useDirect) {
      // The reply size travels with the command, so each lab allocates a reply of the requested
      // size.
      fReplyMessageSize = replyMessageSize;
      fUseDirect = useDirect;
      if (useDirect) {
        fByteBufferHandle = ByteBufferHandle.allocateDirect(messageSize);
      } else {
        fByteBufferHandle = ByteBufferHandle.allocate(messageSize);
      }
    }

    @Override
    public ByteBufferHandle[] getByteBuffers() {
      fByteBufferHandle.get();
      return new ByteBufferHandle[] { fByteBufferHandle };
    }

    public void free() {
      fByteBufferHandle.free();
    }

    @Override
    public void setByteBuffers(final ByteBufferHandle[] buffers) {
      // Takes only the first handle. A null or empty array throws here.
      fByteBufferHandle = buffers[0];
    }

    @Override
    public void dispatch(final ReturnGroup returnGroup, final Instance fromInstance, final Session session) {
      // The reply carries this command's sequence number. Each reply releases one semaphore permit
      // on the sending side.
      returnGroup.returnTo(fromInstance,
        new CommunicationGroupProfilerReply(getSequenceNumber(), fReplyMessageSize, fUseDirect));
    }
  }

  private static final class CommunicationGroupProfilerReply extends DefaultFinalReturnMessage implements BufferTransferrable {
    private transient ByteBufferHandle fByteBufferHandle;

    private CommunicationGroupProfilerReply(final long sequenceNumber, final int messageSize, final boolean useDirect) {
      super(sequenceNumber);

      if (useDirect) {
        fByteBufferHandle = ByteBufferHandle.allocateDirect(messageSize);
      } else {
        fByteBufferHandle = ByteBufferHandle.allocate(messageSize);
       }
    }

    @Override
    public ByteBufferHandle[] getByteBuffers() {
      fByteBufferHandle.get();
     return new ByteBufferHandle[] { fByteBufferHandle };
    }

    public void free() {
      fByteBufferHandle.free();
    }

    @Override
    public void setByteBuffers(final ByteBufferHandle[] buffers) {
      fByteBufferHandle  = buffers[0];
    }

  }

  private static final class CommunicationGroupProfilerResult implements Serializable {
    private final double fBytesSent;
    private final double fNanosecondsUsed;
    private final double fNanosecondsSquaredUsed;
    private final long[] fRawSamples;

    private final int fBytesPerMessage;
    private final int fRepetitions;
    private final int fNumLabs;
    private final boolean fUseDirect;
    private final boolean fInbound;
    private final boolean fOutbound;

    CommunicationGroupProfilerResult(final double bytesSent, final double nanosecondsUsed,
      final double nanosecondsSquaredUsed, final long[] rawSamples, final int bytesPerMessage, final int repetitions, final int numLabs,
      final boolean useDirect, final boolean inbound, final boolean outbound) {
      super();
      fBytesSent = bytesSent;
      fNanosecondsUsed = nanosecondsUsed;
      fNanosecondsSquaredUsed = nanosecondsSquaredUsed;
      fRawSamples= rawSamples;
      fBytesPerMessage = bytesPerMessage;
      fRepetitions = repetitions;
      fNumLabs = numLabs;
      fUseDirect = useDirect;
      fInbound = inbound;
      fOutbound = outbound;
    }

    /**
     * @return a summary of the profile result.
     */
    public String getSummary() {
      final StringBuilder summary = new StringBuilder();
      summary.append("time: " + fNanosecondsUsed + "ns for " + fBytesSent + " bytes\n");
      // Multiplying megabytes per second by 8 gives megabits.
      summary.append("Megabits/sec: " + (8.0 * getMegabytesPerSecond()) + "\n");
      summary.append("Average round-trip latency (ns): " + getAverageRoundTripLatency() + "\n");
      summary.append("Standard deviation of round trip latency (ns)" + getStandardDeviationOfLatency());
      return summary.toString();
    }

    /**
     * @return the measured transmission transfer rate in bytes per nanosecond.
     * I.e. the number of bytes sent divided by the total number of
     * nanoseconds taken to send all messages.
     */
    public double getBytesPerNanosecond() {
      // Zero repetitions give 0/0, which is NaN, and that NaN carries into every derived rate.
      return fBytesSent / fNanosecondsUsed;
    }

    /**
     * @return the standard deviation of the latency times in nanoseconds.
     */
    public double getStandardDeviationOfLatency() {
      // Variance is the mean of the squares minus the square of the mean. abs keeps rounding error
      // from giving a negative value to sqrt. For example, times 2 and 4 ns give 20/2 - 3*3 = 1,
      // so the deviation is 1 ns.
      return Math.sqrt(Math.abs((fNanosecondsSquaredUsed/fRepetitions) - (getAverageRoundTripLatency() * getAverageRoundTripLatency())));
    }

    /**
     * @return the measured transmission transfer rate in bytes per second.
     * I.e. the number of bytes sent divided by the total number of seconds
     * taken to send all messages.
     */
    public double getBytesPerSecond() {
      // There are 1e9 nanoseconds in a second. For example, 0.5 bytes/ns is 5e8 bytes/s.
      return 1.0E9 * getBytesPerNanosecond();
    }

    /**
     * @return the measured transmission transfer rate in megabytes per second.
     * I.e. the number of megabytes sent divided by the total number of
     * seconds taken to send all messages.
     */
    public double getMegabytesPerSecond() {
      // 1e9 ns per second divided by 1e6 bytes per megabyte gives the factor 1000. For example,
      // 0.5 bytes/ns is 500 MB/s.
      return 1000.0 * getBytesPerNanosecond();
    }

    /**
     * @return the measured round-trip transmission latency in nanoseconds.
     */
    public double getAverageRoundTripLatency() {
      // Averaged per repetition, and each repetition waits for every lab. This is time to the last
      // reply, not the time for one lab.
      return fNanosecondsUsed /fRepetitions;
    }

    /**
     * @return the total number of bytes sent, counted as bytesPerMessage for
     * each lab and repetition.
     */
    public double getBytesSent() {
      return fBytesSent;
    }

    /**
     * @return the total number of nanoseconds used to send to and receive from
     * all participants in the communication group.
     */
    public double getNanosecondsUsed() {
      return fNanosecondsUsed;
    }

    /**
     * @return the total number of nanoseconds squared for computing variance.
     */
    public double getNanosecondsSquaredUsed() {
      return fNanosecondsSquaredUsed;
    }

    /**
     * @return the raw samples collected for each repetition.
     */
    public long[] getRawSamples() {
      // The stored array itself is returned, not a copy, and it is null when raw times were not
      // sampled.
      return fRawSamples;
    }

    /**
     * @return the number of bytes in each outgoing and incoming message.
     */
    public int getBytesPerMessage() {
      return fBytesPerMessage;
    }

    /**
     * @return the total number of rate measurements repetitions.
     */
    public int getRepetitions() {
      return fRepetitions;
    }

    /**
     * @return the number of labs in the communication group.
     */
    public int getNumlabs() {
      return fNumLabs;
    }

    /**
     * @return true if direct byte buffers were used; otherwise false.
     */
    public boolean isUseDirect() {
      return fUseDirect;
    }

    /**
     * @return true if the labs replied with data; otherwise false.
     */
    public boolean isInbound() {
      return fInbound;
    }

    /**
     * @return true if data was sent to the labs; otherwise false.
     */
    public boolean isOutbound() {
      return fOutbound;
    }

    @Override
    public String toString() {
      final StringBuilder builder = new StringBuilder();
      builder.append("CommunicationGroupProfilerResult");
      builder.append("{");
      builder.append("fBytesSent=");
      builder.append(fBytesSent);
      builder.append(", fNanosecondsUsed=");
      builder.append(fNanosecondsUsed);
      builder.append(", fNanosecondsSquaredUsed=");
      builder.append(fNanosecondsSquaredUsed);
      builder.append(", fBytesPerMessage=");
      builder.append(fBytesPerMessage);
      builder.append(", fRepetitions=");
      builder.append(fRepetitions);
      builder.append(", fNumLabs=");
      builder.append(fNumLabs);
      builder.append(", fUseDirect=");
      builder.append(fUseDirect);
      builder.append(", fInbound=");
      builder.append(fInbound);
      builder.append(", fOutbound=");
      builder.append(fOutbound);
      builder.append('}');
      return builder.toString();
    }
  }
}
