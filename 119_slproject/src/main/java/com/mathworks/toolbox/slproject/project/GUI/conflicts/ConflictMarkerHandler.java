/*
 * Scans one file for merge conflict markers. It then either opens the conflict marker extractor
 * dialog for that file or tells the user no markers were found. handle does the scan on the
 * calling thread and stops after passing any read failure to the ViewContext. Only after a
 * successful scan does it post the dialog work to the Swing event thread. The same ViewContext
 * handles errors and supplies the parent component for the dialogs.
 */
package com.mathworks.toolbox.slproject.project.GUI.conflicts;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.detection.ConflictMarkerDetector;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.detection.ConflictMarkerForm;
import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ProjectConflictMarkerExtractorDialog;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Responsible for detecting and resolving conflict markers.
 */
public class ConflictMarkerHandler {
    /**
     * The file that is scanned and named in the dialogs; it is fixed for the life of the handler.
     */
    private final File fFile;

    public ConflictMarkerHandler(File file) {
        fFile = file;
    }

    public void handle(final ViewContext viewContext) {
        // A plain boolean local set inside the try would not be effectively final, so the posted
        // Runnable could not read it. The AtomicBoolean is set once before the Runnable is posted.
        final AtomicBoolean conflictsFound = new AtomicBoolean();
        try {
            conflictsFound.set(conflictsArePresent());
        } catch (IOException e) {
            viewContext.handle(e);
            // Returning here means a file that cannot be read gets neither dialog, only the error
            // handling.
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (conflictsFound.get()) {
                    showConflictExtractorDialog(viewContext);
                } else {
                    informUserThatNoConflictsArePresent(viewContext);
                }
            }
        });
    }

    private void informUserThatNoConflictsArePresent(ViewContext viewContext) {
        // The message is filled with the file's absolute path and the marker form from
        // ConflictMarkerForm. The dialog is parented to the project root component found from the
        // view context's component.
        new InformationDialog(SlProjectResources.getString("extractConflictMarkers.conflictsNotFound", fFile.getAbsolutePath(),
                                                           ConflictMarkerForm.getForm()),
                              ProjectRootComponentFinder.locateParent(viewContext.getComponent())).show();
    }

    /**
     * Parse the file, looking for conflict markers.
     * 
     * @return True if any conflict markers are found, otherwise false.
     * @throws IOException
     *              If there is a problem reading the file.
     */
    private boolean conflictsArePresent() throws IOException {
        return new ConflictMarkerDetector(fFile).checkFile().conflictsDetected();
    }
    
    private void showConflictExtractorDialog(final ViewContext viewContext) {
        new ProjectConflictMarkerExtractorDialog(fFile, viewContext).run();
    }
}
