package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives one parfor loop across the acquired labs. Each lab has at most one interval outstanding;
 * surplus intervals wait in fPendingQueue in arrival order. Expected call order: create,
 * acquireLabs, beginLoop, then addInterval and addFinalInterval. The completion latch fires once
 * nothing is in flight and the loop was either interrupted or every lab was given its final
 * interval.
 */
public class ParforControllerImpl implements ParforController
{
    private final ResourceManager fResourceManager;

    // The lab out group to use.
    private final RoleOutputGroup fOutGroup;
    private final SessionService fSessionService;
    
    // The drainable output object.
    private DrainableOutput fDrainableOutput;

    // The number of labs acquired.
    private int fNumLabsAcquired;

    // The labs acquired.
    private List<ProcessInstance> fAcquiredLabs = new LinkedList<ProcessInstance>();

    // The number of final intervals added.
    private int fNumFinalIntervals;

    // The number of messages in flight.
    private AtomicInteger fNumMessagesInFlight;

    // If the loop has been interrupted.
    private boolean fLoopInterrupted;

    // The tracker for the state of acquiredLabs.
    private LoopStateTracker fLoopStateTracker;

    // The init data to send.
    private ByteBufferHandle[] fInitData;

    // Index of the first element of the pending queue.
    private static final int HEAD = 0;

    // The queue of labs that are currently available to run intervals.  A lab that is
    // waiting has 1 token in this queue.  When a lab is sent an interval to run, its token
    // is taken out of this queue and added back in when it completes that interval.  The
    // queue is cleared when the loop is interrupted.
    private LinkedBlockingQueue<ProcessInstance> fAvailableLabs = new LinkedBlockingQueue<ProcessInstance>();

    // The queue of intervals that have been completed.
    private LinkedBlockingQueue<IntervalResult> fIntervalCompleteQueue = new LinkedBlockingQueue<IntervalResult>();

    // The queue of intervals that are waiting to be sent because no lab is currently
    // available.  This throttles the number of commands sent to each lab.
    private final List<PendingInterval> fPendingQueue;

    // The latch that is counted down when the loop has completed.
    private CountDownLatch fCompletedLatch = new CountDownLatch(1);

    //----------------------------------------------------------------------------------------
    // API
    //----------------------------------------------------------------------------------------
    /**
     * Creates a new ParforControllerImpl with the given parameters.
     *
     * This method will block until any previous ParforControllerImpl with the same resource
     * manager has released its holder token, or the system timeout has been met (in which
     * case we will throw an exception).
     * @param sessionService The session service.
     * @param outGroup The <code>RoleOutputGroup</code> to use.
     *
     * @return A new <code>ParforControllerImpl</code> object.
     * @throws SessionDestroyedException If the session is destroyed.
     * @throws CannotAcquireLabsException If we cannot obtain the resources (labs) from the
     * previous ParforControllerImpl object
     */
    public static ParforControllerImpl create( SessionService sessionService, RoleOutputGroup outGroup ) throws SessionDestroyedException, CannotAcquireLabsException
    {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating a new ParforControllerImpl");

        // Obtain the current holder resource token. 
        ResourceManager resourceManager = sessionService.getResourceManager();
        // Checked before the wait below, so a destroyed session fails at once instead of after the
        // full timeout.
        if( !sessionService.isSessionRunning() ) {
            throw new SessionDestroyedException();
        }
        Object token = null;


        // Wait (up to 1 minute) for the previous parfor loop (if there is one) to
        // finish waiting for all of the labs to return.
        long timeout = 1000L * 60;
        // 1000 * 60 = 60000 ms. A null token means the previous holder did not release in time.
        try {
            token = resourceManager.acquireCurrentHolderToken( timeout );
        }
        catch( InterruptedException e ) {
            // An interrupted wait is handled like a timeout and ends in
            // CannotAcquireLabsException.
            token = null;
        }
        if( token == null ) {
            String errMsg = "Failed to create a ParforController - timeout reached waiting for " +
                            "the previous one to have all messages returned";
            throw new CannotAcquireLabsException(errMsg);
        }
        
        ParforControllerImpl lCreator = new ParforControllerImpl(sessionService, outGroup);
        lCreator.init();

        // The token is handed over only after construction and init. It is given back in
        // onFinalReturnMessage when the loop completes, which unblocks the next create().
        resourceManager.setCurrentHolder( lCreator, token );
        return lCreator;
    }

    /**
     * Constructs a new ParforControllerImpl with the given parameters.
     * @param sessionService The session service.
     * @param outGroup The RoleOutputGroup to use.
     */
    private ParforControllerImpl( SessionService sessionService, RoleOutputGroup outGroup )
    {
        fOutGroup = outGroup;
        fSessionService = sessionService;

        fPendingQueue = Collections.synchronizedList(new LinkedList<PendingInterval>());

        // Placeholder with no labs until acquireLabs replaces it. acquireLabs asserts that its
        // state is Initialized.
        fLoopStateTracker = new LoopStateTracker(null);
        fNumFinalIntervals = 0;
        fLoopInterrupted = false;
        fNumMessagesInFlight = new AtomicInteger(0);

        fResourceManager = fSessionService.getResourceManager();
    }

    /**
     * Initialization section; currently does nothing.
     */
    private void init()
    {
        
    }
    
    /**
     * Acquires the requested number of labs and initializes state for the loop.  This
     * must be the first method called after the constructor.
     *
     * @param nLabs Number of labs to use.
     *
     * @return The number of labs acquired.
     *
     * @throws SessionDestroyedException If the session is destroyed.
     */
    @Override
    public synchronized int acquireLabs( int nLabs ) throws SessionDestroyedException
    {
        assert fLoopStateTracker.getState() == LoopState.Initialized : "Invalid LoopState - should be Initialized but is " + fLoopStateTracker.getState();
        assert nLabs > 0 : "Number of labs requested in acquireLabs must be greater than zero";
        
        // Check if the session is destroyed.
        if( !fSessionService.isSessionRunning() ) {
            throw new SessionDestroyedException();
        }

        // Obtain the labs to use.
        List<ProcessInstance> acquiredLabs = fOutGroup.getConnectedProcessInstances();
        // Fewer labs may be connected than requested. For example, 8 requested with 4 connected
        // gives 4. With none connected the result is 0 and no lab token exists.
        fNumLabsAcquired = Math.min( nLabs, acquiredLabs.size() );
        // The first labs in the order returned by the out group are used.
        acquiredLabs = acquiredLabs.subList(0, fNumLabsAcquired);
        fLoopStateTracker = new LoopStateTracker( acquiredLabs );
        fAcquiredLabs = new LinkedList<ProcessInstance>( acquiredLabs );

        // Add the acquired labs to the queue of available labs.
        for( ProcessInstance lab : acquiredLabs ) {
            // Each acquired lab starts with exactly one token in the available queue.
            makeLabAvailable(lab);
            fLoopStateTracker.setState(lab, LoopState.Acquired);
        }

        ProcessInstance[] acquiredInstances = acquiredLabs.toArray(new ProcessInstance[acquiredLabs.size()]);
        fDrainableOutput = new DrainableOutputImpl(acquiredInstances, false);
        return fNumLabsAcquired;
    }

    /**
     * Returns the queue where user controller can read results of intervals. 
     * @return the queue of the ParforController where intervals are placed. 
     */
    @Override
    public BlockingQueue< IntervalResult > getIntervalCompleteQueue()
    {
        return fIntervalCompleteQueue;
    }
    
    /**
     * Returns the number of labs that have been acquired.
     *
     * @return The number of labs that have been acquired.
     */
    @Override
    public synchronized int getNumAcquiredLabs()
    {
        return fNumLabsAcquired;
    }

    /**
     * Waits for the loop to complete.
     *
     * @param timeout The time to wait.
     * @param unit The units for the timeout time.
     *
     * @return True if the loop completed, false if it timed out.
     */
    @Override
    public boolean awaitCompleted( int timeout, TimeUnit unit )
    {
        try {
            // An interrupted wait also returns false, so callers cannot tell it apart from a
            // timeout.
            return fCompletedLatch.await( timeout, unit );
        }
        catch( InterruptedException ex ) {
            return false;
        }
    }
    
    //----------------------------------------------------------------------------------------
    //
    // Accessor methods for testing purposes.
    //
    //----------------------------------------------------------------------------------------

    /**
     * Gets the interval numbers for the ParforController
     *
     * The array comprises 2 entries: 0 -> the number of labs acquired.
     * 1 -> the number of final intervals
     * @return The interval numbers. 
     * 
     */
    public int[] pGetIntervalNumbers()
    {
        return new int[]{fNumLabsAcquired,fNumFinalIntervals};
    }

    /**
     * Gets the loop interrupted status
     *
     */
    public boolean pGetLoopInterrupted()
    {
        return fLoopInterrupted;
    }
    
    /**
     * Returns the loop state tracker for this ParforController. 
     * 
     */
    public LoopStateTracker pGetLoopStateTracker()
    {
        return fLoopStateTracker;
    }

    /**
     * Returns the pending queue for this ParforController. 
     */
    public List<PendingInterval> pGetPendingQueue()
    {
        return fPendingQueue;
    }


    //----------------------------------------------------------------------------------------
    //
    // Begins the parfor loop.
    //
    //----------------------------------------------------------------------------------------
    @Override
    public synchronized void beginLoop( ByteBufferHandle[] params )
    {
        assert fLoopStateTracker.getState() == LoopState.Acquired : "Invalid LoopState - should be Acquired but is " + fLoopStateTracker.getState();
        
        // The init data is kept until every acquired lab has been sent its first interval. It is
        // then freed in sendInterval, or in doInterrupt if the loop is interrupted first.
        fInitData = params;
        fLoopStateTracker.setState(LoopState.Started);
    }

    // Add an interval to the loop (with type Normal).
    @Override
    public synchronized boolean addInterval( int tag, ByteBufferHandle[] params )
    {
        return addInterval(tag, params, IntervalType.Normal);
    }

    // Add a interval to the loop (with type Final).
    @Override
    public synchronized boolean addFinalInterval( int tag, ByteBufferHandle[] params )
    {
        return addInterval(tag, params, IntervalType.Final);
    }

    // Interrupt the labs, closing the console output.
    @Override
    public synchronized void interruptOnError()
    {
        fDrainableOutput.closeForOutput();
        doInterrupt();
    }

    // Interrupt all labs, no semantics for console output are preserved.
    @Override
    public synchronized void interrupt()
    {
        doInterrupt();
    }

    /**
     * Null until acquireLabs has run. interruptOnError relies on it having been set.
     */
    @Override
    public DrainableOutput getDrainableOutput()
    {
        return fDrainableOutput;
    }

    //----------------------------------------------------------------------------------------
    // Private method to send the given interval or add it to the queue of pending intervals.
    //----------------------------------------------------------------------------------------
    private synchronized boolean addInterval( int tag, ByteBufferHandle[] params, IntervalType type )
    {
        // Check the loop state.
        assert fLoopStateTracker.getState().ordinal() >= LoopState.Started.ordinal() : "Invalid LoopState - should be Started but is " + fLoopStateTracker.getState();
        
        // Check that this is not the last interval.
        assert fNumFinalIntervals < fNumLabsAcquired : "Number of final intervals cannot be more that the number of labs";
        
        // If the loop has been interrupted or the session is destroyed, free up the buffers
        // and return.
        if( fLoopInterrupted || !fSessionService.isSessionRunning() ) {
            // The controller owns params on every call. Rejected intervals are freed here, and
            // false tells the caller to stop adding.
            ByteBufferHandle.freeBuffers(params);
            return false;
        }
        if( type == IntervalType.Final ) {
            // Counted when the interval is added, whether it is sent now or queued.
            ++fNumFinalIntervals;
        }
        // Non-blocking. Null means every lab currently has an interval outstanding.
        ProcessInstance lab = getNextAvailableLab();
        if( lab != null ) {
            // Send the interval object to the next available lab.
            sendInterval( lab, tag, params, type);
        } else {
            // Add the interval to the pending queue.
            fPendingQueue.add( new PendingInterval( tag, params, type ) );
        }
        return true;
    }

    // Sends a pending interval for the given lab.
    // Must be called from within a synchronized block.
    private synchronized void sendInterval(ProcessInstance lab, PendingInterval pi)
    {
        sendInterval( lab, pi.fTag, pi.fData, pi.fType);
    }

    // Send the interval to the given lab.
    // Must be called from within a synchronized block.
    private synchronized void sendInterval(final ProcessInstance rank, int tag, ByteBufferHandle[] params, IntervalType type)
    {
        assert !fLoopInterrupted : "Should not send an interval if the loop state is interrupted";
        assert fLoopStateTracker.getNumStarted() <= fNumLabsAcquired : "Number of start intervals cannot be more that the number of labs";
        
        // Check that this lab is not in the SendComplete state. 'SendComplete' means that
        // that lab was sent the last interval and therefore should not be sent another interval.
        LoopState labState = fLoopStateTracker.getState(rank);
        assert labState != LoopState.SendComplete : "Invalid LoopState - should not be SendComplete";
        
        // If this is the first interval for this lab, then include the init data, so that
        // the initialization and the first interval are handled in one call.
        Object[] args = new Object[3];
        // A lab's first interval carries the init data, so initialization and the first interval
        // go in one message. Later intervals carry an empty buffer instead.
        if( labState == LoopState.Acquired ) {
            args[0] = fInitData;
        } else {
            args[0] = ByteBufferHandle.allocate(0);
        }
        
        args[1] = params;
        // Tells the lab that this is its last interval.
        args[2] = (type == IntervalType.Final);
        
        // Execute the interval.
        MFevalLargeDataCommand msg =
            new MFevalLargeDataCommand("remoteParallelFunction", args, 2,
                        MFevalCommand.ConsoleOutput.Return);
        
        final int  callerTag  = tag;
        final IntervalType callerType = type;

        // The callback enters the synchronized handleReturnMessage, so a reply waits while any
        // other call holds this lock.
        final RoleMessageObserver observer = new RoleMessageObserver()  {

            @Override
            public void completed(  ReturnMessage rm, ProcessInstance lab )
            {
                handleReturnMessage( rank, callerTag, callerType, rm, lab );
            }
        };

        fOutGroup.sendTo(rank, msg, observer);
        // This increment happens under the lock. The decrement in onFinalReturnMessage needs the
        // same lock, so a fast reply cannot drive the count below zero.
        fNumMessagesInFlight.getAndIncrement();
        
        // Ownership of params ends here. The buffers are freed as soon as sendTo returns.
        ByteBufferHandle.freeBuffers(params);

        // Change the lab state.
        if( labState == LoopState.Acquired ) {
            fLoopStateTracker.setState(rank,LoopState.Started);
        }

        if( type == IntervalType.Final ) {
            fLoopStateTracker.setState(rank,LoopState.SendComplete);
        }

        // If all the acquiredLabs have started, then free up the init data
        // since it is no longer required.
        if( fLoopStateTracker.getNumStarted() == fNumLabsAcquired && fInitData != null ) {
            ByteBufferHandle.freeBuffers(fInitData);
            fInitData = null;
        }
    }

    //----------------------------------------------------------------------------------------
    // Handles the messages returned for an interval. Final feval results are passed on to
    // onIntervalCompleted; command window output is added to the drainable output.
    //----------------------------------------------------------------------------------------
    private synchronized void handleReturnMessage( ProcessInstance rank, int tag, IntervalType type, ReturnMessage msg, ProcessInstance from )
    {
        // Only a final FevalResult advances the loop and the in-flight count. Command window
        // output is only collected for draining.
        if( msg instanceof  FinalReturnMessage) {
            if( msg instanceof FevalResult ) {
                final FevalResult lResult = (FevalResult) msg;
                onIntervalCompleted(rank,tag,type,lResult,from);
            }
        }
        else if( msg instanceof CmdWinOutput ) {
            CmdWinOutput cmdout = (CmdWinOutput)msg;
            String[] out = cmdout.getStrings();
            fDrainableOutput.addOutput( rank, out );
        }        
    }

    private synchronized void onFinalReturnMessage(ReturnMessage result, ProcessInstance sender)
    {
        // One decrement per final reply, covering both interval results and interrupt replies.
        int numInFlight = fNumMessagesInFlight.decrementAndGet();
        assert numInFlight >= 0 : "Cannot have less than zero messages in flight";


        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Received a message: " + result + " from " + sender + ", fLoopInterrupted: " + fLoopInterrupted + ", numInFlight: " + numInFlight);
        // If all of the labs are done, mark the loop as complete, release the
        // holder token and signal completion.
        if( numInFlight == 0 ) {
            // The count also reaches 0 when every lab is idle waiting for more intervals. So 0
            // alone is not completion: the loop must also be interrupted or have all its final
            // intervals sent.
            if( fLoopInterrupted || fNumFinalIntervals == fNumLabsAcquired ) {
                fLoopStateTracker.setState( LoopState.ReceiveComplete );


                // Release the current holder token.
                fResourceManager.releaseCurrentHolder(this);
                
                fCompletedLatch.countDown();
            }
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Messages in flight == 0");
        }
    }

    //----------------------------------------------------------------------------------------
    // Handles a completed interval: the result is put on the interval complete queue, and
    // the lab is either sent a pending interval, made available again, or marked as done.
    //----------------------------------------------------------------------------------------
    private synchronized void onIntervalCompleted(ProcessInstance rank, int tag, IntervalType type, FevalResult result, ProcessInstance sender)
    {
        if( !fLoopInterrupted ) {
            IntervalResultImpl ri = new IntervalResultImpl(tag, result);
            // The queue is unbounded, so offer does not fail for lack of space.
            boolean itemEnqueued = fIntervalCompleteQueue.offer(ri);
            assert itemEnqueued : "Unable to put return interval on the interval complete queue";

            // The failing result is queued first, so the reader of the queue sees the error before
            // the interrupt takes effect.
            if( ri.hasError() ) { 
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Error detected on rank " + rank + " - interrupting loop");
                fDrainableOutput.closeForOutput();
                
                doInterrupt();  
            }
            else if( type == IntervalType.Normal ) {
                // The lab that just finished takes the oldest pending interval. If nothing is
                // pending, its token goes back to the available queue.
                if( fPendingQueue.isEmpty() ) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Putting token for rank " + rank + " on the available labs queue");
                    makeLabAvailable( rank );
                } else {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Sending a pending interval to rank " + rank);
                    sendInterval( rank,fPendingQueue.remove(HEAD) );
                }
            }
            else  if( type == IntervalType.Final ) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,"Rank : " +  rank + " is now finished processing intervals");
                // A lab that finished its final interval gets no token back, so nothing further is
                // sent to it.
                fLoopStateTracker.setState(rank,LoopState.ReceiveComplete);
            }
        } else {
            // After an interrupt, results are disposed instead of queued. They still pass through
            // onFinalReturnMessage below so the in-flight count can reach zero.
            result.dispose();
        }
        // This must run for every interval reply. Otherwise the latch never counts down.
        onFinalReturnMessage(result, sender);
    }

    //----------------------------------------------------------------------------------------
    // Interrupt all labs that have not already been interrupted.
    //----------------------------------------------------------------------------------------
    private synchronized void doInterrupt()
    {
        // If the loop has already been interrupted, or the session is no longer running,
        // then there is nothing to do.
        if( fLoopInterrupted || !fSessionService.isSessionRunning() ) {
            return;
        }
        
        // Once every message has been received there is nothing left to interrupt.
        if( fLoopStateTracker.getState() == LoopState.ReceiveComplete ) {
            return;
        }
        // Set before anything is sent, so addInterval rejects new intervals from here on.
        fLoopInterrupted = true;

        // Send the interrupt command to all acquired labs.
        final MInterrupt msg = new MInterrupt();
        final RoleMessageObserver observer = new RoleMessageObserver() {

            @Override
            public void completed( ReturnMessage rm, ProcessInstance lab )
            {
                if( rm instanceof FinalReturnMessage  ) {
                    onFinalReturnMessage(rm, lab);
                }
            }
        };
        // Each acquired lab is sent one interrupt. Each interrupt adds one message in flight, so
        // completion also waits for every interrupt reply.
        for( ProcessInstance instance : fAcquiredLabs ) {
            fOutGroup.sendTo(instance, msg, observer);
            fNumMessagesInFlight.getAndIncrement();
        }

        // Clear up any pending intervals.
        for( PendingInterval interval : fPendingQueue ) {
            interval.freeBuffers();
        }
        fPendingQueue.clear();
        
        // Release the loop init data if it was never handed to every lab.
        if( fInitData != null ) {
            ByteBufferHandle.freeBuffers(fInitData);
            fInitData = null;
        }
        
        // Clear the available lab pool so that no further intervals are sent.
        fAvailableLabs.clear();
    }

    //----------------------------------------------------------------------------------------
    //
    // Adds a token for the given lab to the queue of available labs.  Until this token
    // is retrieved, nothing can be sent to the lab.
    //
    //----------------------------------------------------------------------------------------
    private void makeLabAvailable( ProcessInstance lab )
    {
        // The queue is declared to be unbounded, so this call should always succeed.
        boolean itemEnqueued = fAvailableLabs.offer(lab);
        assert itemEnqueued : "Unable to put token on the available labs queue";
    }

    //----------------------------------------------------------------------------------------
    // Returns the next available lab, or null if no lab is currently available.
    //----------------------------------------------------------------------------------------
    private ProcessInstance getNextAvailableLab()
    {
        // poll never blocks and returns null on an empty queue.
        return fAvailableLabs.poll();     
    }

}
