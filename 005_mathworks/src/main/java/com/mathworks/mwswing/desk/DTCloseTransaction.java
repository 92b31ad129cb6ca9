package com.mathworks.mwswing.desk;

import java.util.Collection;
import java.util.Iterator;

/**
 * A transaction object to perform a series of close operations asynchronously.
 *
 */
public class DTCloseTransaction implements DTCloseReplyListener {
    /**
     * Receives true after all closers were closed, or false when one vetoed.
     */
    public interface DoneListener {
        void closeTransactionDone(boolean closed);
    }

    /**
     * Iterated twice: once while querying and again in close(). It must not change in between.
     */
    protected Collection<DTWindowCloser> fClosers;
    protected DoneListener fDoneListener;
    protected boolean fDone;
    protected boolean fVetoed;

    /**
     * Kept across calls so that a query resumed by closeReply continues after the closer that
     * answered asynchronously.
     */
    private Iterator fQueryIterator;
    /**
     * Set while the loop runs so that closeReply does not start a second, nested query.
     */
    private boolean fQueryInProgress;
    /**
     * Set by closeReply when the closer being queried approves before its canClose returns.
     */
    private boolean fApprovedDuringQuery;

    /**
     * Constructs a new transaction object to check whether the provided
     * clients will allow themselves to be closed, and then close them if
     * allowed.
     *
     * @param closers The window closers to close
     *
     */
    public DTCloseTransaction(Collection<DTWindowCloser> closers) {
        fClosers = closers;
    }

    /**
     * Sets the <code>DoneListener</code> to be called when this transaction
     * is done.
     *
     * @param listener the listener to call when done.
     *
     */
    public void setDoneListener(DoneListener listener) {
        fDoneListener = listener;
    }

    /**
     * Starts the close transaction.
     * <p>
     * Each {@link DTWindowCloser} is queried for permission to close
     * via its canClose() method. If any of the windows respond false
     * from this method, the transaction is aborted. Otherwise, each window
     * is closed via its close() method.
     *
     */
    public void start() {
        // With an empty collection nothing is asked, close() does nothing, and done(true) is
        // reported at once.
        fQueryIterator = fClosers.iterator();
        query();
    }

    /**
     * Queries the remaining clients to determine if all clients can close.
     * Query will continue until there are no more to check, or until all
     * returned true, or one returned false.
     *
     */
    protected void query() {
        // Be defensive. If veto already occurred, stop.
        if (fVetoed) {
            return;
        }

        // Query clients.
        fQueryInProgress = true;

        boolean canClose = true;
        while (canClose && fQueryIterator.hasNext()) {
            final DTWindowCloser oneClient = (DTWindowCloser) fQueryIterator.next();

            if (oneClient instanceof DTAsyncWindowCloser) {
                // 1 allows closing, 0 vetoes it; any other answer arrives later via closeReply.
                fApprovedDuringQuery = false;
                int canCloseTristate =
                    ((DTAsyncWindowCloser) oneClient).canClose(this);
                // 1, or an approval that came while canClose ran, goes on. Any other answer ends
                // the loop; a pending one waits for closeReply to resume querying.
                canClose = (canCloseTristate == 1 || fApprovedDuringQuery);

                if (canCloseTristate == 0) {
                    // After this, canClose is false, so the remaining closers are never queried.
                    done(false);
                }
            } else  {
                canClose = oneClient.canClose();

                if (!canClose) {
                    done(false);
                }
            }
        }

        fQueryInProgress = false;

        // If allowed and no more to query, finish up.
        if (canClose && !fQueryIterator.hasNext()) {
            close();
            done(true);
        }
    }

    /**
     * Receives {@link DTCloseReplyListener#closeReply} of all windows and
     * responds accordingly.
     *
     * @param closer The listener which originated the query.
     * @param canClose Whether canClose() has returned true or false.
     *
     */
    public void closeReply(final DTAsyncWindowCloser closer,
                           final boolean canClose) {
        // Ignores replies that arrive after the transaction has finished by veto or completion.
        if (fDone) {
            return;
        }

        // If not allowed to close, stop the transaction.
        if (!canClose) {
            done(false);
        }

        // If allowed to close, continue the transaction.
        else {
            // If the query loop is not already running, resume it now; if it is, it goes on.
            fApprovedDuringQuery = fQueryInProgress;
            if( !fQueryInProgress ) {
                query();
            }
        }
    }

    /**
     * Closes all of the clients.
     *
     */
    protected void close() {
        // Reached only after every closer allowed closing. Closers close in the collection's
        // iteration order.
        for (DTWindowCloser closer : fClosers) {
            closer.close();
        }
    }

    /**
     * Finishes the transaction, notifying the doneListener if any.
     *
     * @param completed whether the transaction was fully completed, or
     * aborted by a window vetoing its closing.
     *
     */
    protected void done(boolean completed) {
        // A completed transaction is never marked vetoed; an aborted one always is.
        fVetoed = !completed;
        fDone = true;

        if (fDoneListener != null) {
            fDoneListener.closeTransactionDone(completed);
        }
    }

    /**
     * Returns <code>true</code> if the transaction is finished.
     *
     * @return <code>true</code> if the transaction is finished.
     *
     */
    public boolean isDone() {
        return fDone;
    }

    /**
     * Returns <code>true</code> if a window vetoed the closing operation.
     *
     * @return <code>true</code> if a window vetoed the closing operation.
     *
     */
    public boolean wasVetoed() {
        return fVetoed;
    }
}
