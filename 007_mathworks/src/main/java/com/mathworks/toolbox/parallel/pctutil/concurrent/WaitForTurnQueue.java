package com.mathworks.toolbox.parallel.pctutil.concurrent;

import java.util.LinkedList;
import java.util.Queue;

/**
 Utility class that allows multiple threads to serialize their operation.

 As each thread starts a piece of work it is assigned a turn (an object that
 can be uniquely identified).

 Use of the calls below allows you to track order of access, returning false if the turn is
 aborted while a thread wait is in process.
 */
public final class WaitForTurnQueue<T> {

    /**
     Create a new token for use with this queue.

     @param token This is any object that can uniquely identify the turn to be serviced.
     When the token is "closed" (using the returned AutoCloseable), the
     turn is complete and the next token will be serviced.
     @return an AutoCloseable token which, when closed, will allow the
     next queued token to be serviced.
     @throws TurnAbandonedException if the supplied tag was not being serviced
     and was removed from the queue before the thread was able to wait for
     it to be serviced.
     */
    public TurnCloser getTurn(final T token) throws TurnAbandonedException {

        // The token must already have been reserved with reserveTurn. Otherwise it is absent from
        // the queue and this throws.
        if (!waitForMyTurn(token)) {
            throw new TurnAbandonedException();
        }

        // close() must run exactly once, from the serviced turn. Without it every later turn
        // blocks forever.
        return new TurnCloser(){
            @Override
            public void close() {
                turnCompleted(token);
            }
        };
    }

    /* Call from a thread to wait until this turn is ready.  The initial reservation must be made using reserveTurn,
     * so we know there will be a turnAbandoned or turnCompleted call charged with finishing the spot. */

    /**
     Make the calling thread wait until the tagged turn is being serviced.
     @return true if the turn was actually serviced, or false if it was
     cancelled while waiting to make sure that the caller is not waiting
     for a tag to be serviced that will never be serviced.
     */
    public boolean waitForMyTurn(final T turn) {
        synchronized(fQueue) {
            boolean interrupted = false;
            // The head check compares by identity, while contains() uses equals(). Pass the same
            // instance that was reserved.
            while (fQueue.peek() != turn) {
                if (!fQueue.contains(turn)) {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    return false; // tag was removed by turnAbandoned.
                }
                try {
                    // wait() releases the monitor. Every queue change calls notifyAll, so each
                    // waiter rechecks the head after waking.
                    fQueue.wait();
                } catch (InterruptedException exception) {
                   // Keep waiting - the turn must still be serviced or abandoned
                   interrupted = true;
                }
            }

            // Marks this turn as executing, so a later turnAbandoned for it does nothing.
            fExecutingTurn = turn; // This turn is now being serviced.

            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return true;
        }
    }

    /* Call from the thread that waited for a turn that is now completed as normal. */

    /**
     Mark the current being-serviced tagged turn as complete, and allow
     the next turn to run.
     @param turn must be in fExecutingTurn (and the first turn waiting in the queue).
     */
    public void turnCompleted(final T turn) {
        synchronized(fQueue) {
            assert (fQueue.peek() == turn) : "turnCompleted called when not correct turn";
            assert (fExecutingTurn == turn) : "turnCompleted called when not correct turn";

            // Removes the head, which the asserts require to be this turn.
            fQueue.poll();
            fExecutingTurn = null;
            // Wakes all waiters: only the new head's owner proceeds, and the rest recheck and wait
            // again.
            fQueue.notifyAll();
        }
    }

    /* Call from the thread that was waiting for a turn that was discarded instead of serviced. */

    /**
     Remove a tagged turn that will no longer be performed and wake the
     waiting threads, so that no thread keeps waiting for a turn that
     will never execute.
     @param turnTag tag to remove from the queue. If the tag is currently
     being serviced, nothing happens.
     */
    public void turnAbandoned(final T turnTag) {
        synchronized(fQueue) {
            // A turn already executing can only be ended by turnCompleted.
            if (fExecutingTurn != turnTag) {
                fQueue.remove(turnTag);
                // Wakes the thread waiting on the removed tag so it returns false, and lets the
                // others recheck the head.
                fQueue.notifyAll();
            }
        }
    }

    /* Call from the thread that will later be making a wait call using this class.  This reserves their turn, ensuring
     * that the next waiter will get their turn in line. The turn must later be finished through a call to
     * turnCompleted or turnAbandoned. */

    /**
     Make a reservation for the specified tag.
     @param tagObject tag to reserve for the queue. Must not already be
     in the queue.
     */
    public void reserveTurn(final T tagObject) {
        synchronized (fQueue) {
            // Reservation order fixes service order (first in, first out).
            assert(!fQueue.contains(tagObject)) : "Turn already reserved";
            fQueue.add(tagObject);
        }
    }

    public static final class TurnAbandonedException extends Exception {}

    /** This is an interface that only allows close() to be called.
     Behaves like a resource-only object and can be used in a try-with
     block. Close must be called to allow the next item in the queue
     to run.
     */
    public interface TurnCloser extends AutoCloseable {
        @Override
        void close();
    }

    /**
     * fQueue is also the monitor guarding fExecutingTurn.
     */
    private final Queue<T> fQueue = new LinkedList<>();
    private T fExecutingTurn;
}
