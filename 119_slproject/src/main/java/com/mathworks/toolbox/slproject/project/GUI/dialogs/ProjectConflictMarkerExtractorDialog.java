/*
 * Opens the conflict-marker extraction dialog for a project file. The project executor, the
 * project exception handler and the frame of the given view are passed to the shared base class.
 * After extraction, the nested ComparisonLauncher runs as the post-extract action: it starts a
 * comparison between the merged file and the conflicted file. A conversion failure is reported to
 * the base dialog as a FileException.
 */
package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.selection.ComparisonSelection;
import com.mathworks.comparisons.selection.InvalidConversionException;
import com.mathworks.comparisons.util.FileUtils;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ui.ConflictMarkerExtractorDialog;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ui.PostExtractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import javax.swing.JOptionPane;

public class ProjectConflictMarkerExtractorDialog extends ConflictMarkerExtractorDialog {
    
    public ProjectConflictMarkerExtractorDialog(File conflict, String title, ViewContext view) {
        super(conflict,
              ProjectExecutor.getInstance(),
              ProjectExceptionHandler.generateCompUtilsHandler(),
              new ComparisonLauncher(),
              JOptionPane.getFrameForComponent(view.getComponent()),
              title);
        
        // The handler given to super cannot mention this, because Java forbids using this in super
        // arguments. So it is replaced here by a handler generated with this dialog, once
        // construction has reached this point.
        super.setExceptionHandler(ProjectExceptionHandler.generateCompUtilsHandler(this));
        
        // pack sizes the window to the preferred sizes of the components the base constructor
        // built.
        pack();
    }


    /**
     * Passes a null title to the base dialog.
     */
    public ProjectConflictMarkerExtractorDialog(File conflict, ViewContext view) {
        this(conflict, null, view);
    }


    
    private static class ComparisonLauncher implements PostExtractAction {
        public void runPostExtractAction(File conflict, File merged) throws FileException {
            
            
            try {
                // The merged file is the first comparison source and the conflict file is the
                // second.
                ComparisonUtilities.startComparison(new ComparisonSelection(FileUtils.convertFileToComparisonSource(merged),
                                                                            FileUtils.convertFileToComparisonSource(conflict)));
            } catch (InvalidConversionException e) {
                // Wrapping the exception lets the failure travel through the FileException that
                // runPostExtractAction declares.
                throw new FileException(e);
            }
            
        }

        /**
         * Supplies the resource label that describes this post-extract action.
         */
        public String getDescription() {
            return SlProjectResources.getString("extractConflictMarkers.compareResults");
        }
    }
}
