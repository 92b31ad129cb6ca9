package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Convenience class that provides the ability to validate whether a given Custom Task is successfully
 * executable, i.e. on the MATLAB Path, and notify the user and optionally add it to the MATLAB Path
 * if this is not the case.
 */
public class PathWarningDialog {
    /**
     * Private constructor to prevent construction of one-method class.
     */
    private PathWarningDialog() {
    }
    
    /**
     * Validate a file for executability via the MATLAB Path, prompting a notification if needed.
     * 
     * <p>
     * Note that the dialog notification is produced on the Swing event dispatch thread.
     * (Consequently it is possible for the invocation of this method to return long before the
     * dialog is closed.)
     *
     * @param task the Custom Task to validate
     * @param view the view context, for handling exceptions
     */
    public static void validate(final File task, final ViewContext view) {
        // The same folder is used both for the on-path check and for the later append, so the two
        // always agree.
        final File folder = MatlabPath.getValidPathEntryParent(task.getParentFile());
        
        // If the file is on the path, we are done.
        for (MatlabPath.PathEntry pathEntry : (List<MatlabPath.PathEntry>) (List) MatlabPath.getPathEntries()) {
            // File.equals compares abstract pathnames, so a match needs the same spelling of the
            // path, not merely the same folder.
            if (pathEntry.getCurrentlyResolvedPath().equals(folder)) {
                return;
            }
        }
        
        // Otherwise, prompt the user as to whether they want to add it to the path.
        SwingUtilities.invokeLater(new Runnable() {
            // The prompt and the append both run later on the event dispatch thread. By then
            // validate has already returned.
            @Override public void run() {
                final boolean addPath = showAddPathDialog(task,
                        ProjectRootComponentFinder.locateParent(view.getComponent()));
        
                if (addPath) {
                    // The folder, not the task file, is appended to the end of the MATLAB Path.
                    MatlabPath.append(folder.getAbsolutePath(), null);
                }
            }
        });
    }
    
    /**
     * Show the warning dialog, prompting the user as to whether the named file should be
     * added to the MATLAB Path.
     *
     * @param task the Custom Task that is not currently on the MATLAB Path
     * @param parentComponent an ancestor for the warning dialog, or <code>null</code>
     *
     * @return <code>true</code> if the user instructed for the file's folder to be added to the
     *         MATLAB Path.
     */
    private static boolean showAddPathDialog(final File task, final Component parentComponent) {
        // LinkedHashMap keeps insertion order, so Yes is the first button and No the second. The
        // Boolean mapped to the chosen label is what the dialog returns.
        Map<String, Boolean> pathAddMap = new LinkedHashMap<String, Boolean>();
        pathAddMap.put(SlProjectResources.getString("ui.button.yes"), true);
        pathAddMap.put(SlProjectResources.getString("ui.button.no"), false);
        Boolean addPath =
                HTMLMessageDialog.showDialog(DialogResources.getString("warning.dialog.title"),
                                             BatchJobResources.getString("warning.notOnPath", task.getAbsolutePath()),
                                             HTMLMessageDialog.Type.WARNING, pathAddMap, false, parentComponent);
        
        return addPath.booleanValue();
    }
}
