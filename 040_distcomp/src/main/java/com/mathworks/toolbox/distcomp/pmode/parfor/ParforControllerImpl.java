package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmInterruptedException;
import com.mathworks.mvm.exec.MvmRuntimeException;
import com.mathworks.toolbox.distcomp.pmode.CannotAcquireLabsException;
import com.mathworks.toolbox.distcomp.pmode.CmdWinOutput;
import com.mathworks.toolbox.distcomp.pmode.DrainableOutput;
import com.mathworks.toolbox.distcomp.pmode.DrainableOutputImpl;
import com.mathworks.toolbox.distcomp.pmode.PackageInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionDestroyedException;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.io.ResponseTracker;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.resourcemanagement.Disposable;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This is an internal parfor implementation class.
 *
 * This class contains the logic for sending parfor messages to the workers and distributing the
 * results to the caller. This class manages the life-cycle of a single parfor loop.
 *
 * The public API of this class can be used only as documented in the ParforController interface.
 *
 * The methods of this class prefixed with 'p' are intended to be used for testing only.
 */
public final class ParforControllerImpl implements ParforController {
    
    private static final String CLASS = ParforControllerImpl.class.getSimpleName();
    
    /**
     * Shared empty array used for final intervals, which carry no arguments and no init data.
     */
    private static final ByteBufferHandle[] NO_DATA = new ByteBufferHandle[0];
    
    /** Simple marker for an invalid tag */
    private static final int INVALID_TAG = -1;
    
    /** Access to the outgoing command queues */
    private final RoleOutputGroup fOutGroup;
    
    /** Whether controlling broadcast of Parfor init data, and how */
    private final BroadcastPolicy fPolicy;
    
    // ============================
    // State (protected by this)
    // ============================
    
    /** The session this loop runs in */
    private final SessionService fSessionService;
    
    /** The drainable output used to manage cmd window output from the workers */
    private DrainableOutput fDrainableOutput;
    
    /**
     * The total number of workers acquired during the acquireWorkers method.
     */
    private int fNumWorkersAcquired;
    
    /**
     * Total number of final intervals offered by addInterval.
     */
    private int fNumFinalIntervals;
    
    /**
     * The number of normal and final intervals that have been sent to the workers but
     * a return method has not been called. Workers are still in the process of executing
     * these intervals.
     */
    private final AtomicInteger fNumMessagesInFlight;
    
    /** The parforloop state */
    private final LoopStateTracker fLoopStateTracker;
    
    /**
     * Handles to the initData buffers.
     */
    private ByteBufferHandle[] fInitData;
    
    /**
     * Every interval that that loop adds is stored here
     * when it not in the process of transmission to a worker.
     */
    private final Deque<Interval> fPendingQueue;
    
    /**
     * The results of the intervals are enqueued here, once
     * per interval sent to the workers.
     */
    private final BlockingQueue<IntervalResult> fIntervalCompleteQueue
            = new LinkedBlockingQueue<>();
    
    /**
     * Latched once the loop is cleaned up, which happens when all workers have given us their
     * final return, or we were forced to give up.
     */
    private final CountDownLatch fCompletedLatch = new CountDownLatch(1);
    
    /**
     * The number of workers for whom we have notified for acquisition (to the session
     * worker notifier) and not yet sent a release notification for.
     */
    private int fNumWorkersNotified;
    
    // ====================================
    // Resources protected by resource manager
    // ====================================
    
    /** The resource manager is responsible for managing the state of this parfor instance */
    private final ResourceManager fResourceManager;
    
    /**
     * The global ID for this loop.
     */
    private final long fLoopID;
    @Override
    public String toString() {
        return "ParforControllerImpl{" +
                "fNumWorkersAcquired=" + fNumWorkersAcquired +
                ", fNumMessagesInFlight=" + fNumMessagesInFlight +
                ", fLoopStateTracker=" + fLoopStateTracker +
                ", fCompletedLatch=" + fCompletedLatch +
                ", fLoopID=" + fLoopID +
                '}';
    }
    
    private static final AtomicLong PARFOR_LOOP_ID_GEN = new AtomicLong( 0 );
    
    /**
     * Factory method for ParforControllerImpl.
     *
     * The constructor cannot be called directly since it must first verify that a holder is
     * available.
     *
     * @param service      the session service
     * @param policy       how to broadcast loop initData
     * @return a new object
     */
    public static ParforControllerImpl create( final SessionService service,
                                               final BroadcastPolicy policy )
            throws SessionDestroyedException, CannotAcquireLabsException {
        
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Creating a new " + ParforControllerImpl.class.getSimpleName() );
        
        // Acquire the current holder token first for the resource manager
        Object holderToken = null;
        
        final ResourceManager resourceManager = service.getResourceManager();
        
        // Raise an exception if the session is not running
        if( !service.isSessionRunning() ) {
            throw new SessionDestroyedException();
        }
        
        try {
            
            // Acquire the current holder token
            holderToken = resourceManager.acquireCurrentHolderToken( 60000L );
            
        } catch( final InterruptedException ie ) {
            
            // Reset the interruption flag
            Thread.currentThread().interrupt();
            
        }
    
        // The ID is taken before the checks below, so a failed creation still consumes one. IDs
        // start at 1.
        final long parforLoopID = PARFOR_LOOP_ID_GEN.incrementAndGet();
        
        // A null token means either the 60 s wait ran out or the thread was interrupted; both
        // cases are reported as a failure to acquire.
        if( holderToken == null ) {
            
            throw new CannotAcquireLabsException( 60000L );
            
        }
        
        // With an empty pool, the token is bound to a throwaway holder and released at once, so it
        // is not left acquired when the exception is thrown.
        if ( service.getPoolSize() == 0 ) {
            
            final Object holder = new Object();
            resourceManager.setCurrentHolder( holder, holderToken, ResourceManager.UsageType.PARFOR ,
                                              parforLoopID);
            resourceManager.releaseCurrentHolder( holder );
            
            throw new SessionDestroyedException();
        }
        
        final ParforControllerImpl parforController =
                new ParforControllerImpl( service, policy, parforLoopID );
        
        parforController.init();
    
        // Connect to the resource manager
        resourceManager.setCurrentHolder( parforController, holderToken,
                                          ResourceManager.UsageType.PARFOR,
                                          parforLoopID);
        
        Log.LOGGER.finest( CLASS  + " notifying acquired for loop ID: " + parforController.fLoopID );
        // The whole pool is notified as acquired until acquireWorkers narrows it to the workers
        // actually used.
        parforController.notifyAcquiredWorkers( service.getPoolSize() );
        
        return parforController;
    }
    
    /**
     * Construct a ParforControllerImpl with the specified arguments.
     *
     * init() is called separately, after construction.
     */
    private ParforControllerImpl( final SessionService sessionService,
                                  final BroadcastPolicy policy,
                                  final long parforLoopId) {
        
        fOutGroup = sessionService.getRoleCommGroup();
        fSessionService = sessionService;
    
        fPendingQueue = new LinkedList<>();
        fLoopStateTracker = new LoopStateTracker();
    
        fNumFinalIntervals = 0;
        fNumMessagesInFlight = new AtomicInteger( 0 );

        fResourceManager = sessionService.getResourceManager();
        fPolicy = policy;
        fLoopID = parforLoopId;
    }
    
    /**
     * Complete the initialisation of the class. No other methods should be called after
     * construction and before init.
     *
     */
    private void init(){
    }
    
    // **********************************************
    // ParforController interface methods
    // **********************************************
    
    /**
     * {@inheritDoc}
     *
     * Acquires at most the requested number of workers from the currently connected processes.
     *
     * @param numWorkers the number of workers requested
     * @param maxBacklog the maximum number of intervals to backlog on a single worker
     *
     * @return the number of workers acquired
     */
    @Override
    public synchronized int acquireWorkers( final int numWorkers, final int maxBacklog )
            throws SessionDestroyedException {
        
        assert fLoopStateTracker.getState() == LoopState.INITIALIZED :
                "Invalid LoopState - should be INITIALIZED but is " + fLoopStateTracker.getState();
        assert numWorkers > 0 : "Number of workers requested in acquireWorkers must be greater than zero";
        
        // The session could be destroyed between successfully creating the ParforControllerImpl and here
        if ( !fSessionService.isSessionRunning() ) {
            throw new SessionDestroyedException();
        }
        
        // Get the current connected workers to satisfy this request.
        final List<ProcessInstance> connectedWorkers = fOutGroup.getConnectedProcessInstances();
        
        assert( !connectedWorkers.isEmpty() ) : "No possible workers to acquire";
        
        // Acquire the requested number of workers
        this.fNumWorkersAcquired = Math.min( numWorkers, connectedWorkers.size() );
        final List<ProcessInstance> workersToUse = connectedWorkers.subList( 0,
                                                                             this.fNumWorkersAcquired );
        // Init loop state tracker and drainable output with the workers to use
        fLoopStateTracker.addAcquiredWorkers( workersToUse );
        
        fLoopStateTracker.setMaxBacklog( maxBacklog );
        
        // Create the drainable output buffer for the acquired workers
        fDrainableOutput = new DrainableOutputImpl( workersToUse, /* isSerial */ false );

        // Notify that the workers to be used have been acquired, releasing any earlier
        // notification first.
        Log.LOGGER.finest( CLASS + "about to notify release/acquire of " + this.fNumWorkersAcquired + " for loop ID: " + fLoopID );
        // The provisional notification made in create, for the whole pool size, is released before
        // the actual acquired count is notified, so the two are never counted together.
        notifyReleaseWorkers();
        notifyAcquiredWorkers( this.fNumWorkersAcquired );
        
        return this.fNumWorkersAcquired;
    }
    
    /**
     * {@inheritDoc}
     *
     * The results of the intervals are added to this queue in the order that they are received.
     */
    @Override
    public synchronized BlockingQueue<IntervalResult> getIntervalCompleteQueue() {
        return fIntervalCompleteQueue;
    }
    
    /**
     * {@inheritDoc}
     *
     * Wait for the completed latch to trigger.
     *
     * @param timeout the maximum time to wait
     * @param unit the unit of the timeout
     * @return true if the loop completed, false on timeout or interruption
     */
    @Override
    public boolean awaitCompleted( final int timeout, final TimeUnit unit ) {
        
        boolean didComplete;
        
        try {
            
            // An interrupt caught here clears the thread's interrupt flag and does not restore it,
            // unlike in create.
            didComplete = fCompletedLatch.await( timeout, unit );
            
        } catch( final InterruptedException ie ) {
            
            // Treat user interruptions as timeouts
            didComplete = false;
            
        }
        return didComplete;
    }
    
    // **********************************************
    // Test harness methods
    // **********************************************
    
    /**
     * @return the number of acquired workers and the number of final intervals.
     */
    public synchronized int[] pGetIntervalNumbers() {
        return new int[]{ fNumWorkersAcquired, fNumFinalIntervals };
    }
    
    /**
     * @return whether the loop has been interrupted
     */
    public synchronized boolean pGetLoopInterrupted() {
        return fLoopStateTracker.isInterrupted();
    }
    
    /**
     * @return the LoopStateTracker for this loop.
     */
    public synchronized LoopStateTracker pGetLoopStateTracker() {
        return fLoopStateTracker;
    }
    
    /**
     * @return the pending queue of intervals to run. Not a copy.
     */
    public Queue< Interval > pGetPendingQueue() {
        // Unsynchronized and live: the caller sees concurrent changes and must not modify the
        // deque.
        return fPendingQueue;
    }
    
    @Override
    public synchronized void beginLoop( final ByteBufferHandle[] initData ) {

        assert fLoopStateTracker.getState() == LoopState.ACQUIRED :
                "Invalid LoopState - should be ACQUIRED but is " + fLoopStateTracker.getState();
        
        // The state is STARTED before any broadcast is sent or any interval can be added.
        fLoopStateTracker.setStateToStarted();
        Log.LOGGER.fine( CLASS + ".beginLoop() with initData[" + initData.length + "] for loop ID: " + fLoopID );
        
        if( fPolicy.useSendToAllForLoopInitData() ) {
            
            Log.LOGGER.info( CLASS + " sending broadcast data separately for loop ID: " + fLoopID );
            // The array is copied, but the handles are not; each one is freed by its observer once
            // all workers have responded.
            sendBroadcastData( Arrays.copyOf( initData, initData.length ) );
            
        } else {
            
            // Store the loop initData to be sent with the first interval message to start the interval
            fInitData = Arrays.copyOf(initData, initData.length);
            Log.LOGGER.info( CLASS + " not sending broadcast data separately for loop ID: " + fLoopID );
            
        }
        
    }
    
    private synchronized void sendBroadcastData( final ByteBufferHandle[] dataHandles )  {
        
        final int length = dataHandles.length;
        
        for(int i = 0; i < length; i++) {
            
            // Each handle goes in its own message. For 3 handles, 3 messages are sent and only the
            // third is flagged as last.
            final ByteBufferHandle[] toSend = Arrays.copyOfRange( dataHandles, i, i + 1 );
            final boolean isLastMessage = i == ( length - 1);
            final ParforBroadcastDataMessage msg =
                    new ParforBroadcastDataMessage( fLoopID, toSend, isLastMessage );
            
            // Each message gets its own tracker, so its handle is freed independently once every
            // worker has answered it.
            final ResponseTracker<ProcessInstance> tracker = new ResponseTracker<>();
            
            // Send the message to all the current acquired ProcessInstances
            fOutGroup.sendTo( fLoopStateTracker.getAllWorkers(), msg,
                              new BroadcastDataObserver( tracker, dataHandles[ i ], fLoopID ) );
            
        }
        
    }
    
    /**
     * Adds a normal interval to the loop.
     *
     * @param tag Tag for the interval.
     * @param varargin Call arguments for the tag'th parfor interval.
     * @return false if the loop has been interrupted or the session is not running, otherwise true
     */
    @Override
    public synchronized boolean addInterval( final int tag,
                                             final ByteBufferHandle[] varargin ) {
        return addInterval( tag, varargin, IntervalType.NORMAL );
    }
    
    @Override
    public synchronized boolean allIntervalsAdded() {
        boolean allIntervalsAdded = true;
        // One final interval per acquired worker. Because && short-circuits, once one is refused
        // no further final intervals are added.
        for( int i=0; i < fNumWorkersAcquired; i++ ) {
            allIntervalsAdded = allIntervalsAdded && this.addInterval( INVALID_TAG, NO_DATA, IntervalType.FINAL );
        }
        return allIntervalsAdded;
    }
    
    @Override
    public synchronized void interruptOnError() {
        // Here all data has already been received, so no-one can write to the drainable
        // output anymore. So we close it so that it doesn't throw when we finally 
        // ask for it's worker wise partitioning.
        fDrainableOutput.closeForOutput();
        // The output is closed even if the loop is already interrupted; abortLoop closes it only
        // on the first interruption.
        doInterrupt();
    }
    
    @Override
    public synchronized void interrupt() {
        doInterrupt();
    }
    
    @Override
    public synchronized DrainableOutput getDrainableOutput() {
        return fDrainableOutput;
    }
    
    @Override
    public boolean preferSmallInitDataBuffers() {
        // Under SEND_TO_ALL every init-data buffer is broadcast as a separate message and freed
        // separately, which is why smaller buffers are preferred.
        return fPolicy == BroadcastPolicy.SEND_TO_ALL;
    }
    
    public enum BroadcastPolicy {
        
        /**
         * initData data is folded into Interval messages as the first data arg.
         */
        FOLD_WITH_FIRST_INTERVAL {
            @Override boolean useSendToAllForLoopInitData() { return false; }
        },
        
        /**
         * Loop init data is sent separately to all acquired workers.
         */
        SEND_TO_ALL {
            @Override boolean useSendToAllForLoopInitData() { return true; }
        };
        
        abstract boolean useSendToAllForLoopInitData();
        
    }
    
    /**
     * Adds new interval part to the parfor loop.
     *
     * @return true if we consider the interval added.
     */
    private synchronized boolean addInterval( final int tag,
                                              final ByteBufferHandle[] varargin,
                                              final IntervalType type ) {
        
        // Any state from STARTED onward passes, so final intervals may be added after the loop was
        // interrupted; they are then refused below.
        assert fLoopStateTracker.getState().ordinal() >= LoopState.STARTED.ordinal() :
                "Invalid LoopState - should be STARTED but is " + fLoopStateTracker.getState();
        // Checked before the increment, so with N workers this holds for each of the N final
        // intervals.
        assert fNumFinalIntervals < fNumWorkersAcquired : "Number of final intervals cannot be more " +
                "that the number of workers";
        
        Log.LOGGER.finer( CLASS + " adding interval with tag: " + tag + " and type: " + type
                + " for loop ID: " + fLoopID );
    
        
        // The buffers passed in are owned here from this point: they are freed on refusal, and
        // after sending on success.
        if ( fLoopStateTracker.isInterrupted() || !fSessionService.isSessionRunning() ) {
            Log.LOGGER.warning( CLASS + ".addInterval(" + tag + ") about to return false!"  );
            ByteBufferHandle.freeBuffers( varargin );
            return false;
        }
        
        // Final intervals do not require a unique tag
        if ( type == IntervalType.FINAL ) {
            // Counted before the send is attempted; completion in onFinalReturnMessage compares
            // this count with the number of acquired workers.
            fNumFinalIntervals++;
        }
        final Interval interval = new Interval( tag, varargin, type );
        fPendingQueue.add( interval );
        
        this.attemptToSendIntervalFromPendingQueue();
        
        return true;
    }
    
    /**
     * Attempts to send an interval to one of the currently assigned processes if a worker is available to take
     * an another interval.
     *
     * @return true if an interval is sent to an assigned worker, false if remains unsent.
     */
    private synchronized boolean attemptToSendIntervalFromPendingQueue() {
        
        assert !fLoopStateTracker.isInterrupted() : "Should not send an interval if the loop state is interrupted";
        assert ( fLoopStateTracker.getNumStarted() <= fNumWorkersAcquired ) :
                "Number of start intervals cannot be more that the number of workers";
        
        if ( fPendingQueue.isEmpty() ) {
            return false;
        }
        
        final Interval interval = fPendingQueue.poll();
    
        // Null when no worker can take an interval of this type right now. The interval then waits
        // until a worker finishes one.
        final ProcessInstance worker = fLoopStateTracker.getWorkerForIntervalType( interval.getType() );
        
        if( worker == null ) {
            
            Log.LOGGER.fine( CLASS + ".attemptToSendIntervalFromPendingQueue() - no workers available to process interval " + interval + "for loop ID: " + fLoopID );
            Log.LOGGER.fine( CLASS + " loop state tracker: " + fLoopStateTracker );
            // push puts the interval back at the head of the deque, so it is retried first and the
            // order of intervals is kept.
            fPendingQueue.push( interval );
            return false;
            
        }
        
        //For the closure
        final IntervalType type = interval.getType();
        final int tag = interval.getTag();
        
        // Final intervals carry no init data, just send an empty array
        final ByteBufferHandle[] varargin = type == IntervalType.FINAL ? NO_DATA : this.fInitData;
        
        // Construct the interval message
        final ParforIntervalMessage intervalMsg =
                new ParforIntervalMessage( fLoopID, type, interval.getTag(), varargin, interval.getData() );
        
        // Set a work interval observer to send the next interval
        final RoleMessageObserver messageObserver = new RoleMessageObserver() {
            @Override
            public void completed( final ReturnMessage returnMessage,
                                   final ProcessInstance instance ) {
        
                handleReturnMessage( worker, tag, returnMessage, instance );
                
            }
            
            @Override
            public void aborted( final long workerID, final ProcessInstance instance ) {
                onWorkerAbortedWhileProcessing( tag, workerID, instance );
            }
            
            @Override
            public void expectReturnsFrom( final long workerID,
                                           final List<ProcessInstance> instances ) {
                // An empty list means the message reached no worker; this is handled as an abort
                // of the chosen worker.
                if( instances.isEmpty() ) {
                    Log.LOGGER.log( DistcompLevel.THREE, CLASS + ".attemptToSendInterval failed to send" +
                            " to " + worker + " for loop ID: " + fLoopID );
                    onWorkerAbortedWhileProcessing( tag, workerID, worker );
                    
                } else {
                    assert( instances.size() == 1 ) && ( instances.get( 0 ).equals( worker ) );
                }
                
            }
        };
        
        // Send the interval message to a worker
        fOutGroup.sendTo( worker, intervalMsg, messageObserver );
        
        // Update in flight message count
        final int numInFlight = fNumMessagesInFlight.incrementAndGet();
        Log.LOGGER.log( DistcompLevel.FOUR,
                        CLASS + ".attemptToSendInterval incremented numInFlight to: " + numInFlight + " for loop ID: " + fLoopID );
        
        // The interval's buffers are freed as soon as sendTo returns, whether or not the worker
        // has replied yet.
        ByteBufferHandle.freeBuffers( interval.getData() );
        
        final int numStarted = fLoopStateTracker.getNumStarted();
        
        // Init data rides only on each worker's first normal interval, so it is freed once every
        // acquired worker has started one. With 4 workers, it is released after the fourth
        // worker's first interval is sent, and later intervals carry a null init-data array.
        if( ( numStarted == fNumWorkersAcquired ) && ( fInitData != null ) ) {
            Log.LOGGER.log( DistcompLevel.FOUR, CLASS + ".attemptToSendIntervalFromPendingQueue freeing init data for loop ID: " + fLoopID );
            ByteBufferHandle.freeBuffers( fInitData );
            fInitData = null;
        }
        
        return true;
    }
    
    /**
     * Callback for when a message for an interval has returned.
     */
    private synchronized void handleReturnMessage(
            final ProcessInstance worker,
            final int tag,
            final ReturnMessage message,
            final ProcessInstance instance ) {
        
        Log.LOGGER.fine( CLASS + " handling return message " + message + " from " + worker + " for loop ID " + this.fLoopID );
        
        if( message instanceof ParforIntervalResultMessage ) {
            
            onIntervalResult( tag, ( ParforIntervalResultMessage )message, instance );
            
        } else if( message instanceof ParforIntervalCompleteMessage ) {
            
            onIntervalCompleted( worker );
            
        } else if( message instanceof CmdWinOutput ) {
            
            // output is not sent in serial, this just adds to a pool of outputs per worker
            final String[] output = ( ( CmdWinOutput ) message ).getStrings();
            // Output is kept per worker and not serialised across workers.
            fDrainableOutput.addOutput( worker, output );
            
        } else {
            Log.LOGGER.warning( CLASS + " unexpected return message type!" );
        }
        
    }
    
    private synchronized void onFinalReturnMessage( final FinalReturnMessage message,
                                                    final ProcessInstance process ) {
        
        // Every result, worker abort and interrupt reply arrives here once, balancing one
        // increment made when the message was sent.
        final int numMessagesInFlight = fNumMessagesInFlight.decrementAndGet();
        
        assert ( numMessagesInFlight >= 0 ) : "Cannot have less than zero messages in flight";
        
        final boolean isInterrupted = fLoopStateTracker.isInterrupted();
        
        Log.LOGGER.log( DistcompLevel.FOUR,
                        CLASS + " received a message: " + message + " from " + process
                                + ", Loop Interrupted: " + isInterrupted + ", numInFlight: " + numMessagesInFlight
                                + ", loop ID: " + this.fLoopID );
        
        // The loop is complete only when nothing is in flight and either the loop was interrupted
        // or every acquired worker has been given its final interval. A zero count reached
        // earlier, between intervals, does not complete the loop.
        if( numMessagesInFlight == 0 ) {
            
            if ( isInterrupted || fNumFinalIntervals == fNumWorkersAcquired  ) {
                
                fLoopStateTracker.markCompleted();
                PackageInfo.LOGGER.fine( "Loop complete: releasing holder, notifying. Loop ID: " + this.fLoopID  );
                
                // Always dump the init data when the loop is complete.
                if( fInitData != null ) {
                    Log.LOGGER.fine( "Loop complete: got to end of loop with init data still present, " +
                            "freeing now for loop ID: " + this.fLoopID  );
                    ByteBufferHandle.freeBuffers( fInitData );
                    fInitData = null;
                }
                
                // Relinquish control back to the resource manager
                relinquishParforControl();
                
                // The latch is counted down only after the workers and the holder are released, so
                // a caller woken by awaitCompleted sees the holder already given back.
                this.fCompletedLatch.countDown();
            }
            
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Messages in flight == 0");
        }
        
    }
    
    /**
     * Releases the acquired workers and hands control back to the resource manager.
     */
    public synchronized void relinquishParforControl() {
        notifyReleaseWorkers();
        fResourceManager.releaseCurrentHolder( this );
    }
    
    private synchronized void onWorkerAbortedWhileProcessing( final int tag,
                                                              final long loopId,
                                                              final ProcessInstance instance ) {
        
        // Only the first abort reported for a known worker queues a worker-aborted result and
        // interrupts the loop. Later reports for the same worker only settle the in-flight count.
        if( this.removeWorker( instance ) ) {
            
            final IntervalResult interval = IntervalResultImpl.buildWorkerAborted( tag );
            
            final boolean didPut = fIntervalCompleteQueue.offer( interval );
            assert ( didPut ) : "Unable to put return interval on the interval complete queue";
            
            abortLoop();
        }
        
        // The in-flight count is decremented even when the worker was already unknown, because the
        // send that produced this callback was counted.
        onFinalReturnMessage( new WorkerAbortedFinalReturnMessage( loopId ), instance );
    }
    
    private synchronized void abortLoop() {
        
        // Guards against closing the output twice when several errors or aborts arrive.
        if ( !fLoopStateTracker.isInterrupted() ) {
            
            // Close the drainable output so that it doesn't throw when we finally
            // ask for it's worker wise partitioning.
            fDrainableOutput.closeForOutput();
            
            doInterrupt();
            
        }
        
    }
    
    private synchronized void onIntervalResult( final int tag,
                                                final ParforIntervalResultMessage msg,
                                                final ProcessInstance instance ) {
        
        if( !fLoopStateTracker.isInterrupted() ) {
            
            // If the worker sent no separate complete message, the result counts as completion,
            // which frees its slot and dispatches the next pending interval before the result is
            // queued.
            if( !msg.wasIntervalCompleteMessageSent() ) {
                
                onIntervalCompleted( instance );
                
            }
            
            final IntervalResult result = IntervalResultImpl.buildNormalCompletionResult( tag, msg );
            
            // Final intervals carry INVALID_TAG, and their results are disposed here instead of
            // being queued for the caller.
            if( tag != INVALID_TAG ) {
                
                final boolean didPut = fIntervalCompleteQueue.offer( result );
                assert ( didPut ) : "Unable to put return interval on the interval complete queue";
                
                // The failing result is queued before the loop is aborted, so the consumer
                // receives the error itself and not only the interruption.
                if ( result.hasError() ) {
                    
                    Log.LOGGER.info( CLASS + ".onIntervalResult() error detected on worker " + instance
                                             + " - interrupting loop ID: " + this.fLoopID );
                    abortLoop();
                    
                }
                
            } else {
                msg.dispose();
                Log.LOGGER.fine( CLASS + " not putting final interval return message on fIntervalCompleteQueue for process: " + instance );
            }
            
        } else if( msg != null ) {
            // we have already completed, and someone is returning us their dregs, free them
            msg.dispose();
        }
        
        // A result message is also the final return for its interval, so it settles the in-flight
        // count whether or not it was queued.
        onFinalReturnMessage( msg, instance );
    }
    
    /**
     * Marks the interval on the worker as finished and tries to send it the next pending
     * interval, unless the loop has been interrupted.
     */
    private synchronized void onIntervalCompleted( final ProcessInstance instance ) {
        
        if ( !fLoopStateTracker.isInterrupted() ) {
            
            fLoopStateTracker.workerFinishedInterval( instance );
            this.attemptToSendIntervalFromPendingQueue();
            
        }
        
    }
    
    // **********************************************
    // Private methods
    // **********************************************
    
    private synchronized void doInterrupt() {
        
        Log.LOGGER.fine( CLASS + ".doInterrupt() called." );
        
        // Does nothing once interrupted, and also when the session has stopped; in that case the
        // state is never marked interrupted here.
        if( fLoopStateTracker.isInterrupted() || !fSessionService.isSessionRunning() ) {
            
            return;
            
        }
        
        // Marked before any message is sent, so result callbacks stop dispatching pending
        // intervals from this point on.
        fLoopStateTracker.setInterrupted();
        
        // Skip sending a "break" to the workers if they have already ended/interrupted/aborted.
        if ( fLoopStateTracker.getState() == LoopState.RECEIVE_COMPLETE ) {
            
            return;
            
        }
        
        // Construct a new parfor interrupt message
        final ParforInterruptMessage interruptMsg = new ParforInterruptMessage( fLoopID );
        
        final RoleMessageObserver observer = new RoleMessageObserver() {
            
            @Override
            public void completed( final ReturnMessage returnMessage, final ProcessInstance instance ) {
                
                if( returnMessage instanceof FinalReturnMessage ) {
                    
                    onFinalReturnMessage( ( FinalReturnMessage ) returnMessage, instance );
                    
                }
                
            }
            
            @Override
            public void aborted( final long messageID, final ProcessInstance instance ) {
    
                onWorkerAbortedWhileProcessing( INVALID_TAG, messageID, instance );
            }
            
            @Override
            public void expectReturnsFrom( final long workerID, final List<ProcessInstance> instances ) {
                
                final int numInstances = instances.size();
                
                // An empty list means no reply will ever come for this worker, so the increment
                // made after the send is undone here.
                if( numInstances == 0 ) {
                    
                    final int numInFlight = fNumMessagesInFlight.decrementAndGet();
                    Log.LOGGER.log( DistcompLevel.FOUR,
                                    CLASS + ".doInterrupt/expectReturnsFrom() decremented numInFlight to: " + numInFlight
                                            + " for loop ID: " + fLoopID );
                    
                } else {
                    
                    assert( numInstances == 1 );
                    
                }
                
            }
        };
    
        for( final ProcessInstance instance : fLoopStateTracker.getAllWorkers() ) {
            
            // Send the message to the instance and await a response
            fOutGroup.sendTo( instance, interruptMsg, observer );
    
            // Each worker will respond with a final return message, so add them all on a message in flight.
            final int numInFlight = fNumMessagesInFlight.incrementAndGet();
            Log.LOGGER.log( DistcompLevel.FOUR,
                            CLASS + ".doInterrupt() incremented numInFlight to: " + numInFlight + " for loop ID: " + fLoopID );
            
        }
        
        // Unsent intervals and init data are freed only after the interrupt has been sent to every
        // worker.
        clearIntervalData();
        
    }
    
    /**
     * Free the buffers associated with unsent intervals and the init data.
     */
    private synchronized void clearIntervalData() {
        
        Log.LOGGER.log( DistcompLevel.FOUR, CLASS + ".clearIntervalData called for loop ID: " + this.fLoopID );
        
        fPendingQueue.forEach( Interval::freeBuffers );
        fPendingQueue.clear();
        
        if( fInitData != null ) {
            
            ByteBufferHandle.freeBuffers( fInitData );
            fInitData = null;
            
        }
        
    }
    
    /**
     *
     * @param instance the process that needs removing
     * @return whether the process was known to the loop
     */
    private synchronized boolean removeWorker( final ProcessInstance instance ) {
    
        final boolean wasKnown = fLoopStateTracker.removeWorker( instance );
        
        if ( wasKnown ) {
            
            // The new count is taken from the last notified number, not from the tracker. If 3
            // were notified and one is lost, 2 are reported; reaching 0 releases all.
            final int workersNowAcquired = fNumWorkersNotified - 1;
            
            // Clear the interval data once the last worker has been lost
            if ( workersNowAcquired == 0 ) {
                
                clearIntervalData();
                
            }
    
            // Notify of acquired workers changes if existing notifications needs updating
            notifyAcquiredWorkers( workersNowAcquired );
            
        }
        
        Log.LOGGER.log( DistcompLevel.TWO, CLASS + ".removeWorker(" + instance +
                                               ") with wasKnown: " + wasKnown + " for loop ID: " + fLoopID );
        
        return wasKnown;
    }
    
    /**
     * Notify the SessionWorkerNotifier of the number of acquired workers, or release all
     * workers if none are left.
     *
     * @param numWorkers The new number of acquired workers
     */
    private synchronized void notifyAcquiredWorkers( final int numWorkers ) {
        
        Log.LOGGER.log( DistcompLevel.FOUR, CLASS + ".notifyAcquiredWorkers with numWorkers: " + numWorkers +
                                            ", and fNumWorkersNotified: " + fNumWorkersNotified + " for loop ID: " + fLoopID);
        
        // A drop to zero after earlier notifications becomes a release, and it also frees pending
        // intervals and init data. A zero with nothing notified is passed on as an acquisition of
        // 0.
        if( ( numWorkers == 0 ) &&  ( fNumWorkersNotified > 0 ) )  {
            
            // Release all workers still acquired for this loop
            clearIntervalData();
            notifyReleaseWorkers();
            
        } else {
            
            fNumWorkersNotified = numWorkers;
            fSessionService.getSessionWorkerNotifier().notifyAcquiredWorkers( numWorkers );
            
        }
        
    }
    
    /**
     * Notify the SessionWorkerNotifier that this loop has released it's currently acquired workers.
     */
    private void notifyReleaseWorkers() {
        
        Log.LOGGER.log( DistcompLevel.FOUR,
                        CLASS + ".notifyReleaseWorkers with fNumWorkersNotified: " + fNumWorkersNotified + " for loop ID: " + fLoopID );
        
        // Callers hold this object's monitor. Intervals may remain queued at release only if the
        // loop was interrupted.
        assert( fLoopStateTracker.isInterrupted() || fPendingQueue.isEmpty() ) : "Pending interval queue must be empty at the end.";
        
        // Notify once if the this loop has acquired workers previously
        if( fNumWorkersNotified > 0 ) {
            
            // Releases exactly the number last notified, then resets it, so a repeated call
            // releases nothing twice.
            fSessionService.getSessionWorkerNotifier().notifyReleasedWorkers( fNumWorkersNotified );
            fNumWorkersNotified = 0;
            
        }
        
    }
    
    // **********************************************
    // Enums/inner classes
    // **********************************************
    
    /**
     * An interval that is sent to a worker.
     */
    private static final class Interval {
        
        private final int fTag;
        private final IntervalType fType;
        private final ByteBufferHandle[] fData;
        
        Interval( final int tag, final ByteBufferHandle[] data, final IntervalType type ) {
            fTag = tag;
            fType = type;
            // Copies the array of handles, not the buffers, so later changes to the caller's array
            // do not reach the interval.
            fData = Arrays.copyOf( data, data.length );
        }
        
        /**
         * Obtain the underlying array of buffers.
         *
         * @return a copy of the array reference, not a copy of the buffers themselves!
         */
        ByteBufferHandle[] getData() {
            return Arrays .copyOf( fData, fData.length );
        }
        
        IntervalType getType() {
            return fType;
        }
        
        int getTag() {
            return fTag;
        }

        /**
         * Frees the buffers.
         */
        void freeBuffers() {
            ByteBufferHandle.freeBuffers( fData );
        }
    
        @Override
        public String toString() {
            return "Interval{" +
                    "fTag=" + fTag +
                    ", fType=" + fType +
                    ", fData.length=" + fData.length +
                    '}';
        }
    }
    
    /** The default implementation of the IntervalResult interface */
    public static final class IntervalResultImpl implements ParforController.IntervalResult {
        
        private final int fTag;
        private Object fResult;
        private Object fError;
        private final boolean fIsWorkerAborted;
        
        
        public static IntervalResult buildWorkerAborted( final int tag ) {
            return new IntervalResultImpl( tag );
        }
        
        public static IntervalResult buildNormalCompletionResult( final int tag,
                                                                  final ParforIntervalResultMessage msg ) {
            return new IntervalResultImpl( tag, msg );
        }
        
        private IntervalResultImpl( final int tag ) {
            fTag = tag;
            fResult = null;
            // An aborted worker yields a null result with a plain message as its error.
            fError = "Worker aborted.";
            fIsWorkerAborted = true;
        }
        
        private IntervalResultImpl( final int tag, final ParforIntervalResultMessage msg ) {
            fTag = tag;
            fResult = null;
            fError = null;
            
            initResultAndError( msg );
            fIsWorkerAborted = false;
        }
        
        private void initResultAndError( final ParforIntervalResultMessage msg ) {
            
            if( !msg.isSuccess() ) {
                
                final Exception exception = msg.getException();
                Log.LOGGER.log( DistcompLevel.TWO, "Error in remote execution of parfor", exception );
                
                if( exception instanceof MvmInterruptedException ) {
                    
                    // An interruption is reported as a fixed message, not as the exception.
                    fError = "Error in remote execution of remoteParallelFunction : EXECUTION_CTRLC";
                    
                } else if( ( exception instanceof MvmRuntimeException ) ||
                        ( exception instanceof MvmExecutionException ) ) {
                    
                    fError = exception;
                    
                } else {
                    
                    // Other exceptions are reported by their message only.
                    fError = "Error in remote execution of parfor: " + exception.getMessage();
                    
                }
                
            } else {
                
                fResult = msg.getResult();
                
                final int numExpectedOutputs = msg.getNlhs();
                
                // Rules by output count. With 0 outputs the result must be null. With 1 it must be
                // non-null and not a single true boolean. With N >= 2 it must be an Object[] of
                // length N, and a single true boolean in slot 0 means slot 1 holds the error.
                switch( numExpectedOutputs ) {
                    
                    case 0:
                        if( fResult != null ) {
                            
                            fError = "Error in remote execution of remoteParallelFunction : non-null output for NLHS 0";
                            
                        }
                        break;
                    case 1:
                        if( fResult == null ) {
                            
                            fError = "Error in remote execution of remoteParallelFunction : null output for NLHS 1";
                            
                        } else if( outputSuggestsError( fResult ) ) {
                            
                            fError = "Error in remote execution of remoteParallelFunction : a single boolean output indicates an error occurred";
                            
                        }
                        break;
                    // A negative output count also lands here and is always reported as an error,
                    // since no array has a negative length.
                    default:
                        if( !( fResult instanceof Object[] ) ||
                                ( ( Object[] )fResult ).length != numExpectedOutputs ) {
                            
                            fError = "Error in remote execution of remoteParallelFunction : " +
                                    "Object[" + numExpectedOutputs + "] " + "expected : " + fResult +
                                    "received";
                            
                        } else {
                            
                            final Object[] resultArray = ( Object[] )fResult;
                            if( outputSuggestsError( resultArray[ 0 ] ) ) {
                                
                                // Safe to index: this branch is reached only for an array whose
                                // length is at least 2.
                                fError = resultArray[ 1 ];
                                
                            }
                            
                        }
                        break;
                }
                
            }
            
        }
        
        private boolean outputSuggestsError( final Object firstlhs ) {
            
            // Only a boolean[] of length one holding true counts as an error. false, longer arrays
            // and other types do not.
            if (firstlhs instanceof boolean[]) {
                
                final boolean[] firstOutputInArray = ( boolean[] )firstlhs;
                
                // Only a single true boolean output indicates an error
                return firstOutputInArray.length == 1 && firstOutputInArray[ 0 ];
                
            }
            return false;
        }
        
        // ********************************************************
        // IntervalResult interface methods
        // ********************************************************
        
        @Override
        public int getTag() {
            return fTag;
        }
        
        @Override
        public boolean hasError() {
            // An error can be set while fResult still holds the returned value; both are exposed.
            return fError != null;
        }
        
        @Override
        public Object getResult() {
            return fResult;
        }
        
        @Override
        public Object getError() {
            return fError;
        }
    
        @Override
        public boolean isWorkerAbortedError() {
            return fIsWorkerAborted;
        }
        
    }
    
    private static final class WorkerAbortedFinalReturnMessage extends DefaultFinalReturnMessage {
        
        private static final long serialVersionUID = 3533741727342748487L;
        
        private WorkerAbortedFinalReturnMessage( final long messageID ) {
            super( messageID );
        }
        
    }
    
    private static final class BroadcastDataObserver
            implements RoleMessageObserver {
        
        private final ResponseTracker<ProcessInstance> fTracker;
        private final long fStartTime;
        private final ByteBufferHandle fInitData;
        private final long fLoopID;
        private BroadcastDataObserver( final ResponseTracker<ProcessInstance> tracker,
                                       final ByteBufferHandle data,
                                       final long loopId ) {
            
            fTracker = tracker;
            fInitData = data;
            fLoopID = loopId;
            // The timing covers the span from sending to the last response, and is logged when the
            // handle is freed.
            fStartTime = System.currentTimeMillis();
            
        }
    
        private void freeDataIfNowComplete( final boolean isComplete ) {
            if( isComplete ) {
                
                // All responses have returned for a broadcast message so free the buffers
                fInitData.free();
                final long stopTime = System.currentTimeMillis();
                Log.LOGGER.finer( CLASS + " total time for broadcast: " + (stopTime - fStartTime )+
                                  " millis for loop ID: " + fLoopID );
                
            }
        }
        
        @Override
        public void completed( final ReturnMessage returnMessage, final ProcessInstance instance ) {
            // Replies to broadcast data are disposed on arrival; only the number of replies
            // matters.
            if( returnMessage instanceof Disposable ) {
                
                final Disposable d = ( Disposable)returnMessage;
                d.dispose();
                
            }
            
            final boolean isComplete = fTracker.addResponder( instance );
            freeDataIfNowComplete( isComplete );
        }
        
        @Override
        public void aborted( final long messageID, final ProcessInstance instance ) {
            // An aborted worker still counts as a responder, so the handle is freed even if some
            // worker never answers.
            final boolean isComplete = fTracker.addResponder( instance );
            freeDataIfNowComplete( isComplete );
        }
        
        @Override
        public void expectReturnsFrom( final long workerID, final List<ProcessInstance> instances ) {
            // Completion can also be reached here, for example when no worker is expected to
            // respond.
            final boolean isComplete = fTracker.setExpectedResponders( instances );
            freeDataIfNowComplete( isComplete );
        }
        
    }
    
}
