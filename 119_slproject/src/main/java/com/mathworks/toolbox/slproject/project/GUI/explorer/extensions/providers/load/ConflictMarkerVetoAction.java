/*
 * Vetoes opening a file that contains conflict markers unless the user chooses to load it anyway.
 * The conflict-marker preference first decides whether the file needs checking. Only then is the
 * file scanned, and only detected markers lead to a warning dialog. The dialog runs on the Swing
 * event thread while the calling thread waits on a latch for the answer, so callers run this off
 * the event thread, as OpenActionProvider does through its executor. Choosing to fix also queues
 * the marker extractor dialog for the file.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.load;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.detection.ConflictMarkerDetector;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.detection.ConflictMarkerForm;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ProjectConflictMarkerExtractorDialog;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.prefs.global.project.ConflictMarkerHandlingPreference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

public class ConflictMarkerVetoAction implements PreLoadVetoAction {

	private final CmStatusCache fCMStatusCache;
	private final ConflictMarkerHandlingPreference fConflictMarkerHandlingPreference;
	private final ViewContext fViewContext;

	public ConflictMarkerVetoAction(CmStatusCache cmStatusCache, ViewContext context){
   		fCMStatusCache = cmStatusCache;
		fConflictMarkerHandlingPreference = new ConflictMarkerHandlingPreference();
		fViewContext = context;
	}

	@Override
	public boolean actWithVeto(FileSystemEntry entry) {
		return doNotLoadBecauseOfConflictMarkers(entry.getLocation().toFile());
	}

	private boolean doNotLoadBecauseOfConflictMarkers(File file) {
		// The preference's current value decides, from the file and its cached CM state, whether
		// checking applies; if not, the file loads without being scanned.
		if (!fConflictMarkerHandlingPreference.getValue().checkForConflicts(file, fCMStatusCache)){
			return false;
		}

		// Only ask the user when the file actually contains conflict markers.
		try {
			if (!new ConflictMarkerDetector(file).checkFile().conflictsDetected()) {
				return false;
			}
		}
		catch (IOException e) {
			// A file that cannot be read is not vetoed, so loading proceeds as if no markers were
			// found.
			return false;
		}

		// Show the dialog on the EDT and wait here for the user's choice
		final AtomicReference<ConflictAction> result = new AtomicReference<ConflictAction>();
		final CountDownLatch doLatch = new CountDownLatch(1);
		try {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Ask user about this file
					Map<String, ConflictAction> buttons = new LinkedHashMap<String, ConflictAction>();
					buttons.put(SlProjectResources.getString("conflictsFound.loadFile"), ConflictAction.LOAD);
					buttons.put(SlProjectResources.getString("conflictsFound.fixFile"), ConflictAction.FIX);
					buttons.put(SlProjectResources.getString("conflictsFound.cancel"), ConflictAction.CANCEL);
					String msg = SlProjectResources.getString("extractConflictMarkers.conflictsFound", file.getAbsolutePath(), ConflictMarkerForm.getForm());
					// CANCEL is given as the dialog's default result, and the dialog is parented
					// to the project root component's parent.
					HTMLMessageDialog hmd = new HTMLMessageDialog(SlProjectResources.getString("conflictsFound.title"),
							msg,
							HTMLMessageDialog.Type.WARNING,
							buttons,
							ConflictAction.CANCEL,
							ProjectRootComponentFinder.locateParent(fViewContext.getComponent()).getParent()
					);
					hmd.setVisible(true);
					// The result is stored before the latch is released, so the waiting thread
					// reads it after countDown.
					result.set((ConflictAction) hmd.getResult());
					doLatch.countDown();
				}
			});

			// Blocks the calling thread until the event-thread runnable counts down.
			doLatch.await();

			ConflictAction action = result.get();
			if (action == ConflictAction.FIX) {
				// The extractor dialog is only queued on the event thread; this method returns
				// without waiting for it.
				SwingUtilities.invokeLater(new ProjectConflictMarkerExtractorDialog(file, fViewContext));
			}
			// FIX and CANCEL veto the load, while LOAD lets it continue; a null result matches
			// neither and also lets the load continue.
			return (action == ConflictAction.FIX || action == ConflictAction.CANCEL);
		} catch (Exception e) {
			return true;    // veto loading if the user could not be asked
		}
	}

	private static enum ConflictAction {
		LOAD, FIX, CANCEL
	}
}
