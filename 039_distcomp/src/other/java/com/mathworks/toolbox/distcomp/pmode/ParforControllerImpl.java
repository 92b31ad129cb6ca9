/*
 * Runs a parallel loop by handing tagged intervals of work to a set of worker processes ("labs"),
 * queueing the intervals that cannot be sent yet and posting each result to a blocking queue. The
 * shown code asserts the call order: create takes the service's holder token and makes this object
 * the current holder; acquireLabs picks the labs; beginLoop settles how the loop init data
 * travels; then addInterval and addFinalInterval feed work. Messaging callbacks drive the rest:
 * each result frees its lab for the next pending interval. A shared in-flight counter reaching
 * zero, after every lab got its final interval or after an interrupt, ends the loop, releases the
 * holder and opens the completion latch. Mutable state is guarded by this object's monitor, since
 * callbacks arrive from messaging threads.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.io.ResponseTracker;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.RemoteMatlabException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementation of {@link ParforController}.
 */
public final class ParforControllerImpl implements ParforController {
    /**
     * Grants and takes back this controller's role as the service's current holder; it is released
     * in relinquishParforControl once the loop ends.
     */
    private final ResourceManager                                   fResourceManager;
    /**
     * Messaging group used to list the connected labs and to send commands to them.
     */
    private final RoleOutputGroup                                   fOutGroup;
    private final SessionService                                    fSessionService;

    // All fields protected by this monitor.
    private DrainableOutput                                       fDrainableOutput;

    /**
     * Set once in acquireLabs and not changed afterwards; it is the target for the final-interval
     * count and for the number of labs that must start before the init data is freed.
     */
    private int                                                   fNumLabsAcquired;
    /**
     * Raised once per accepted final interval; the loop can only finish normally when it equals
     * fNumLabsAcquired.
     */
    private int                                                   fNumFinalIntervals;

    /**
     * Raised for each interval or interrupt sent and lowered in onFinalReturnMessage (or when an
     * interrupt could not be sent); the loop can only complete when it is back at zero.
     */
    private AtomicInteger                                          fNumMessagesInFlight;

    /**
     * Set by doInterrupt and never cleared, so from then on new intervals are refused and late
     * results are dropped.
     */
    private boolean                                               fLoopInterrupted;
    /**
     * Starts as an empty tracker in Initialized and is replaced in acquireLabs by one holding a
     * state for each acquired lab.
     */
    private LoopStateTracker                                      fLoopStateTracker;
    /**
     * Holds the init data only under FOLD_WITH_FIRST_INTERVAL; it rides with each lab's first
     * interval and is freed once every acquired lab has started or the loop is interrupted.
     */
    private ByteBufferHandle[]                                    fInitData;
    /**
     * Intervals accepted while every lab was busy; added at the tail and polled from the head,
     * while an interval that still finds no lab is pushed back at the head.
     */
    private final Deque<Interval>                                 fPendingQueue;

    /**
     * Idle labs. A lab leaves when an interval is sent to it and returns only after a normal
     * interval completes without error.
     */
    private final Deque<ProcessInstance>               fAvailableLabs                 = new LinkedList<ProcessInstance>();
    /**
     * Every lab taking part in this loop; target of the broadcast and of interrupts, and shrinks
     * when a lab aborts.
     */
    private final List<ProcessInstance>                               fAcquiredLabs                  = new LinkedList<ProcessInstance>();

    /**
     * Unbounded queue, so offer does not fail for lack of room.
     */
    private final LinkedBlockingQueue<IntervalResult> fIntervalCompleteQueue         = new LinkedBlockingQueue<IntervalResult>();
    /**
     * Counted down when the loop reaches ReceiveComplete; awaitCompleted waits on it.
     */
    private final CountDownLatch                                  fCompletedLatch                = new CountDownLatch( 1 );

    /**
     * Number of workers last reported to the session notifier as acquired; zero means nothing is
     * currently reported.
     */
    private int                                                     fNumLabsNotified;
    /**
     * Fixed at creation; chooses between broadcasting the init data and folding it into first
     * intervals.
     */
    private final BroadcastPolicy                                   fPolicy;
    
    /**
     * How the loop initialization data is propagated to the labs: either folded
     * into the first interval sent to each lab, or sent to all labs as soon as
     * the loop is started.
     */
    public static enum BroadcastPolicy {
        /**
         * Keeps the init data in fInitData and passes it as the first argument of each lab's first
         * interval.
         */
        FOLD_WITH_FIRST_INTERVAL
        {
            @Override
            boolean useSendToAllForLoopInitData() { return false; }
        },
        /**
         * Sends the init data to all acquired labs in one separate command from beginLoop, so
         * intervals carry an empty buffer instead.
         */
        SEND_TO_ALL
        {
            @Override
            boolean useSendToAllForLoopInitData() { return true; }
        };
        
        abstract boolean useSendToAllForLoopInitData();
    }
    /**
     * Static factory method that attempts to acquire some labs and returns a
     * new ParforController if the server is ready to accept it.
     * 
     * @param service
     *            Service used as the end point of communications in which
     *            messages get sent back and forth.
     * @param policy
     *            The nature of how the loop initialization data will be
     *            propagated to the labs.
     */
    public static ParforControllerImpl create( final SessionService service, final BroadcastPolicy policy )
    throws SessionDestroyedException, CannotAcquireLabsException {
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Creating a new ParforControllerImpl" );
        final ResourceManager resourceManager = service.getResourceManager();
        if ( ! service.isSessionRunning() ) {
            throw new SessionDestroyedException();
        }
        
        // Acquire the "current holder token" before obtaining labs
        Object currentTokenFromAcquire;
        // Waits up to 60 seconds for the token; an interrupt while waiting is treated the same as
        // a timeout, giving null.
        try {
            currentTokenFromAcquire = resourceManager.acquireCurrentHolderToken( 60000L );
        } catch ( final InterruptedException ie ) {
            currentTokenFromAcquire = null;
        }
        if ( currentTokenFromAcquire == null ) {
            // Could not get token even after 60 seconds.
            throw new CannotAcquireLabsException( 60000L );
        }
            
        // A pool of size zero ends here with SessionDestroyedException rather than
        // CannotAcquireLabsException, after the token has been consumed.
        if( service.getPoolSize() == 0 ) { 
            // There are no labs - set the current holder to a new object
            // so that we do not block any other holders (even though 
            // we cannot return a controller).
            final Object newHolder = new Object();
            resourceManager.setCurrentHolder( newHolder, currentTokenFromAcquire );
            resourceManager.releaseCurrentHolder( newHolder );
            throw new SessionDestroyedException();
        }
           
        // The controller is built before it becomes holder, so the holder is never set to an
        // object that failed to construct.
        final ParforControllerImpl impl = new ParforControllerImpl( service, policy );
        impl.init();
        
        // This signals the we are now this service's current holder
        // (this also ensures that we will never be held without a
        // pfor controller being returned to the caller).
        resourceManager.setCurrentHolder( impl, currentTokenFromAcquire );
        // At this point we have the worker session to ourselves.
        PackageInfo.LOGGER.finest( "Freshly created ParforControllerImpl notifying acquired." );
        // Reports the whole pool as acquired for now; acquireLabs later releases this count and
        // reports the number it actually took.
        impl.notifyAcquiredWorkers( service.getPoolSize() );
        
        return impl;
    }

    private ParforControllerImpl( final SessionService sessionService, final BroadcastPolicy policy ) {
        fOutGroup = sessionService.getRoleCommGroup();
        fSessionService = sessionService;
        fPendingQueue = new LinkedList<Interval>();
        // An empty tracker is already in Initialized, which is what acquireLabs asserts;
        // fDrainableOutput stays null until acquireLabs runs.
        fLoopStateTracker = new LoopStateTracker( null );

        fNumFinalIntervals = 0;
        fLoopInterrupted = false;
        fNumMessagesInFlight = new AtomicInteger(0);
        fResourceManager = sessionService.getResourceManager(); 
        fPolicy = policy;
    }

    private void init(){
    }

    @Override
    public synchronized int acquireLabs( final int approxNumLabs ) throws SessionDestroyedException {
        // Only valid once per controller, before beginLoop, since this assertion fails once the
        // tracker has moved past Initialized.
        assert fLoopStateTracker.getState() == LoopState.Initialized : 
               "Invalid LoopState - should be Initialized but is " + 
                fLoopStateTracker.getState();

        assert approxNumLabs > 0 : "Number of labs requested in acquireLabs must be " +
                                   "greater than zero";
        if ( ! fSessionService.isSessionRunning() ) {
            throw new SessionDestroyedException();
        }
        
        final List<ProcessInstance> allLabs = fOutGroup.getConnectedProcessInstances();
        assert !allLabs.isEmpty() : "No possible labs to acquire";
        
        // Capped by the labs connected now, e.g. asking for 8 with 4 connected acquires 4 and
        // returns 4.
        fNumLabsAcquired = Math.min( approxNumLabs, allLabs.size() );

        // Takes the first labs in the order the group returns them; the view is copied into
        // fAcquiredLabs by addAll.
        final List<ProcessInstance> currentlyAvailableLabs = allLabs.subList( 0, fNumLabsAcquired );
        fAcquiredLabs.addAll( currentlyAvailableLabs );
        // The new tracker starts each chosen lab at Initialized; the first lab moved to Acquired
        // lifts the overall state to Acquired, which beginLoop asserts.
        fLoopStateTracker = new LoopStateTracker(currentlyAvailableLabs);
        for ( final ProcessInstance proc : currentlyAvailableLabs ) {
            // Labs are added and get initialized as available
            makeLabAvailable(proc);
            fLoopStateTracker.setState(proc, LoopState.Acquired);
        }
        // Output from the labs is gathered here; intervals are sent with console output returned,
        // and handleReturnMessage feeds it in.
        fDrainableOutput = new DrainableOutputImpl( currentlyAvailableLabs, false );
        PackageInfo.LOGGER.finest( "About to notify release/acquire of " + fNumLabsAcquired );
        // Releases the count reported in create before reporting the real one, e.g. a pool of 6
        // with 4 acquired gives release 6, then acquire 4.
        notifyReleaseWorkers();
        notifyAcquiredWorkers( fNumLabsAcquired );
        return fNumLabsAcquired;
    }

    /**
     * Interval results are put onto this queue as they arrive. There is no
     * ordering guarantee.
     */
    @Override
    public synchronized BlockingQueue<IntervalResult> getIntervalCompleteQueue() {
        return fIntervalCompleteQueue;
    }

    /**
     * This method waits for all labs to have received completion notices
     * for their interval. Once it returns, the caller is guaranteed no new
     * notifications are being added to the queue.
     */
    @Override
    public boolean awaitCompleted( 
            final int timeout,
            final TimeUnit unit) {
        try {
            // False means the timeout passed or the waiting thread was interrupted before the loop
            // completed.
            return fCompletedLatch.await( timeout, unit );
        } catch ( final InterruptedException ie ) {
            return false;
        }
    }

    public synchronized int[] pGetIntervalNumbers() {
        // Two numbers: labs acquired, then final intervals accepted so far.
        return new int[]{ fNumLabsAcquired, fNumFinalIntervals };
    }

    public synchronized boolean pGetLoopInterrupted() {
        return fLoopInterrupted;
    }

    public synchronized LoopStateTracker pGetLoopStateTracker(){
        return fLoopStateTracker;
    }

    public Queue<Interval> pGetPendingQueue() {
        // Returns the live deque itself without taking the monitor.
        return fPendingQueue;
    }

    @Override
    public synchronized void beginLoop( final ByteBufferHandle[] initData ) {
        // Runs once, after acquireLabs; per-lab states stay Acquired until each lab is sent its
        // first interval.
        assert fLoopStateTracker.getState() == LoopState.Acquired : 
               "Invalid LoopState - should be Acquired but is " + 
               fLoopStateTracker.getState();

        // Single-argument setState changes only the overall state; it allows equal or higher
        // states.
        fLoopStateTracker.setState( LoopState.Started );
        
        if( fPolicy.useSendToAllForLoopInitData() ) {
            PackageInfo.LOGGER.info( "Sending broadcast data separately." );
            // Arrays.copyOf copies only the array of handle references; the observer frees those
            // handles once every lab has answered.
            sendBroadcastData( Arrays.copyOf( initData, initData.length ) );
        } else {
             // fInitData stays null under SEND_TO_ALL, which is how attemptToSendInterval knows
             // not to add it to first intervals.
             fInitData = Arrays.copyOf(initData, initData.length);
             PackageInfo.LOGGER.info( "Not sending broadcast data separately." );
        }
    }

    private synchronized void sendBroadcastData( final ByteBufferHandle[] initData ) {
        // Same argument shape as an interval command: init data, an empty interval buffer and a
        // false final flag.
        final Object[] args = new Object[3];
        args[0] = initData;
        args[1] = ByteBufferHandle.allocate( 0 );
        args[2] = Boolean.FALSE;
        // Console output is discarded for the broadcast, unlike interval commands.
        final MFevalLargeDataCommand cmd = new MFevalLargeDataCommand(
                "remoteParallelFunction",
                args,
                2,
                MFevalCommand.ConsoleOutput.Discard);
        final ResponseTracker<ProcessInstance> tracker = new ResponseTracker<ProcessInstance>();
        // Sent to a snapshot copy of the acquired labs; these replies are not counted in
        // fNumMessagesInFlight, so they never hold back loop completion.
        this.fOutGroup.sendTo( 
                new ArrayList<ProcessInstance>( this.fAcquiredLabs ),
                cmd,
                new BroadcastDataObserver( tracker, initData ) );
    }
    
    /**
     * Frees the broadcast buffers when the response tracker reports that all expected labs have
     * either completed or aborted.
     */
    private static final class BroadcastDataObserver implements RoleMessageObserver {
        private final ResponseTracker<ProcessInstance> fTracker;
        private final long                             fStartTime;
        private final ByteBufferHandle[]                            fInitData;
        private BroadcastDataObserver(
                final ResponseTracker<ProcessInstance> tracker,
                final ByteBufferHandle[] initData) {
            fTracker = tracker;
            fInitData = initData;
            // Taken at construction so the logged duration covers the whole broadcast.
            fStartTime = System.currentTimeMillis();
        }
        
        /**
         * addResponder and setExpectedResponders each return the tracker's done flag; whichever
         * call returns true triggers the free.
         */
        private void freeDataIfNowComplete( final boolean done ) {
            if ( done ) {
                ByteBufferHandle.freeBuffers( fInitData );
                
                final long endTime = System.currentTimeMillis();
                PackageInfo.LOGGER.finer( "Total time for broadcast: " + (endTime - fStartTime) + " millis." );
            }
        }
        
        @Override public void completed( 
                final ReturnMessage returnMessage,
                final ProcessInstance processInstance ) {            
            final boolean done = fTracker.addResponder( processInstance );
            freeDataIfNowComplete( done );
        }

        @Override public void aborted( 
                final long messageId,
                final ProcessInstance processInstance ) {
            final boolean done = fTracker.addResponder( processInstance );
            freeDataIfNowComplete( done );
        }
        
        @Override public void expectReturnsFrom( 
                final long messageId,
                final List<ProcessInstance> processInstances ) {
            final boolean done = fTracker.setExpectedResponders( processInstances );
            freeDataIfNowComplete( done );
        }
    }

    @Override
    public synchronized boolean addInterval( final int tag, final ByteBufferHandle[] intervalData ) {
        // Accepts a normal interval; the lab that runs it becomes idle again afterwards.
        return addInterval( tag, intervalData, IntervalType.Normal );
    }

    @Override
    public synchronized boolean addFinalInterval( final int tag, final ByteBufferHandle[] intervalData ) {
        // Each lab is meant to receive exactly one final interval; after it the lab is not handed
        // further work.
        return addInterval( tag, intervalData, IntervalType.Final );
    }

    @Override
    public synchronized void interruptOnError() {
        // Closes output first so nothing more is gathered from the labs, then interrupts the loop.
        fDrainableOutput.closeForOutput();
        doInterrupt();
    }

    @Override
    public synchronized void interrupt() {
        // Interrupts without closing the drainable output.
        doInterrupt();
    }

    @Override
    public synchronized DrainableOutput getDrainableOutput() {
        return fDrainableOutput;
    }
    
    /**
     * Helper method for {@link ParforControllerImpl#addInterval} and
     * {@link ParforControllerImpl#addFinalInterval}.
     * 
     * @param tag
     * @param intervalData
     * @param type
     * @return true if the interval has been accepted, false if not.
     */
    private synchronized boolean addInterval( 
            final int tag, 
            final ByteBufferHandle[] intervalData, 
            final IntervalType type ) {
        // Compares ordinals, so any overall state from Started onward is accepted.
        assert fLoopStateTracker.getState().ordinal() >= LoopState.Started.ordinal() :
                "Invalid LoopState - should be Started but is " + 
                fLoopStateTracker.getState();

        // Checked before the increment below, so at most fNumLabsAcquired final intervals pass
        // this assertion.
        assert fNumFinalIntervals < fNumLabsAcquired : 
               "Number of final intervals cannot be more that the number of labs";
        // A refused interval's buffers are freed here, and false tells the caller the interval was
        // dropped.
        if ( fLoopInterrupted || ! fSessionService.isSessionRunning() ) {
            ByteBufferHandle.freeBuffers( intervalData );
            
            // We do not accept an interval when the loop is interrupted
            return false;
        }

        // Counted at acceptance, even if the interval waits in the pending queue, so the
        // completion check in onFinalReturnMessage sees it.
        if ( type == IntervalType.Final ) {
            ++fNumFinalIntervals;
        }
        
        // The Interval keeps its own copy of the handle array, so the pending queue does not
        // depend on the caller's array.
        final Interval interval = new Interval( tag, intervalData, type );
        // With no idle lab the interval waits; it is still reported as accepted by returning true.
        final boolean sent = attemptToSendInterval( interval );
        if ( ! sent ) {
            fPendingQueue.add(interval);
        }

        return true;
    }

    /**
     * Forms and sends a evaluate message for the given interval.  
     * Note that the given interval will be freed by this method.
     * 
     * @param interval
     */
    private synchronized boolean attemptToSendInterval( final Interval interval ) {
        // Callers only reach this while the loop is running; doInterrupt clears the pending queue
        // so nothing is sent afterwards.
        assert ! fLoopInterrupted : 
               "Should not send an interval if the loop state is interrupted";
        
        assert fLoopStateTracker.getNumStarted() <= fNumLabsAcquired : 
               "Number of start intervals cannot be more that the number of labs";
        
        // Polling removes the lab from the idle deque; null means every lab is busy.
        final ProcessInstance rank = getNextAvailableLab();
        
        if ( rank == null ){
            return false;
        } else {
            // Get LoopState
            final LoopState state = fLoopStateTracker.getState(rank);
            
            assert state != LoopState.SendComplete : "Invalid LoopState - should not be SendComplete";
            
            // Create an objects array to hold the data
            final Object[] data = new Object[3];
            final IntervalType type = interval.getType();
            

            // Init data goes only with a lab's first interval (state still Acquired) and only when
            // the fold policy stored it; otherwise an empty buffer fills the slot.
            if ( state == LoopState.Acquired && fInitData != null ) {
                data[0] = fInitData;
            } else {
                data[0] = ByteBufferHandle.allocate( 0 );
            }
            
            data[1] = interval.getData();
            // The third argument tells the lab whether this is its final interval.
            data[2] = type == IntervalType.Final;
            // Tag, rank and type are captured in locals so the observer can report the result for
            // this interval later.
            final int tag = interval.getTag();

            final MFevalLargeDataCommand cmd = new MFevalLargeDataCommand(
                    "remoteParallelFunction",
                    data,
                    2,
                    MFevalCommand.ConsoleOutput.Return);
            
            // Callbacks come from the messaging layer; each calls a synchronized method, so
            // controller state is updated under the monitor.
            final RoleMessageObserver observer = new RoleMessageObserver() {
                @Override public void completed( final ReturnMessage returnMessage,
                                                 final ProcessInstance processInstance )
                {
                    // completed is called for console output as well as for the final return;
                    // handleReturnMessage tells them apart.
                    handleReturnMessage( rank, tag, type, returnMessage, processInstance );
                }
                
                @Override public void aborted( final long messageId,
                                               final ProcessInstance processInstance )
                {
                    // An abort from the lab is turned into a worker-aborted result for this
                    // interval's tag.
                    onWorkerAbortedWhileProcessing( tag, messageId, processInstance );
                }
                
                @Override public void expectReturnsFrom(
                        final long messageId, 
                        final List<ProcessInstance> processInstances )
                {
                    // The ability to send the message should enable us to get returns from it
                    if ( processInstances.isEmpty() ) {
                        PackageInfo.LOGGER.log( DistcompLevel.THREE, "ParforControllerImpl.attemptToSendInterval failed to " + 
                                "send to " + rank );
                        // An empty list means nothing was sent; this is handled like an abort from
                        // the lab the interval was meant for.
                        onWorkerAbortedWhileProcessing( tag, messageId, rank );
                    } else {
                        assert (processInstances.size() == 1 ) && 
                                (processInstances.get(0).equals( rank ) );
                    }
                }
            };
            fOutGroup.sendTo(rank, cmd,observer);
            
            // Count the message as in flight; it is decremented again when its
            // final return (or abort) is handled.
            int numInFlight = fNumMessagesInFlight.incrementAndGet();
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, 
                    "ParforControllerImpl.attemptToSendInterval incremented numInFlight to: "
                    + numInFlight );
            
            // Reached only when a lab was found, so an interval that stays pending keeps its
            // buffers for a later send.
            ByteBufferHandle.freeBuffers( interval.getData() );
            // Update the loop state for this lab
            if ( state == LoopState.Acquired ) {
                fLoopStateTracker.setState(rank, LoopState.Started);
            }
            
            // A final interval moves the lab to SendComplete; if it was also the lab's first
            // interval, both transitions happen in this call.
            if ( interval.getType() == IntervalType.Final ){
                fLoopStateTracker.setState(rank, LoopState.SendComplete);
            }
            
            // Can safely release initData as every lab has gotten a copy
            if ( fLoopStateTracker.getNumStarted() == fNumLabsAcquired  && fInitData != null ) {
                ByteBufferHandle.freeBuffers(fInitData);
                fInitData = null;
            }
            return true;
        }
    }
    
    /**
     * Final returns complete the interval; command window output is added to the drainable output
     * under the lab that produced it; other message types are ignored.
     */
    private synchronized void handleReturnMessage(
        final ProcessInstance rank,
        final int tag,
        final IntervalType type,                           
        final ReturnMessage returnMessage, 
        final ProcessInstance processInstance ) 
    {
        if ( returnMessage instanceof FinalReturnMessage ) {
            onIntervalCompleted( rank, tag, type, (FinalReturnMessage) returnMessage, processInstance );
        } else if ( returnMessage instanceof CmdWinOutput ) {
            final String strings[] = ((CmdWinOutput) returnMessage).getStrings();
            fDrainableOutput.addOutput( rank, strings );
        }
    }

    private synchronized void onFinalReturnMessage( 
            final FinalReturnMessage message, 
            final ProcessInstance  processInstance ) {

        // Every interval and interrupt reply, normal or aborted, passes through here, so this is
        // where the in-flight count comes down.
        final int numInFlight = this.fNumMessagesInFlight.decrementAndGet();
        assert numInFlight >= 0 : "Cannot have less than zero messages in flight";
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, 
                                "Received a message: " + message + " from " + processInstance + 
                                ", fLoopInterrupted: " + fLoopInterrupted + ", numInFlight: " + numInFlight );
        
        // Once every sent message has had its response, the loop can be
        // closed if it was interrupted or all final intervals were sent.
        if ( numInFlight == 0 ) {
            // E.g. with 3 labs each sent a final interval, fNumFinalIntervals is 3 and the last
            // reply bringing the count to 0 ends the loop; a zero count between normal intervals
            // does nothing.
            if ( fLoopInterrupted ||
                 fNumFinalIntervals == fNumLabsAcquired ) {
                // Sets the overall state directly, whatever the per-lab states are.
                fLoopStateTracker.setState(LoopState.ReceiveComplete);
                PackageInfo.LOGGER.fine( "Loop complete: releasing holder, notifying." );
                
                // This signals that this service is no longer a current holder
                relinquishParforControl();        
                // Counted down after the holder is released, so a caller woken by awaitCompleted
                // finds the holder already released.
                fCompletedLatch.countDown();
            }
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Messages in flight == 0" );
        }
    }
            
    /**
     * Releases this controller as current holder and withdraws the acquired-workers notification.
     */
    synchronized void relinquishParforControl() {
       fResourceManager.releaseCurrentHolder( this );
       notifyReleaseWorkers();
    }
    
    /**
     * A final message with no result, so abort paths can reuse the bookkeeping in
     * onFinalReturnMessage.
     */
    private static final class WorkerAbortedFinalReturnMessage 
    extends DefaultFinalReturnMessage 
    {
        private WorkerAbortedFinalReturnMessage( final long messageId ) {
            super( messageId );
        }

        private static final long serialVersionUID = 3533741727342748487L;
    }
    
    private synchronized void onWorkerAbortedWhileProcessing( 
            final int tag,
            final long messageId, 
            final ProcessInstance processInstance ) 
    {
        // removeLab returns true only while the lab is still in the acquired list, so a lab posts
        // one worker-aborted result and triggers one abort; the in-flight count is lowered on
        // every call.
        if ( removeLab( processInstance ) ) {
            // The tag is -1 when the abort comes from an interrupt message rather than an
            // interval.
            final IntervalResult result = IntervalResultImpl.buildWorkerAborted( tag );
            final boolean offered = fIntervalCompleteQueue.offer( result );
            assert offered : "Unable to put return interval on the interval complete queue";
            // Closes output and interrupts the remaining labs, as on an interval error.
            abortLoop();
        }
        
        onFinalReturnMessage( new WorkerAbortedFinalReturnMessage( messageId ), processInstance );
    }

    private synchronized void abortLoop() {
        // Skipped once interrupted, so several failures close the output and send interrupts only
        // once.
        if ( ! fLoopInterrupted ) {
            fDrainableOutput.closeForOutput();
            doInterrupt();
        }
    }

    private synchronized void onIntervalCompleted(
            final ProcessInstance rank,
            final int tag, 
            final IntervalType type,
            final FinalReturnMessage message, 
            final ProcessInstance processInstance ) 
    {
        // Results that arrive after an interrupt are not posted to the queue.
        if ( ! fLoopInterrupted ) {
            final IntervalResult result = IntervalResultImpl.buildNormalCompletionResult( tag, message );
            final boolean offered = fIntervalCompleteQueue.offer( result );
            assert offered : "Unable to put return interval on the interval complete queue";

            // On error the lab is not made idle again and the whole loop is aborted.
            if ( result.hasError() ) {
                PackageInfo.LOGGER.log( DistcompLevel.THREE, "Error detected on rank " + rank + " - interrupting loop" );
                abortLoop();
            } else if ( type == IntervalType.Normal ) {
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Putting token for rank " + rank +
                        " on the available labs queue" );
                // The freed lab is returned before polling, so the pending interval can be sent at
                // once; one pending interval is sent for each completed normal interval.
                makeLabAvailable(rank);
                
                final Interval pendingInterval = fPendingQueue.poll();
                if ( pendingInterval != null ){
                    PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Sending a pending interval." );
                    final boolean sent = attemptToSendInterval( pendingInterval );
                    if ( ! sent ) {
                        // There are no available labs.
                        fPendingQueue.push(pendingInterval);
                    }
                }
            } else if ( type == IntervalType.Final ) {
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Rank : " + rank + 
                        " is now finished processing intervals" );
                // The overall state becomes ReceiveComplete only when every tracked lab reaches
                // it.
                fLoopStateTracker.setState(rank, LoopState.ReceiveComplete);
            }
        } else {
            // This message is not being processed, so dispose any potentially-large data.
            if ( message instanceof FevalResult ) {
                ((FevalResult) message).dispose();
            }
        }

        // Runs in every branch, so the in-flight count drops for each final return whether or not
        // the result was used.
        onFinalReturnMessage( message, processInstance );
    }

    /**
     * Interrupts execution of the current loop. No more output is received.
     * There is no protocol in place to receive any more results.
     */
    private synchronized void doInterrupt() {
        // No-op if already interrupted or the session has stopped.
        if ( ! fLoopInterrupted && fSessionService.isSessionRunning() ) {
            if ( fLoopStateTracker.getState() == LoopState.ReceiveComplete ) {
                // In this case, the loop completed (probably due to abort), so there is no need to send the interrupts
                return;
            }
            
            // Set before the interrupts go out, so results that arrive from now on are dropped in
            // onIntervalCompleted.
            fLoopInterrupted = true;
            final MInterrupt msg = new MInterrupt();
            final RoleMessageObserver observer = new RoleMessageObserver() {
                @Override public void completed( final ReturnMessage returnMessage,
                                                 final ProcessInstance processInstance )
                {
                    // Only final returns end an interrupt message; any other message type is
                    // ignored.
                    if ( returnMessage instanceof FinalReturnMessage ) {
                        onFinalReturnMessage( (FinalReturnMessage)returnMessage, processInstance );
                    }
                }

                @Override public void aborted(
                        final long messageId,
                        final ProcessInstance processInstance )
                {
                    // -1 because an interrupt is not tied to any interval's tag.
                    onWorkerAbortedWhileProcessing( -1, messageId, processInstance );
                }
                
                @Override public void expectReturnsFrom(
                        final long messageId, 
                        final List<ProcessInstance> processInstances )
                {
                    final int numSent = processInstances.size();
                    // Nothing was sent to this lab, so the increment made for it in the loop below
                    // is undone here.
                    if ( numSent == 0 ) {
                        // Update fNumMessagesInFlight - see comments to this effect for
                        // the value updated in attemptToSendInterval().
                        final int numInFlight = fNumMessagesInFlight.decrementAndGet();
                        PackageInfo.LOGGER.log( DistcompLevel.FOUR, 
                                "ParforControllerImpl.doInterrupt/expectReturnsFrom() " +
                                "decremented numInFlight to: " + numInFlight );
                    } else {
                        assert numSent == 1;
                    }
                }
            };
            
            // One interrupt per acquired lab, each counted in flight; e.g. 2 intervals outstanding
            // on 4 labs gives a count of 6, and the loop completes after all 6 replies.
            for ( final ProcessInstance rank : getAllLabs() ) {
                fOutGroup.sendTo(rank, msg, observer );
                // Update fNumMessagesInFlight - see comments to this effect for
                // the value updated in attemptToSendInterval().
                final int numInFlight = fNumMessagesInFlight.incrementAndGet();
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, 
                        "ParforControllerImpl.doInterrupt() " +
                        "incremented numInFlight to: " + numInFlight );
            }

            // Make sure all pending intervals release their data
            for( final Interval interval : fPendingQueue ){
                // Pending intervals were never sent, so their buffers are freed here.
                interval.freeBuffers();
            }
            fPendingQueue.clear();
            
            // Release the loop init data if it was never handed to every lab
            if ( fInitData != null ) {
                // Non-null here means some acquired lab never got its first interval, so the init
                // data was still held.
                ByteBufferHandle.freeBuffers( fInitData );
                fInitData = null;
            }
            
            // No lab is handed out for further intervals.
            makeAllLabsBusy();
        }
    }
    
    /**
     * Adds the lab at the tail, so idle labs are handed out in the order they became free.
     */
    private synchronized void makeLabAvailable( final ProcessInstance proc ) {
        final boolean added = fAvailableLabs.offer( proc );
        assert added : "Unable to put token on the available labs queue";
    }

    /**
     * No-op if the labs are already not available for processing.
     */
    private synchronized void makeAllLabsBusy() {
        // Leaves no lab to hand out; after an interrupt, labs are not made idle again because
        // results are no longer processed.
        fAvailableLabs.clear();
    }
    
    /**
     * Attempts to remove the given lab from the range of labs being considered in the loop.
     *
     * @param processInstance
     * @return Returns true if the lab was included in our running loop.
     */
    private synchronized boolean removeLab( final ProcessInstance processInstance ) {
        final boolean wasKnown = fAcquiredLabs.remove( processInstance );
        // Also drops the lab from the idle deque so it is not handed another interval.
        final boolean wasIdle = fAvailableLabs.remove( processInstance );
        
        if ( wasKnown ) {
            fLoopStateTracker.removeLab(processInstance);
            // Lowers the reported count by one, e.g. 4 to 3; going from 1 to 0 sends a release
            // instead.
            notifyAcquiredWorkers( fNumLabsNotified - 1 );
        }
        
        PackageInfo.LOGGER.log( DistcompLevel.TWO, "ParforControllerImpl.removeLab(" + processInstance + ") " + 
                                                        "with wasKnown: " + wasKnown + " and wasIdle: " + wasIdle );
        return wasKnown;
    }

    private synchronized List<ProcessInstance> getAllLabs() {
        // A read-only view backed by fAcquiredLabs, so later removals show through it.
        return Collections.unmodifiableList( fAcquiredLabs );
    }

    /**
     * Returns the next available lab, or null if there is none available.
     */
    private synchronized ProcessInstance getNextAvailableLab() {
        // Removes and returns the head of the idle deque, or null when it is empty.
        return fAvailableLabs.poll();
    }

    /**
     * A drop to zero while workers are reported becomes a release of the reported count; any other
     * value replaces the reported count and is forwarded to the session notifier.
     */
    private void notifyAcquiredWorkers( final int newNumWorkers ) {
        
        PackageInfo.LOGGER.finest( "In ParforControllerImpl.notifyAcquiredWorkers with numWorkers: " + newNumWorkers + ", " +
                                   "and fNumLabsNotified: " + fNumLabsNotified );
        
        // Dropping to zero workers releases the notified ones instead
        if( (newNumWorkers == 0) && (fNumLabsNotified > 0) ) {
            notifyReleaseWorkers();
            return; 
        }

        fNumLabsNotified = newNumWorkers;
        fSessionService.getSessionWorkerNotifier().notifyAcquiredWorkers( newNumWorkers );
    }

    /**
     * Does nothing when nothing is reported; resetting to zero keeps repeated calls from releasing
     * the same workers twice.
     */
    private void notifyReleaseWorkers() {
        PackageInfo.LOGGER.finest( "In ParforControllerImpl.notifyReleaseWorkers with fNumLabsNotified: " + fNumLabsNotified );
        if ( fNumLabsNotified > 0 ) {
            fSessionService.getSessionWorkerNotifier().notifyReleasedWorkers( fNumLabsNotified );
            fNumLabsNotified = 0;
        }
    }
    
    /**
     * The declaration order matters: the tracker asserts that states only rise, and addInterval
     * compares ordinals.
     */
    private static enum LoopState {
        Initialized,
        Acquired,
        Started,
        SendComplete,
        ReceiveComplete
    }
    
    private static enum IntervalType {
        Normal,
        Final
    }

    /**
     * One unit of loop work: the caller's tag, whether it is final, and the buffers to send.
     */
    private static final class Interval {
        private final int fTag;
        private final IntervalType fType;
        private final ByteBufferHandle[] fData;

        Interval( final int tag, final ByteBufferHandle[] intervalData, final IntervalType type ){
            fTag = tag;
            fType = type;
            // Copies only the array of handles; freeBuffers still frees the same buffers the
            // caller passed in.
            fData = Arrays.copyOf( intervalData, intervalData.length );
        }

        ByteBufferHandle[] getData(){
            // Returns a fresh copy of the handle array each time, so a caller cannot change the
            // stored array.
            return Arrays.copyOf( fData, fData.length );
        }

        IntervalType getType(){
            return fType;
        }

        int getTag(){
            return fTag;
        }

        void freeBuffers() {
            ByteBufferHandle.freeBuffers( fData );
        }
    }

    /**
     * Tracks each lab's state and an overall state; counters record how many labs reached Started,
     * SendComplete and ReceiveComplete.
     */
    private static final class LoopStateTracker {
        private LoopState fLoopState;
        /**
         * Keys are the labs given at construction; removeLab drops one, which reduces the size
         * used by the all-labs checks below.
         */
        private Map<ProcessInstance, LoopState> fInstanceToState = Collections.synchronizedMap( new HashMap<ProcessInstance, LoopState>() );
        private int fNumStarted;
        private int fNumSendComplete;
        private int fNumReceiveComplete;

        LoopStateTracker( final List<ProcessInstance> labs ) {
            if ( labs != null ) {
                for ( final ProcessInstance rank : labs ) {
                    fInstanceToState.put( rank, LoopState.Initialized );
                }
            }
            
            fLoopState = LoopState.Initialized;
            fNumStarted = 0;
            fNumSendComplete = 0;
            fNumReceiveComplete = 0;
        }

        public synchronized LoopState getState() {
            return fLoopState;
        }
        
        public synchronized LoopState getState(ProcessInstance rank) {
            return fInstanceToState.get(rank);
        }
        
        public synchronized int getNumStarted() {
            return fNumStarted;
        }
        
        public synchronized int getNumSendComplete() {
            return fNumSendComplete;
        }
        
        public synchronized int getNumReceiveComplete(){
            return fNumReceiveComplete;
        }
        
        /**
         * Allows the same state again, so beginLoop can set Started even after the overall state
         * has reached it.
         */
        synchronized void setState( final LoopState newState ) {
            assert newState.ordinal() >= fLoopState.ordinal() :
                   "LoopState must increase";
            fLoopState = newState;
        }

        synchronized void removeLab( final ProcessInstance rank ){
            fInstanceToState.remove(rank);
        }

        /**
         * A lab's state must strictly rise. Acquired and Started lift the overall state as soon as
         * one lab reaches them; SendComplete and ReceiveComplete lift it only when their count
         * equals the number of tracked labs, e.g. with 4 labs the third SendComplete leaves the
         * overall state at Started and the fourth lifts it.
         */
        synchronized void setState( final ProcessInstance instance, final LoopState newState ) {
            assert newState.ordinal() > getState(instance).ordinal() :
                   "LoopState must increase";
            fInstanceToState.put( instance, newState );
            
            boolean update = false;
            switch (newState) {
            case Acquired:
                update = fLoopState != newState;
                break;
            case Started:
                ++fNumStarted;
                update = fLoopState != newState;
                break;
            case SendComplete:
                ++fNumSendComplete;
                update = fNumSendComplete == fInstanceToState.size();
                break;
            case ReceiveComplete:
                ++fNumReceiveComplete;
                update = fNumReceiveComplete == fInstanceToState.size();
                break;
            case Initialized:
                assert false : "Not allowed to set state to 'Initialized'";
                break;
            default:
                break;
            }
            
            if (update) {
                fLoopState = newState;
            }
        }
    }
    
    /**
     * One interval's outcome: a result, an error, or a marker that the worker aborted.
     */
    private static final class IntervalResultImpl implements IntervalResult {
        private final int     fTag;
        private Object  fResult;
        private Object  fError;
        
        private final boolean fIsWorkerAborted;
        
        static IntervalResult buildWorkerAborted( final int tag ) {
            return new IntervalResultImpl( tag );
        }
        
        static IntervalResult buildNormalCompletionResult( 
                final int tag, 
                final FinalReturnMessage message )
        {
            return new IntervalResultImpl( tag, message );
        }
        
        /**
         * Worker-aborted form: no result and a fixed error text.
         */
        private IntervalResultImpl( final int tag ) {
            fTag = tag;
            fResult = null;
            fError = "Worker aborted.";
            fIsWorkerAborted = true;
        }
        
        private IntervalResultImpl( 
                final int tag, 
                final FinalReturnMessage message )
        {
            fTag = tag;
            fResult = null;
            fError = null; 
            // The final message is cast to FevalResult, so any other final message type fails
            // here.
            initResultAndError( (FevalResult) message );
            fIsWorkerAborted = false;
        }
        
        /**
         * Helper method for the constructors
         */
        private void initResultAndError( final FevalResult finalMessage ) {
            // A RemoteMatlabException of type COMPILE, RUNTIME or INTERRUPT gets a fixed error
            // text; any other type leaves fError null, so hasError returns false.
            if( !finalMessage.isSuccess() ) {
                final Exception exception = finalMessage.getException();
                if ( exception instanceof RemoteMatlabException ) {
                    final RemoteMatlabException.Type exceptionType = ((RemoteMatlabException)exception).getType();
                    switch (exceptionType) {
                    case COMPILE:
                        fError = "Error in remote execution of remoteParallelFunction : COMPILE_ERROR";
                        break;
                        
                    case RUNTIME:
                        fError = "Error in remote execution of remoteParallelFunction : RUNTIME_ERROR";
                        break;

                    case INTERRUPT:
                        fError = "Error in remote execution of remoteParallelFunction : EXECUTION_CTRLC";
                        break;

                    default:
                        break;
                    }
                } else { 
                    assert false :  "Unknown Execution status encountered : exception = " + exception;
                    fError = "Error in remote execution of remoteParallelFunction : " + exception;
                }
            } else {
                // A successful result is checked against the expected output count nlhs: 0 needs
                // no result; 1 needs a non-null result, and a lone true boolean[] counts as an
                // error.
                fResult = finalMessage.getResult();
                final int nlhs = finalMessage.getNlhs();
                
                switch (nlhs) {
                case 0:
                    if (fResult != null) {
                         fError = "Error in remote execution of remoteParallelFunction : non-null output for NLHS 0";
                    }
                    break;
                
                case 1:
                    if (fResult == null) {
                        fError = "Error in remote execution of remoteParallelFunction : null output for NLHS 1";
                    } else {
                        if (outputSuggestsError(fResult)) {
                            fError = "Error in remote execution of remoteParallelFunction : a single boolean output indicates an error occurred";
                        }
                    }
                    break;
                    
                default:
                    // Two or more outputs must come as an Object[] of exactly nlhs entries; e.g.
                    // with nlhs 2 and {true flag, message}, the message becomes the error.
                    final boolean bCorrectResultType = fResult instanceof Object[];
                    final boolean bCorrectResultLength = bCorrectResultType && 
                                                         ((Object[])fResult).length == nlhs;
                    if (bCorrectResultLength) {
                        final Object[] results = (Object[]) fResult;
                        if (outputSuggestsError(results[0])) {
                            // The second entry is used as the error object as it is, not turned
                            // into a string.
                            fError = results[1];
                        }
                    } else {
                        fError = "Error in remote execution of remoteParallelFunction : Object[" + 
                                  nlhs + 
                                  "] expected : " + 
                                  fResult + 
                                  "received";
                     }
                }
            }
        }

        /**
         * Only a one-element boolean[] holding true counts; false, longer arrays and Boolean
         * objects do not.
         */
        private boolean outputSuggestsError(final Object arg) {
            if (arg instanceof boolean[]) {
                final boolean[] output = (boolean[])arg;
                return output.length == 1 && output[0];
            }
            return false;
        }
        
        public @Override int getTag() {
            return fTag;
        }
        
        public @Override boolean hasError() {
            // Any non-null error, string or object, counts as an error.
            return (fError != null); 
        }
        
        public @Override Object getResult() {
            return fResult;
        }
        
        public @Override Object getError() {
            return fError;
        }
        
        public @Override boolean isWorkerAbortedError() {
            return fIsWorkerAborted;
        }
    }

}
