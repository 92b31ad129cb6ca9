/*
 * Runs an operation between two snapshots and shows an information dialog that lists what the
 * operation added, deleted or modified.
 */
package com.mathworks.toolbox.cmlinkutils.file.change;

import com.mathworks.toolbox.shared.computils.FallibleRunnable;
import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.util.Collection;

import javax.swing.SwingUtilities;

public class ChangeReportingDialog<T, E extends Exception> {

	private final SnapshotGenerator<T> fSnapshotGenerator;

	private final ViewContext fViewContext;

	public ChangeReportingDialog(
		final SnapshotGenerator<T> snapshotGenerator,
		final ViewContext viewContext) {
		
		fSnapshotGenerator = snapshotGenerator;
		fViewContext = viewContext;
	}

	public void reportProcess(
		final FallibleRunnable<E> runnable,
		final String title,
		final String description) throws FileException, E {

		// The baseline must be taken before the runnable runs; taking it afterwards would hide the
		// operation's changes.
		Collection<SnapshotEntry<T>> snapshot = fSnapshotGenerator.getSnapshot();
		try {
			runnable.run();
		}
		finally {
			// Because this is in a finally block, the report is also produced when the runnable
			// throws, and that exception still propagates afterwards. A FileException from this
			// second snapshot would replace it.
			final SnapshotDifference difference = SnapshotComparator.generate(snapshot, fSnapshotGenerator.getSnapshot());
			final String diffReport = SnapshotDifferenceReport.printReport(difference);
			// An empty report means nothing changed, so no dialog appears.
			if (!diffReport.isEmpty()) {
				// The dialog is built on the Swing event thread, after reportProcess has already
				// returned.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						String completeDescription = description + "\n\n" + diffReport;
						new InformationDialog(title, completeDescription, fViewContext.getComponent()).show();
					}
				});
			}
		}
	}

}
