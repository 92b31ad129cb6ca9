/*
 * Forwards typed requests from this process to one remote driver peer and returns the driver's
 * typed reply. Every public request method calls sendRequest. sendRequest sends the message
 * through the session's output group to the driver instance and blocks on a future until the reply
 * arrives. When communication fails, the caller gets a response object whose exception is set,
 * instead of a thrown exception. One exception to that rule: an interrupted wait returns null. The
 * same client also hands out RDD and execution ids from its own counters, and closing it shuts
 * down the peer session.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionEndedEvent;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionListener;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageFuture;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CacheRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CacheResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CancelRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CancelResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CheckHasShutdownRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CheckHasShutdownResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CreateEmptyRddRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CreateEmptyRddResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CreateInputSplitRddRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.CreateInputSplitRddResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetNextValueRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetNextValueResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetNumPartitionsRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetNumPartitionsResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetReadFailureSummaryRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetReadFailureSummaryResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetValuesRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.GetValuesResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.MapPartitionsWithIndexRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.MapPartitionsWithIndexResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.PartitionByIndexRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.PartitionByIndexResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.RemoveRddRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.RemoveRddResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ScheduleCollectRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ScheduleCollectResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ScheduleInitializeRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ScheduleInitializeResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.UnionRddsRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.UnionRddsResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.WaitForInitializeRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.WaitForInitializeResponse;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ZipPartitionsToPairRequest;
import com.mathworks.toolbox.parallel.mapreduce.sparkdriver.messages.ZipPartitionsToPairResponse;
import com.mathworks.toolbox.parallel.pctutil.logging.RootLog;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

public final class SparkIntegDriverClient implements SparkIntegDriverContext, AutoCloseable {
    private final PeerSession fPeerSession;
    private final PeerInstance fDriverPeerInstance;
    /**
     * One counter serves both generateRddId and generatePairRddId, so a pair id and a non-pair id
     * from the same client never share a number.
     */
    private final AtomicLong fRddIdGenerator = new AtomicLong(0L);
    /**
     * Kept separate from the RDD counter, so execution numbering starts at 0 no matter how many
     * RDD ids have been issued.
     */
    private final AtomicLong fExecutionIdGenerator = new AtomicLong(0L);

    /**
     * Package-private; the client is built with a session that already has its connection. The
     * listener only logs when the session closes or errors; isValid does not depend on it and
     * reads the session's shutdown state directly.
     */
    SparkIntegDriverClient(final PeerSession session, final PeerInstance instance) {
        fPeerSession = session;
        fDriverPeerInstance = instance;
        fPeerSession.addSessionListener(new PeerSessionListener() {
            public void sessionClosed(PeerSessionEndedEvent event) {
                RootLog.LOG.log(Level.SEVERE, "Session Ended");
            }

            public void sessionErrored(PeerSessionEndedEvent event) {
                RootLog.LOG.log(Level.SEVERE, "Session Errored");
            }
        });
    }

    /**
     * sendRequest checks this before each send, so no message goes out once the session has begun
     * shutting down.
     */
    public boolean isValid() {
        return !fPeerSession.hasShutdownBegun();
    }

    /**
     * Each method from here through getReadFailureSummary is a single forward to sendRequest. The
     * explicit type argument ties the return type to the response class that the request declares.
     */
    public ScheduleInitializeResponse scheduleInitialize(ScheduleInitializeRequest request) {
        return this.<ScheduleInitializeResponse>sendRequest(request);
    }

    public WaitForInitializeResponse waitForInitialize(WaitForInitializeRequest request) {
        return this.<WaitForInitializeResponse>sendRequest(request);
    }
    
    public CheckHasShutdownResponse checkHasShutdown(CheckHasShutdownRequest request) {
        return this.<CheckHasShutdownResponse>sendRequest(request);
    }

    public CreateInputSplitRddResponse createInputSplitRdd(CreateInputSplitRddRequest request) {
        return this.<CreateInputSplitRddResponse>sendRequest(request);
    }

    public CreateEmptyRddResponse createEmptyRdd(CreateEmptyRddRequest request) {
        return this.<CreateEmptyRddResponse>sendRequest(request);
    }

    public UnionRddsResponse unionRdds(UnionRddsRequest request) {
        return this.<UnionRddsResponse>sendRequest(request);
    }

    public MapPartitionsWithIndexResponse mapPartitionsWithIndex(MapPartitionsWithIndexRequest request) {
        return this.<MapPartitionsWithIndexResponse>sendRequest(request);
    }

    public ZipPartitionsToPairResponse zipPartitionsToPair(ZipPartitionsToPairRequest request) {
        return this.<ZipPartitionsToPairResponse>sendRequest(request);
    }

    public PartitionByIndexResponse partitionByIndex(PartitionByIndexRequest request) {
        return this.<PartitionByIndexResponse>sendRequest(request);
    }

    public CacheResponse cache(CacheRequest request) {
        return this.<CacheResponse>sendRequest(request);
    }

    public GetValuesResponse getValues(GetValuesRequest request) {
        return this.<GetValuesResponse>sendRequest(request);
    }

    public GetNumPartitionsResponse getNumPartitions(GetNumPartitionsRequest request) {
        return this.<GetNumPartitionsResponse>sendRequest(request);
    }
    
    public RemoveRddResponse removeRdd(RemoveRddRequest request) {
        return this.<RemoveRddResponse>sendRequest(request);
    }
    
    public ScheduleCollectResponse scheduleCollect(ScheduleCollectRequest request) {
        return this.<ScheduleCollectResponse>sendRequest(request);
    }

    public GetNextValueResponse getNextValue(GetNextValueRequest request) {
        return this.<GetNextValueResponse>sendRequest(request);
    }
    
    public CancelResponse cancel(CancelRequest request) {
        return this.<CancelResponse>sendRequest(request);
    }
    
    public GetReadFailureSummaryResponse getReadFailureSummary(GetReadFailureSummaryRequest request) {
        return this.<GetReadFailureSummaryResponse>sendRequest(request);
    }

    /**
     * incrementAndGet makes the first id 1. For example, calling generateRddId and then
     * generatePairRddId on a new client yields NonPairRddId(1) and then PairRddId(2).
     */
    public NonPairRddId generateRddId() {
        return new NonPairRddId(fRddIdGenerator.incrementAndGet());
    }

    public PairRddId generatePairRddId() {
        return new PairRddId(fRddIdGenerator.incrementAndGet());
    }

    /**
     * getAndIncrement makes the first id "MATLAB_Pass_0", the next "MATLAB_Pass_1", and so on. The
     * atomic counter keeps ids distinct across threads.
     */
    public ExecutionId generateExecutionId() {
        return new ExecutionId("MATLAB_Pass_" + fExecutionIdGenerator.getAndIncrement());
    }
    
    /**
     * Gives back a response object rather than throwing for communication problems, so callers
     * must check getException on the result. The request's declared response class decides both
     * the future's type and the type of any error response.
     */
    private <T extends SparkIntegDriverResponse> T sendRequest(final AbstractSparkIntegDriverRequest<T> request) {
        try {
            if (!isValid()) {
                // The session is already shutting down, so nothing is sent; the caller gets a
                // response holding a CommunicationFailedException with no cause.
                return buildErrorResponse(request, new CommunicationFailedException());
            }

            // The future is typed by the request's response class so that the reply can be
            // delivered as T.
            final ObservableMessageFuture<T> future = new ObservableMessageFuture<T>(request.getResponseClass());
            fPeerSession.getOutputGroup().sendTo(fDriverPeerInstance, request, future);
            // Blocks with no timeout until the driver replies or the future fails.
            return future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for code further up the stack. This is the only path
            // that returns null, so callers must handle a null response.
            Thread.currentThread().interrupt();
            return null;
        } catch (Throwable e) {
            // Any other failure, from sending or from the future, is wrapped as the cause of a
            // CommunicationFailedException inside a response. If that response cannot be built,
            // buildErrorResponse throws instead.
            return buildErrorResponse(request, new CommunicationFailedException(e));
        } finally {
            // Runs on every path, including the early error return. It frees and logs any byte
            // buffers the request still holds after the send attempt.
            SparkIntegDriverDispatcher.checkForLeakedBuffers(request);
        }
    }

    @Override public void close() throws Exception {
        fPeerSession.normalShutdown();
    }

    /**
     * Needs a no-argument constructor on the response class. If instantiation fails, the
     * instantiation error is only logged, and the IllegalStateException carries the original
     * communication error as its cause.
     */
    private <T extends SparkIntegDriverResponse> T buildErrorResponse(final AbstractSparkIntegDriverRequest<T> request, final Throwable exception) {
        final Class<T> responseClass = request.getResponseClass();
        final T response;
        try {
            response = responseClass.newInstance();
        } catch (Throwable t) {
            PackageLogger.LOGGER.log(Level.SEVERE, "Exception while attempting report a communication error.", t);
            throw new IllegalStateException("Unable to report error correctly. See cause for original error.", exception);
        }
        response.setException(exception);
        return response;
    }
    
    /**
     * Both constructors are private, so only this client creates these exceptions: without a cause
     * when the session is shutting down, and with the underlying Throwable when a send or wait
     * fails.
     */
    public static class CommunicationFailedException extends RuntimeException {
        private CommunicationFailedException() {
            super();
        }

        private CommunicationFailedException(final Throwable cause) {
            super(cause);
        }
    }
}
