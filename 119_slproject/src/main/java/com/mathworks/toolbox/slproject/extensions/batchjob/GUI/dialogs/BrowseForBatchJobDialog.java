package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Convenience class that provides the ability to open a file chooser dialog, allowing the user
 * to select a Batch Job file.
 */
public class BrowseForBatchJobDialog {
    /** Filter for exact MATLAB file types. */
    private static final FilePatternFilter BATCH_JOB_FILTER =
            new FileExtensionFilter(MJUtilities.intlString("filter.MFiles"),
                                    Arrays.asList(new String[] {"m", "p"}), true);

    /** Private constructor to prevent construction of one-method class. */
    private BrowseForBatchJobDialog() {
    }

    /**
     * Create a dialog for the purpose of browsing for a Batch Job.
     *
     * @param initialFolder the folder to which the dialog initially navigates
     * @param view the view context, for handling exceptions
     *
     * @return the file selected by the user, or <code>null</code> if the user cancelled the action
     */
    public static File show(final File initialFolder, final ViewContext view) {
        // Held in an AtomicReference so the runnable on the event dispatch thread can hand the
        // selection back to the calling thread. It stays null on cancel or on failure.
        final AtomicReference<File> file = new AtomicReference<File>(null);
        
        try {
            // invokeAndWait blocks until the chooser is closed, so the value read below is final.
            // This must not be called on the event dispatch thread, where invokeAndWait throws an
            // Error.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override public void run() {
                    MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(initialFolder);
                    // Only the m/p filter is offered. Without this call the chooser would also
                    // list the accept-all entry.
                    fileChooser.setAcceptAllFileFilterUsed(false);
                    fileChooser.addChoosableFileFilter(BATCH_JOB_FILTER);
                    fileChooser.showOpenDialog(ProjectRootComponentFinder.locateParent(view.getComponent()));
                    
                    // Any other state, such as cancel, leaves the result null.
                    if (fileChooser.getState() == JFileChooser.APPROVE_OPTION) {
                        file.set(fileChooser.getSelectedFile());
                    }
                }
            });
        } catch (InterruptedException | InvocationTargetException exception) {
            // On interruption or a failure inside the dialog, the error goes to the view and the
            // method returns null.
            view.handle(exception);
        }
        
        return file.get();
    }
}
