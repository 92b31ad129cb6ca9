package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.UndoRedoStack;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.Undoable;
import com.mathworks.toolbox.shared.computils.FallibleRunnable;
import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides state, and triggering of comparison operations.
 */
public class XMLComparisonController implements Disposable {

    /**
     * Copy-on-write lets a listener add or remove listeners while a notification loop runs. Each
     * loop iterates over a snapshot and cannot hit ConcurrentModificationException.
     */
    private final Collection<XMLComparisonEventListener> fComparisonEventListeners = new CopyOnWriteArrayList<XMLComparisonEventListener>();

    private final Undoable fUndoable = new UndoRedoStack();

    /**
     * Volatile so that getStatus on another thread sees the latest value written by run.
     */
    private volatile XMLComparisonStatus fStatus;

    private final FallibleRunnable<ComparisonException> fCompareOperation;

    public XMLComparisonController(FallibleRunnable<ComparisonException> aCompareRunnable) {
        fCompareOperation = aCompareRunnable;
        fStatus = XMLComparisonStatus.READY;
    }

    /**
     * @return the status of the current comparison
     */
    public XMLComparisonStatus getStatus() {
        return fStatus;
    }

    /**
     * Registers an instance of {@link XMLComparisonEventListener} to receive
     * comparison event notifications.
     *
     * @param aListener the listener to add
     */
    public void addListener(XMLComparisonEventListener aListener) {
        fComparisonEventListeners.add(aListener);
    }

    /**
     * Removes an instance of {@link XMLComparisonEventListener} so that it will
     * no longer receive events notifications
     *
     * @param aListener the listener to remove
     */
    public void removeListener(XMLComparisonEventListener aListener) {
        fComparisonEventListeners.remove(aListener);
    }

    /**
     * Updates the current status of the comparison.
     *
     * @param aStatus the new status
     */
    private void updateStatus(XMLComparisonStatus aStatus) {
        fStatus = aStatus;
    }

    /**
     * Return the Undoable associated with this comparisons state
     */
    public Undoable getUndoable() {
        return fUndoable;
    }

    /**
     * Run the underlying comparison.
     *
     * @throws ComparisonException if the comparison encounters any problems
     */
    public void start() throws ComparisonException {
        // If run throws, comparisonFinished is not fired, and the status returns to READY.
        comparisonStartedNotification();
        run();
        comparisonFinishedNotification();
    }

    /**
     * Reset the undo history and run the comparison again.
     *
     * @throws ComparisonException If the comparison encounters any problems.
     */
    public void reset() throws ComparisonException {
        // The undo history is cleared before the rerun. Unlike start, reset fires no started or
        // finished notifications.
        fUndoable.reset();
        run();
    }

    /**
     * Handles the non-notification part of running the Fallible Runnable which actually runs the comparison algorithm.
     *
     * @throws ComparisonException If the comparison encounters any problems
     */
    private void run() throws ComparisonException {
        // The status reads COMPARING only while the operation runs. READY is restored whether
        // the operation returns normally or throws.
        updateStatus(XMLComparisonStatus.COMPARING);
        try {
            fCompareOperation.run();
        } finally {
            updateStatus(XMLComparisonStatus.READY);
        }
    }

    /**
     * Fires a notification that the comparison has finished
     */
    private void comparisonFinishedNotification() {
        for (XMLComparisonEventListener currentListener : fComparisonEventListeners) {
            currentListener.comparisonFinished();
        }
    }

    /**
     * Fires a notification that the comparison has started
     */
    private void comparisonStartedNotification() {
        for (XMLComparisonEventListener currentListener : fComparisonEventListeners) {
            currentListener.comparisonStarted();
        }
    }

    /**
     * Removes all registered listeners.
     */
    @Override
    public void dispose() {
        // dispose only clears the listeners. The undo stack and the compare operation are kept.
        fComparisonEventListeners.clear();
    }

}
