package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.compare.ChildComparisonListener;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventAdapter;
import com.mathworks.comparisons.event.data.CEventDataReportClosed;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.gui.report.ComparisonReport;
import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.param.parameter.ChildComparisonComparisonParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.TwoSourceDifferenceUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * This class represents a generic implementation of ChildComparisonManager.  It
 * holds onto comparison report child processes and close them when requested.
 * The closing of the child process is desirable when:
 *     a result from a particular difference is no longer accurate.
 *     a parent process is terminated.
 */
public class TwoSourceChildComparisonManager implements ChildComparisonManager<TwoSourceDifference<LightweightNode>> {

    /**
     * Maps the ID of each child comparison to its pending report.  The map is
     * held in an atomic reference as the child report closing can be triggered
     * by a difference or by the parent report. The reference is used:
     *     to add an additional entry (executeComparison()).
     *     to swap the map out and close all reports (closeChildComparisons()).
     *     to remove an entry upon child report closing (report listener).
     */
    private final AtomicReference<ConcurrentHashMap<UUID, Future<ComparisonReport>>> fReportsRef = new AtomicReference<ConcurrentHashMap<UUID, Future<ComparisonReport>>>(new ConcurrentHashMap<UUID, Future<ComparisonReport>>());


    /**
     * Executes the comparison given the parameter set.
     */
    public void executeComparison(TwoSourceDifference<LightweightNode> difference, final ChildComparisonExecutor comparisonExecutor, final ComparisonParameterSet parameterSet) {
        // Do not modify the original ComparisonParameterSet.
        final ComparisonParameterSet parametersToUse = new ComparisonParameterSetImpl();
        parametersToUse.addAll(parameterSet);
        // Once comparison report is created, the reference is updated, so a
        // final reference has to be used.
        final UUID comparisonId = comparisonExecutor.getComparisonId();
        // Released by the registerReport callback, with or without a report, or on
        // ComparisonException. This keeps call() from waiting after a failed launch.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<ComparisonReport> reportRef = new AtomicReference<ComparisonReport>();

        // Installed in the copy before execution, so the child reports back to this manager.
        addReportListenerParameter(parametersToUse, comparisonId, difference, latch, reportRef);

        final FutureTask<ComparisonReport> task = new FutureTask<ComparisonReport>(new Callable<ComparisonReport>() {

            public ComparisonReport call() throws InterruptedException {
                try {
                    comparisonExecutor.execute(parametersToUse);
                    // Blocks until the child registers its report.
                    latch.await();
                } catch (ComparisonException ex) {
                    SwingExceptionHandler.handle(ex);
                    latch.countDown();
                }
                // Null if the child registered no report or the launch failed.
                return reportRef.get();
            }

        });

        // In case the difference gets invalidated quicker than the report
        // initialization, we want to block & sync this value so we can ensure
        // that associated entries in fReportsRef are removed.
        Future<ComparisonReport> futurePrevious = fReportsRef.get().putIfAbsent(comparisonId, task);
        try {
            final ComparisonReport report;
            // The corresponding report has already been created, use that one.
            if (futurePrevious != null) {
                // Another call with the same ID already queued a task. Waits for that report
                // instead of starting a second comparison.
                report = futurePrevious.get();
            } else {
                // Run synchronously.
                task.run();
                // ExecutionException here means call() threw something other than
                // ComparisonException.
                report = task.get();
            }

            // Focus must be requested on the event thread. A null report is skipped.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    if (report != null) {
                        report.requestFocus();
                    }
                }

            });
        } catch (InterruptedException ex) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            SingletonComparisonLogger.getInstance().log(Level.WARNING, ex);
        }
    }


    /**
     * Closes all child comparison reports associated with this manager.
     */
    public void closeChildComparisons() {
        // Swaps in an empty map atomically. Entries added afterwards are not closed here, and
        // later removals go to the new map. Each get() blocks until that child's task completes.
        Map<UUID, Future<ComparisonReport>> previousReport = fReportsRef.getAndSet(new ConcurrentHashMap<UUID, Future<ComparisonReport>>());
        for (Map.Entry<UUID, Future<ComparisonReport>> entry : previousReport.entrySet()) {
            try {
                closeReport(entry.getValue().get());
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (Exception ex) {
                SingletonComparisonLogger.getInstance().log(Level.WARNING, ex);
            }
        }
    }


    /**
     * Annotated for non-event-thread callers. The close itself is queued onto the event thread.
     */
    @ThreadCheck(access = NotEDT.class)
    private static void closeReport(final ComparisonReport report) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (report != null) {
                    report.close();
                }
            }

        });

    }


    private void addReportListenerParameter(final ComparisonParameterSet parameterSet, final UUID reportID,
            final TwoSourceDifference<LightweightNode> difference,
            final CountDownLatch latch, final AtomicReference<ComparisonReport> report) {
        // Counts down even when report2 is null, so call() never waits forever.
        parameterSet.setValue(ChildComparisonComparisonParameter.getInstance(), new ChildComparisonListener() {
            public void registerReport(ComparisonReport report2) {
                if (report2 != null) {
                    registerEventListeners(reportID, difference, report2);
                    report.set(report2);
                }
                latch.countDown();
            }
        });
    }


    private void registerEventListeners(final UUID reportID, final TwoSourceDifference<LightweightNode> difference, final ComparisonReport report) {
        final DifferenceListener listener = new DifferenceListener() {
            public void differenceChanged() {
                // The child's result no longer matches the difference. Stops listening and closes
                // the child report.
                if (TwoSourceDifferenceUtils.isPartnershipBroken(difference)) {
                   difference.removeListener(this);
                   closeReport(reportID);
                }
            }
        };
        difference.addListener(listener);

        report.addReportListener(new ComparisonEventAdapter() {
            public void processEvent(final ComparisonEvent comparisonEvent) {
                if (comparisonEvent != null) {
                    // Detaches the difference listener and drops the entry, so a closed report is
                    // not closed again.
                    if (comparisonEvent.getEventData().equals(CEventDataReportClosed.getInstance())) {
                        difference.removeListener(listener);
                        fReportsRef.get().remove(reportID);
                    }
                }
            }
        });
    }


    private void closeReport(UUID comparisonId) {
        // Removing first means a concurrent close of the same ID finds nothing and returns, so the
        // report closes once.
        Future<ComparisonReport> previous = fReportsRef.get().remove(comparisonId);
        if (previous == null) {
            return;
        }

        try {
            // Blocks until that child's task completes.
            ComparisonReport report = previous.get();
            closeReport(report);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            SingletonComparisonLogger.getInstance().log(Level.WARNING, ex);
        }
    }


}
