/*
 * Schedules parfor-loop intervals across labs and collects their results. create waits for the
 * session's ResourceManager to hand over holder status. acquireLabs caps the lab count and fills a
 * queue of free ranks and a LoopStateTracker; beginLoop stores the init data; each added interval
 * then goes to a free rank or waits in a pending queue. Replies arrive through MessageObserver
 * callbacks: results go on fIntervalCompleteQueue, console output goes to the DrainableOutput, and
 * a finished rank takes the next pending interval or returns to the free queue. A count of
 * messages in flight decides when the loop is done, which releases the holder and opens
 * fCompletedLatch.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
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

public class ParforControllerImpl implements ParforController
{
    private final OutputGroup fOutGroup;
    private final SessionService fSessionService;
    private final ResourceManager fResourceManager;
    private DrainableOutput fDrainableOutput;
    /**
     * Set by acquireLabs to the smaller of the request and the OutputGroup's destination count;
     * ranks run from 0 to this value minus one.
     */
    private int fNumLabsAcquired;
    /**
     * Counts the final intervals added; the loop ends normally only once this equals
     * fNumLabsAcquired, which means one final interval per lab.
     */
    private int fNumFinalIntervals;
    /**
     * Incremented for each interval or interrupt sent and decremented for each final reply; zero
     * means no replies are outstanding.
     */
    private AtomicInteger fNumMessagesInFlight;
    /**
     * Set once by doInterrupt and never cleared; it stops new intervals, the freeing of ranks and
     * the dispatch of pending intervals.
     */
    private boolean fLoopInterrupted;
    /**
     * Replaced in acquireLabs by a tracker sized to the acquired labs; the constructor's zero-lab
     * tracker is the one that acquireLabs checks first.
     */
    private LoopStateTracker fLoopStateTracker;
    /**
     * Held until every acquired lab has been sent its first interval, then freed and set to null.
     */
    private ByteBufferHandle fInitData;
    /**
     * Synchronized list of intervals that found no free rank; they are added at the tail and taken
     * from HEAD, so they are served first in, first out.
     */
    private final List<PendingInterval> fPendingQueue;

    private static final int HEAD = 0;
    /**
     * Zero-based ranks that are currently idle.
     */
    private LinkedBlockingQueue<Integer> fAvailableLabs = new LinkedBlockingQueue<Integer>();
    private LinkedBlockingQueue<IntervalResult> fIntervalCompleteQueue = new LinkedBlockingQueue<IntervalResult>();
    /**
     * Opened once, when the last outstanding reply arrives after an interrupt or after every lab's
     * final interval.
     */
    private CountDownLatch fCompletedLatch = new CountDownLatch(1);

    /**
     * Only one controller holds the ResourceManager at a time. This waits up to
     * sPARFOR_CREATION_TIMEOUT for the previous holder's messages to return and treats an
     * interrupt like a timeout. With no token it throws CannotAcquireLabsException; otherwise the
     * new controller is registered as holder with that token.
     */
    public static ParforControllerImpl create(SessionService sessionService, OutputGroup outGroup) throws SessionDestroyedException, CannotAcquireLabsException
    {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating a new ParforControllerImpl");

        Object holdToken = null;
        ResourceManager resourceManager = sessionService.getResourceManager();
        if (!sessionService.isSessionRunning())
        {
            throw new SessionDestroyedException();
        }

        try
        {
            holdToken = resourceManager.acquireCurrentHolderToken(SessionConstants.sPARFOR_CREATION_TIMEOUT);
        }
        catch (InterruptedException ie)
        {
            // Treated the same as a timeout
        }
        
        if (holdToken == null)
        {
            throw new CannotAcquireLabsException("Failed to create a ParforController - timeout reached waiting for the previous one to have all messages returned");
        }

        ParforControllerImpl controller = new ParforControllerImpl(sessionService, outGroup);
        controller.init();
        resourceManager.setCurrentHolder(controller, holdToken);
        return controller;
    }

    private ParforControllerImpl(SessionService sessionService, OutputGroup outGroup)
    {
        fOutGroup = outGroup;
        fSessionService = sessionService;
        fPendingQueue = Collections.synchronizedList(new LinkedList<PendingInterval>());
        fLoopStateTracker = new LoopStateTracker(0);
        fNumFinalIntervals = 0;
        fLoopInterrupted = false;
        fNumMessagesInFlight = new AtomicInteger(0);
        fResourceManager = sessionService.getResourceManager();
    }

    private void init()
    {
    }

    @Override
    public synchronized int acquireLabs(final int requestedNumLabs) throws SessionDestroyedException
    {
        assert fLoopStateTracker.getState() == LoopState.Initialized : "Invalid LoopState - should be Initialized but is " + fLoopStateTracker.getState();
        assert requestedNumLabs > 0 : "Number of labs requested in acquireLabs must be greater than zero";

        if (!fSessionService.isSessionRunning())
        {
            throw new SessionDestroyedException();
        }

        // For example, a request of 8 with 4 destinations gives 4 labs, ranks 0 to 3, all placed
        // on the free queue and marked Acquired.
        fNumLabsAcquired = Math.min(requestedNumLabs, fOutGroup.getNumDestinations());
        fLoopStateTracker = new LoopStateTracker(fNumLabsAcquired);
        for (int i=0; i<fNumLabsAcquired; ++i)
        {
            makeLabAvailable(i);
            fLoopStateTracker.setState(i, LoopState.Acquired);
        }
        // The DrainableOutput covers exactly the acquired labs.
        ProcessInstance[] pis = ProcessInstance.getAllLabs(fNumLabsAcquired);
        fDrainableOutput = new DrainableOutputImpl(pis, false);
        return fNumLabsAcquired;
    }
    @Override
    public BlockingQueue<IntervalResult> getIntervalCompleteQueue()
    {
        return fIntervalCompleteQueue;
    }

    @Override
    public synchronized int getNumAcquiredLabs()
    {
        return fNumLabsAcquired;
    }

    @Override
    public boolean awaitCompleted(int timeToWait, TimeUnit units)
    {
        try {
            // Returns false on timeout or interrupt, and true once the loop has fully drained.
            return fCompletedLatch.await(timeToWait, units);
        } catch (InterruptedException ie) {
            return false;
        }
    }

    /**
     * Returns {labs acquired, final intervals added}; the accessors below hand out the live
     * tracker and pending list, not copies.
     */
    public int[] pGetIntervalNumbers()
    {
        return new int[] { fNumLabsAcquired, fNumFinalIntervals };
    }
    public boolean pGetLoopInterrupted()
    {
        return fLoopInterrupted;
    }
    public LoopStateTracker pGetLoopStateTracker()
    {
        return fLoopStateTracker;
    }
    public List<PendingInterval> pGetPendingQueue()
    {
        return fPendingQueue;
    }

    /**
     * Store the <tt>data</tt> so that it can be sent down to each lab as needed
     * and then each Matlab session will deserialize the data before starting
     * the loop.  The data will be needed by every Matlab regardless of which
     * initial interval it gets assigned.
     *
     */
    @Override
    public synchronized void beginLoop(ByteBufferHandle data)
    {
        // Intervals can only be added after this; the data itself is sent with each lab's first
        // interval.
        assert fLoopStateTracker.getState() == LoopState.Acquired : "Invalid LoopState - should be Acquired but is " + fLoopStateTracker.getState();

        fInitData = data;
        fLoopStateTracker.setState(LoopState.Started);
    }


    @Override
    public synchronized boolean addInterval( int tag, ByteBufferHandle buffer )
    {
        return addInterval( tag, buffer, IntervalType.Normal );
    }

    @Override
    public synchronized boolean addFinalInterval( int tag, ByteBufferHandle buffer )
    {
        return addInterval( tag, buffer, IntervalType.Final );
    }

    @Override
    public void interruptOnError()
    {
        // Once the drainable output is closed then all future writes
        // to the Shell window will be discarded
        fDrainableOutput.closeForOutput();

        // Output is closed before interrupting, so lab output that arrives afterwards is dropped;
        // doInterrupt takes the lock itself.
        doInterrupt();
    }

    @Override
    public synchronized void interrupt()
    {
        doInterrupt();
    }

    @Override
    public DrainableOutput getDrainableOutput()
    {
        return fDrainableOutput;
    }

    /**
     * Callers hold the monitor through the public addInterval methods. It returns false and adds
     * nothing once the loop is interrupted or the session has stopped; otherwise the interval is
     * either sent now or queued, and true is returned in both cases.
     */
    private boolean addInterval(int tag, ByteBufferHandle buffer, IntervalType intervalType)
    {
        assert fLoopStateTracker.getState().ordinal() >= LoopState.Started.ordinal() : "Invalid LoopState - should be Started but is " + fLoopStateTracker.getState();
        assert fNumFinalIntervals < fNumLabsAcquired : "Number of final intervals cannot be more that the number of labs";
        if (fLoopInterrupted || !fSessionService.isSessionRunning())
        {
            return false;
        }

        // Counted when added rather than when sent, so queued final intervals already count toward
        // the end condition.
        if (intervalType == IntervalType.Final)
        {
            fNumFinalIntervals++;
        }

        Integer rank = getNextAvailableLab();
        if (rank != null)
        {
            sendInterval(rank, tag, buffer, intervalType);
        }
        else
        {
            fPendingQueue.add(new PendingInterval(tag, buffer, intervalType));
        }

        return true;
    }

    private void sendInterval(final int rank, PendingInterval pendingInterval)
    {
        sendInterval(rank, pendingInterval.fTag, pendingInterval.fData, pendingInterval.fType);
    }

    /**
     * Builds the three arguments for the parfor MATLAB function: the init data or an empty buffer,
     * the interval data, and the final flag. Rank r is sent to lab r+1 because lab instances are
     * numbered from one.
     */
    private void sendInterval(final int rank, final int tag, ByteBufferHandle buffer, final IntervalType intervalType)
    {
        assert !fLoopInterrupted : "Should not send an interval if the loop state is interrupted";
        assert fLoopStateTracker.getNumStarted() <= fNumLabsAcquired : "Number of start intervals cannot be more that the number of labs";

        LoopState labLoopState = fLoopStateTracker.getState(rank);

        assert labLoopState != LoopState.SendComplete : "Invalid LoopState - should not be SendComplete";
        Object[] args = new Object[3];

        if (labLoopState == LoopState.Acquired)
        {
            args[0] = fInitData; // Only the first interval on this lab gets the init data
        }
        else
        {
            // For all subsequent intervals we send an empty buffer as the first
            // parameter since the init data has already been sent.
            args[0] = ByteBufferHandle.allocate(0);
        }

        args[1] = buffer;
        args[2] = intervalType == IntervalType.Final;

        MFevalLargeDataCommand command = new MFevalLargeDataCommand(
                SessionConstants.sPARFOR_FUNCTION,
                args,
                SessionConstants.sPARFOR_FUNCTION_NLHS,
                MFevalCommand.ConsoleOutput.Return);

        MessageObserver observer = new MessageObserver()
        {
            @Override
            public void completed(ReturnMessage message, ProcessInstance processInstance)
            {
                handleReturnMessage(rank, tag, intervalType, message, processInstance);
            }
        };

        fOutGroup.sendTo( ProcessInstance.getLabInstance( rank + 1 ), command, observer );
        // One in-flight message is counted for each interval sent.
        fNumMessagesInFlight.getAndIncrement();
        // The interval buffer is freed straight after sendTo, while the init data is kept for labs
        // still waiting for their first interval.
        buffer.free();

        if (labLoopState == LoopState.Acquired)
        {
            fLoopStateTracker.setState(rank, LoopState.Started);
        }
        if (intervalType == IntervalType.Final)
        {
            // A final interval marks the rank SendComplete, and the assert above then forbids
            // sending it anything more.
            fLoopStateTracker.setState(rank, LoopState.SendComplete);
        }
        // Once the tracker counts every acquired lab as started, each has received the init data,
        // so it can be freed.
        if (fLoopStateTracker.getNumStarted() == fNumLabsAcquired)
        {
            // Once each worker receives a copy of the init data we can
            // free the buffer.
            if (fInitData != null)
            {
                fInitData.free();
                fInitData = null;
            }
        }
    }

    private void handleReturnMessage(final int rank, final int tag, final IntervalType intervalType, ReturnMessage reply, ProcessInstance processInstance)
    {
        // Only a final reply that is a FevalResult completes an interval; console output is
        // forwarded to that lab's output, and other messages are ignored.
        if (reply instanceof FinalReturnMessage) {
            if (reply instanceof FevalResult ) {
                onIntervalCompleted(rank, tag, intervalType, (FevalResult)reply, processInstance);
            }
        }
        else if (reply instanceof CmdWinOutput)
        {
            String[] outputString = ((CmdWinOutput)reply).getStrings();
            fDrainableOutput.addOutput( ProcessInstance.getLabInstance( rank + 1 ), outputString );
        }
    }

    /**
     * Called once per final reply, both for interval completions and for interrupt
     * acknowledgements.
     */
    private synchronized void onFinalReturnMessage(ReturnMessage reply, ProcessInstance processInstance)
    {
        // Keep track of how many messages we are waiting for
        // from all the labs.  Once that counter gets to zero then
        // we know we can free all the controller's resources.
        final int numMessagesInFlight = fNumMessagesInFlight.decrementAndGet();
        assert numMessagesInFlight >= 0 : "Cannot have less than zero messages in flight";
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Received a message: " + reply + ", fLoopInterrupted: " + fLoopInterrupted + ", numInFlight: " + numMessagesInFlight);
        if (numMessagesInFlight == 0)
        {
            // Reaching zero is not enough on its own; for example, 4 labs with only 3 final
            // intervals added stay open when the count hits zero.
            if (fLoopInterrupted || fNumFinalIntervals == fNumLabsAcquired )
            {
                // Only change the LoopState to ReceiveComplete if the loop was interrupted or
                // all of the intervals had final==true
                fLoopStateTracker.setState( LoopState.ReceiveComplete );

                // Releasing the holder lets the next create call go ahead.
                fResourceManager.releaseCurrentHolder(this);

                fCompletedLatch.countDown();
            }
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Messages in flight == 0");
        }
    }

    private synchronized void onIntervalCompleted(final int rank, int tag, IntervalType intervalType, FevalResult fevalResult, ProcessInstance processInstance)
    {
        // This method might get called asynchronously if a lab is interrupted
        // after a MInterrupt() call.  In that case, we want to keep the
        // IntervalResult (in case a user wants to display information) but
        // we do NOT want to add the lab back into the list of available labs
        // and we do NOT want to process the pending queue.
        if (!fLoopInterrupted) {
            IntervalResultImpl intervalResult = new IntervalResultImpl(tag, fevalResult);
            boolean success = fIntervalCompleteQueue.offer(intervalResult);
            assert success : "Unable to put return interval on the interval complete queue";

            if (intervalResult.hasError()) {
                // Once the drainable output is closed then all future writes
                // to the Shell window will be discarded
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Error detected on rank " + rank + " - interrupting loop");
                fDrainableOutput.closeForOutput();
                doInterrupt();
            } else {
                // A normal interval passes its rank the oldest pending interval or frees the rank;
                // a final interval retires the rank for good.
                if (intervalType == IntervalType.Normal) {
                    if (fPendingQueue.isEmpty()) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Putting token for rank " + rank + " on the available labs queue");
                        makeLabAvailable(rank);
                    } else {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Sending a pending interval to rank " + rank);
                        sendInterval(rank, fPendingQueue.remove(HEAD));
                    }
                } else if (intervalType == IntervalType.Final) {
                    // We do not return the lab for future interval processing.
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Rank : " + rank + " is now finished processing intervals");

                    fLoopStateTracker.setState(rank, LoopState.ReceiveComplete);
                }
            }
        }

        // Do this after fLoopInterrupted has been set (if necessary)
        onFinalReturnMessage(fevalResult, processInstance);
    }

    /**
     * Takes effect at most once per loop, and not after the loop has completed or the session has
     * stopped. It sends MInterrupt to every acquired lab, adding one in-flight message each, whose
     * final replies onFinalReturnMessage counts. It then drops pending intervals and free ranks so
     * nothing more is scheduled.
     */
    private synchronized void doInterrupt()
    {
        if (fLoopInterrupted || !fSessionService.isSessionRunning())
        {
            return;
        }

        if (fLoopStateTracker.getState() == LoopState.ReceiveComplete)
        {
            return;
        }
        fLoopInterrupted = true;

        MInterrupt interruptCommand = new MInterrupt();

        MessageObserver observer = new MessageObserver()
        {
            @Override
            public void completed(ReturnMessage message, ProcessInstance processInstance)
            {
                if (message instanceof FinalReturnMessage)
                {
                    onFinalReturnMessage(message, processInstance);
                }
            }
        };

        for (int i = 0; i < fNumLabsAcquired; i++)
        {
            fOutGroup.sendTo( ProcessInstance.getLabInstance( i + 1 ), interruptCommand, observer);
            fNumMessagesInFlight.getAndIncrement();
        }

        // We've told everything to interrupt - the queues are now irrelevant
        fPendingQueue.clear();
        fAvailableLabs.clear();
    }

    private void makeLabAvailable(int rank)
    {
        boolean success = fAvailableLabs.offer(rank);
        assert success : "Unable to put token on the available labs queue";
    }

    /**
     * Does not block: returns null when no rank is idle, which sends the caller's interval to the
     * pending queue.
     */
    private Integer getNextAvailableLab()
    {
        return fAvailableLabs.poll();
    }
}
