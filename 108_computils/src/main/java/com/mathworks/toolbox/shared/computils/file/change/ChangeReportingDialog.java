package com.mathworks.toolbox.shared.computils.file.change;

import com.mathworks.toolbox.shared.computils.FallibleRunnable;
import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.util.Collection;

import javax.swing.SwingUtilities;

/**
 * The ChangeReportingDialog is used to run a process and to generate an InformationDialog that summarises the changes
 * it made to the files captured by the supplied SnapshotGenerator.
 * <p><ul>
 * <li>A snapshot is taken before the process runs and again after it has completed, regardless of whether it has
 * encountered an error.  If the snapshots differ, an InformationDialog is shown that lists the added, deleted and
 * modified files.
 * <li>If the process has an error, the changes are still reported and the exception is then re-thrown.
 * </ul>
 */
public class ChangeReportingDialog<T, E extends Exception> {

    /**
     * Supplies both the before and after snapshots, so it must cover the same files both times for
     * the comparison to mean anything.
     */
    private final SnapshotGenerator<T> fSnapshotGenerator;
    private final ViewContext fViewContext;

    /**
     * Constructs the new ChangeReportingDialog.
     *
     * @param snapshotGenerator the SnapshotGenerator used to snapshot the folder.
     * @param viewContext       the context containing the view framework.
     */
    public ChangeReportingDialog(SnapshotGenerator<T> snapshotGenerator, ViewContext viewContext) {
        fSnapshotGenerator = snapshotGenerator;
        fViewContext = viewContext;
    }

    /**
     * Runs the supplied process and generates an InformationDialog indicating which files have
     * changed as a result.  Regardless of whether the process terminated normally, or has encountered an error the dialog
     * will be generated if there are any changes.  If an exception is thrown during the process it will be thrown up the stack.
     *
     * @param runnableProcess     the process to run.
     * @param informationTitle    the title of the dialog showing the result.
     * @param informationHeader   the header/message displayed prior to the actual information.
     * @throws E if the process failed for some reason.
     */
    public void reportProcess(FallibleRunnable<E> runnableProcess, final String informationTitle, final String informationHeader) throws FileException, E {
        ///  The current snapshot.
        final Collection<SnapshotEntry<T>> beforeSnapshot = fSnapshotGenerator.getSnapshot();

        ///  Run the process, and see the difference.
        try {
            // The before snapshot has already been taken, and any exception from the process still
            // propagates once the finally block has reported the changes.
            runnableProcess.run();
        } finally {
            // This runs in finally, so files are compared whether the process returned or threw. A
            // FileException from this second snapshot leaves the method in place of any exception
            // the process threw.
            final SnapshotDifference termDifference = SnapshotComparator.generate(beforeSnapshot, fSnapshotGenerator.getSnapshot());

            ///  Get the message.
            final String message = SnapshotDifferenceReport.printReport(termDifference);

            // printReport returns an empty string only when there are no additions, deletions or
            // modifications, so no dialog appears when nothing changed.
            if (!message.isEmpty()) {
                ///  Generate the dialog.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The header, a blank line, then the report.
                        String dialogMessage = informationHeader + "\n\n" + message;
                        new InformationDialog(informationTitle, dialogMessage, fViewContext.getComponent()).show();
                    }
                });
            }
        }
    }

}
