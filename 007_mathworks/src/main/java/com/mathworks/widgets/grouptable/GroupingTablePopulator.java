package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Holder;
import com.mathworks.util.RequestAggregator;
import com.mathworks.util.TypeFilter;
import com.mathworks.widgets.WorkMonitor;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Handle requests from UI classes (or non-EDT) to add, remove, or update items or to reload
 * the model.  The main purpose of this class is to ensure that transaction requests are
 * processed in a manner that preserves ordering (during long-running model updates, possibly
 * off of the EDT) and have the results appear as expected from an EDT perspective.
 */
final class GroupingTablePopulator<T> {
    /**
     * Per-row load requests go through this queue, so they run apart from the transactions handled
     * by fTransactionProcessor.
     */
    private final RequestAggregator<TypeFilter.TargetedRequest<T>> fOnDemandLoadQueue;
    private final TransactionProcessor<T> fTransactionProcessor;
    private final GroupingTableModel<T> fModel;
    private GroupingTable<T> fTable;

    GroupingTablePopulator(final GroupingTableModel<T> argModel) {
        fModel = argModel;
        fTransactionProcessor = new TransactionProcessor<T>();
        fOnDemandLoadQueue = new RequestAggregator<TypeFilter.TargetedRequest<T>>(new TypeFilter<T>(), 10);
    }

    WorkMonitor getWorkMonitor() {
        return fModel.getWorkMonitor();
    }

    void setTable(final GroupingTable<T> argTable) {
        // The table may be attached only once, and only assertions check this. The row loaders and
        // the visibility check dereference fTable, so they must not run before it is set.
        assert fTable == null;
        fTable = argTable;
    }
    
    /**
     * Get a handle for the table with which this populator is associated
     * @return The table that this populator is associated with
     */
    public GroupingTable<T> getTable() {
        return fTable;
    }

    /**
     * Request a transaction.  The update may or may not happen synchronously,
     * depending on the internal processing state.
     */
    void requestTransaction(
        final GroupingTableTransaction<T> argTransaction,
        final GroupingTableTransaction.Target<T> argTarget
    ) {
        fTransactionProcessor.request(argTransaction, argTarget);
    }

    /**
     * Waits for queued row loads first and then for pending transactions. Both must finish before
     * this returns.
     */
    void waitForPendingTransactions() {
        fOnDemandLoadQueue.waitForPendingRequests();
        fTransactionProcessor.waitForPendingTransactions();
    }

    /**
     * Request that initialization for the given row take place.  Does not have to take
     * place synchronously.
     * 
     * @param argRow The row that has been expanded (leaf-level rows should never be passed to this
     *     method).
     */
    void notifyExpanded(final GroupingTableRow<T> argRow) {
        // Placeholder rows are skipped. A request is queued only while an attribute the row would
        // show is still missing.
        if ((! argRow.isPlaceholder()) && argRow.isAnyVerticalAttributeMissing()) {
            fOnDemandLoadQueue.request(new VerticalAttributeLoader(argRow));
        }
    }

    /**
     * Request that initialization for the given row take place.  Does not have to take
     * place synchronously.
     * 
     * @param argRow The row (leaf-level or not) whose expandable state and vertical
     * attributes should be initialized.
     */
    void notifyVisible(final GroupingTableRow<T> argRow) {
        // These checks are made when the request is queued. Each loader checks again that the row
        // is visible when it runs, since the row may have scrolled away by then.
        if (! argRow.isPlaceholder()) {
            if (! argRow.isExpandableStateInitialized()) {
                fOnDemandLoadQueue.request(new ExpandableStateInitializer(argRow));
            }

            if (argRow.isAnyVerticalAttributeMissing()) {
                fOnDemandLoadQueue.request(new VerticalAttributeLoader(argRow));
            }
        }
    }

    /**
     * Request for loading a single row.
     */
    private abstract class RowLoadRequest implements TypeFilter.TargetedRequest<T> {
        /**
         * getTarget reads the row's current item on each call. For a group header row that item is
         * null.
         */
        private final GroupingTableRow<T> fRow;

        RowLoadRequest(final GroupingTableRow<T> argRow) {
            fRow = argRow;
        }

        protected GroupingTableRow<T> getRow() {
            return fRow;
        }

        public T getTarget() {
            return fRow.getItem();
        }
    }

    /**
     * Process requests for initialization of the expandable state for a given item.
     */
    private class ExpandableStateInitializer extends RowLoadRequest {
        ExpandableStateInitializer(final GroupingTableRow<T> argRow) {
            super(argRow);
        }

        public void run() {
            // Called off of the EDT.
            if (checkRowVisibleSynchronouslyOnEDT(getRow())) {
                // Skipped when the row is no longer visible. The check blocks this thread until
                // the EDT answers.
                getRow().initializeExpandableState();
            }
        }
    }

    /**
     * Process requests for loading vertical attributes values for an individual item.
     */
    private class VerticalAttributeLoader extends RowLoadRequest {
        VerticalAttributeLoader(final GroupingTableRow<T> argRow) {
            super(argRow);
        }

        public void run() {
            // Called off of the EDT.
            final GroupingTableRow<T> row = getRow();
            if (checkRowVisibleSynchronouslyOnEDT(row)) {
                // Comparing the counts before and after the load avoids an EDT round trip when
                // nothing changed. The count covers only non-blank values shown in the current
                // expansion state, so values that load as blank cause no repaint.
                final int originalCount = row.getLoadedVerticalAttributeCount();
                row.loadAllNonLoadedVerticalAttributes();

                if (row.getLoadedVerticalAttributeCount() != originalCount) {
                    // We modified the row in some way; repaint it.
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            // The height is adjusted first so that the revalidate and repaint that
                            // follow use the new height.
                            fTable.adjustRowHeight(row);
                            fTable.revalidate();
                            fTable.repaint();
                        }
                    });
                }
            }
        }
    }

    /**
     * Reloads the table model
     */
    void refreshModel() {
        fModel.refresh();
    }
    
    /**
     * Get a handle for the model with which this populator is associated
     * @return The model that this populator is associated with
     */
    public GroupingTableModel getModel() {
        return fModel;
    }
    
    /**
     * Check (possibly synchronously using the EDT) whether the given
     * row is visible on the screen.
     * @param argRow a row which requires checking the visibility property
     * @return <code>true</code> if the row is visible, <code>false</code> otherwise
     */
    private boolean checkRowVisibleSynchronouslyOnEDT(final GroupingTableRow<T> argRow) {
        // On the EDT the answer is read directly. Calling invokeAndWait here instead would throw
        // an Error.
        if (SwingUtilities.isEventDispatchThread()) {
            // We can make the determination of visibility right away.
            return fTable.isRowVisible(argRow);
        } else {
            // We're off of the EDT; wait for the EDT to determine visibility.
            final Holder<Boolean> result = new Holder<Boolean>();
            // Starts as false, so an interrupted wait reports the row as not visible.
            result.set(false);
            
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        result.set(fTable.isRowVisible(argRow));
                    }
                });
            } catch (final InterruptedException x) {
                // An interrupted wait counts as not visible, so the load is skipped and is not
                // retried.
                Thread.currentThread().interrupt();
                return false;
            } catch (final InvocationTargetException x) {
                // An exception thrown by isRowVisible on the EDT is rethrown unchecked, with the
                // original as its cause.
                throw new IllegalStateException(x);
            }
            
            return result.get();
        }
    }
}
